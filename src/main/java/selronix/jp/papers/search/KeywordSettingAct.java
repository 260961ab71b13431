/*
 * Screen for editing one saved keyword's colour. onCreate reads the data_id extra, loads that row
 * from tbl_keyword into a ColorRule and fills a preview view with its colour. It then adds six
 * colour buttons, each tagged with its index 0 to 5, and wires them and the delete frame to
 * KeywordColorClickListener instances built with this activity. The public keyword and colorView
 * fields are set before any listener is attached. A missing id or a missing row closes the screen
 * before any view is set up.
 */
package selronix.jp.papers.search;

import android.app.Activity;
import android.content.Context;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.keywords.ColorRule;

import app.database.AppDatabaseHelper;

import selronix.jp.papers.R;

import app.news.ui.KeywordColorClickListener;

public class KeywordSettingAct extends Activity {

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(2131492917);

		ColorRule keyword = null;

		Bundle extras = this.getIntent().getExtras();
		// getExtras() must be non-null. An absent data_id gives null and closes the screen.
		String id = extras.getString("data_id");

		if (id == null) {
			this.finish();
			return;
		}

		Context context = this.getApplicationContext();

		AppDatabaseHelper db = null;
		db = new AppDatabaseHelper(context, 3);
		String query = "SELECT data_id,word,color,excludemediacd FROM tbl_keyword WHERE data_id = "
				+ DatabaseUtils.sqlEscapeString(String.valueOf(id)) + ";";
		String[][] rawKeywordData = db.querySelect(query);

		// Only the first row is used, and it must have all four columns; anything shorter leaves
		// keyword null.
		if (rawKeywordData != null && rawKeywordData.length > 0) {
			String[] rawKeyword = rawKeywordData[0];
			if (rawKeyword != null && rawKeyword.length >= 4) {
				keyword = new ColorRule(rawKeyword[0], rawKeyword[1],
						rawKeyword[2], rawKeyword[3]);
			}
		}

		if (keyword == null) {
			this.finish();
			return;
		}

		this.keyword = keyword;

		this.colorView = (TextView) this.findViewById(R.id.KW_Setting_Disp);
		// Color.parseColor throws IllegalArgumentException on a colour string it cannot parse.
		this.colorView.setBackgroundColor(Color.parseColor(keyword.color));

		LinearLayout colorListLayout = (LinearLayout) this
				.findViewById(R.id.KW_Setting_Colors);

		// ここにボタンを生成
		for (int i = 0; i < 6; i++) {

			Button cb = new Button(this.getApplicationContext());

			android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					80, 80);
			params.setMargins(5, 5, 5, 5);
			cb.setLayoutParams(params);
			// mutate() gives each button its own drawable state, so each keeps its own colour.
			GradientDrawable gd = (GradientDrawable) this.getResources()
					.getDrawable(2131230884).mutate();
			// If the array has fewer than six entries, the remaining buttons fall back to white.
			// For example, with 4 colours, buttons 4 and 5 get #FFFFFF.
			String[] colors = this.getResources().getStringArray(
					2130903045);
			String color = "#FFFFFF";
			if (colors.length > i) {
				color = colors[i];
			}
			gd.setColor(Color.parseColor(color));
			cb.setBackgroundDrawable(gd);

			// The index tag is the only thing that tells the buttons apart, because all six share
			// listener mode 0.
			cb.setTag(i);
			cb.setOnClickListener(new KeywordColorClickListener(this, 0));

			colorListLayout.addView(cb);
		}

		ListView listView = null;

		listView = (ListView) this.findViewById(R.id.listViewKeywordDelete);

		FrameLayout delete = (FrameLayout) this
				.findViewById(R.id.KW_Setting_Keyword_Delete);
		delete.setOnClickListener(new KeywordColorClickListener(this, 1));

	}

	public static final int defaultValue = 0;

	public ColorRule keyword = null;
	public TextView colorView = null;

}
