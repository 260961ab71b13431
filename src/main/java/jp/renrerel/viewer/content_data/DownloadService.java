/*
 * Bound service that keeps a newest-first queue of DownloadTask entries and submits a shared
 * deferred action to a single-thread executor. onCreate creates the queue and skip list, so it
 * must run before enqueue or removeDuplicates. onStart creates the executor, and onUnbind stops
 * the service and shuts the executor down.
 */
package jp.renrerel.viewer.content_data;

import app.clock.DeferredAction;
import app.database.CallbackListener;
import app.database.DownloadBinder;
import app.database.DownloadTask;

import pool.TaskPool;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Process;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadService extends Service {
  public CallbackListener database;
  public final DownloadBinder binder;
  public final TaskPool pool;
  public ArrayList queue;
  public int runningCount;
  public ArrayList skipList;
  public ExecutorService executor;
  public boolean accepting;
  public final DeferredAction downloadTask;

  public DownloadService() {
    super();
    executor = null;
    accepting = false;
    pool = new TaskPool(2);
    binder = new DownloadBinder(this);

    downloadTask = new DeferredAction(12, this);
  }

  /**
   * Drops later entries that share a savePath with an earlier kept entry, and drops kept entries
   * whose savePath is in skipList. Example: queue [a, b, a] with skipList [b] marks index 2 as a
   * repeat of a and index 1 as skipped, leaving [a]. Removal runs from the end so pending indexes
   * stay valid; a kept entry's savePath must not be null.
   */
  public final void removeDuplicates() {
    synchronized (queue) {
      int queueSize = queue.size();
      byte[] tags = new byte[queueSize];
      int i = 0;
      while (i < queue.size()) {
        if (tags[i] != 1) {
          String key = ((DownloadTask) queue.get(i)).savePath;

          int j = i + 1;
          while (j < queue.size()) {
            if (key.equals(((DownloadTask) queue.get(j)).savePath)) {
              tags[j] = 1;
            }
            ++j;
          }
          if (skipList.contains(key)) {
            tags[i] = 1;
          }
        }
        ++i;
      }

      int k = queueSize - 1;
      while (k >= 0) {
        if (tags[k] == 1) {
          queue.remove(k);
        }
        --k;
      }
    }
  }

  /**
   * Adds the task at the front. A runningCount above five clears accepting, and the action is
   * submitted only below five while accepting is set; a failed submit, such as one before onStart,
   * is swallowed and the task stays queued.
   */
  public final void enqueue(DownloadTask task) {
    ++this.runningCount;
    if (this.runningCount > 5) {
      this.accepting = false;
    }

    synchronized(this.queue) {
      this.queue.add(0, task);
    }

    if (this.runningCount < 5 && this.accepting) {
      try {
        this.executor.execute(this.downloadTask);
      } catch (Exception ex) {
      }

    }
  }

  @Override
  public final IBinder onBind(Intent intent) {
    return this.binder;
  }

  @Override
  public final void onCreate() {
    super.onCreate();
    Process.setThreadPriority(19);
    this.queue = new ArrayList();
    this.runningCount = 0;
    this.skipList = new ArrayList();
  }

  @Override
  public final void onDestroy() {
    super.onDestroy();
    this.database = null;
  }

  @Override
  public final void onStart(Intent intent, int startFlags) {
    super.onStart(intent, startFlags);
    if (this.executor == null || this.executor.isShutdown()) {
      this.executor = Executors.newFixedThreadPool(1);
    }
  }

  @Override
  public final boolean onUnbind(Intent intent) {
    stopSelf();
    if (this.executor != null) {
      try {
        this.executor.shutdownNow();
      } catch (Exception ex) {
      }
    }
    // Returning false means onRebind is not called for later binds.
    return false;
  }

  @Override
  public final void onRebind(Intent intent) {
  }

}
