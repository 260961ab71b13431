/*
 * ListView for menu entries; setDivider turns a colour into a one-pixel divider drawable.
 */
package jp.renrerel.viewer.menu;

import app.gallelor.MenuSelectionListener;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ListView;

import java.util.ArrayList;

public class MenuView extends ListView {
  public final ArrayList items = new ArrayList();

  public MenuView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setAllMenuBackGroundDrawable(Drawable drawable) {
  }

  public void setAllMenuBackgroundColor(int colorInt) {
    throw null;
  }

  public void setAllMenuTextColor(int color) {
    ArrayList menuItems = this.items;

    if (menuItems.size() > 0) {
      menuItems.get(0).getClass();
      throw new ClassCastException();
    }

  }

  /**
   * The height is set after the drawable because setDivider(Drawable) takes the height from the
   * drawable, which a ColorDrawable does not supply.
   */
  public void setDivider(int i) {
    setDivider(new ColorDrawable(i));
    setDividerHeight(1);
  }

  public void setListener(MenuSelectionListener menuListener) {
  }

  public void setTextColorSelector(int color) {
  }

}
