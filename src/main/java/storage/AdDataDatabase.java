/*
 * Stores page-view and action logs in a local SQLite database named ad_data, version 10, through
 * one shared helper. createTables builds six log tables on first creation and again after every
 * upgrade, which drops them first. The insert methods turn their arguments into positional INSERT
 * statements and pass them to execWrite. execWrite holds the helper's monitor, wraps the statement
 * in a transaction and closes the database afterwards. query takes the same monitor, so a read
 * never overlaps a write through this helper.
 */
package storage;

import app.common.FileUtils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Locale;

/******************************************************
PVログ、アクションログ用データベースクラス
******************************************************/

public final class AdDataDatabase extends SQLiteOpenHelper {

	/**
	 * Lazily created by getInstance; it keeps whichever Context the first caller passed.
	 */
	public static AdDataDatabase instance;

	public AdDataDatabase(Context context){
		// Raising the version above 10 makes the framework call onUpgrade, which wipes all logs.
		super(context, "ad_data", null, 10);
	}

	/**
	 * Synchronized on the class, so two threads calling first at the same time still share one
	 * instance.
	 */
	public synchronized static AdDataDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new AdDataDatabase(context);
		}
		return instance;
	}

	/**
	 * Column order is load-bearing: the inserts use VALUES lists without column names. Adding,
	 * removing or reordering a column here means changing the matching insert to keep the same
	 * count and order.
	 */
	public static void createTables(SQLiteDatabase db) {

		String page_data = FileUtils.concat("CREATE TABLE tbl_page_data("+
		  "  data_id  INTEGER  PRIMARY KEY AUTOINCREMENT," +
		  "  media TEXT," +
		  "  date TEXT," +
		  "  version TEXT," +
		  "  quality TEXT," +
		  "  view_date TEXT," +
		  "  is_backnumber TEXT," +
		  "  page_index INTEGER," +
		  "  men_id TEXT, ",
		  " count INTEGER,") +
		  " time INTEGER);";

		db.execSQL(page_data);

		String ad_data = "CREATE TABLE tbl_ad_data(" +
		"  data_id  INTEGER  PRIMARY KEY AUTOINCREMENT," +
		"  media TEXT," +
		"  date TEXT," +
		"  version TEXT," +
		"  quality TEXT," +
		"  view_date TEXT," +
		"  is_backnumber TEXT," +
		"  ad_id TEXT," +
		"  creative_id TEXT, " +
		" adwaku_id TEXT, ";
		ad_data = FileUtils.concat(ad_data, " imp_online_count INTEGER, ");
		ad_data = FileUtils.concat(ad_data, " imp_offline_count INTEGER, ");
		ad_data = FileUtils.concat(ad_data, " time INTEGER, ");
		ad_data = FileUtils.concat(ad_data, " page_index INTEGER, ");
		// The last column carries the closing ");", so any new column must go before it.
		ad_data = ad_data + " men_id TEXT);";

		db.execSQL(ad_data);

		// Seventeen columns counting data_id, matching insertAdLink's null plus 16 placeholders.
		String ad_link_data = "CREATE TABLE tbl_ad_link_data(" +
		"  data_id  INTEGER  PRIMARY KEY AUTOINCREMENT," +
		"  media TEXT," +
		"  date TEXT," +
		"  version TEXT," +
		"  quality TEXT," +
		"  view_date TEXT," +
		"  is_backnumber TEXT," +
		"  ad_id TEXT," +
		"  creative_id TEXT, " +
		" adwaku_id TEXT, ";
		ad_link_data = FileUtils.concat(ad_link_data, " page_index INTEGER, ");
		ad_link_data = FileUtils.concat(ad_link_data, " men_id TEXT, ");
		ad_link_data = FileUtils.concat(ad_link_data, " link_id TEXT, ");
		ad_link_data = FileUtils.concat(ad_link_data, " clic_online_count INTEGER, ");
		ad_link_data = FileUtils.concat(ad_link_data, " clic_offline_count INTEGER, ");
		ad_link_data = FileUtils.concat(ad_link_data, " online_time INTEGER, ");
		ad_link_data = ad_link_data + " offline_time INTEGER);";

		db.execSQL(ad_link_data);

		// Thirty columns counting data_id, matching the null plus 29 placeholders in
		// insertContentAction.
		String action_data = "CREATE TABLE tbl_content_action_data(" +
		"  data_id  INTEGER  PRIMARY KEY AUTOINCREMENT," +
		"  media TEXT," +
		"  date TEXT," +
		"  version TEXT," +
		"  quality TEXT," +
		"  view_date TEXT," +
		"  is_backnumber TEXT," +
		"  action_code TEXT," +
		"  action_datetime TEXT, " +
		" page_index INTEGER, ";
		action_data = FileUtils.concat(action_data, " men_id TEXT, ");
		action_data = FileUtils.concat(action_data, " orientation TEXT, ");
		action_data = FileUtils.concat(action_data, " ad_id TEXT, ");
		action_data = FileUtils.concat(action_data, " link_id TEXT, ");
		action_data = FileUtils.concat(action_data, " link_type TEXT, ");
		action_data = FileUtils.concat(action_data, " kiji_id TEXT, ");
		action_data = FileUtils.concat(action_data, " fnn_id TEXT, ");
		action_data = FileUtils.concat(action_data, " position_x INTEGER, ");
		action_data = FileUtils.concat(action_data, " position_y INTEGER, ");
		action_data = FileUtils.concat(action_data, " clip_page_lr TEXT, ");
		action_data = FileUtils.concat(action_data, " clip_x1 INTEGER, ");
		action_data = FileUtils.concat(action_data, " clip_y1 INTEGER, ");
		action_data = FileUtils.concat(action_data, " clip_x2 INTEGER, ");
		action_data = FileUtils.concat(action_data, " clip_y2 INTEGER, ");
		action_data = FileUtils.concat(action_data, " from_scale REAL, ");
		action_data = FileUtils.concat(action_data, " to_scale REAL, ");
		action_data = FileUtils.concat(action_data, " movie_play_time INTEGER, ");
		action_data = FileUtils.concat(action_data, " movie_finish INTEGER, ");
		action_data = FileUtils.concat(action_data, " url_scheme TEXT, ");
		action_data = action_data + " query TEXT);";

		db.execSQL(action_data);
		
		// Twenty-one columns counting data_id; insertAppAction writes exactly this many values in
		// this order.
		String app_data = "CREATE TABLE tbl_app_action_data(" +
		"  data_id  INTEGER  PRIMARY KEY AUTOINCREMENT," +
		"  date TEXT," +
		"  action_code TEXT," +
		"  datetime TEXT," +
		"  query TEXT," +
		"  region TEXT," +
		"  scale TEXT," +
		"  kiji_id TEXT," +
		"  share_app TEXT, " +
		" view_id TEXT, ";
		app_data = FileUtils.concat(app_data, " uschm TEXT, ");
		app_data = FileUtils.concat(app_data, " ref TEXT, ");
		app_data = FileUtils.concat(app_data, " gamen_id TEXT, ");
		app_data = FileUtils.concat(app_data, " kiji_title TEXT, ");
		app_data = FileUtils.concat(app_data, " media TEXT, ");
		app_data = FileUtils.concat(app_data, " contet_date TEXT, ");
		app_data = FileUtils.concat(app_data, " version TEXT, ");
		app_data = FileUtils.concat(app_data, " page_index INTEGER, ");
		app_data = FileUtils.concat(app_data, " men_id TEXT, ");
		app_data = FileUtils.concat(app_data, " tab_id TEXT, ");
		app_data = app_data + " tab_index INTEGER);";
		db.execSQL(app_data);

		String view_data = "CREATE TABLE tbl_view_action_data(" +
		"  data_id  INTEGER  PRIMARY KEY AUTOINCREMENT," +
		"  date TEXT," +
		"  action_code TEXT," +
		"  action_datetime TEXT," +
		"  tab_id TEXT," +
		"  kiji_id TEXT);";
		db.execSQL(view_data);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file does not yet exist.
		AdDataDatabase.createTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

  // PV、アクションログはupgradeにより削除
  db.execSQL("DROP TABLE tbl_page_data;");
  db.execSQL("DROP TABLE tbl_ad_data;");
  db.execSQL("DROP TABLE  tbl_ad_link_data;");
  db.execSQL("DROP TABLE  tbl_content_action_data;");
  db.execSQL("DROP TABLE  tbl_app_action_data;");
  db.execSQL("DROP TABLE IF EXISTS tbl_view_action_data;");

		// Rebuilding right after the drops leaves the schema identical to a fresh install,
		// whatever oldVersion was.
		createTables(db);
	}

	/* SQL文字列リテラル用にシングルクォートをエスケープ */
	private static String escape(String value) {
		// Doubling quotes keeps a value inside its quoted literal, e.g. O'Neil becomes O''Neil.
		// Null stays null, which append and String.format write as the text null, so the row
		// stores the string 'null', not SQL NULL.
		return value == null ? null : value.replace("'", "''");
	}

	/******************* ロガー挿入メソッド群 ***********************/

	/* アプリ挿入 */
	public void insertAppAction(String date, String act, String datetime, String query, String kiji, String view, String uschm){

		// The leading null lets SQLite assign data_id through AUTOINCREMENT.
		StringBuilder insert = new StringBuilder("INSERT INTO tbl_app_action_data values(null, ");
		// Each "', '" closes one quoted value and opens the next, so two in a row store an empty
		// string. Traced out, the row is date, act, datetime, query, two blanks, kiji, one blank,
		// view, uschm, six blanks, 0, two blanks and 0: 21 values in all.
		insert.append("'")
		.append(escape(date))
		.append("', '")
		.append(escape(act))
		.append("', '")
		.append(escape(datetime))
		.append("', '")
		.append(escape(query))
		.append("', '")	//region
		.append("', '")	//scale
		.append("', '")
		.append(escape(kiji))
		.append("', '")	//share_app
		.append("', '")
		.append(escape(view))
		.append("', '")
		.append(escape(uschm))		//uschm
		.append("', '")		//ref
		.append("', '")		//gamen_id
		.append("', '")		//kiji_title
		.append("', '")		//mediacode
		.append("', '")		//date
		.append("', '")
		.append("', ")		//page_index
		.append(0)
		.append(", '")		//menu_id
		.append("', '")		//tab_id
		.append("', ")		//tab_index
		.append(0)
		.append(")");
		
		this.execWrite(insert.toString());
	}

	/* コンテント挿入 */
	public void insertContentAction(String mediacode, String date, String version, String viewdate, boolean is_backnumber,
	 String act_code, String datetime, int page_index, String menu_id, String orientation, String ad_id,  String link_id, String link_type,
	 String kiji_id, int pos_x, int pos_y,  float from, float to, int play_time, int finish, String scheme)
	{
		// quality is fixed to "1"; fnn_id, clip_page_lr and query are blank, and the four clip
		// coordinates are 0.
		String query = "INSERT INTO tbl_content_action_data values(null, '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', %d, '%s', '%s', '%s', '%s', '%s', '%s', '%s', %d, %d, '%s', %d, %d, %d, %d, %f, %f, %d, %d, '%s', '%s' );";

		// Locale.US keeps %f using a dot, e.g. from=1.5f formats as 1.500000. A decimal-comma
		// locale would produce 1,500000 and split one value into two.
		String sql_text
		 = String.format(Locale.US, query, escape(mediacode), escape(date), escape(version), "1", escape(viewdate), (is_backnumber) ? "1" : "0", escape(act_code), escape(datetime),
		 page_index, escape(menu_id), escape(orientation), escape(ad_id), escape(link_id), escape(link_type), escape(kiji_id), "", pos_x, pos_y, "", 0, 0, 0, 0, from, to, play_time, finish,
		 escape(scheme), "");

		this.execWrite(sql_text);
	}

	public void insertAdLink(String media, String date, String version, String viewdate, boolean is_backnumber, String ad_id, String creative_id, String adwaku_id, int page_index, String menid, String link_id, int clickonline, int clickoffline, int onlinetime, int offlinetime){

		// Same layout rule as insertContentAction: quality is fixed to "1", and is_backnumber
		// becomes "1" or "0".
		String query = "INSERT INTO tbl_ad_link_data values(null, '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', %d, '%s', '%s', %d, %d, %d, %d );";

		String sql_text = String.format(query, escape(media), escape(date), escape(version), "1", escape(viewdate), (is_backnumber) ? "1" : "0", escape(ad_id), escape(creative_id), escape(adwaku_id), page_index, escape(menid), escape(link_id), clickonline, clickoffline, onlinetime, offlinetime);

		this.execWrite(sql_text);
	}
	
	/****** 排他制御を含むデータベース書き込みクエリ ******/
	public void execWrite(String sql_text) {

		synchronized (this) {

			SQLiteDatabase db = null;
			try {
				// If the database cannot be opened, the statement is dropped apart from the
				// printed trace.
				db = this.getWritableDatabase();
			} catch (SQLiteException ex) {
				ex.printStackTrace();
				return;
			}

			db.beginTransaction();
			try {
				db.execSQL(sql_text);
				// This line is reached only when execSQL succeeds; otherwise endTransaction rolls
				// back, so a failing statement leaves no row.
				db.setTransactionSuccessful();

			} catch(Exception ex) {
				ex.printStackTrace();
			} finally {
				db.endTransaction();
				// The connection is closed after each write, and the next call reopens it.
				db.close();
			}
		}
	}

	/****** 排他制御を含むデータベース読み込みクエリ ******/
	public String[][] query(String query) {
		String[][] data;
		synchronized(this) {
			SQLiteDatabase db;
			// If opening fails, the caller gets an empty 0×0 array instead of an exception.
			try { db = this.getReadableDatabase(); }
			catch(SQLiteException ex) { return new String[0][0]; }

			// The string runs as given with no bind arguments, so callers must escape any literals
			// themselves.
			Cursor cursor = db.rawQuery(query, null);

			// データを走査してワークシートに設定していく
			cursor.moveToFirst();

			// カラム数を取得
			int rows = cursor.getCount();
			// For example, 3 rows of 2 columns fill a 3×2 array row by row, and an empty result
			// gives an array with no rows. SQL NULL cells come back as null.
			int cols = cursor.getColumnCount();
			data = new String[rows][cols];

			for (int i = 0; i < rows; ++i) {
				for (int j = 0; j < cols; ++j) {
					data[i][j] = cursor.getString(j);
				}
				cursor.moveToNext();
			}

			// データベースをクローズ
			cursor.close();
			db.close();

			return data;
		}
	}
}
