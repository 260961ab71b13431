/*
 * Serves two buttons of the keyword setting screen. With what 0, the tapped view's tag picks a
 * colour from a string-array resource. That colour is stored on the current keyword, written to
 * tbl_keyword and painted on the colour preview. Any other value of what closes the screen.
 */
package app.news.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import app.keywords.ColorRule;
import app.database.AppDatabaseHelper;
import selronix.jp.papers.search.KeywordSettingAct;

public final class KeywordColorClickListener implements View.OnClickListener {
    public final int what;
    public final KeywordSettingAct activity;

    public KeywordColorClickListener(KeywordSettingAct activity, int what) {
        this.what = what;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        String color;
        switch (this.what) {
            case 0:
                // The tag must be an Integer position, or the cast throws.
                int which = ((Integer) v.getTag()).intValue();
                int mode = KeywordSettingAct.defaultValue;
                String[] colorVal = this.activity.getResources().getStringArray(2130903045);
                // A position past the last colour falls back to white.
                if (colorVal.length <= which) {
                    color = "#FFFFFF";
                } else {
                    color = colorVal[which];
                }
                this.activity.keyword.color = color;
                Context context = this.activity.getApplicationContext();
                ColorRule e = this.activity.keyword;
                AppDatabaseHelper h = new AppDatabaseHelper(context, 3);
                // The row is matched by the keyword's id, so the in-memory keyword and its
                // database row carry the same colour.
                h.execSqlInTransaction("UPDATE tbl_keyword set color = '" + e.color + "' WHERE data_id = " + e.id + ";");
                // Color.parseColor throws IllegalArgumentException for a string it cannot read,
                // and by then the database write has already happened.
                this.activity.colorView.setBackgroundColor(Color.parseColor(color));
                return;
            default:
                this.activity.finish();
                return;
        }
    }
}
