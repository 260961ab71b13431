package app.contents;

import java.util.ArrayList;

public final class CategoryList {
    public ArrayList categories;
}
