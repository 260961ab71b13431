/*
 * Wraps six separate SQLite database files behind one SQLiteOpenHelper subclass, where the int
 * given to the constructor picks the file name, schema version, CREATE statement and upgrade path
 * of that instance. Reads go through querySelect, which copies every cursor row into a String[][];
 * parseContentsInfo and parseScrapData then map those rows to objects by fixed column position, so
 * they depend on the column order in the CREATE statements. Writes build SQL text with values
 * quoted by DatabaseUtils.sqlEscapeString and run it through executeSql or execSqlInTransaction,
 * which open the database, run one statement in a transaction and close it again. The db field is
 * shared by these calls and is reassigned on every open.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import app.backend.ButtonMode;
import app.util.CommonUtils;
import app.common.FileUtils;
import app.scrap.ScrapData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * Each instance serves exactly one database kind, fixed at construction, so working with two kinds
 * needs two helper instances.
 */
public final class AppDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Holds the most recently opened handle; the query and write methods assign it and close it
     * before returning, so after such a call it refers to a closed database until reopen is
     * called.
     */
    public SQLiteDatabase db;

    /**
     * One of the SELECT_ constants; it decides the branch taken in every switch of this class,
     * including which file and table the instance works on.
     */
    public final int selectKind;

    // Runs a query and returns every row as an array of column strings.
    public String[][] querySelect(String sql) {
        // Every case runs the same steps, so the result does not depend on selectKind.
        switch (selectKind) {
            case SELECT_KIJI:
                db = getReadableDatabase();

                // No selection arguments are passed, so any values must already be quoted into the
                // SQL text, as getPages does with quoteSql.
                Cursor cursor = db.rawQuery(sql, null);

                // With an empty result moveToFirst returns false and the loop below runs zero
                // times, giving an array with zero rows.
                cursor.moveToFirst();

                // A query returning 3 rows of 4 columns yields a String[3][4]; every cell is read
                // with getString, so callers parse numbers themselves, as parseContentsInfo does.
                String[][] ret = new String[cursor.getCount()][cursor.getColumnCount()];

                for (int i = 0; i < cursor.getCount(); i++) {
                    for (int j = 0; j < cursor.getColumnCount(); j++) {
                        ret[i][j] = cursor.getString(j);
                    }
                    cursor.moveToNext();
                }
                // The cursor is closed before the database so that no open cursor remains on the
                // handle being closed.
                cursor.close();
                db.close();
                return ret;

            case SELECT_CONTENTS:
                db = getReadableDatabase();

                cursor = db.rawQuery(sql, null);

                cursor.moveToFirst();

                ret = new String[cursor.getCount()][cursor.getColumnCount()];

                for (int i = 0; i < cursor.getCount(); i++) {
                    for (int j = 0; j < cursor.getColumnCount(); j++) {
                        ret[i][j] = cursor.getString(j);
                    }
                    cursor.moveToNext();
                }
                cursor.close();
                db.close();
                return ret;

            case SELECT_SCRAP:
                db = getReadableDatabase();

                cursor = db.rawQuery(sql, null);

                cursor.moveToFirst();

                ret = new String[cursor.getCount()][cursor.getColumnCount()];

                for (int i = 0; i < cursor.getCount(); i++) {
                    for (int j = 0; j < cursor.getColumnCount(); j++) {
                        ret[i][j] = cursor.getString(j);
                    }
                    cursor.moveToNext();
                }
                cursor.close();
                db.close();

                return ret;

            case SELECT_KEYWORD:
                db = getReadableDatabase();

                cursor = db.rawQuery(sql, null);

                cursor.moveToFirst();

                ret = new String[cursor.getCount()][cursor.getColumnCount()];

                for (int i = 0; i < cursor.getCount(); i++) {
                    for (int j = 0; j < cursor.getColumnCount(); j++) {
                        ret[i][j] = cursor.getString(j);
                    }
                    cursor.moveToNext();
                }
                cursor.close();
                db.close();

                return ret;

            default:
                db = getReadableDatabase();

                cursor = db.rawQuery(sql, null);

                cursor.moveToFirst();

                ret = new String[cursor.getCount()][cursor.getColumnCount()];

                for (int i = 0; i < cursor.getCount(); i++) {
                    for (int j = 0; j < cursor.getColumnCount(); j++) {
                        ret[i][j] = cursor.getString(j);
                    }
                    cursor.moveToNext();
                }
                cursor.close();
                db.close();

                return ret;

        }
    }

    /**
     * Maps rows of SELECT * on tbl_contents_info by position: 0 data_id, 1 cd_media, 3
     * no_contents_version, 5 dt_ymd_publish, 6 to 9 the paths, URL and end time, 10 cd_file_comp
     * and 11 no_last_view_page_index; columns 2 and 4 are not copied.
     */
    public static ContentFile[] parseContentsInfo(String[][] selectResult) {
        ContentFile[] retContentsInfo = null;

        // The array length equals the row count, so an empty input gives an empty array rather
        // than null.
        retContentsInfo = new ContentFile[selectResult.length];

        try {
            for (int i = 0; i < retContentsInfo.length; i++) {
                retContentsInfo[i] = new ContentFile();
                // data_id must be numeric
                Integer.parseInt(selectResult[i][0]);
                retContentsInfo[i].mediaCode = selectResult[i][1];
                retContentsInfo[i].contentsVersion = selectResult[i][3];
                retContentsInfo[i].publishDate = selectResult[i][5];
                retContentsInfo[i].contentsDir = selectResult[i][6];
                retContentsInfo[i].contentsJsonFile = selectResult[i][7];
                retContentsInfo[i].contentsJsonUrl = selectResult[i][8];
                retContentsInfo[i].endDateTime = selectResult[i][9];
                // A null or non-numeric cell throws NumberFormatException, and a row with fewer
                // than 12 columns throws ArrayIndexOutOfBoundsException; both are caught below.
                retContentsInfo[i].fileComp = Integer.parseInt(selectResult[i][10]);
                // no_last_view_page_index must be numeric
                Integer.parseInt(selectResult[i][11]);

            }
        } catch (Exception e) {
            e.printStackTrace();
            // One bad row discards the whole result rather than returning the rows parsed so far,
            // and getContentsInfo passes this null straight to its caller.
            return null;
        }
        return retContentsInfo;
    }

    public static ArrayList parseScrapData(String[][] selectResult) {
        ArrayList arrayList = new ArrayList();

        for (int i = 0; i < selectResult.length; i++) {
            ScrapData scrapData = new ScrapData();

            scrapData.dataId = selectResult[i][0];
            scrapData.mediaCode = selectResult[i][2];
            scrapData.mediaName = selectResult[i][3];
            scrapData.publishDate = selectResult[i][4];
            scrapData.contentName = selectResult[i][6];
            scrapData.kizimenCode = selectResult[i][8];
            scrapData.kizimenName = selectResult[i][9];
            scrapData.newsgroupCode = selectResult[i][10];
            scrapData.title = selectResult[i][11];
            scrapData.text = selectResult[i][12];
            scrapData.imageUrl = selectResult[i][14];
            scrapData.imagePath = selectResult[i][15];
            // dt_scrap_timestamp is a TEXT column, so it must hold only digits; a null or
            // non-numeric value throws NumberFormatException out of this method.
            scrapData.scrapTimestamp = Long.parseLong(selectResult[i][16]);
            // status must be numeric
            Integer.parseInt(selectResult[i][19]);
            scrapData.copyright = selectResult[i][20];

            arrayList.add(scrapData);
        }

        return arrayList;
    }

    /**
     * Runs one statement in its own transaction without reporting the outcome; the first two cases
     * print the stack trace on failure, and the default case returns or rolls back with no trace.
     */
    public void execSqlInTransaction(String sql) {
        switch (selectKind) {
            case SELECT_KEYWORD:
                try {
                    db = getWritableDatabase();
                } catch (SQLiteException e) {

                    e.printStackTrace();
                    return;
                }
                // setTransactionSuccessful is reached only after execSQL returns, so a thrown
                // statement leaves the transaction unmarked and endTransaction rolls it back.
                db.beginTransaction();
                try {
                    db.execSQL(sql);
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // endTransaction must come before close; running both in finally closes the
                    // handle on success and on failure alike.
                    db.endTransaction();
                    db.close();
                }

                break;
            case SELECT_SEARCHWORD:
                try {
                    db = getWritableDatabase();
                } catch (SQLiteException e) {

                    e.printStackTrace();
                    return;
                }
                db.beginTransaction();
                try {
                    db.execSQL(sql);
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                    db.close();
                }

                break;
            default:
                try {
                    db = getWritableDatabase();
                } catch (SQLiteException e) {
                    return;
                }
                db.beginTransaction();
                try {
                    db.execSQL(sql);
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                } finally {
                    db.endTransaction();
                    db.close();
                }
        }
    }

    /**
     * Follows the same steps as execSqlInTransaction but reports the outcome: false if the
     * database cannot be opened or the statement throws, true otherwise. All three cases behave
     * alike.
     */
    public boolean executeSql(String sql) {
        switch (selectKind) {
            case SELECT_CONTENTS:

                try {
                    db = getWritableDatabase();
                } catch (SQLiteException e) {

                    e.printStackTrace();
                    return false;
                }
                db.beginTransaction();
                try {
                    db.execSQL(sql);
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                    // The finally block still runs before this false is returned, so the unmarked
                    // transaction is rolled back and the handle closed.
                    return false;
                } finally {
                    db.endTransaction();
                    db.close();
                }

                return true;

            case SELECT_KIJI:

                try {
                    db = getWritableDatabase();
                } catch (SQLiteException e) {

                    e.printStackTrace();
                    return false;
                }
                db.beginTransaction();
                try {
                    db.execSQL(sql);
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                } finally {
                    db.endTransaction();
                    db.close();
                }

                return true;

            default:

                try {
                    db = getWritableDatabase();
                } catch (SQLiteException e) {

                    e.printStackTrace();
                    return false;
                }
                db.beginTransaction();
                try {
                    db.execSQL(sql);
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                } finally {
                    db.endTransaction();
                    db.close();
                }

                return true;
        }
    }

    /**
     * DISTINCT collapses the per-article rows of tbl_kiji_info into one row per distinct
     * combination of media_name, contents_id, contents_name and has_zeromen for that media and
     * date.
     */
    public String[][] getMediaContents(String media, String ymd) {
        String sql = "SELECT DISTINCT media_name, contents_id, contents_name, has_zeromen FROM tbl_kiji_info WHERE media_code = " + quoteSql(media) + " AND publish_date = " + quoteSql(ymd) + ";";
        return querySelect(sql);
    }

    /**
     * page_index is an INTEGER column, so ordering is numeric: page 10 comes after page 9, not
     * after page 1.
     */
    public String[][] getPages(String media, String ymd) {
        String sql = "SELECT DISTINCT page_id, page_name, page_index, page_men_id FROM tbl_kiji_info WHERE media_code = " + quoteSql(media) + " AND publish_date = " + quoteSql(ymd) + " ORDER BY page_index ASC ;";
        return querySelect(sql);
    }

    /**
     * SQLiteOpenHelper opens the file only on the first getReadableDatabase or getWritableDatabase
     * call, so selectKind is set before onCreate or onUpgrade can read it, even though it is
     * assigned after super.
     */
    public AppDatabaseHelper(Context context, int i) {
        super(context, getDbFileName(i), null, getDbVersion(i));
        selectKind = i;
    }

    private void upgradeSchema(SQLiteDatabase sqLiteDatabase, int from, int to) {
    }

    /**
     * The column order here fixes the positions parseContentsInfo reads; onUpgrade also uses this
     * text to recreate the table.
     */
    public static String createContentsTableSql() {
        String[] sqls = new String[]{
                "CREATE TABLE tbl_contents_info ( data_id  INTEGER  PRIMARY KEY AUTOINCREMENT, cd_media TEXT, cd_company_id TEXT, no_contents_version TEXT, cd_contents_id TEXT, dt_ymd_publish TEXT,",
                " pt_contents_dir TEXT,",
                " pt_contents_json_file TEXT,",
                " pt_contents_json_url TEXT,",
                " dt_ymdhms_endtime TEXT,",
                " cd_file_comp integer DEFAULT 0,",
                " no_last_view_page_index integer DEFAULT 0);"
        };
        return concatSql(sqls);
    }

    /**
     * Used by onCreate and by the onUpgrade fallback that recreates tbl_kiji_info after a failed
     * copy.
     */
    public static String createKijiTableSql() {
        String[] sqls = new String[]{
                "CREATE TABLE tbl_kiji_info ( data_id  INTEGER  PRIMARY KEY AUTOINCREMENT, media_code TEXT, media_name TEXT, publish_date TEXT, version TEXT, contents_id TEXT,",
                " contents_name TEXT,",
                " has_zeromen INTEGER DEFAULT 0,",
                " page_id TEXT,",
                " page_name TEXT,",
                " page_men_id TEXT DEFAULT '',",
                " page_index INTEGER,",
                " kiji_id TEXT,",
                " title TEXT,",
                " text TEXT,",
                " gana_lower_title TEXT,",
                " gana_lower_text TEXT,",
                " viewed INTEGER,",
                " image_data_json TEXT,",
                " pay INTEGER DEFAULT 0,",
                " kiji_url TEXT,",
                " tags TEXT);"
        };
        return concatSql(sqls);
    }

    // Joins the parts one after another with FileUtils.concat.
    private static String concatSql(String[] parts) {
        // parts[0] is taken without a length check, so an empty array throws
        // ArrayIndexOutOfBoundsException.
        String sql = parts[0];
        for (int i = 1; i < parts.length; i++) {
            sql = FileUtils.concat(sql, parts[i]);
        }
        return sql;
    }

    // Quotes a value as an SQL string literal; null is written as 'null'.
    private static String quoteSql(String value) {
        // sqlEscapeString wraps the text in single quotes and doubles any quote inside it, so
        // O'Hara becomes 'O''Hara'.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    // opens the database again after a close (writable)
    public void reopen() {
        // Leaves db open, but the next query or write method opens and closes its own handle and
        // reassigns db anyway.
        db = getWritableDatabase();
    }

    public void updateScrapStatus(int nowStatus, int newStatus) {
        // %d formats plain ints, so no quoting is needed; nowStatus 0 and newStatus 1 give update
        // tbl_scrap_data set status = 1 where status = 0;. The boolean from executeSql is
        // discarded.
        String sql = String.format("update tbl_scrap_data set status = %d where status = %d;", newStatus, nowStatus);
        executeSql(sql);
    }

    public ArrayList getScrapList(int filterMode) {
        // Used as is when the index is none of 0 to 3: rows with status 0 in no specified order.
        String sql = "select * from tbl_scrap_data where status = 0 ";
        // the index selects the sort order
        switch (ButtonMode.ordinal(filterMode)) {
            case 0:
                // data_id desc as the last key puts the most recently inserted row first among
                // rows with equal media and publish date.
                sql = "select * from tbl_scrap_data where status = 0 order by cd_media desc, dt_ymd_publish desc, data_id desc";
                break;
            case 1:
                sql = "select * from tbl_scrap_data where status = 0 order by dt_ymd_publish desc, cd_media desc, data_id desc";
                break;
            case 2:
                sql = "select * from tbl_scrap_data where status = 0 order by dt_scrap_timestamp desc";
                break;
            case 3:
                sql = "select * from tbl_scrap_data where status = 0 order by dt_scrap_timestamp asc";
                break;
            default:
                break;
        }

        // parseScrapData has no catch, so a malformed timestamp or status in any listed row throws
        // out of this method.
        ArrayList ret = parseScrapData(querySelect(sql));
        return ret;
    }

    /**
     * Reads and parses every row of tbl_scrap_data whatever its status; nothing is returned or
     * stored, so a parse failure in any row surfaces as an exception from this call.
     */
    public void loadScrapData() {
        String sql = "select * from tbl_scrap_data;";
        ArrayList ret = parseScrapData(querySelect(sql));
        String work = ret.size() + "";
        for (Iterator it = ret.iterator(); it.hasNext(); ) {
            ScrapData scrapData = (ScrapData) it.next();
            work = scrapData.dataId;
        }

    }

    /**
     * Booleans are stored as 1 or 0 and viewed is always written as 0; gana_lower_title and
     * gana_lower_text hold the title and text with katakana turned into hiragana, converted to
     * full width and lower-cased.
     */
    public void insertKijiInfo(String media_code, String media_name, String publish_date, String version, String contents_id, String contents_name,
                               boolean has_zeromen, String page_id, String page_name, String page_men_id, int page_index, String kiji_id, String _title,
                               String _text, String image_data_json, boolean pay, String kiji_url, String tags) {
        // The statement names 21 columns but has 20 placeholders because viewed is the literal 0,
        // so the argument list below must stay in exactly this order. Title, text, the two derived
        // texts and image_data_json go through sqlEscapeString directly rather than quoteSql.
        String sql = String.format("INSERT INTO tbl_kiji_info(media_code, media_name, publish_date, version, contents_id, contents_name, has_zeromen, page_id, page_name," +
                        " page_men_id, page_index, kiji_id, title, text, gana_lower_title, gana_lower_text, viewed, image_data_json, pay, kiji_url, tags)" +
                        " VALUES (%s, %s, %s, %s, %s, %s, %d, %s, %s, %s, %d, %s, %s, %s, %s, %s, 0, %s, %d, %s, %s)",
                quoteSql(media_code),
                quoteSql(media_name),
                quoteSql(publish_date),
                quoteSql(version),
                quoteSql(contents_id),
                quoteSql(contents_name),
                has_zeromen ? 1 : 0,
                quoteSql(page_id),
                quoteSql(page_name),
                quoteSql(page_men_id),
                page_index,
                quoteSql(kiji_id),
                DatabaseUtils.sqlEscapeString(_title),
                DatabaseUtils.sqlEscapeString(_text),
                DatabaseUtils.sqlEscapeString(CommonUtils.toFullWidth(CommonUtils.katakanaToHiragana(_title)).toLowerCase()),
                DatabaseUtils.sqlEscapeString(CommonUtils.toFullWidth(CommonUtils.katakanaToHiragana(_text)).toLowerCase()),
                DatabaseUtils.sqlEscapeString(image_data_json),
                pay ? 1 : 0,
                quoteSql(kiji_url),
                quoteSql(tags));
        // The success flag from executeSql is ignored, so a failed insert is visible only in the
        // printed stack trace.
        executeSql(sql);
    }

    /**
     * tbl_kiji_info names the media and date columns media_code and publish_date, while
     * tbl_contents_info in deleteContents uses cd_media and dt_ymd_publish for the same pair.
     */
    public void deleteKijiInfo(String mediaCode, String date) {
        String sql = "DELETE FROM tbl_kiji_info WHERE media_code = " + quoteSql(mediaCode) + " AND publish_date = " + quoteSql(date) + ";";
        executeSql(sql);
    }

    public void deleteContents(String mediaCode, String date) {
        String sql = "DELETE FROM tbl_contents_info WHERE cd_media = " + quoteSql(mediaCode) + " AND dt_ymd_publish = " + quoteSql(date) + ";";
        executeSql(sql);
    }

    /**
     * Returns an empty array when nothing matches and null when any matching row fails to parse.
     */
    public ContentFile[] getContentsInfo(String mediaCode, String publishDate) {
        String sql = "SELECT * FROM tbl_contents_info WHERE cd_media = " + quoteSql(mediaCode) + "  AND dt_ymd_publish = " + quoteSql(publishDate);
        return parseContentsInfo(querySelect(sql));
    }

    /**
     * no_contents_version is TEXT and the value is quoted, so versions compare as strings: 10 does
     * not match 010.
     */
    public ContentFile[] getContentsInfoByVersion(String mediaCode, String version, String publishDate) {
        String sql = "SELECT * FROM tbl_contents_info WHERE cd_media = " + quoteSql(mediaCode) + "  AND no_contents_version = " + quoteSql(version) + " AND dt_ymd_publish = " + quoteSql(publishDate);
        return parseContentsInfo(querySelect(sql));
    }

    /**
     * Called by SQLiteOpenHelper when the file has no schema yet; each kind gets a single table,
     * and the scrap table's column order must match the indexes in parseScrapData.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        switch (selectKind) {
            case SELECT_KIJI:
                sqLiteDatabase.execSQL(createKijiTableSql());
                break;
            case SELECT_CONTENTS:
                sqLiteDatabase.execSQL(createContentsTableSql());
                break;
            case SELECT_SCRAP:
                sqLiteDatabase.execSQL(concatSql(new String[]{
                        "CREATE TABLE tbl_scrap_data ( data_id  INTEGER  PRIMARY KEY AUTOINCREMENT, cd_company_id TEXT, cd_media TEXT,",
                        " ds_media TEXT,",
                        " dt_ymd_publish TEXT,",
                        " cd_content TEXT,",
                        " ds_content TEXT,",
                        " cd_page TEXT,",
                        " cd_kizimen TEXT,",
                        " ds_kizimen TEXT,",
                        " cd_newsgroup TEXT,",
                        " tx_kizi_title TEXT,",
                        " tx_kizi_text TEXT,",
                        " cd_external_send TEXT,",
                        " pt_scrap_image_url TEXT,",
                        " pt_scrap_image TEXT,",
                        " dt_scrap_timestamp TEXT,",
                        " tx_image_data_json TEXT DEFALUT '',",
                        " pt_scrap_thumb_image TEXT DEFALUT '',",
                        " status INTEGER,"}) + " copyright TEXT DEFALUT '');");
                break;
            case SELECT_KEYWORD:
                sqLiteDatabase.execSQL("CREATE TABLE tbl_keyword ( data_id  INTEGER  PRIMARY KEY AUTOINCREMENT, word TEXT, color TEXT, excludemediacd TEXT);");
                break;
            case SELECT_SEARCHWORD:
                sqLiteDatabase.execSQL("CREATE TABLE tbl_searchword ( data_id  INTEGER  PRIMARY KEY AUTOINCREMENT, word TEXT);");
                break;
            default:
                // Covers SELECT_UPLOAD_SCRAP and any kind outside the named constants.
                sqLiteDatabase.execSQL("CREATE TABLE tbl_upload_scrap_data ( data_id  INTEGER  PRIMARY KEY AUTOINCREMENT, scrap_id  INTEGER, status INTEGER);");
                break;
        }
    }

    /**
     * Called when the stored version is lower than getDbVersion for this kind; SELECT_UPLOAD_SCRAP
     * has no case here, so an upgrade of that file runs no statements.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        switch (selectKind) {
            case SELECT_KIJI:
                // Any tbl_kiji_info below version 6 is rebuilt with the current schema instead of
                // being altered column by column.
                if (oldVersion < 6) {
                    sqLiteDatabase.beginTransaction();
                    try {
                        // rebuild the table and copy over the columns both versions share
                        ArrayList<String> columnNames = queryKijiColumns(sqLiteDatabase);
                        sqLiteDatabase.execSQL("ALTER TABLE tbl_kiji_info RENAME TO temp_tbl_kiji_info");
                        onCreate(sqLiteDatabase);
                        // retainAll keeps only the old columns that the new table also has, in
                        // old-table order; a column such as tags missing from the old table is
                        // left out of the copy and takes its default or NULL, and data_id is
                        // copied so existing ids are kept.
                        columnNames.retainAll(queryKijiColumns(sqLiteDatabase));
                        String combinedColumnNames = joinColumns(columnNames);
                        String sql = "INSERT INTO tbl_kiji_info (" + combinedColumnNames + ") SELECT "
                                + combinedColumnNames + " from temp_tbl_kiji_info";
                        sqLiteDatabase.execSQL(sql);
                        sqLiteDatabase.execSQL("DROP TABLE temp_tbl_kiji_info");
                        sqLiteDatabase.setTransactionSuccessful();
                    } catch (SQLException e) {
                        // On an SQLException the catch drops tbl_kiji_info and runs the CREATE
                        // again; these statements run before endTransaction, inside the
                        // transaction that was not marked successful.
                        e.printStackTrace();
                        sqLiteDatabase.execSQL("DROP TABLE tbl_kiji_info");
                        sqLiteDatabase.execSQL(createKijiTableSql());
                    } finally {
                        sqLiteDatabase.endTransaction();
                    }
                }
                break;
            case SELECT_CONTENTS:
                // Target version 7: stored versions 3 and 6 drop and recreate the table,
                // discarding its rows; versions below 5 other than 3 gain no_last_view_page_index;
                // version 5 matches neither branch and is left unchanged.
                if (oldVersion == 6 || oldVersion == 3) {
                    sqLiteDatabase.execSQL("DROP TABLE IF EXISTS tbl_contents_info;");
                    sqLiteDatabase.execSQL(createContentsTableSql());
                } else if (oldVersion < 5) {
                    sqLiteDatabase.execSQL("ALTER TABLE tbl_contents_info add no_last_view_page_index integer DEFAULT 0;");
                }
                break;
            case SELECT_SCRAP:
                if (oldVersion == 1) {
                    sqLiteDatabase.execSQL("ALTER TABLE tbl_scrap_data ADD tx_image_data_json TEXT DEFAULT '';");
                    sqLiteDatabase.execSQL("ALTER TABLE tbl_scrap_data ADD pt_scrap_thumb_image TEXT DEFAULT '';");
                    sqLiteDatabase.execSQL("ALTER TABLE tbl_scrap_data ADD status INTEGER;");
                    sqLiteDatabase.execSQL("UPDATE tbl_scrap_data SET status=0;");
                    sqLiteDatabase.execSQL("ALTER TABLE tbl_scrap_data ADD copyright TEXT DEFAULT '';");
                } else if (oldVersion == 2) {
                    sqLiteDatabase.execSQL("ALTER TABLE tbl_scrap_data ADD pt_scrap_thumb_image TEXT DEFAULT '';");
                    sqLiteDatabase.execSQL("ALTER TABLE tbl_scrap_data ADD status INTEGER;");
                    sqLiteDatabase.execSQL("UPDATE tbl_scrap_data SET status=0;");
                    sqLiteDatabase.execSQL("ALTER TABLE tbl_scrap_data ADD copyright TEXT DEFAULT '';");
                } else if (oldVersion == 3) {
                    sqLiteDatabase.execSQL("ALTER TABLE tbl_scrap_data ADD status INTEGER;");
                    sqLiteDatabase.execSQL("UPDATE tbl_scrap_data SET status=0;");
                    sqLiteDatabase.execSQL("ALTER TABLE tbl_scrap_data ADD copyright TEXT DEFAULT '';");
                } else if (oldVersion == 4) {
                    sqLiteDatabase.execSQL("ALTER TABLE tbl_scrap_data ADD copyright TEXT DEFAULT '';");
                }
                break;
            case SELECT_KEYWORD:
                if (oldVersion < 1) {
                    sqLiteDatabase.execSQL("DROP TABLE tbl_keyword;");
                    sqLiteDatabase.execSQL("CREATE TABLE tbl_keyword ( data_id  INTEGER  PRIMARY KEY AUTOINCREMENT, word TEXT, color TEXT, excludemediacd TEXT);");
                }
                break;
            case SELECT_SEARCHWORD:
                if (oldVersion < 1) {
                    sqLiteDatabase.execSQL("DROP TABLE tbl_searchword;");
                    sqLiteDatabase.execSQL("CREATE TABLE tbl_searchword ( data_id  INTEGER  PRIMARY KEY AUTOINCREMENT, word TEXT);");
                }
                break;
        }
    }


    /**
     * Joins with a bare comma: ["a","b","c"] gives a,b,c, and an empty list gives an empty string.
     */
    public static String joinColumns(ArrayList<String> list) {
        StringBuilder builder = new StringBuilder();
        for (int idx = 0, n = list.size(); idx < n; ++idx) {
            if (0 != idx) {
                builder.append(",");
            }
            builder.append(list.get(idx));
        }
        return builder.toString();
    }

    /**
     * LIMIT 1 keeps the query cheap, since only the column names are needed, and these are
     * available even when the table has no rows. A missing table makes rawQuery throw an
     * SQLiteException, which onUpgrade catches as an SQLException.
     */
    public static ArrayList<String> queryKijiColumns(SQLiteDatabase sqLiteDatabase) {
        Cursor cursor = null;
        try {
            final String sql = "SELECT * FROM tbl_kiji_info LIMIT 1";
            cursor = sqLiteDatabase.rawQuery(sql, null);
            if (null != cursor) {
                // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList to
                // let onUpgrade call retainAll on it.
                ArrayList<String> list = new ArrayList<String>(Arrays.asList(cursor.getColumnNames()));
                return list;
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        // Reached only when rawQuery returns null.
        return null;
    }

    /**
     * A kind outside the named constants falls back to contents_db, the same file SELECT_CONTENTS
     * uses.
     */
    private static String getDbFileName(int dbKind) {
        String dbFileName = "contents_db";
        switch (dbKind) {
            case SELECT_KIJI:
                return "kiji_db";
            case SELECT_CONTENTS:
                return "contents_db";
            case SELECT_SCRAP:
                return "scrap_data";
            case SELECT_KEYWORD:
                return "keyword_db";
            case SELECT_SEARCHWORD:
                return "searchword_db";
            case SELECT_UPLOAD_SCRAP:
                return "upload_scrap_data";
            default:
                return dbFileName;
        }
    }

    /**
     * Raising a number here makes SQLiteOpenHelper call onUpgrade for existing files of that kind,
     * so the matching case in onUpgrade must handle every older version.
     */
    private static int getDbVersion(int dbKind) {
        switch (dbKind) {
            case SELECT_KIJI:
                return 6;
            case SELECT_CONTENTS:
            default:
                return 7;
            case SELECT_SCRAP:
                return 5;
            case SELECT_KEYWORD:
            case SELECT_SEARCHWORD:
            case SELECT_UPLOAD_SCRAP:
                return 1;
        }
    }

    /**
     * Values for the constructor's int; they are private, so code outside this class passes the
     * raw numbers 0 to 5.
     */
    private static final int SELECT_CONTENTS = 0;
    private static final int SELECT_KIJI = 1;
    private static final int SELECT_SCRAP = 2;
    private static final int SELECT_KEYWORD = 3;
    private static final int SELECT_SEARCHWORD = 4;
    private static final int SELECT_UPLOAD_SCRAP = 5;
}
