/*
 * Shows search results for one media code and search word, as header rows each followed by link
 * rows. onCreate reads both extras, wires the search button, two radio groups and item clicks,
 * then calls loadResults. loadResults checks two radio buttons to pick one of three ReaderUtils
 * loaders into resultData. buildRows then flattens resultData into rows for a new
 * SearchHistoryAdapter. The listeners receive this activity, and resultData and rows are rebuilt
 * on every load.
 */
package selronix.jp.papers.search;

import app.settings.Catalog;

import app.database.ContentRequest;
import app.database.LinkCollection;
import app.database.CatalogSection;

import android.os.Bundle;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.download.BaseActivity;

import java.util.ArrayList;

import selronix.jp.papers.R;
import app.news.ui.SearchClickListener;
import app.news.ui.MyNewsResultRadioListener;
import app.news.ui.SearchHistoryItem;
import app.news.ui.SearchHistoryAdapter;
import app.reader.ReaderUtils;
import app.gallelor.ItemClickHandler;

public class MyNewsResultAct extends BaseActivity {

	public static final int defaultValue = 0;

	/* リストビュー */
	public ListView listView;

	/* カタログ */
	public Catalog resultData;

	public ArrayList rows = new ArrayList();

	public String mediaCode;

	public String searchWord;

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.search_result);

		this.mediaCode = this.getIntent().getExtras().getString("media_code");

		// An empty or missing media_code calls finish() without reading search_word.
		if (this.mediaCode == null || this.mediaCode.equals("")) {
			this.finish();
		} else {

			this.searchWord = this.getIntent().getExtras()
					.getString("search_word");

			if (this.searchWord == null || this.searchWord.equals("")) {
				this.finish();
			}
		}

		// range titleを置き換える
		TextView rangeTitle = (TextView) this
				.findViewById(R.id.Fav_News_Range_Title);
		rangeTitle.setText("お気に入り");

		FrameLayout searchButton = (FrameLayout) this
				.findViewById(R.id.searchLayout);
		searchButton.setOnClickListener(new SearchClickListener(0, this));

		RadioGroup radioOrder = (RadioGroup) this
				.findViewById(R.id.radio_group_condition_1);
		radioOrder.setOnCheckedChangeListener(new MyNewsResultRadioListener(this,
				0));

		RadioGroup radioPaper = (RadioGroup) this
				.findViewById(R.id.radio_group_condition_2);
		radioPaper.setOnCheckedChangeListener(new MyNewsResultRadioListener(this,
				1));

		this.listView = (ListView) this.findViewById(R.id.search_result_list_view);
		this.listView.setScrollingCacheEnabled(false);

		this.listView.setOnItemClickListener(new ItemClickHandler(9, this));

		this.loadResults();

	}

	/**
	 * 検索結果を読み込みリストビューに設定します。
	 */
	public final void loadResults() {
		RadioButton paperAsc = (RadioButton) this
				.findViewById(R.id.radio_condition_a1);
		RadioButton paperDesc = (RadioButton) this
				.findViewById(R.id.radio_condition_b1);

		// a1 is the only branch that passes mediaCode. b1 and the default case pass only
		// searchWord, each to a different loader.
		if (paperAsc.isChecked()) {
			this.resultData = ReaderUtils.loadIssuesForMedia(this
					.getApplicationContext(), mediaCode, searchWord);
			this.buildRows();
			// Each branch runs buildRows before creating its adapter, so every new adapter gets
			// the freshly built rows.
			SearchHistoryAdapter adapter = new SearchHistoryAdapter(this
					.getApplicationContext(), this.rows);
			this.listView.setAdapter(adapter);

		} else if (paperDesc.isChecked()) {
			this.resultData = ReaderUtils.loadIssuesByMediaDesc(this
					.getApplicationContext(), searchWord);
			this.buildRows();
			SearchHistoryAdapter adapter = new SearchHistoryAdapter(this
					.getApplicationContext(), this.rows);
			this.listView.setAdapter(adapter);
		} else {
			this.resultData = ReaderUtils.loadIssuesByDateDesc(this
					.getApplicationContext(), searchWord);
			this.buildRows();
			SearchHistoryAdapter adapter = new SearchHistoryAdapter(this
					.getApplicationContext(), this.rows);
			this.listView.setAdapter(adapter);
		}
	}

	/**
	 * 内部関数　検索結果用ArrayList作成
	 */
	public final void buildRows() {

		// rows is replaced on each call. A null resultData leaves it empty.
		this.rows = new ArrayList();

		if (this.resultData != null) {

			for (int i = 0; i < this.resultData.contents.size(); i++) {

				// One header row per content entry: genre and subtitle come from the entry, and
				// value and label are blank.
				SearchHistoryItem date = new SearchHistoryItem();

				date.genre = ((ContentRequest) this.resultData.contents.get(i)).contentType;

				date.subtitle = ((ContentRequest) this.resultData.contents.get(i)).contentPath;
				date.value = "";
				date.label = "";
				date.isHeader = true;
				this.rows.add(date);

				boolean added = false;

				// Every collection in every section of the entry becomes one non-header row,
				// carrying the link's mediaCode and contentDate.
				for (int j = 0; j < ((ContentRequest) this.resultData.contents.get(i)).items
						.size(); j++) {
					CatalogSection section = (CatalogSection) ((ContentRequest) this.resultData.contents.get(i)).items
							.get(j);
					for (int x = 0; x < section.collections.size(); x++) {

						LinkCollection link = (LinkCollection) section.collections.get(x);
						SearchHistoryItem tmp = new SearchHistoryItem();

						tmp.genre = ((ContentRequest) this.resultData.contents.get(i)).contentType;
						tmp.subtitle = ((ContentRequest) this.resultData.contents.get(i)).contentPath;
						tmp.value = link.mediaCode;
						tmp.label = link.contentDate;
						tmp.isHeader = false;
						this.rows.add(tmp);

						added = true;
					}
				}

				// A header that got no link rows is removed again. For example, entry A with 2
				// links and entry B with none give the rows A-header, A1, A2.
				if (added == false) {
					this.rows.remove(date);
				}

			}
		}
	}

}
