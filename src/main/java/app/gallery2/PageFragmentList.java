/*
 * Fragment ArrayList with no added behaviour; PageAdapter records each created page in one.
 */
package app.gallery2;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public final class PageFragmentList extends ArrayList<Fragment> {
    public PageFragmentList() {
    }
}
