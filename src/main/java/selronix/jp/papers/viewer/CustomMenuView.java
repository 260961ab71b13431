/*
 * Provides a ListView for a menu whose entries live in menuItems and are drawn by a
 * MultiViewAdapter that the caller assigns to adapter. addItem appends an entry and refreshes the
 * adapter, and addHeader places an inflated title row above the list that cannot be selected. The
 * setters keep the listener and text colour in fields for other code to read.
 */
package selronix.jp.papers.viewer;

import selronix.jp.papers.R;
import app.gallelor.MenuEntry;
import app.gallelor.MenuSelectionListener;
import app.gallelor.MultiViewAdapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * カスタムメニュー
 */
public class CustomMenuView extends ListView
{
    /** メニュー項目リスト */
    public final ArrayList<MenuEntry> menuItems = new ArrayList<MenuEntry>();

    /** メニュー選択リスナー */
    public MenuSelectionListener listener = null;

    /** リストセレクター文字色 */
    public int textColor = Color.WHITE;

    /** アダプター */
    public MultiViewAdapter adapter;

    /** ヘッダー */
    public View headerView;

	/**
	 * コンストラクタ<br>
	 *
	 * @param context コンテキスト<br>
	 */
	public CustomMenuView(Context context) {
		super(context);
	}

    /**
     * コンストラクタ<br>
     *
     * @param context コンテキスト<br>
	 * @param attrs 属性<br>
	 */
	public CustomMenuView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * 項目を追加<br>
     *
     * @param id 項目ID<br>
     * @param name 項目名<br>
     */
    public final void addItem(int id, String name)
    {
        MenuEntry entry = new MenuEntry(id, name);
        menuItems.add(entry);
        // adapter has to be assigned before the first addItem, since it is notified on every add.
        adapter.notifyDataSetChanged();
    }

    /**
     * ヘッダを追加<br>
     *
     * @param bgColor 文字色<br>
     * @param name 項目名<br>
     */
    public final void addHeader(int bgColor, String name)
    {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates and adds a new header, so calling twice shows two headers while
        // headerView holds only the latest one.
        headerView = inflater.inflate(R.layout.menu_header, null);
        
        // ヘッダーのアイコンを非表示にする
        ImageView headerIcon = (ImageView)headerView.findViewById(R.id.headerImage);
        headerIcon.setVisibility(View.GONE);

        // ヘッダー項目名設定
        TextView headerText = (TextView)headerView.findViewById(R.id.headerText);
        headerText.setText(name);
        headerText.setTextSize(24f);
        // The colour passed as bgColor is applied to the header text.
        headerText.setTextColor(bgColor);
        
        // Passing false makes the header row unselectable, so taps on it do not count as item
        // clicks.
        addHeaderView(headerView, null, false);
    }
    
    /**
     * 見出し項目が存在するか<br>
     * 
     * @return 見出し項目が存在すればtrue<br>
     */
    public final boolean hasSectionItem() {
    	boolean result = false;
    	
    	if (menuItems != null) {
    		// The scan runs from the end and stops at the first entry with menuId 2; an empty list
    		// gives false.
    		for (int i = menuItems.size() -1; i >= 0; i--) {
    			if (menuItems.get(i).menuId == 2) {
    				result = true;
    				break;
    			}
    		}
    	}
    	
    	return result;
    }
    
    /**
     * 区切線をセット<br>
     * 
     * @param color 色
     */
    public void setDivider(int color) {
    	ColorDrawable dr = new ColorDrawable(color);
    	setDivider(dr);
    	// The divider becomes a one-pixel line of a single solid colour.
    	setDividerHeight(1);
    }

    /**
     * リスナーをセット<br>
     * 
     * @param listener リスナー<br>
     */
    public void setListener(MenuSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * 文字色をセット<br>
     * 
     * @param color 色<br>
     */
    public void setTextColorSelector(int color) {
        this.textColor = color;
    }
}
