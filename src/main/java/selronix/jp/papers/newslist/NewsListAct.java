/*
 * Shows a sectioned list of entries for one issue, chosen by the media code and publish date taken
 * from the launching intent. onCreate reads those extras and attaches the two footer click
 * listeners. onStart then loads the catalog and the keyword rules and calls buildItemList, which
 * flattens the sections of the first content request into header rows and entry rows. It hands the
 * resulting list to the adapter. When filterEnabled is true, only entries whose date or version
 * contains a keyword are kept, and a section header left with no entry is dropped.
 */
package selronix.jp.papers.newslist;

import app.database.CatalogSection;
import app.database.ContentRequest;
import app.database.LinkCollection;
import app.legacy.LoggingUtils;
import app.gallelor.ItemClickHandler;
import app.gallelor.MultiViewAdapter;
import app.reader.ReaderUtils;
import app.settings.Catalog;
import app.util.CommonUtils;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ListView;

import app.keywords.ColorRule;

import app.download.BaseActivity;

import java.util.ArrayList;

import app.newslist.ListRow;
import rows.NewsClickListener;

public class NewsListAct extends BaseActivity
{
    public static final int DEFAULT_VALUE = 0;
    public ListView listView;
    public FrameLayout footer;
    public String mediaCode;
    public String publishDate;
    public Catalog catalog;
    /**
     * Holds ColorRule objects; only each rule's keyword is read here, as the filter text.
     */
    public ArrayList colorRules;
    /**
     * Flat row list handed to the adapter: each header row is followed by its entry rows, in
     * catalog order.
     */
    public ArrayList items;
    public MultiViewAdapter adapter;
    /**
     * Set to false by the constructor and not changed in this class; when true, buildItemList
     * keeps only keyword matches.
     */
    public boolean filterEnabled;

    public NewsListAct()
    {
        colorRules = new ArrayList();
        items = new ArrayList();
        filterEnabled = false;
    }

    /**
     * Rebuilds items from scratch; with a null catalog it leaves the previous list untouched. Only
     * contents.get(0) is read, so the catalog must hold at least one content request.
     */
    public final void buildItemList()
    {
        if(catalog != null)
        {
            items = new ArrayList();
            for(int i = 0; i < ((ContentRequest)catalog.contents.get(0)).items.size(); i++)
            {
                CatalogSection section = (CatalogSection)((ContentRequest)catalog.contents.get(0)).items.get(i);
                boolean added = false;
                // The header is added before its entries are known so that it comes before them;
                // it is removed again at the end if no entry was added.
                ListRow header = new ListRow();
                header.mediaCode = "";
                String s = section.heading;
                // This local list shadows the items field, which is why rows are added through
                // this.items.
                ArrayList items = section.collections;
                header.title = s;
                header.version = "";
                header.isHeader = true;
                this.items.add(header);
                for(int j = 0; j < items.size(); j++)
                {
                    LinkCollection collecion = (LinkCollection)items.get(j);
                    boolean matched = false;
                    if(filterEnabled)
                    {
                        for(int k = 0; k < colorRules.size(); k++)
                        {
                            // A match of any rule keyword against either the entry's contentDate
                            // or its version is enough, ignoring case. For example, keyword
                            // "sports" matches a version "Sports Ed".
                            if(CommonUtils.containsIgnoreCase(collecion.contentDate, ((ColorRule)colorRules.get(k)).keyword) || CommonUtils.containsIgnoreCase(collecion.version, ((ColorRule)colorRules.get(k)).keyword))
                            {
                                matched = true;
                                break;
                            }
                        }

                    }
                    // フィルタ有効時はキーワードに一致した項目だけを追加する
                    if(!filterEnabled || matched)
                    {
                        added = true;
                        ListRow row = new ListRow();

                        String contentPath = ((ContentRequest)catalog.contents.get(0)).contentPath;
                        String contentUrl = ((ContentRequest)catalog.contents.get(0)).contentUrl;

                        row.mediaCode = collecion.mediaCode;
                        // The entry row shows the collection's contentDate as its title.
                        row.title = collecion.contentDate;
                        row.version = collecion.version;
                        row.isHeader = false;
                        this.items.add(row);
                    }
                }

                // Example: with filtering on, a section whose three entries match no keyword adds
                // no rows at all, not a header on its own.
                if(!added)
                    this.items.remove(header);
            }

        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(1);
        setContentView(0x7f0c0041);
        Intent intent = getIntent();
        // getExtras() is used without a check, so the intent must carry extras; media_code and
        // publish_date are later passed to the catalog loader.
        mediaCode = intent.getExtras().getString("media_code");
        publishDate = intent.getExtras().getString("publish_date");
        String s = intent.getExtras().getString("version");
        android.widget.FrameLayout l = (android.widget.FrameLayout)findViewById(0x7f09014f);
        // Both footer listeners are of one class and are told apart by the 0 and 1 argument.
        l.setOnClickListener(new NewsClickListener(this, 0));
        footer = (android.widget.FrameLayout)findViewById(0x7f090150);
        footer.setOnClickListener(new NewsClickListener(this, 1));
    }

    @Override
    public final void onStart()
    {
        super.onStart();
        // Loading happens in onStart rather than onCreate, so the list is rebuilt from fresh
        // catalog and keyword data each time the activity becomes visible again.
        catalog = ReaderUtils.loadIssueWithPages(getApplicationContext(), mediaCode, publishDate);
        colorRules = LoggingUtils.loadKeywords(getApplicationContext());
        buildItemList();
        adapter = new MultiViewAdapter(this, getApplicationContext(), items);
        listView = (ListView)findViewById(0x7f09014e);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ItemClickHandler(6, this));
    }
}
