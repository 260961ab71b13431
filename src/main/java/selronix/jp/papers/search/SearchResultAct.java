/*
 * Shows the issues that match a search word handed over by the calling screen, as one flat list.
 * onCreate reads the media code and word from the intent extras, wires the search box, the two
 * condition radio groups and the list's item clicks, then calls performSearch. performSearch picks
 * a ReaderUtils query from the checked radio buttons and stores the Catalog in searchResult.
 * buildItems flattens that Catalog into items, which a new MultiViewAdapter then shows. An empty
 * list also posts a DelayedTask to handler, and each run of performSearch replaces both items and
 * the adapter.
 */
package selronix.jp.papers.search;

import app.download.BaseActivity;
import app.tasks.DelayedTask;
import app.database.CatalogSection;
import app.database.LinkCollection;
import selronix.jp.papers.R;
import app.gallelor.ItemClickHandler;
import app.gallelor.MultiViewAdapter;
import app.reader.ReaderUtils;
import app.settings.Catalog;
import app.news.ui.NewsArticleInfo;
import app.news.ui.SearchClickListener;
import app.news.ui.SearchResultRadioListener;

import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;

/**
 * 媒体絞込結果表示画面
 */
public class SearchResultAct extends BaseActivity {

	/** Search mode that ItemClickHandler and the radio listener read; no mode other than 0 is used. */
	public static final int DEFAULT_SEARCH_MODE = 0;

	// 媒体CD
	public String mediaCode;
	
	/** 検索ワード */
	private static final String CONDITION_SEARCHWORD = "search_word";

	/** 検索ワード */
	public String searchWord;
	
	/** 検索結果の格納用カタログ */
	public Catalog searchResult;
	
	/** リスト表示項目 */
	public ArrayList<NewsArticleInfo> items = new ArrayList<NewsArticleInfo>();
	
	/** リストビュー */
	public ListView listView;
	
	/** ハンドラ */
	public final Handler handler = new Handler();
	
	/* (非 Javadoc)
	 * @see base.BaseAct#onCreate(android.os.Bundle)
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// タイトルバー非表示
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature has to come before setContentView, because Android rejects window
        // features once content has been added.
        setContentView(R.layout.search_result);
       
		// Activity間連携データ取得
    	mediaCode = getIntent().getExtras().getString("media_code");
    	// A missing or empty media code closes the screen without reading the search word, and an
    	// empty search word closes it as well.
    	if (mediaCode == null || mediaCode.equals("")) {
    		finish();
    	} else {
        	searchWord = getIntent().getExtras().getString(CONDITION_SEARCHWORD);
        	if (searchWord == null || searchWord.equals("")) {
        		finish();
        	}
    	}
        
        // 検索BOXをタップされたときの処理
        FrameLayout layout = (FrameLayout)findViewById(R.id.searchLayout);
        layout.setOnClickListener(new SearchClickListener(2, this));
        
        
        // Each radio group gets its own listener, told apart by the second argument: 0 for the
        // first group and 1 for the second.
        RadioGroup radioGroupA = (RadioGroup) findViewById(R.id.radio_group_condition_1);
        radioGroupA.setOnCheckedChangeListener(new SearchResultRadioListener(this, 0));
        RadioGroup radioGroupB = (RadioGroup) findViewById(R.id.radio_group_condition_2);
        radioGroupB.setOnCheckedChangeListener(new SearchResultRadioListener(this, 1));
        
        
        // 各種部品設定
        listView = (ListView)findViewById(R.id.search_result_list_view);
        
        // スクロールキャッシュを無効にする
        listView.setScrollingCacheEnabled(false);
        
        listView.setOnItemClickListener(new ItemClickHandler(11, this));
       
        // リスト表示
        performSearch();
	}
	

	/**
	 * 検索処理<br>
	 */
	public final void performSearch() {
		// 選択された検索条件を取得
		RadioButton conditionRadioButtonA = (RadioButton)findViewById(R.id.radio_condition_a1);
		// Only the first button of each group is checked, and a1 wins over b1. When neither is
		// selected, the date-ordered query runs.
		RadioButton conditionRadioButtonB = (RadioButton)findViewById(R.id.radio_condition_b1);
		
		// 検索処理（検索条件を元に検索処理を実行する）
		if (conditionRadioButtonA.isChecked()) {
			// Only this branch narrows by mediaCode; the other two query by searchWord alone.
			searchResult = ReaderUtils.loadIssuesForMedia(getApplicationContext(), mediaCode, searchWord);
			buildItems();
			MultiViewAdapter adapter = new MultiViewAdapter(this, getApplicationContext(), items);
			// リストビューに検索結果のアダプターをセットする
    		listView.setAdapter(adapter);
    		// 検索結果が０件の場合はハンドラで処理を実行する
    		if (items.isEmpty() && (handler != null)) {
    			// Posting defers the empty-result task to a later pass of the main loop, so when
    			// this is called from onCreate it runs after the screen has been set up.
    			handler.post(new DelayedTask(14, this));
    		}
		} else if (conditionRadioButtonB.isChecked()) {
			searchResult = ReaderUtils.loadIssuesByMediaDesc(getApplicationContext(), searchWord);
			buildItems();
			MultiViewAdapter adapter = new MultiViewAdapter(this, getApplicationContext(), items);
			// リストビューに検索結果のアダプターをセットする
    		listView.setAdapter(adapter);
    		// 検索結果が０件の場合はハンドラで処理を実行する
    		if (items.isEmpty() && (handler != null)) {
    			handler.post(new DelayedTask(14, this));
    		} 
		} else {
			// デフォルト
			searchResult = ReaderUtils.loadIssuesByDateDesc(getApplicationContext(), searchWord);
			buildItems();
			MultiViewAdapter adapter = new MultiViewAdapter(this, getApplicationContext(), items);
			// リストビューに検索結果のアダプターをセットする
    		listView.setAdapter(adapter);
    		// 検索結果が０件の場合はハンドラで処理を実行する
    		if (items.isEmpty() && (handler != null)) {
    			handler.post(new DelayedTask(14, this));
    		} 
		}

		
	}
	
	/**
	 * リストアイテムを作成する。<br>
	 * 
	 */
	public final void buildItems() {
		// A fresh list is built on each call, so an adapter made earlier keeps the list it was
		// given and a new adapter must be built afterwards. A null searchResult leaves the list
		// empty.
		items = new ArrayList<NewsArticleInfo>();
		
		if (searchResult != null) {
	    	for (int i = 0; i < searchResult.contents.size(); i++) {
	    		// Each content first gets a header row: its title comes from contentPath, its url
	    		// from contentUrl, and read is true. One row follows for each link of its
	    		// sections.
	    		NewsArticleInfo item = new NewsArticleInfo();
				String issueId = searchResult.contents.get(i).contentId;
				String imageId = searchResult.contents.get(i).contentType;
				String mediaName = searchResult.contents.get(i).contentPath;
				String imageUrl = searchResult.contents.get(i).contentUrl;
	    		
				item.title = mediaName;
				item.url = imageUrl;
				item.imageUrl = "";
				item.section = "";
				item.summary = "";
				item.read = true;
	    		items.add(item);
	    		
	    		boolean hasItems = false;
				for (int m = 0; m < searchResult.contents.get(i).items.size(); m++) {
					CatalogSection sect = (CatalogSection)searchResult.contents.get(i).items.get(m);
					
	    			for (int n = 0; n < sect.collections.size(); n++) {
	    				LinkCollection thumb = (LinkCollection)(sect.collections.get(n));
	    				
	    				// Link rows repeat the content's title and url. They take date from the
	    				// section heading and imageUrl, section and summary from the link's
	    				// mediaCode, contentDate and version, with read false.
	    				NewsArticleInfo info = new NewsArticleInfo();
	    				issueId = searchResult.contents.get(i).contentId;
	    				imageId = searchResult.contents.get(i).contentType;
	    				mediaName = searchResult.contents.get(i).contentPath;
	    				imageUrl = searchResult.contents.get(i).contentUrl;
			    		
	    				info.title = mediaName;
	    				info.url = imageUrl;
	    				info.date = sect.heading;
	    				info.imageUrl = thumb.mediaCode;
	    				info.section = thumb.contentDate;
	    				info.summary = thumb.version;
	    				info.read = false;
			    		items.add(info);
		    			hasItems = true;
	    			}
				}
	    		
	    		// A content with no link drops its header row again. Example: content A with
	    		// sections of 2 and 1 links and content B with none give A's header plus 3 link
	    		// rows, so 4 items in all.
	    		if (hasItems == false) {
	    			items.remove(item);
	    		}
	    	}
		}
	}
	
}
