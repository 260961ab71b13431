package app.contents;

import java.util.ArrayList;

public final class Category {
    public ArrayList entries;
    public String title;
}
