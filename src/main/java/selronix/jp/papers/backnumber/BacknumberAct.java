/*
 * Back-number screen that needs a non-empty "media_code" extra and loads its list in a
 * BacknumberTask thread the first time it starts, posting tasks that show and hide progress
 * through a handler created in onStart. Leaving the screen goes through the overridden finish,
 * which takes the most recent intent off the shared ScrapHolder.intents list and starts it.
 * relaunchActivity instead adds an intent for this screen with the same extras and sets
 * relaunching, which leaves that intent on the list.
 */
package selronix.jp.papers.backnumber;

import app.contents.ContentListResponse;

import app.actionbar.ClickDispatcher;

import app.download.BaseActivity;
import app.download.ScrapHolder;

import app.gallery.BacknumberTask;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.FrameLayout;

import selronix.jp.papers.R;

/**
 * バックナンバー画面
 */
public class BacknumberAct extends BaseActivity {
    public ContentListResponse contentLoader = null;
    public String mediaCode;
    public String contentDate = null;
    public FrameLayout container = null;
    public Handler handler = null;
    public boolean relaunching = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // タイトルを非表示にする
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.f_backnumber);

        container = (FrameLayout) findViewById(R.id.main_container);

        Bundle extras = getIntent().getExtras();
        mediaCode = extras.getString("media_code");
        // finish does not return from onCreate, so content_date is still read when the media code
        // is missing.
        if (mediaCode == null || mediaCode.equals("")) {
            finish();
        }
        contentDate = extras.getString("content_date");
    }

    @Override
    final public boolean onKeyDown(int keycode, KeyEvent e) {
        // バックキーの処理
        if (e.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }

        return super.onKeyDown(keycode, e);
    }

    @Override
    public final void onStart() {
        super.onStart();

        handler = new Handler();

        ((FrameLayout) findViewById(R.id.title_right_btn)).setOnClickListener(new ClickDispatcher(14, this));

        // Loading starts only while contentLoader is null, and showProgress queues its task on the
        // handler before the loading thread starts.
        if (contentLoader == null) {
            showProgress();
            Thread thread = new Thread(new BacknumberTask(this, 0));
            thread.start();
        }
    }

    @Override
    final public void hideProgress() {
        // Does nothing before onStart has set the handler; mode 2 hides, mode 1 shows, mode 0
        // loads.
        if (handler != null) {
            handler.post(new BacknumberTask(this, 2));
        }
    }

    @Override
    final public void showProgress() {
        if (handler != null) {
            handler.post(new BacknumberTask(this, 1));
        }
    }

    @Override
    public final void finish() {
        super.finish();

        // When relaunching is set, the list is left alone so the intent just added by
        // relaunchActivity stays queued. Otherwise the last entry is removed and started; for
        // example, with two queued intents the second is started and one remains.
        if (!relaunching) {
            Intent intent = null;
            if (!ScrapHolder.intents.isEmpty()) {
                intent = (Intent) ScrapHolder.intents.get(ScrapHolder.intents.size() - 1);
                ScrapHolder.intents.remove(intent);
            }
            if (intent != null) {
                startActivityForResult(intent, 0);
            }
        }
    }

    final public void relaunchActivity() {
        // 再起動
        Intent intent = new Intent(getApplicationContext(), BacknumberAct.class);
        intent.putExtra("media_code", mediaCode);
        intent.putExtra("content_date", contentDate);
        ScrapHolder.intents.add(intent);
        relaunching = true;
        finish();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // A child that returns RESULT_OK also finishes this screen, which in turn starts the next
        // queued intent unless relaunching is set.
        if (resultCode == RESULT_OK) {
            finish();
        }
    }
}
