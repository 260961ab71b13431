/*
 * Receives a push-notification launch and pulls the "sc" string from its extras. It forwards that
 * value with a timestamp to the app's launch intent, then closes itself.
 */
package selronix.jp.papers.top;

import app.util.CommonUtils;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import java.util.Iterator;
import java.util.Set;

public class PushTopAct extends FragmentActivity {

	/* (非 Javadoc)
	 * @see androidx.activity.ComponentActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public final void onCreate(Bundle arg0) {
		super.onCreate(arg0);

		// 渡されたデータを取得
		String pushScheme = "";
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// Every extra is scanned, but only the value under "sc" is kept. Without that key the
			// scheme stays an empty string.
			Set<String> keys = this.getIntent().getExtras().keySet();
			Iterator<String> it = keys.iterator();
			while (it.hasNext()) {
				String key = it.next();
				String val = "";
				try {
					val = this.getIntent().getExtras().getString(key);
				} catch (Exception ex) {
					continue;
				}

				if (key.equals("sc")) {
					pushScheme = val;
				}
			}
		}

		// 起動用インテントを取得し、既存の画面があれば最前面へ持ってくる
		android.content.Intent start_intent = CommonUtils.getLaunchOrMarketIntent(getApplicationContext(), getApplicationContext().getPackageName());
		// CLEAR_TOP together with SINGLE_TOP reuses a running instance of the launched screen
		// instead of stacking a new one, and it clears any screens above that instance.
		start_intent.setFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP | android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// A null "sc" value is sent as an empty string, and the current time in milliseconds
		// travels alongside it.
		start_intent.putExtra("push_url_scheme", pushScheme != null ? pushScheme : "");
		start_intent.putExtra("push_url_scheme_timestamp", System.currentTimeMillis());
		startActivity(start_intent);

		// このActivityは不要
		finish();
	}
}
