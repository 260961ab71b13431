/*
 * Click handler that opens one ArticleSection of a SelectionState through
 * TextPageFragment.openPageList, with kind deciding which entry of section.items is passed. The
 * holder's owner must be a TextPageFragment, since it is cast without a check.
 */
package app.gallery2;

import android.view.View;

import app.gallelor.MultiViewAdapter;

public final class IndexClickListener implements View.OnClickListener {
    public final int kind;
    public final SelectionState section;
    public final MultiViewAdapter holder;

    public IndexClickListener(MultiViewAdapter multiViewAdapter, SelectionState sectionState, int i) {
        this.kind = i;
        this.holder = multiViewAdapter;
        this.section = sectionState;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Kinds 0, 1, 2 and 4 pass item 0; kinds 3 and 5 pass item 1; kind 6 passes item 2; any
        // other kind passes item 3. For example, kind 5 reads items.get(1), so items must hold at
        // least two entries or get throws IndexOutOfBoundsException.
        switch (this.kind) {
            case 0:
                TextPageFragment.openPageList((TextPageFragment) this.holder.owner, this.section.items.get(0));
                return;
            case 1:
                TextPageFragment.openPageList((TextPageFragment) this.holder.owner, this.section.items.get(0));
                return;
            case 2:
                TextPageFragment.openPageList((TextPageFragment) this.holder.owner, this.section.items.get(0));
                return;
            case 3:
                TextPageFragment.openPageList((TextPageFragment) this.holder.owner, this.section.items.get(1));
                return;
            case 4:
                TextPageFragment.openPageList((TextPageFragment) this.holder.owner, this.section.items.get(0));
                return;
            case 5:
                TextPageFragment.openPageList((TextPageFragment) this.holder.owner, this.section.items.get(1));
                return;
            case 6:
                TextPageFragment.openPageList((TextPageFragment) this.holder.owner, this.section.items.get(2));
                return;
            default:
                TextPageFragment.openPageList((TextPageFragment) this.holder.owner, this.section.items.get(3));
                return;
        }
    }
}
