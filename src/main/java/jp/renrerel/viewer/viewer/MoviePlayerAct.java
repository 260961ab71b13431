/*
 * Player that plays a local file or URL from the launching intent and, when the intent marks it as
 * an ad, logs playback events to AdDataDatabase. Start and stop events come from CustomVideoView,
 * from completion and from closing with back, and completed keeps a finished ad from also logging
 * an early stop. onStop writes one ad link record per activity instance, guarded by logged, using
 * the time since onCreate.
 */
package jp.renrerel.viewer.viewer;

import app.common.FileUtils;

import app.util.CommonUtils;
import app.util.HttpUtils;

import storage.AdDataDatabase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.MediaController;

import app.overlay.DialogClickListener;
import app.overlay.ErrorListener;
import app.overlay.PlayPauseListener;

import java.util.TimeZone;

import app.legacy.LoggingUtils;

import jp.renrerel.viewer.R;

public class MoviePlayerAct extends Activity
implements  MediaPlayer.OnCompletionListener,
            PlayPauseListener {

    public static final int DEFAULT_INDEX = 0;
    public CustomVideoView videoView;
    public boolean isAd = false;
    public int adIndex = DEFAULT_INDEX;
    public String mediaCode = null;
    public String publishDate = null;
    public String version = null;
    public boolean hasZeromen = false;
    public String kizimenId = null;
    public String adId = null;
    public String adWakuId = null;
    public String creativeId = null;
    public String linkId = null;
    /**
     * Set in onCreate once a source is accepted; onStop measures elapsed play time from it.
     */
    public long startTime;
    public boolean logged = false;
    public boolean completed = false;

    /**
     * An ad closed before completion logs a stop with point type 2; the close animation pair
     * replaces the default transition after finish.
     */
    public final void closePlayer() {
        if (!completed && isAd == true) {
            recordPlayback(false, false);
        }

        finish();
        overridePendingTransition(R.anim.movie_close_enter, R.anim.movie_close_exit);
    }

    /**
     * Action type is 23 for a start and 24 for a stop; point type is 0 for a start, 1 for a
     * completed stop and 2 for any other stop. The date and the timestamp are formatted in the
     * Asia/Tokyo zone.
     */
    public final void recordPlayback(boolean start, boolean isCompleted) {
        String type1 = "23";
        if (!start) type1 = "24";
        int index = adIndex;
        int pointType = 0;
        if (type1.equals("24")){
            if (isCompleted) {
                pointType = 1;
            } else {
                pointType = 2;
            }
        }

        // log
        int current = videoView.getCurrentPosition() / 1000;
        // Position is in whole seconds, truncated: 12,345 ms logs 12.
        AdDataDatabase.getInstance(getApplicationContext()).insertContentAction(
            mediaCode,
            publishDate,
            version,
            CommonUtils.formatDate(System.currentTimeMillis(), TimeZone.getTimeZone("Asia/Tokyo")),
            LoggingUtils.isVersionChanged(getApplicationContext(), mediaCode, publishDate),
            type1,
            CommonUtils.formatDateTime(System.currentTimeMillis(), TimeZone.getTimeZone("Asia/Tokyo")),
            LoggingUtils.toOneBasedIndex(index, this.hasZeromen),
            this.kizimenId,
            "",
            this.adId,
            this.linkId,
            "10",
            "",
            0,
            0,
            0.0f,
            0.0f,
            current,
            pointType,
            ""
        );
    }

    @Override
    public final void onCompletion(MediaPlayer player) {
        if (this.isAd == true) {
            this.recordPlayback(false, true);
        }
        // Must be set before closePlayer, which otherwise logs a second stop with point type 2.
        completed = true;

        // close
        closePlayer();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(1);
        setContentView(R.layout.movie_player);
        this.videoView = ((CustomVideoView) findViewById(R.id.surface_view));
        this.videoView.setOnErrorListener(new ErrorListener(this));

        // file path
        String movie_path = getIntent().getStringExtra("filepath");
        String url = getIntent().getStringExtra("url");

        // open file path
        if (movie_path != null && !movie_path.equals("")){
            if (!FileUtils.exists(movie_path)) {
                showDialog(1);
                return;
            }
            this.videoView.setVideoPath(movie_path);
        } else if (url != null && !url.equals("")) {
            this.videoView.setVideoURI(Uri.parse(url));
        } else {
            showDialog(1);
            return;
        }

        // log for ad
        startTime = System.currentTimeMillis();
        this.isAd = getIntent().getBooleanExtra("isAD", false);
        if (this.isAd == true) {
            // A missing index extra leaves adIndex at -1, which is still passed to
            // toOneBasedIndex.
            this.adIndex = getIntent().getIntExtra("index", -1);
            getIntent().getStringExtra("companyCode");
            this.mediaCode = getIntent().getStringExtra("mediaCode");
            this.publishDate = getIntent().getStringExtra("publishDate");
            this.version = getIntent().getStringExtra("version");
            this.hasZeromen = getIntent().getBooleanExtra("hasZeromen", false);
            this.kizimenId = getIntent().getStringExtra("kizimenID");
            this.adId = getIntent().getStringExtra("adID");
            this.adWakuId = getIntent().getStringExtra("adWakuID");
            this.creativeId = getIntent().getStringExtra("creativeID");
            this.linkId = getIntent().getStringExtra("linkID");
        }

        // start player
        MediaController cont = new MediaController(this);
        this.videoView.setMediaController(cont);
        this.videoView.setOnCompletionListener(this);
        this.videoView.setPlayPauseListener(this);
        this.videoView.start();
    }

    @Override
    public final Dialog onCreateDialog(int id) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Dialog 1 is the one onCreate shows for a missing source, and dialog 2 is the network
        // one. Each OK button gets a DialogClickListener with index 0 or 1, and any other id
        // yields a dialog with no title, message or button.
        switch (id) {
            case 1:
                builder.setTitle(getString(R.string.dlg_title_no_pic));
                builder.setMessage(getString(R.string.dlg_msg_no_pic));
                builder.setPositiveButton(getString(R.string.ok), new DialogClickListener(this, 0));
                break;
            case 2:
                builder.setTitle(getString(R.string.dlg_title_network_confirm));
                builder.setMessage(getString(R.string.dlg_msg_network_confirm));
                builder.setPositiveButton(getString(R.string.ok), new DialogClickListener(this, 1));
                break;
        }
        return builder.create();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through closePlayer so an unfinished ad logs its stop and the custom close
        // transition runs; returning true keeps the default back handling from also running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closePlayer();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Runs at most once per instance. Elapsed whole seconds go in the first duration column
        // when a network is connected and in the second otherwise; for example, 95,400 ms online
        // logs 95 and 0.
        if (this.logged == false && isAd == true) {
            long endTime = System.currentTimeMillis();
            long playDurationSec = (endTime - startTime) / 1000;

            // log
            int index = adIndex;
            boolean connected = HttpUtils.isNetworkConnected(getApplicationContext());
            AdDataDatabase.getInstance(getApplicationContext()).insertAdLink(
                this.mediaCode,
                this.publishDate,
                this.version,
                CommonUtils.formatDate(System.currentTimeMillis(), TimeZone.getTimeZone("Asia/Tokyo")),
                LoggingUtils.isVersionChanged(getApplicationContext(), this.mediaCode, this.publishDate),
                this.adId,
                this.creativeId,
                this.adWakuId,
                LoggingUtils.toOneBasedIndex(index, this.hasZeromen),
                this.kizimenId,
                this.linkId,
                0,
                0,
                connected ? (int) playDurationSec : 0,
                connected ? 0 : (int) playDurationSec
            );

            this.logged = true;
        }
    }
}
