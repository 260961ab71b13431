/*
 * Updates a progress bar and its percent label on the UI of either the restore screen (mode 0) or
 * the upload screen (other modes). It sets the bar's maximum and position from max and progress,
 * and writes the percentage as text.
 */
package app.scrap.task;

import android.app.Activity;
import android.widget.ProgressBar;
import android.widget.TextView;

import selronix.jp.papers.R;

import app.download.ResultDispatcher;

/**
 * The type of target depends on mode. Mode 0 needs a ResultDispatcher whose target is a
 * DownloadStateTask; any other mode needs an UploadCallback, or the cast fails.
 */
public final class ProgressUpdateTask implements Runnable {
    public final int mode;
    public final Object target;
    public final int max;
    public final int progress;

    public ProgressUpdateTask(Object target, int max, int progress, int mode) {
        this.mode = mode;
        this.target = target;
        this.max = max;
        this.progress = progress;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        int progress = this.progress;
        int max = this.max;
        Object target = this.target;
        switch(mode) {
            case 0: {
                Activity activity = ((DownloadStateTask) ((ResultDispatcher) target).target).activity;
                // The percent is truncated, not rounded: progress 1 of 3 gives 33. When max is 0,
                // 0/0.0f is NaN and the int cast gives 0.
                int percent = (int) ((float) progress / max * 100.0F);
                TextView text = (TextView) activity.findViewById(R.id.scrap_progress_text_percent);
                // The percent reaches 100 only when progress equals max, and then the label
                // switches to a saving-in-progress message instead of a number.
                if (percent == 100) {
                    text.setText("保存処理中...");
                } else {
                    text.setText(percent + "%");
                }
                ProgressBar progressbar = (ProgressBar) activity.findViewById(R.id.scrap_progress);
                progressbar.setMax(max);
                progressbar.setProgress(progress);
                return;
            }
            default: {
                Activity activity = ((UploadCallback) target).activity;
                // The upload screen uses different view ids and always shows a number, even at
                // 100%.
                int percent = (int) ((float) progress / max * 100.0F);
                TextView text = (TextView) activity.findViewById(R.id.scrap_progress_message);
                StringBuilder sb = new StringBuilder();
                sb.append(percent);
                sb.append("%");
                text.setText(sb.toString());
                ProgressBar progressbar = (ProgressBar) activity.findViewById(R.id.scrap_progress_bar);
                progressbar.setMax(max);
                progressbar.setProgress(progress);
                return;
            }
        }
    }
}
