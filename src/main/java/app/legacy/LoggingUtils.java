/*
 * Static helpers for the reader's stored data. The log writers stamp rows with Asia/Tokyo dates
 * taken from the device clock plus a server offset. They flag an issue as a back number when a
 * newer date of its media is stored, and they insert rows while synchronized on the shared
 * AdDataDatabase instance. uploadLogs later reads each table in LOG_TABLES order, posts everything
 * as one JSON object and deletes only the rows it read. The session helpers keep one encrypted,
 * comma-joined record.
 */
package app.legacy;

import app.api.ApiRequest;
import app.api.ContentAsset;
import app.auth.SessionInfo;
import app.contents.ContentInfo;
import app.database.AppDatabaseHelper;
import app.keywords.ColorRule;
import app.settings.AppComponent;
import app.util.CommonUtils;
import storage.AdDataDatabase;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared helpers of the reader: usage/ad logs kept in the ad_data database and their upload, the
 * stored login session (prefs "auth", key "data"), the admin prefs, the stored keyword colours and
 * the reading of stored page files. The instance method is the hook of the suppression strategies.
 */
public class LoggingUtils {
	// log tables of ad_data, in upload order
	static final String[] LOG_TABLES = {"tbl_page_data", "tbl_ad_data", "tbl_ad_link_data",
			"tbl_content_action_data", "tbl_app_action_data", "tbl_view_action_data"};

	public LoggingUtils() {
	}

	// records suppressed as suppressed by thrown; the strategies override it
	public void onError(Throwable thrown, Throwable suppressed) {
	}

	/**
	 * Throws a NullPointerException with no message for null and otherwise does nothing.
	 */
	public static void checkNotNull(Object value) {
		if (value == null) {
			throw new NullPointerException();
		}
	}

	/* 管理者設定 */
	public static SharedPreferences getAdminSettings(Context context) {
		return context.getSharedPreferences("admin_setting", Context.MODE_PRIVATE);
	}

	/* 保存済みファイルの読み込み（保存形式のまま） */
	public static byte[] readDeobfuscatedFile(String path) {
		// Returns null both for a missing file and for a read error, so callers cannot tell the
		// two apart.
		File file = new File(path);
		if (!file.exists()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			byte[] data = new byte[(int) file.length()];
			int off = 0;
			int n;
			// read may return fewer bytes than asked, so this loops until the buffer is full or
			// read returns -1 or 0, e.g. a 10000-byte file comes in as 8192 and then 1808 bytes.
			while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
				off += n;
			}
			// If the file shrank after its length was taken, the unread tail of the array stays
			// zero.
			return data;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	public static Bitmap decodeObfuscatedBitmap(String path, BitmapFactory.Options options) {
		// Null comes from a missing or unreadable file; decodeByteArray also returns null for
		// bytes it cannot decode.
		byte[] data = readDeobfuscatedFile(path);
		if (data == null) {
			return null;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	// copies src to dst as stored (identity until the file scheme is known)
	public static boolean copyObfuscatedFile(String src, String dst) {
		byte[] data = readDeobfuscatedFile(src);
		if (data == null) {
			return false;
		}
		OutputStream out = null;
		try {
			// FileOutputStream truncates an existing dst, and a failed write can leave it partly
			// written.
			out = new FileOutputStream(dst);
			out.write(data);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	/* 認証情報 */
	// "account,token,region,timestamp", DES-encrypted with the app key and Base64-encoded
	public static String encryptText(String text) {
		// Any failure yields an empty string, which getStoredAuthData reads as no session.
		try {
			return Base64.encodeToString(CommonUtils.encrypt(CommonUtils.shiftCharsBack("jflobTovcnjiT"), text, "00000000"), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static SessionInfo getStoredAuthData(Context context) {
		String stored = context.getSharedPreferences("auth", Context.MODE_PRIVATE).getString("data", "");
		// A missing key reads as the empty default and means no session.
		if (stored == null || stored.length() == 0) {
			return null;
		}
		try {
			String text = CommonUtils.decryptToString(CommonUtils.shiftCharsBack("jflobTovcnjiT"), Base64.decode(stored, Base64.NO_WRAP));
			// The limit -1 keeps trailing empty fields, so a record ending in a comma still gives
			// four parts, and parseLong then throws on the empty timestamp; fields after the
			// fourth are ignored.
			String[] parts = text.split(",", -1);
			if (parts.length < 4) {
				return null;
			}
			SessionInfo info = new SessionInfo();
			info.account = parts[0];
			info.token = parts[1];
			info.region = parts[2];
			info.timestamp = Long.parseLong(parts[3]);
			return info;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void clearAuthData(Context context) {
		// commit writes synchronously before returning.
		context.getSharedPreferences("auth", Context.MODE_PRIVATE).edit().remove("data").commit();
	}

	// 1 logged in, 2 session to refresh (expiry passed), 3 logged out
	public static int getAuthStatus(Context context, long serverTime) {
		SessionInfo info = getStoredAuthData(context);
		if (info == null) {
			return 3;
		}
		// E.g. a stored timestamp of 1000 against a server time of 2000 gives 2, and equal values
		// count as logged in.
		if (info.timestamp < serverTime) {
			return 2;
		}
		return 1;
	}

	/* キーワード */
	public static ArrayList<ColorRule> loadKeywords(Context context) {
		ArrayList<ColorRule> list = new ArrayList<ColorRule>();
		AppDatabaseHelper helper = new AppDatabaseHelper(context, 3);
		// Rows are read by position, so this SELECT's column order must match the ColorRule
		// constructor's parameters.
		String[][] rows = helper.querySelect("SELECT data_id, word, color, excludemediacd FROM tbl_keyword ORDER BY data_id");
		for (String[] row : rows) {
			list.add(new ColorRule(row[0], row[1], row[2], row[3]));
		}
		return list;
	}

	/* ログ */
	// page number of the logs: 1-based unless the issue has a zero-men page at index 0
	public static int toOneBasedIndex(int page, boolean hasZeromen) {
		// E.g. page 0 logs as 1 without a zero-men page and as 0 with one; the log writers pass
		// info.hasLinks as the flag.
		return hasZeromen ? page : page + 1;
	}

	// true when a newer issue of the media is stored, i.e. the date is a back number
	public static boolean isVersionChanged(Context context, String mediaCode, String publishDate) {
		AppDatabaseHelper helper = new AppDatabaseHelper(context, 0);
		SQLiteDatabase db = helper.getReadableDatabase();
		// A null media code is bound as an empty string so that no null reaches the query
		// arguments.
		Cursor cursor = db.rawQuery("SELECT max(dt_ymd_publish) FROM tbl_contents_info WHERE cd_media = ?", new String[]{mediaCode == null ? "" : mediaCode});
		String latest = null;
		if (cursor.moveToFirst()) {
			latest = cursor.getString(0);
		}
		cursor.close();
		db.close();
		// Compares dates as text, which matches date order only for a fixed-width year-month-day
		// form; no stored issue, a null date or a date equal to the newest all give false.
		return latest != null && publishDate != null && publishDate.compareTo(latest) < 0;
	}

	static String today(Context context) {
		return CommonUtils.formatDate(System.currentTimeMillis() + CommonUtils.getTimeDiff(context), TimeZone.getTimeZone("Asia/Tokyo"));
	}

	static String now(Context context) {
		return CommonUtils.formatDateTime(System.currentTimeMillis() + CommonUtils.getTimeDiff(context), TimeZone.getTimeZone("Asia/Tokyo"));
	}

	static String menId(ContentInfo info, int page) {
		// A page outside the list, e.g. -1 or pages.size(), gives "" instead of throwing.
		return page >= 0 && page < info.pages.size() ? info.pages.get(page).kindId : "";
	}

	// one page view (count 1 = first view of the pass)
	public static void insertPageData(Context context, int page, ContentInfo info, int count, int time, long timeDiff) {
		String viewDate = CommonUtils.formatDate(System.currentTimeMillis() + timeDiff, TimeZone.getTimeZone("Asia/Tokyo"));
		// Computed before taking the lock, since it opens the other database.
		String backnumber = isVersionChanged(context, info.mediaCode, info.displayDate) ? "1" : "0";
		AdDataDatabase database = AdDataDatabase.getInstance(context);
		// The writers and uploadLogs in this file lock the same instance and each closes the
		// database when done, so one caller cannot close a handle another is still using.
		synchronized (database) {
			SQLiteDatabase db = database.getWritableDatabase();
			// The leading null lets SQLite assign data_id.
			db.execSQL("INSERT INTO tbl_page_data values(null, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[]{
					info.mediaCode, info.displayDate, info.version, "1", viewDate, backnumber,
					toOneBasedIndex(page, info.hasLinks), menId(info, page), count, time});
			db.close();
		}
	}

	// one ad impression of region areaId, counted online or offline
	public static void insertAdData(Context context, int page, ContentInfo info, String areaId, ContentAsset asset, long timeDiff, boolean online, int count, int time) {
		String viewDate = CommonUtils.formatDate(System.currentTimeMillis() + timeDiff, TimeZone.getTimeZone("Asia/Tokyo"));
		String backnumber = isVersionChanged(context, info.mediaCode, info.displayDate) ? "1" : "0";
		AdDataDatabase database = AdDataDatabase.getInstance(context);
		synchronized (database) {
			SQLiteDatabase db = database.getWritableDatabase();
			// Online puts count in the first count column and 0 in the second, and offline the
			// reverse, e.g. 3 offline gives 0 and 3.
			db.execSQL("INSERT INTO tbl_ad_data values(null, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[]{
					info.mediaCode, info.displayDate, info.version, "1", viewDate, backnumber,
					asset.id, asset.contentId, areaId, online ? count : 0, online ? 0 : count, time,
					toOneBasedIndex(page, info.hasLinks), menId(info, page)});
			db.close();
		}
	}

	// viewer start/stop ("51".."54")
	public static void saveUserLog(Context context, int page, String mediaCode, String publishDate, String version, boolean hasZeromen, String kizimenId, boolean portrait, long timeDiff, String actionCode) {
		String date = CommonUtils.formatDate(System.currentTimeMillis() + timeDiff, TimeZone.getTimeZone("Asia/Tokyo"));
		String dateTime = CommonUtils.formatDateTime(System.currentTimeMillis() + timeDiff, TimeZone.getTimeZone("Asia/Tokyo"));
		// Portrait is logged as "1" and landscape as "2"; the empty strings and zeros fill columns
		// this action does not use.
		AdDataDatabase.getInstance(context).insertContentAction(mediaCode, publishDate, version, date,
				isVersionChanged(context, mediaCode, publishDate), actionCode, dateTime,
				toOneBasedIndex(page, hasZeromen), kizimenId, portrait ? "1" : "2", "", "", "", "",
				0, 0, 0.0F, 0.0F, 0, 0, "");
	}

	public static void sendSimpleLog(Context context, String actionCode) {
		AdDataDatabase.getInstance(context).insertAppAction(today(context), actionCode, now(context), "", "", "", "");
	}

	// article/scrap action: kind of the action and the view it came from
	public static void sendCodeLog(Context context, String kijiId, int actionType, int viewId) {
		// Both numbers are stored as decimal strings.
		AdDataDatabase.getInstance(context).insertAppAction(today(context), String.valueOf(actionType), now(context), "", kijiId, String.valueOf(viewId), "");
	}

	public static void sendCategoryLog(Context context, int actionCode) {
		AdDataDatabase.getInstance(context).insertAppAction(today(context), String.valueOf(actionCode), now(context), "", "", "", "");
	}

	public static void clearAllTables(Context context) {
		AdDataDatabase database = AdDataDatabase.getInstance(context);
		for (String table : LOG_TABLES) {
			database.execWrite("DELETE FROM " + table);
		}
	}

	// sends the stored logs to the log URL (ApiRequest kind 10, "sendlog") and removes the rows sent
	public static void uploadLogs(Context context, AppComponent component) {
		// Without a log URL nothing is read, sent or deleted.
		if (component == null || component.settings == null || component.settings.logUrl == null) {
			return;
		}
		AdDataDatabase database = AdDataDatabase.getInstance(context);
		JSONObject payload = new JSONObject();
		// Per table, the last data_id read; rows come ordered by data_id, so it is the highest
		// one, and it stays 0 for an empty table.
		long[] maxIds = new long[LOG_TABLES.length];
		int total = 0;
		try {
			for (int t = 0; t < LOG_TABLES.length; t++) {
				JSONArray rows = new JSONArray();
				synchronized (database) {
					SQLiteDatabase db = database.getReadableDatabase();
					Cursor cursor = db.rawQuery("SELECT * FROM " + LOG_TABLES[t] + " ORDER BY data_id", null);
					String[] columns = cursor.getColumnNames();
					while (cursor.moveToNext()) {
						JSONObject row = new JSONObject();
						for (int c = 0; c < columns.length; c++) {
							// Every value is sent as a string, numbers included.
							row.put(columns[c], cursor.getString(c));
						}
						// Column 0 is taken to be data_id in every table.
						maxIds[t] = cursor.getLong(0);
						rows.put(row);
					}
					cursor.close();
					db.close();
				}
				total += rows.length();
				payload.put(LOG_TABLES[t], rows);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		// Nothing is sent when all six tables are empty.
		if (total == 0) {
			return;
		}
		String url = component.settings.logUrl;
		// The response file is named after the last path segment of the log URL, e.g. a URL ending
		// in /sendlog gives tmp/sendlog under the storage root.
		String path = CommonUtils.getStoragePath(context, component.debug) + component.rootPath + "tmp/" + url.substring(url.lastIndexOf("/") + 1);
		new File(path).getParentFile().mkdirs();
		Object response = new ApiRequest(context, url, path, CommonUtils.shiftCharsBack(component.cipherKey), payload.toString(), 10).load();
		// Removed whether or not the request succeeded.
		new File(path).delete();
		// A null response keeps every row for the next upload.
		if (response == null) {
			return;
		}
		synchronized (database) {
			SQLiteDatabase db = database.getWritableDatabase();
			for (int t = 0; t < LOG_TABLES.length; t++) {
				// Only rows up to the highest id read are removed, so rows added during the upload
				// stay for the next one.
				db.delete(LOG_TABLES[t], "data_id <= ?", new String[]{String.valueOf(maxIds[t])});
			}
			db.close();
		}
	}
}
