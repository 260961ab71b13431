/*
 * Lists the user's saved keywords. onCreate stores the media_code extra. onStart wires the back
 * and edit buttons, adds a hidden footer once, and calls refreshList. refreshList reloads the
 * ColorRule entries through LoggingUtils, maps each one to a SearchWordItem in the parallel items
 * list, and builds a new adapter while keeping the scroll position. When a launched screen returns
 * result 0 with an intent, that intent is passed back to this screen's caller and this screen
 * closes.
 */
package selronix.jp.papers.search;

import app.gallelor.MultiTypeListAdapter;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.keywords.ColorRule;

import app.download.BaseActivity;

import java.util.ArrayList;

import app.legacy.LoggingUtils;
import selronix.jp.papers.R;
import app.news.ui.MyNewsEditClickListener;
import app.news.ui.SearchWordItem;
import app.gallelor.ItemClickHandler;

public class MyNewsAct extends BaseActivity {

	public static final int defaultValue = 0;

	/* リストビュー */
	public ListView listView;

	/* リストビューアダプタ */
	public MultiTypeListAdapter adapter;

	/* メイン端末ハンドラ */
	public final Handler handler = new Handler();

	/*
	 * マイニュースの検索帳の内容
	 */
	public ArrayList entries = new ArrayList();

	/* リスト表示用データ */
	public ArrayList items = new ArrayList();

	/* フッター */
	public View footerView = null;

	public boolean footerAttached = false;

	/* メディアコードです。 */
	public String mediaCode;

	public String lastKeyword = null;

	/**
	 * キーワード一覧を読み込み、リストビューに設定します。
	 */
	public final void refreshList() {
		/* リストビューの現在のスクローバーの位置を記録する */
		int index = this.listView.getFirstVisiblePosition();
		// The first visible child's top offset restores the exact pixel position, not just the
		// row. An empty list keeps 0.
		int top = 0;
		if (this.listView.getChildCount() != 0) {
			top = this.listView.getChildAt(0).getTop();
		}

		this.entries = LoggingUtils.loadKeywords(this.getApplicationContext());

		// items gets a new list rather than being cleared, so the previous adapter's list is left
		// untouched.
		this.items = new ArrayList();

		for (int i = 0; i < this.entries.size(); i++) {

			ColorRule rule = (ColorRule) entries.get(i);

			SearchWordItem e = new SearchWordItem();
			e.word = rule.keyword;
			// index is the index into entries, so items and entries stay aligned one to one.
			e.index = i;
			items.add(e);
		}

		adapter = new MultiTypeListAdapter(this, this.getApplicationContext(),
				items);

		listView.setAdapter(adapter);

		// Runs after setAdapter, so the same row comes back at the same offset.
		listView.setSelectionFromTop(index, top);
	}

	@Override
	public final void onActivityResult(final int requestCode, final int indent,
			final Intent intent) {
		super.onActivityResult(requestCode, indent, intent);
		// Only result code 0 with a non-null intent is forwarded. RESULT_CANCELED is also 0, so a
		// cancelled child that returns an intent also ends this screen.
		if (indent == defaultValue) {
			if (intent != null) {
				setResult(defaultValue, intent);
				this.finish();
			}
		}

	}

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		setContentView(2131492925);

		// getExtras() must be non-null here, or this line throws.
		this.mediaCode = this.getIntent().getExtras().getString("media_code");

	}

	@Override
	public final void onStart() {
		super.onStart();

		FrameLayout backButton = (FrameLayout) findViewById(R.id.My_News_Button_Back);
		backButton.setOnClickListener(new MyNewsEditClickListener(this, 0));

		FrameLayout deleteButton = (FrameLayout) findViewById(R.id.My_News_Button_Edit);
		deleteButton.setOnClickListener(new MyNewsEditClickListener(this, 1));

		// リストビューフッタを設定する
		this.listView = (ListView) this.findViewById(R.id.myNewsListView);
		// onStart runs on every return to the screen, so the footer is added only when the list
		// has none yet.
		if (this.listView.getFooterViewsCount() == 0) {
			LayoutInflater inflater = this.getLayoutInflater();
			// Inflating with a null root drops the layout root's own layout params.
			this.footerView = inflater.inflate(2131492932, null);
			TextView footerTitle = (TextView) this.footerView
					.findViewById(R.id.Search_Result_Footer_Title);
			footerTitle.setTextSize(18);
			this.listView.addFooterView(this.footerView);
		}
		// The footer is set to GONE on every start.
		this.footerView.setVisibility(View.GONE);

		listView.setOnItemClickListener(new ItemClickHandler(8, this));

		// Reloading in onStart rather than onCreate picks up keyword changes made while another
		// screen was in front.
		this.refreshList();
	}

	@Override
	public final void onPrepareDialog(final int id, final Dialog dialog) {
	}

}
