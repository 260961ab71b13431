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

import base.BaseAct;

import java.util.ArrayList;

import selronix.jp.papers.R;
import app.news.ui.SearchClickListener;
import app.news.ui.MyNewsResultRadioListener;
import app.news.ui.SearchHistoryItem;
import app.news.ui.SearchHistoryAdapter;
import app.reader.ReaderUtils;
import app.gallelor.ItemClickHandler;

/**
 * Shows search results for one word. The radio groups pick the ordering.
 */
public class MyNewsResultAct extends BaseAct {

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

		setContentView(2131492960);

		this.mediaCode = this.getIntent().getExtras().getString("media_code");

		// Both media_code and search_word must be non-empty; otherwise finish() is requested.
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
				.findViewById(R.id.Fav_News_SearchButton);
		searchButton.setOnClickListener(new SearchClickListener(0, this));

		RadioGroup radioOrder = (RadioGroup) this
				.findViewById(R.id.Fav_News_Order);
		radioOrder.setOnCheckedChangeListener(new MyNewsResultRadioListener(this,
				0));

		RadioGroup radioPaper = (RadioGroup) this
				.findViewById(R.id.Fav_News_Paper);
		radioPaper.setOnCheckedChangeListener(new MyNewsResultRadioListener(this,
				1));

		this.listView = (ListView) this.findViewById(R.id.Fav_News_Result_List);
		// Turns off the drawing cache the list uses while scrolling.
		this.listView.setScrollingCacheEnabled(false);

		this.listView.setOnItemClickListener(new ItemClickHandler(9, this));

		this.loadResults();

	}

	/**
	 * 検索結果を読み込みリストビューに設定します。
	 */
	public final void loadResults() {
		RadioButton paperAsc = (RadioButton) this
				.findViewById(R.id.Fav_News_Paper_ASC);
		RadioButton paperDesc = (RadioButton) this
				.findViewById(R.id.Fav_News_Paper_DESC);

		// Only paper-ascending uses mediaCode. Paper-descending and the fallback, where neither is
		// checked, query by word alone.
		if (paperAsc.isChecked()) {
			this.resultData = ReaderUtils.loadIssuesForMedia(this
					.getApplicationContext(), mediaCode, searchWord);
			this.buildRows();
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

		this.rows = new ArrayList();

		if (this.resultData != null) {

			for (int i = 0; i < this.resultData.contents.size(); i++) {

				SearchHistoryItem date = new SearchHistoryItem();

				date.contentDate = ((ContentRequest) this.resultData.contents.get(i)).date;

				date.contentName = ((ContentRequest) this.resultData.contents.get(i)).name;
				// Header rows carry empty link fields rather than null.
				date.linkId = "";
				date.linkText = "";
				date.isHeader = true;
				this.rows.add(date);

				boolean added = false;

				for (int j = 0; j < ((ContentRequest) this.resultData.contents.get(i)).sections
						.size(); j++) {
					CatalogSection section = (CatalogSection) ((ContentRequest) this.resultData.contents.get(i)).sections
							.get(j);
					for (int x = 0; x < section.links.size(); x++) {

						LinkCollection link = (LinkCollection) section.links.get(x);
						SearchHistoryItem tmp = new SearchHistoryItem();

						tmp.contentDate = ((ContentRequest) this.resultData.contents.get(i)).date;
						tmp.contentName = ((ContentRequest) this.resultData.contents.get(i)).name;
						tmp.linkId = link.id;
						tmp.linkText = link.text;
						tmp.isHeader = false;
						this.rows.add(tmp);

						added = true;
					}
				}

				// A content with no links loses its header again, so a header never stands alone.
				if (added == false) {
					this.rows.remove(date);
				}

			}
		}
	}

}
