/*
 * Plain holder of view references for eight numbered item slots and two row layouts; it has no
 * logic, so every field starts null until other code assigns it.
 */
package app.gallery2;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ItemViews {
    /**
     * Each slot has the same six views: container, image, title, subtitle, date and layout. Slots
     * are declared in the order 5 to 8, then 1 and 2, then 3 and 4.
     */
    public LinearLayout slot5Container;
    public ImageView slot5Image;
    public TextView slot5Title;
    public TextView slot5Subtitle;
    public TextView slot5Date;
    public LinearLayout slot5Layout;
    public LinearLayout slot6Container;
    public ImageView slot6Image;
    public TextView slot6Title;
    public TextView slot6Subtitle;
    public TextView slot6Date;
    public LinearLayout slot6Layout;
    public LinearLayout slot7Container;
    public ImageView slot7Image;
    public TextView slot7Title;
    public TextView slot7Subtitle;
    public TextView slot7Date;
    public LinearLayout slot7Layout;
    public LinearLayout slot8Container;
    public ImageView slot8Image;
    public TextView slot8Title;
    public TextView slot8Subtitle;
    public TextView slot8Date;
    public LinearLayout slot8Layout;
    public LinearLayout slot1Container;
    public ImageView slot1Image;
    public TextView slot1Title;
    public TextView slot1Subtitle;
    public TextView slot1Date;
    public LinearLayout slot1Layout;
    public LinearLayout slot2Container;
    public ImageView slot2Image;
    public TextView slot2Title;
    public TextView slot2Subtitle;
    public TextView slot2Date;
    public LinearLayout slot2Layout;
    /**
     * rowLayout1 is declared after slot 2 and rowLayout2 after slot 4; nothing here links the rows
     * to the slots.
     */
    public LinearLayout rowLayout1;
    public LinearLayout slot3Container;
    public ImageView slot3Image;
    public TextView slot3Title;
    public TextView slot3Subtitle;
    public TextView slot3Date;
    public LinearLayout slot3Layout;
    public LinearLayout slot4Container;
    public ImageView slot4Image;
    public TextView slot4Title;
    public TextView slot4Subtitle;
    public TextView slot4Date;
    public LinearLayout slot4Layout;
    public LinearLayout rowLayout2;
}
