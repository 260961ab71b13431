/*
 * Writes to tbl_keyword through one private helper. For every call it builds a new
 * AppDatabaseHelper of kind 3, opens it writable, runs a single parameterized statement in a
 * transaction and closes the database. Failures are printed and swallowed, so a caller cannot tell
 * whether the row changed.
 */
package store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import app.database.AppDatabaseHelper;
import app.keywords.ColorRule;

/**
 * Inserts and deletes tbl_keyword rows (keyword_db, AppDatabaseHelper kind 3). Rows are listed in
 * data_id order, so a new word goes to the end.
 */
public final class KeywordDao {

    public static void insertKeyword(Context context, String word, String color, String excludeCsv) {
        execute(context, "INSERT INTO tbl_keyword(data_id,word,color,excludemediacd) VALUES(null,?,?,?);",
                new Object[]{word, color, excludeCsv});
    }

    public static void deleteKeyword(Context context, ColorRule rule) {
        // The row is matched only by the rule's id; its word and color are not compared.
        execute(context, "DELETE FROM tbl_keyword WHERE data_id = ?;", new Object[]{rule.id});
    }

    private static void execute(Context context, String sql, Object[] args) {
        AppDatabaseHelper helper = new AppDatabaseHelper(context, 3);
        SQLiteDatabase db;
        try {
            db = helper.getWritableDatabase();
        } catch (SQLiteException e) {
            e.printStackTrace();
            return;
        }
        db.beginTransaction();
        try {
            db.execSQL(sql, args);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // endTransaction rolls back unless setTransactionSuccessful was reached, so a
            // statement that throws leaves the table as it was. The close comes after the
            // transaction has ended.
            db.endTransaction();
            db.close();
        }
    }
}
