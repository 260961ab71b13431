/*
 * Drives the scrap restore screen, and the mode decides what one run does. Most modes rewrite the
 * screen's message and buttons, or show, hide or relabel the progress dialog. Mode 2 performs the
 * whole restore: it reads the archive list from downloadAPIData.jsd, downloads each archive and
 * checks its MD5, unpacks each one, moves its .abe files and imports its .json files, and then
 * swaps the data directories. Progress and outcomes are posted to the activity's handler or passed
 * to ResultDispatcher.onNetworkError. The static ScrapHelper.downloadRunning flag blocks a second
 * restore and lets another caller cancel the loop.
 */
package app.scrap.task;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import selronix.jp.papers.R;
import selronix.jp.papers.scrap.DownloadScrapAct;

import app.actionbar.ClickDispatcher;
import app.database.AppDatabaseHelper;
import app.download.ResultDispatcher;
import app.download.ScrapHelper;
import app.legacy.LoggingUtils;
import app.net.TaskHolder;
import app.util.CommonUtils;
import app.util.ForbiddenException;
import app.util.HttpUtils;
import app.tasks.DelayedTask;

public final class DownloadStateTask implements Runnable {
    /**
     * Mode 2 is the restore. Modes 0, 1, 3, 4, 5 and 6 set up screen states, 7 shows the progress
     * dialog, 8 hides it, and any other value sets the dialog's message.
     */
    public final int mode;
    public final DownloadScrapAct activity;

    public DownloadStateTask(DownloadScrapAct activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch(this.mode) {
            case 0: {
                // Shows the no-saved-data message, hides the yes/no row and leaves only the OK
                // button, whose click goes to ClickDispatcher code 19 with this task.
                Activity activity = this.activity;
                ((TextView)activity.findViewById(R.id.scrap_message)).setText("一時保存されているデータがありません。");
                ((LinearLayout)activity.findViewById(R.id.scrap_buttons_yn)).setVisibility(View.INVISIBLE);
                ((LinearLayout)activity.findViewById(R.id.scrap_buttons_ok)).setVisibility(View.VISIBLE);
                ((FrameLayout)activity.findViewById(R.id.scrap_ok)).setOnClickListener(new ClickDispatcher(19, this));
                ((TextView)activity.findViewById(R.id.scrap_ok_text)).setText("OK");
                return;
            }
            case 1: {
                // Shows the fetch-failed message with a single OK button routed to ClickDispatcher
                // code 20.
                Activity activity = this.activity;
                ((TextView)activity.findViewById(R.id.scrap_message)).setText("データの取得に失敗しました。通信環境の良い場所で再度お試しください。");
                ((LinearLayout)activity.findViewById(R.id.scrap_buttons_yn)).setVisibility(View.INVISIBLE);
                ((LinearLayout)activity.findViewById(R.id.scrap_buttons_ok)).setVisibility(View.VISIBLE);
                ((FrameLayout)activity.findViewById(R.id.scrap_ok)).setOnClickListener(new ClickDispatcher(20, this));
                ((TextView)activity.findViewById(R.id.scrap_ok_text)).setText("OK");
                return;
            }
            case 2: {
                DownloadScrapAct activity = this.activity;
                Context applicationContext = activity.getApplicationContext();
                // Failure codes and the final completion task go through this dispatcher.
                // ProgressUpdateTask mode 0 reaches the activity through its target, so the
                // progress posts below pass the dispatcher rather than this task.
                ResultDispatcher resultDispatcher = new ResultDispatcher(7, this);
                DownloadStateTask owner = (DownloadStateTask) resultDispatcher.target;
                // A second run while one is active (ScrapHelper.downloadRunning) returns at once
                // and changes nothing.
                if (ScrapHelper.downloadRunning) {
                    return;
                }
                // The flag is set before any work so that a second mode 2 run stops at the check
                // above. Each return below clears it again, so a later run can start.
                ScrapHelper.downloadRunning = true;
                ScrapHelper.enabled = true;
                // Stores 0 under pregress_count before the list is read. The download loop then
                // writes the count back after each verified archive.
                applicationContext.getSharedPreferences("download_scrap", 0).edit().putInt("pregress_count", 0).commit();
                AppDatabaseHelper databaseHelper = new AppDatabaseHelper(applicationContext, 2);
                // Status (1, 9) is set here and again on failure or cancel. Only success switches
                // it to (0, 9) and (1, 0).
                databaseHelper.updateScrapStatus(1, 9);
                ScrapHelper.rotateScrapDirectories(applicationContext);
                TaskHolder currentSubscription;
                try {
                    // If reading the list file or building the TaskHolder throws, the run reports
                    // -1099, clears the flag and ends before any download.
                    String text = ScrapHelper.readFileText(applicationContext.getFileStreamPath("downloadAPIData.jsd").getPath());
                    currentSubscription = new TaskHolder(text);
                } catch (Exception e) {
                    e.printStackTrace();
                    resultDispatcher.onNetworkError(-1099);
                    ScrapHelper.downloadRunning = false;
                    return;
                }
                int pregress = applicationContext.getSharedPreferences("download_scrap", 0).getInt("pregress_count", 0);
                // slot holds one ScrapRecord per archive. Its title is the download source and its
                // text is the expected MD5.
                int max = ((ArrayList) currentSubscription.slot).size();
                Handler currentUpdateHandler = activity.handler;
                if (currentUpdateHandler != null) {
                    // Posts the starting progress; with 4 archives and a count of 0 the screen
                    // shows 0%.
                    currentUpdateHandler.post(new ProgressUpdateTask(resultDispatcher, max, pregress, 0));
                }
                int errorCode = 0;
                boolean failed = false;
                boolean cancelled = false;
                // download every archive listed in the API data
                while (pregress < ((ArrayList) currentSubscription.slot).size()) {
                    // If ScrapHelper.downloadRunning has been cleared since the start, the loop stops
                    // before fetching the next archive and takes the cancel path.
                    if (!ScrapHelper.downloadRunning) {
                        cancelled = true;
                        break;
                    }
                    // ScrapHelper.enabled is cleared just before the last archive is fetched; with
                    // 3 archives this happens at index 2.
                    if (pregress == ((ArrayList) currentSubscription.slot).size() - 1) {
                        ScrapHelper.enabled = false;
                    }
                    ScrapRecord scZip = (ScrapRecord) ((ArrayList) currentSubscription.slot).get(pregress);
                    // Archive i is saved as tmp_data_i.zip in the work dir, for example
                    // tmp_data_0.zip for the first. The unpack loop rebuilds the same names, so
                    // both loops must use the same pattern.
                    String scDataZipPath = ScrapHelper.getScrapWorkDir(applicationContext) + "tmp_data_" + pregress + ".zip";
                    boolean isSuccess;
                    try {
                        // ForbiddenException gives -1011. Any other exception gives -1001 when the
                        // network is connected and -1004 when not. A false result gives -1099 or
                        // -1004 by the same test. Each case breaks out with failed set.
                        isSuccess = ScrapHelper.downloadAndMove(applicationContext, scZip.title, scDataZipPath);
                    } catch (ForbiddenException e) {
                        errorCode = -1011;
                        failed = true;
                        break;
                    } catch (Exception e) {
                        errorCode = HttpUtils.isNetworkConnected(applicationContext) ? -1001 : -1004;
                        failed = true;
                        break;
                    }
                    if (!isSuccess) {
                        errorCode = HttpUtils.isNetworkConnected(applicationContext) ? -1099 : -1004;
                        failed = true;
                        break;
                    }
                    String currentChecksum;
                    try {
                        // The downloaded file's MD5 must equal the record's text. A read error
                        // gives -1099 and a mismatch gives -1007.
                        currentChecksum = CommonUtils.getFileMd5(scDataZipPath);
                    } catch (Exception e) {
                        errorCode = -1099;
                        failed = true;
                        break;
                    }
                    if (!currentChecksum.equals(scZip.text)) {
                        errorCode = -1007;
                        failed = true;
                        break;
                    }
                    // The count only advances after an archive passes its check; it is then saved
                    // and posted. After the second of four archives the screen gets 2 of 4, shown
                    // as 50%.
                    pregress++;
                    applicationContext.getSharedPreferences("download_scrap", 0).edit().putInt("pregress_count", pregress).commit();
                    max = ((ArrayList) currentSubscription.slot).size();
                    Handler updateHandler = owner.activity.handler;
                    if (updateHandler != null) {
                        updateHandler.post(new ProgressUpdateTask(resultDispatcher, max, pregress, 0));
                    }
                }
                // A failure or cancel during downloading skips unpacking. Cancel posts the mode 5
                // confirmation and failure passes its code to the dispatcher. The flag is cleared,
                // but the database status and directories stay as they were set at the start.
                if (failed || cancelled) {
                    if (cancelled) {
                        DownloadScrapAct cancelActivity = owner.activity;
                        Handler cancelHandler = cancelActivity.handler;
                        if (cancelHandler == null) {
                            cancelActivity.closeActivity();
                        }
                        cancelHandler.post(new DownloadStateTask(cancelActivity, 5));
                    } else {
                        resultDispatcher.onNetworkError(errorCode);
                    }
                    ScrapHelper.downloadRunning = false;
                    return;
                }
                // unpack every downloaded archive and import its contents
                int zipIndex = 0;
                // Unpacks the archives in the same index order. Each archive must yield at least
                // one .abe entry and at least one .json entry, or the run fails with -1009 or
                // -1010.
                while (zipIndex < ((ArrayList) currentSubscription.slot).size()) {
                    String zipPath = ScrapHelper.getScrapWorkDir(applicationContext) + "tmp_data_" + zipIndex + ".zip";
                    ArrayList<ScrapPair> entries = new ArrayList<>();
                    ZipInputStream zipStream = null;
                    ZipFile zipFile = null;
                    try {
                        try {
                            // ZipInputStream walks the entry list while ZipFile supplies each
                            // entry's data. Both are closed in the finally block, and errors from
                            // closing are ignored.
                            zipStream = new ZipInputStream(new FileInputStream(new File(zipPath)));
                            zipFile = new ZipFile(new File(zipPath));
                            File workDir = new File(ScrapHelper.getScrapWorkDir(applicationContext));
                            if (!workDir.exists()) {
                                workDir.mkdir();
                            }
                            // Holds the canonical work-dir path plus a trailing separator. An
                            // entry whose resolved path does not start with it, such as ../x.abe,
                            // throws IOException before any of its bytes are written.
                            String workDirCanonical = workDir.getCanonicalPath() + File.separator;
                            ZipEntry nextEntry;
                            while ((nextEntry = zipStream.getNextEntry()) != null) {
                                ScrapPair extracted = new ScrapPair();
                                extracted.label = nextEntry.getName();
                                extracted.value = workDir.getPath() + "/" + extracted.label;
                                if (!new File(extracted.value).getCanonicalPath().startsWith(workDirCanonical)) {
                                    throw new IOException("Invalid zip entry: " + extracted.label);
                                }
                                entries.add(extracted);
                                // Parent directories of nested entries, such as a/b.json, are
                                // created before the file is written.
                                File parentDir = new File(new File(extracted.value).getParent());
                                if (!parentDir.exists()) {
                                    parentDir.mkdirs();
                                }
                                InputStream inputStream = zipFile.getInputStream(nextEntry);
                                try {
                                    FileOutputStream outputStream = new FileOutputStream(new File(extracted.value));
                                    try {
                                        // Copies in 1 KB chunks until read returns 0 or -1.
                                        byte[] buffer = new byte[1024];
                                        int read;
                                        while ((read = inputStream.read(buffer)) > 0) {
                                            outputStream.write(buffer, 0, read);
                                        }
                                    } finally {
                                        outputStream.close();
                                    }
                                } finally {
                                    inputStream.close();
                                }
                                zipStream.closeEntry();
                            }
                        } catch (IOException e) {
                            // Any I/O error during extraction discards the entry list, which
                            // becomes -1008 below. Files already written by this archive stay in
                            // the work dir.
                            entries = null;
                        }
                    } finally {
                        if (zipStream != null) {
                            try {
                                zipStream.close();
                            } catch (IOException e) {
                            }
                        }
                        if (zipFile != null) {
                            try {
                                zipFile.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                    if (entries == null) {
                        errorCode = -1008;
                        failed = true;
                        break;
                    }
                    String importPath = null;
                    String dataPath = null;
                    for (int k = 0; k < entries.size(); k++) {
                        String name = entries.get(k).label;
                        String extension;
                        int lastIndexOf;
                        // The extension is the text after the last dot, so a.b.abe gives abe and a
                        // name with no dot gives null.
                        if (name != null && (lastIndexOf = name.lastIndexOf(".")) != -1) {
                            extension = name.substring(lastIndexOf + 1);
                        } else {
                            extension = null;
                        }
                        // Each .abe file is moved into the temporary data dir. If an archive holds
                        // several, importPath and dataPath keep only the last one. dataPath names
                        // the same file under the data dir, and that path is what the import
                        // receives.
                        if ("abe".equals(extension)) {
                            dataPath = ScrapHelper.getScrapDataDir(applicationContext) + new File(entries.get(k).value).getName();
                            importPath = ScrapHelper.getTmpScrapDataDir(applicationContext) + new File(entries.get(k).value).getName();
                            ScrapHelper.moveFile(entries.get(k).value, importPath);
                        }
                    }
                    if (importPath == null) {
                        errorCode = -1009;
                        failed = true;
                        break;
                    }
                    boolean jsonFound = false;
                    for (int k = 0; k < entries.size(); k++) {
                        String name = entries.get(k).label;
                        String extension;
                        int lastIndexOf;
                        if (name != null && (lastIndexOf = name.lastIndexOf(".")) != -1) {
                            extension = name.substring(lastIndexOf + 1);
                        } else {
                            extension = null;
                        }
                        if ("json".equals(extension)) {
                            // Each .json entry is imported with a one-item list holding dataPath,
                            // the data-dir location of the .abe rather than its temporary one.
                            ArrayList<String> paths = new ArrayList<>();
                            paths.add(dataPath);
                            jsonFound = true;
                            try {
                                ScrapHelper.importScrapJson(applicationContext, entries.get(k).value, paths);
                            } catch (Exception e) {
                                // An import failure sets the -1098 code and leaves this inner
                                // loop; the check after it then stops the outer loop.
                                errorCode = -1098;
                                failed = true;
                                break;
                            }
                        }
                    }
                    if (failed) {
                        break;
                    }
                    // Failed is tested first, so an import error keeps its -1098 code instead of
                    // being replaced by -1010.
                    if (!jsonFound) {
                        errorCode = -1010;
                        failed = true;
                        break;
                    }
                    zipIndex++;
                }
                // Runs only when every archive imported. The current data dir is moved to the work
                // data dir and the temporary dir is moved into the data dir's place; only then do
                // the status updates mark success.
                if (!cancelled && !failed) {
                    String importDir = ScrapHelper.getTmpScrapDataDir(applicationContext);
                    String dataDir = ScrapHelper.getScrapDataDir(applicationContext);
                    ScrapHelper.moveFile(dataDir, ScrapHelper.getWorkScrapDataDir(applicationContext));
                    ScrapHelper.moveFile(importDir, dataDir);
                    databaseHelper.updateScrapStatus(0, 9);
                    databaseHelper.updateScrapStatus(1, 0);
                }
                // Success clears the saved download state, while failure or cancel restores status
                // (1, 9). Both paths rotate the directories, and the flag is cleared before the
                // screen learns the outcome.
                if (!cancelled && !failed) {
                    ScrapHelper.clearDownloadState(applicationContext);
                    ScrapHelper.rotateScrapDirectories(applicationContext);
                } else {
                    databaseHelper.updateScrapStatus(1, 9);
                    ScrapHelper.rotateScrapDirectories(applicationContext);
                }
                ScrapHelper.downloadRunning = false;
                if (cancelled) {
                    DownloadScrapAct cancelActivity = owner.activity;
                    Handler cancelHandler = cancelActivity.handler;
                    if (cancelHandler == null) {
                        cancelActivity.closeActivity();
                    }
                    cancelHandler.post(new DownloadStateTask(cancelActivity, 5));
                    return;
                }
                if (failed) {
                    resultDispatcher.onNetworkError(errorCode);
                    return;
                }
                DownloadScrapAct doneActivity = owner.activity;
                // Success sends log id 65, then posts DelayedTask code 11 with the dispatcher when
                // a handler exists. Without a handler the screen receives no completion notice.
                LoggingUtils.sendSimpleLog(doneActivity.getApplicationContext(), "65");
                Handler doneHandler = doneActivity.handler;
                if (doneHandler != null) {
                    doneHandler.post(new DelayedTask(11, resultDispatcher));
                }
                return;
            }
            case 3: {
                // Shows the progress text, percent and bar, and turns the single button into a
                // cancel button routed to ClickDispatcher code 21.
                Activity activity = this.activity;
                ((TextView)activity.findViewById(R.id.scrap_progress_text)).setVisibility(View.VISIBLE);
                ((TextView)activity.findViewById(R.id.scrap_progress_text_percent)).setVisibility(View.VISIBLE);
                ((ProgressBar)activity.findViewById(R.id.scrap_progress)).setVisibility(View.VISIBLE);
                ((TextView)activity.findViewById(R.id.scrap_message)).setText("");
                ((LinearLayout)activity.findViewById(R.id.scrap_buttons_yn)).setVisibility(View.INVISIBLE);
                ((LinearLayout)activity.findViewById(R.id.scrap_buttons_ok)).setVisibility(View.VISIBLE);
                ((FrameLayout)activity.findViewById(R.id.scrap_ok)).setOnClickListener(new ClickDispatcher(21, this));
                ((TextView)activity.findViewById(R.id.scrap_ok_text)).setText("キャンセル");
                return;
            }
            case 4: {
                // Hides the progress views and shows the storage-period-expired message with error
                // code 403. The OK button goes to ClickDispatcher code 22.
                Activity activity = this.activity;
                ((TextView)activity.findViewById(R.id.scrap_progress_text)).setVisibility(View.GONE);
                ((TextView)activity.findViewById(R.id.scrap_progress_text_percent)).setVisibility(View.GONE);
                ((ProgressBar)activity.findViewById(R.id.scrap_progress)).setVisibility(View.GONE);
                Spanned spanned = Html.fromHtml("保存期間が過ぎたためダウンロードできませんでした。(エラーコード：403)<br/><br/>スクラップを保存している端末で再度アップロードしてから実行してください。");
                ((TextView)activity.findViewById(R.id.scrap_message)).setText(spanned);
                ((LinearLayout)activity.findViewById(R.id.scrap_buttons_yn)).setVisibility(View.INVISIBLE);
                ((LinearLayout)activity.findViewById(R.id.scrap_buttons_ok)).setVisibility(View.VISIBLE);
                ((FrameLayout)activity.findViewById(R.id.scrap_ok)).setOnClickListener(new ClickDispatcher(22, this));
                ((TextView)activity.findViewById(R.id.scrap_ok_text)).setText("OK");
                return;
            }
            case 5: {
                // Asks whether to cancel. The yes button, labelled cancel, gets
                // ScrapButtonListener mode 0, and the no button, labelled resume, gets mode 1.
                Activity activity = this.activity;
                ((TextView)activity.findViewById(R.id.scrap_progress_text)).setVisibility(View.GONE);
                ((TextView)activity.findViewById(R.id.scrap_progress_text_percent)).setVisibility(View.GONE);
                ((ProgressBar)activity.findViewById(R.id.scrap_progress)).setVisibility(View.GONE);
                Spanned spanned = Html.fromHtml("処理をキャンセルします。よろしいですか？");
                ((TextView)activity.findViewById(R.id.scrap_message)).setText(spanned);
                ((LinearLayout)activity.findViewById(R.id.scrap_buttons_yn)).setVisibility(View.VISIBLE);
                ((LinearLayout)activity.findViewById(R.id.scrap_buttons_ok)).setVisibility(View.INVISIBLE);
                ((FrameLayout)activity.findViewById(R.id.scrap_yes)).setOnClickListener(new ScrapButtonListener(this, 0));
                ((TextView)activity.findViewById(R.id.scrap_yes_text)).setText("キャンセル");
                ((FrameLayout)activity.findViewById(R.id.scrap_no)).setOnClickListener(new ScrapButtonListener(this, 1));
                ((TextView)activity.findViewById(R.id.scrap_no_text)).setText("再開する");
                return;
            }
            case 6: {
                // Shows the restore-complete message with an OK button routed to ClickDispatcher
                // code 25.
                Activity activity = this.activity;
                ((TextView)activity.findViewById(R.id.scrap_progress_text)).setVisibility(View.GONE);
                ((TextView)activity.findViewById(R.id.scrap_progress_text_percent)).setVisibility(View.GONE);
                ((ProgressBar)activity.findViewById(R.id.scrap_progress)).setVisibility(View.GONE);
                Spanned spanned = Html.fromHtml("スクラップ帳データの復元が完了しました。");
                ((TextView)activity.findViewById(R.id.scrap_message)).setText(spanned);
                ((LinearLayout)activity.findViewById(R.id.scrap_buttons_yn)).setVisibility(View.INVISIBLE);
                ((LinearLayout)activity.findViewById(R.id.scrap_buttons_ok)).setVisibility(View.VISIBLE);
                ((FrameLayout)activity.findViewById(R.id.scrap_ok)).setOnClickListener(new ClickDispatcher(25, this));
                ((TextView)activity.findViewById(R.id.scrap_ok_text)).setText("OK");
                return;
            }
            case 7: {
                // A null dialog is skipped, and exceptions from show or hide are swallowed, so
                // these modes never throw.
                Dialog progressInstance = activity.progressDialog;
                if (progressInstance != null) {
                    try {
                        progressInstance.show();
                        return;
                    } catch (Exception e5) {
                        return;
                    }
                }
                return;
            }
            case 8: {
                Dialog progressInstance2 = activity.progressDialog;
                if (progressInstance2 != null) {
                    try {
                        progressInstance2.hide();
                        return;
                    } catch (Exception e6) {
                        return;
                    }
                }
                return;
            }
            default: {
                DownloadScrapAct activity = this.activity;
                ProgressDialog progressInstance3 = activity.progressDialog;
                if (progressInstance3 != null) {
                    // Only replaces the dialog's text, with the download_scrap_now string; it does
                    // not change whether the dialog is visible.
                    progressInstance3.setMessage(activity.getResources().getString(R.string.download_scrap_now));
                    return;
                }
                return;
            }
        }
    }
}
