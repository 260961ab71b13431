/*
 * Turns the upload screen into a prompt after an upload stops; it changes views, so it must run on
 * the UI thread. It hides the progress title, message and bar, and puts the error code into the
 * status text. It then wires the yes/no row to three UploadActionClickListener instances that hold
 * this runnable: left (0) stops, middle (1) skips and right (2) resumes. The middle button and its
 * spacer appear only when resumable is true.
 */
package app.scrap.task;

import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import selronix.jp.papers.R;
import selronix.jp.papers.scrap.UploadScrapAct;

public final class UploadInterruptedUpdater implements Runnable {
    public final UploadScrapAct activity; public final int errorCode; public final boolean resumable;
    public UploadInterruptedUpdater(UploadScrapAct a, int e, boolean f) { activity = a; errorCode = e; resumable = f; }
    @Override public final void run() {
        UploadScrapAct activity = this.activity;
        ((TextView) activity.findViewById(R.id.scrap_progress_title)).setVisibility(View.GONE);
        ((TextView) activity.findViewById(R.id.scrap_progress_message)).setVisibility(View.GONE);
        ((ProgressBar) activity.findViewById(R.id.scrap_progress_bar)).setVisibility(View.GONE);
        // Html.fromHtml turns the br tags into line breaks; errorCode is appended as a plain
        // decimal int.
        Spanned text3 = Html.fromHtml("アップロードが中断されました。<br/>(エラーコード：" + this.errorCode + ")<br/><br/>再開しますか？");
        ((TextView) activity.findViewById(R.id.scrap_status_text)).setText(text3);
        ((LinearLayout) activity.findViewById(R.id.scrap_yesno_layout)).setVisibility(View.VISIBLE);
        ((LinearLayout) activity.findViewById(R.id.scrap_single_button_layout)).setVisibility(View.INVISIBLE);
        ((FrameLayout) activity.findViewById(R.id.btyes_left_frame)).setOnClickListener(new UploadActionClickListener(this,0));
        ((TextView) activity.findViewById(R.id.btyes_left_frame_all_text)).setText("やめる");
        // The skip listener is attached even when resumable is false, so only the visibility set
        // below keeps that button out of reach.
        FrameLayout framer = (FrameLayout) activity.findViewById(R.id.btno_frame); //skip
        framer.setOnClickListener(new UploadActionClickListener(this,1));
        View sliver = activity.findViewById(R.id.btyes_midbox_frame);
        ((TextView) activity.findViewById(R.id.btno_frame_all_text)).setText("スキップ");
        // Both branches set visibility explicitly because UploadViewUpdater mode 6 leaves these
        // two views GONE; GONE rather than INVISIBLE lets the two outer buttons close the gap.
        if (resumable) { framer.setVisibility(View.VISIBLE); sliver.setVisibility(View.VISIBLE); }
        else { framer.setVisibility(View.GONE); sliver.setVisibility(View.GONE); }
        ((FrameLayout) activity.findViewById(R.id.btyes_right_frame)).setOnClickListener(new UploadActionClickListener(this,2));
        ((TextView) activity.findViewById(R.id.btyes_right_frame_all_text)).setText("再開する");
    }
}
