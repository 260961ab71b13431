/*
 * Lists saved scraps in one of three groups chosen by radio tabs, optionally narrowed by a search
 * keyword. onCreate reads the optional url and filePath extras, then calls refreshList to query
 * the database for the checked tab. It then calls initViews to create the adapter and attach the
 * list, search, tab and button listeners. Because refreshList runs first, adapter is still null on
 * that call and only items is filled; later calls refill the existing adapter. Pressing back shows
 * a progress bar and starts a BackgroundTask thread.
 */
package selronix.jp.papers.scrap;

import app.database.AppDatabaseHelper;
import app.gallery2.BackgroundTask;
import app.gallery2.TabCheckListener;
import app.gallelor.ItemClickHandler;
import app.gallelor.MultiTypeListAdapter;
import app.scrap.task.ScrapEditClickListener;
import app.scrap.task.SearchKeyListener;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.scrap.ScrapData;

import app.download.BaseActivity;

import java.util.ArrayList;

import selronix.jp.papers.R;

public class ScrapListAct extends BaseActivity
{
    public static final int DEFAULT_VALUE = 0;
    public EditText searchText;
    public String url;
    public String filePath;
    public int filterMode;
    /**
     * hasFilter is set to false here and not read in this class; keyword is what refreshList
     * filters on.
     */
    public boolean hasFilter;
    /**
     * An empty string means no search filter; refreshList calls equals on it, so it must not be
     * null.
     */
    public String keyword;
    public ListView listView;
    public MultiTypeListAdapter adapter;
    public ArrayList items;
    /**
     * Screen height hidden from the visible window frame, recomputed on every focus change.
     */
    public float keyboardHeight;
    /**
     * Position of the scrap whose delete is being confirmed.
     */
    public int selectedPosition;

    public ScrapListAct()
    {
        hasFilter = false;
        keyword = "";
    }

    /**
     * The Handler is created on the calling thread and handed to the background task together with
     * this activity.
     */
    public final void startLoading()
    {
        ((ProgressBar)findViewById(0x7f09019a)).setVisibility(View.VISIBLE);
        Handler handler = new Handler();
        (new Thread(new BackgroundTask(this, handler))).start();
    }

    public final void initViews()
    {
        listView = (ListView)findViewById(0x7f0901a3);
        adapter = new MultiTypeListAdapter(this, getApplicationContext(), items);
        listView.setAdapter(adapter);
        // An empty adapter hides the ListView entirely.
        if(adapter.isEmpty())
            listView.setVisibility(View.GONE);
        listView.setOnItemClickListener(new ItemClickHandler(7, this));
        ((FrameLayout)findViewById(0x7f090198)).setOnClickListener(new ScrapEditClickListener(this, 0));
        searchText = (EditText)findViewById(0x7f09019c);
        searchText.setOnKeyListener(new SearchKeyListener(this, 0));
        ((FrameLayout)findViewById(0x7f09019b)).setOnClickListener(new ScrapEditClickListener(this, 1));
        ((RadioGroup)findViewById(0x7f0901a1)).setOnCheckedChangeListener(new TabCheckListener(this, 1));
        ((FrameLayout)findViewById(0x7f090196)).setOnClickListener(new ScrapEditClickListener(this, 2));
    }

    /**
     * Queries a fresh list on every call, so changes in the database or the keyword show up on the
     * next refresh.
     */
    public final void refreshList()
    {
        AppDatabaseHelper helper = new AppDatabaseHelper(getApplicationContext(), 2);

        RadioButton tabA = (RadioButton) findViewById(R.id.radioButton1);
        RadioButton tabB = (RadioButton) findViewById(R.id.radioButton2);
        RadioButton tabC = (RadioButton) findViewById(R.id.radioButton3);


        // Group 3 is the fallback whenever neither of the first two tabs is checked.
        if(tabA.isChecked())
        {
            items = helper.getScrapList(1);
        } else
        if(tabB.isChecked())
        {
            items = helper.getScrapList(2);
        } else
        {
            items = helper.getScrapList(3);
        }
        TextView noScrap = (TextView)findViewById(0x7f090199);
        // The no-scrap message depends on the unfiltered query result, so a search that matches
        // nothing hides the list but does not show the message.
        if(items.isEmpty())
        {
            noScrap.setVisibility(View.VISIBLE);
        } else
        {
            noScrap.setVisibility(View.GONE);
            if(!keyword.equals(""))
            {
                // Walks backwards so that removing an element does not shift the ones still to be
                // checked. A scrap is kept when its text or title contains the keyword, with case
                // counting: "Tokyo" keeps the title "Tokyo news" but drops "tokyo news".
                for(int i = items.size() - 1; i >= 0; i--)
                    if(!((ScrapData)items.get(i)).text.contains(keyword) && !((ScrapData)items.get(i)).title.contains(keyword))
                        items.remove(i);

            }
        }
        if(adapter != null)
        {
            adapter.clear();
            for(int i = DEFAULT_VALUE; i < items.size(); i++)
                adapter.add((ScrapData)items.get(i));

            if(listView != null)
            {
                // The refilled adapter is set again, and the list is shown only if any rows
                // remain.
                listView.setAdapter(adapter);
                listView.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Sets filterMode 1, 2 or 3 from the checked tab, the same choice refreshList makes.
     */
    public final void updateSortOrder()
    {
        if(((RadioButton)findViewById(R.id.radioButton1)).isChecked())
            filterMode = 1;
        else
        if(((RadioButton)findViewById(R.id.radioButton2)).isChecked())
            filterMode = 2;
        else
            filterMode = 3;
    }

    @Override
    public final void onCreate(android.os.Bundle savedInstanceState)
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scrap_list);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Extras are optional here; without them url and filePath stay null.
        if(getIntent().getExtras() != null)
        {
            url = getIntent().getExtras().getString("url");
            filePath = getIntent().getExtras().getString("filePath");
        }
        // The order matters: refreshList fills items, which initViews then passes to the new
        // adapter.
        refreshList();
        initViews();
    }

    @Override
    public final boolean onKeyDown(int keyCode, android.view.KeyEvent event)
    {
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Back starts background loading and returns false without calling the superclass, so
            // the default back handling in super is not run.
            startLoading();
            return false;
        } else
        {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        Rect r = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        android.view.Display display = ((android.view.WindowManager)getWindowManager()).getDefaultDisplay();
        // Example: a display height of 1920 and a visible frame from 0 to 1200 give 720.
        keyboardHeight = display.getHeight() - (r.bottom - r.top);
    }
}
