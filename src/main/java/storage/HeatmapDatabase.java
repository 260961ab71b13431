/*
 * Opens a separate SQLite database named heatmap, version 1, through a lazily created shared
 * helper, and builds its single table on first creation. Each row identifies a page by media code,
 * content date, version, men_id and page index. It also records the page width and height, a
 * rectangle as four REAL coordinates, the orientation and an act_time_sec value.
 */
package storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class HeatmapDatabase extends SQLiteOpenHelper{

	public static HeatmapDatabase instance;

	public HeatmapDatabase(Context context){
		super(context, "heatmap", null, 1);
	}

	public synchronized static HeatmapDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new HeatmapDatabase(context);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		StringBuffer sql = new StringBuffer();
		sql.append("CREATE TABLE heatmap(");
		sql.append("  id  INTEGER  PRIMARY KEY AUTOINCREMENT,");
		sql.append("  media_code TEXT,");
		sql.append("  content_date TEXT,");
		sql.append("  version TEXT,");
		sql.append("  men_id TEXT,");
		sql.append("  page_index INTEGER,");
		sql.append("  page_width INTEGER,");
		sql.append("  page_height INTEGER,");
		sql.append("  x1 REAL,");
		sql.append("  y1 REAL,");
		sql.append("  x2 REAL,");
		sql.append("  y2 REAL,");
		sql.append("  orientation TEXT,");
		sql.append(" act_time_sec INTEGER");
		sql.append(");");

		db.execSQL(sql.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		//STUB
	}
}
