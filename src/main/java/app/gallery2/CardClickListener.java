/*
 * Sends clicks from the card views built in MediaCardFragment to the owner's host, cast to
 * StoreAct2. Types 0 and 3 call startDownload with the id of entry 0 or entry 1. Every other type
 * calls openBacknumber with the clicked view's tag as a String.
 */
package app.gallery2;

import android.view.View;

import selronix.jp.papers.home.StoreAct2;

public final class CardClickListener implements View.OnClickListener {
    public final MediaCardFragment owner;
    public final int actionType;

    public CardClickListener(MediaCardFragment span, int typeIdx) {
        actionType = typeIdx;
        owner = span;
    }

    @Override
    public final void onClick(View view) {
        Object which;
        switch (actionType) {
            default:
            case 1:
            case 2:
            case 4:
            case 5:
            which = view.getTag();
            ((StoreAct2) owner.host).openBacknumber((String) which);
            break;
            case 0:
            ((StoreAct2) owner.host).startDownload(owner.mediaList.entries.get(0).id);
            break;
            case 3:
            ((StoreAct2) owner.host).startDownload(owner.mediaList.entries.get(1).id);
            break;
        }
    }
}
