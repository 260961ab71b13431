/*
 * Search entry screen with a history list. onStart wires the back, clear and search buttons and a
 * key listener on the input, then calls loadHistory. loadHistory reads tbl_searchword in
 * descending data_id order into SearchWordRecord objects and shows them under one header row.
 * submitSearch records an app action, deletes and reinserts the word in tbl_searchword, reloads
 * the list and opens SearchResultAct for a result. Any intent that comes back is passed to this
 * screen's caller, and this screen closes.
 */
package selronix.jp.papers.search;

import app.gallelor.MultiTypeListAdapter;

import app.util.CommonUtils;

import app.database.AppDatabaseHelper;

import storage.AdDataDatabase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import model.SearchWordRecord;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.TimeZone;

import app.scrap.task.SearchKeyListener;

import selronix.jp.papers.R;
import app.news.ui.NewsSearchClickListener;
import app.news.ui.SearchWordItem2;
import app.gallelor.ItemClickHandler;

public class NewsSearchAct extends Activity {

	/* メディアコードです。 */
	public String mediaCode;

	/* 検索履歴 */
	public ArrayList history = new ArrayList();

	public final ArrayList emptyList = new ArrayList();

	/* リスト表示用データ */
	public ArrayList items = new ArrayList();

	/* アダプター */
	public MultiTypeListAdapter adapter;

	/* リストビュー */
	public ListView listView;

	/* サーチボックス */
	public EditText searchInput;

	public boolean initialized = false;

	/**
	 * 実際に検索実行
	 */
	public static void submitSearch(final NewsSearchAct self) {
		// getText() on an EditText yields an Editable, so only the empty string is filtered. A
		// word made only of spaces is still searched.
		String word = self.searchInput.getText().toString();

		if (word != null && !word.equals("")) {
			// 当日付で
			Context context = self.getApplicationContext();
			// The day and the date-time are both formatted in Asia/Tokyo, whatever the device's
			// time zone.
			String date = CommonUtils.formatDate(System.currentTimeMillis(), TimeZone
					.getTimeZone("Asia/Tokyo"));
			String fullDate = CommonUtils.formatDateTime(System.currentTimeMillis(), TimeZone
					.getTimeZone("Asia/Tokyo"));

			AdDataDatabase adDatabase = AdDataDatabase.getInstance(context);

			adDatabase.insertAppAction(date, "41", fullDate, word, "", "", "");

			// 検索履歴を更新
			AppDatabaseHelper db = new AppDatabaseHelper(self.getApplicationContext(), 4);
			// Deleting first leaves at most one history row per word. The insert passes null for
			// data_id, and loadHistory lists rows by data_id descending.
			db.execSqlInTransaction("DELETE FROM tbl_searchword WHERE word = "
					+ DatabaseUtils.sqlEscapeString(word) + ";");
			db.execSqlInTransaction("INSERT INTO tbl_searchword(data_id, word) VALUES(null,"
					+ DatabaseUtils.sqlEscapeString(word) + ");");

			self.loadHistory();

			Intent intent = new Intent(self.getApplicationContext(),
					SearchResultAct.class);
			intent.putExtra("media_code", self.mediaCode);
			intent.putExtra("search_word", word);
			self.startActivityForResult(intent, 0);
		}
	}

	@Override
	public final void onActivityResult(final int requestCode,
			final int indent, final Intent intent) {
		super.onActivityResult(requestCode, indent, intent);
		// Neither the request code nor the result code is checked. Any returned intent is
		// forwarded with result 0 and this screen closes; a child that returns no intent leaves
		// the user here.
		if (intent != null) {
			setResult(0, intent);
			this.finish();
		}

	}

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		setContentView(2131492931);

		Intent intent = this.getIntent();

		this.mediaCode = intent.getExtras().getString("media_code");

		String publishDate = intent.getExtras().getString("publish_date");
		String versionName = intent.getExtras().getString("version");

	}

	@Override
	public final Dialog onCreateDialog(final int id) {
		Dialog dialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Only id 0 yields null. Any other id gets a plain AlertDialog from the builder.
		switch (id) {
			case 0:
				break;
			default:
				dialog = builder.create();
				break;
		}

		return dialog;
	}

	@Override
	public final void onStart() {
		super.onStart();

		// 戻るボタンのクライックハンドラを登録
		FrameLayout backButton = (FrameLayout) findViewById(R.id.New_Search_Button_Back);
		backButton.setOnClickListener(new NewsSearchClickListener(this, 0));

		this.searchInput = (EditText) this.findViewById(R.id.Fav_Key);
		// clearFocus, together with the hidden soft-input mode set in onCreate, keeps the keyboard
		// down on each start.
		this.searchInput.clearFocus();

		this.searchInput.setOnKeyListener(new SearchKeyListener(this, 1));

		FrameLayout deleteButton = (FrameLayout) this
				.findViewById(R.id.Fav_Key_Delete);

		deleteButton.setOnClickListener(new NewsSearchClickListener(this, 1));

		FrameLayout searchButton = (FrameLayout) this
				.findViewById(R.id.New_Key_Serch_Button);
		searchButton.setOnClickListener(new NewsSearchClickListener(this, 2));

		// loadHistory reads listView, so the list must be found before the call on the line below.
		this.listView = (ListView) this.findViewById(R.id.Hist_Key_List);
		this.listView.setOnItemClickListener(new ItemClickHandler(10, this));

		this.loadHistory();

	}

	@Override
	public final void onPrepareDialog(final int id, final Dialog dialog) {
	}

	/**
	 * 履歴を読み込み、リストビューに設定します。
	 */
	public final void loadHistory() {
		// リストビューの現在位置を保存します。
		int index = listView.getFirstVisiblePosition();
		// The top offset keeps the exact pixel position. An empty list keeps 0.
		int top = 0;
		if (listView.getChildCount() != 0) {
			top = listView.getChildAt(0).getTop();
		}
		String orderBySql = "SELECT data_id,word FROM tbl_searchword ORDER BY data_id DESC;";

		Context context = this.getApplicationContext();
		AppDatabaseHelper db = new AppDatabaseHelper(context, 4);
		// The readable database is also stored in db.db and is closed through that field once the
		// cursor is done.
		SQLiteDatabase database = db.db = db.getReadableDatabase();
		ArrayList records = null;
		Cursor cursor = database.rawQuery(orderBySql, null);
		cursor.moveToFirst();
		int count = cursor.getCount();
		int columnCount = cursor.getColumnCount();
		// The cursor is copied into a count by columnCount grid. With zero rows both loops are
		// skipped and the grid is empty.
		String[][] rawRecords = (String[][]) Array.newInstance(String.class,
				count, columnCount);
		for (int i = 0; i < count; i++) {
			for (int j = 0; j < columnCount; j++) {
				rawRecords[i][j] = cursor.getString(j);
			}
			cursor.moveToNext();
		}
		cursor.close();
		db.db.close();

		if (rawRecords != null) {
			records = new ArrayList();
			for (int i = 0; i < rawRecords.length; i++) {
				String[] rawRecord = rawRecords[i];
				// A row needs at least two columns: data_id, then word.
				if (rawRecord != null && rawRecord.length >= 2) {
					records.add(new SearchWordRecord(rawRecord[0], rawRecord[1]));
				}
			}
		}
		this.history = records;

		this.items = new ArrayList();

		// The header is always item 0, so history row i sits at list position i + 1 while e.index
		// stays i.
		SearchWordItem2 header = new SearchWordItem2();
		header.word = "検索履歴";
		header.isHeader = true;
		items.add(header);

		for (int i = 0; i < this.history.size(); i++) {
			SearchWordRecord record = (SearchWordRecord) this.history.get(i);

			SearchWordItem2 e = new SearchWordItem2();
			e.isHistory = true;
			e.isHeader = false;
			e.word = record.word;
			e.index = i;
			items.add(e);
		}

		this.adapter = new MultiTypeListAdapter(this, this
				.getApplicationContext(), this.items);

		this.listView.setAdapter(adapter);

		// Restores the scroll position saved at the start, so reloading the list does not jump
		// back to the top.
		this.listView.setSelectionFromTop(index, top);

	}

}
