/*
 * Drives the rotating hint animation on an OverlayView whose owner is a BookViewerActivity, with
 * the mode fixed at construction. Mode 0 is a gate: it posts the view's source runnable to the
 * activity's UI handler only when the owner and handler exist, slotBusy holds at least two flags,
 * and neither of the first two is set. Mode 1 finds the highest link priority on the current page
 * and starts the rotate animation with a repeat count derived from it; the priority is taken from
 * the page's own links and from the hit-cache entries of its regions. Any other mode removes
 * pending posts of the source and then posts a DeferredAction that wraps this runnable.
 */
package app.overlay;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import app.clock.DeferredAction;
import app.contents.ContentRegion;
import app.contents.PageSlot;
import selronix.jp.papers.R;

public final class AnimRunnable implements Runnable {

    public final OverlayView view;
    public final int                mode;

    public AnimRunnable(final OverlayView view, final int mode) {
        this.mode    = mode;
        this.view    = view;
    }

    @Override
    public void run() {

        switch (mode) {

            // 条件を満たすときだけHandlerに登録する。
            case 0: {

                // Skips without retrying when the owner or handler is missing, slotBusy has fewer
                // than 2 entries, or either of the first two flags is set.
                if (view.owner                    == null ||
                   ((BookViewerActivity)view.owner).uiHandler  == null ||
                   ((BookViewerActivity)view.owner).slotBusy == null ||
                	(((BookViewerActivity)view.owner).slotBusy.length < 2) ||
                   ((BookViewerActivity)view.owner).slotBusy[0] ||
                   ((BookViewerActivity)view.owner).slotBusy[1])     break;

                ((BookViewerActivity)view.owner).uiHandler.post((AnimRunnable)view.source);
            }
            break;

            // ページ内リンクの優先度に応じて回転アニメーションを開始する。
            case 1:
                // Cancels the rotation left from an earlier run before the new one is configured
                // below.
                view.clearAnimation();

                // ページ情報。
                int priority  = 0;
                // priority stays 0 when no page link or cached region link has a positive
                // priority, and that value selects the default repeat count below.
                int animNum = 1;

                // ページのリンク情報。
                if (((BookViewerActivity)view.owner).contentInfo.pages.get(((BookViewerActivity)view.owner).currentPage).links != null) {

                    // 最大の優先度を求める。
                    for (int i = 0; i < ((BookViewerActivity)view.owner).contentInfo.pages.get(((BookViewerActivity)view.owner).currentPage).links.size(); i++) {

                        // When the page's links list is null this scan is skipped, and only region
                        // links are considered.
                        if (priority < ((PageSlot) ((BookViewerActivity)view.owner).contentInfo.pages.get(((BookViewerActivity)view.owner).currentPage).links.get(i)).priority) {

                            priority = ((PageSlot) ((BookViewerActivity)view.owner).contentInfo.pages.get(((BookViewerActivity)view.owner).currentPage).links.get(i)).priority;
                        }
                    }
                }

                // 各領域のリンク情報も調べる。
                for (int i = 0; i < ((BookViewerActivity)view.owner).contentInfo.pages.get(((BookViewerActivity)view.owner).currentPage).regions.size(); i++) {
                    // Hit-cache keys join the current page index and the region id with an
                    // underscore, so page 4 and region "a1" give the key "4_a1".
                    final String hitId = ((ContentRegion) ((BookViewerActivity)view.owner).contentInfo.pages.get(((BookViewerActivity)view.owner).currentPage).regions.get(i)).regionId;
                 	// A region without an id, or without a hit-cache entry for its key, adds
                 	// nothing to the priority.
                 	if (hitId == null ||
                       ((BookViewerActivity)view.owner).hitCache == null ||
                       ((BookViewerActivity)view.owner).hitCache.get(((BookViewerActivity)view.owner).currentPage + "_" + hitId) == null) continue;

                    for (int ii = 0; ii < ((BookViewerActivity)view.owner).hitCache.get(((BookViewerActivity)view.owner).currentPage + "_" + hitId).links.size(); ii++) {
                        if (priority < ((BookViewerActivity)view.owner).hitCache.get(((BookViewerActivity)view.owner).currentPage + "_" + hitId).links.get(ii).priority) {
                            priority = ((BookViewerActivity)view.owner).hitCache.get(((BookViewerActivity)view.owner).currentPage + "_" + hitId).links.get(ii).priority;
                        }
                    }
                }

                view.setVisibility(View.VISIBLE);

                // 優先度が高いほどアニメーションの回数が多くなる。
                animNum = priority == 0 ? 5 : (priority * 2 - 1);
                // animNum is 5 for priority 0, and otherwise priority*2-1: priority 1 gives 1, 3
                // gives 5 and 4 gives 7. A negative priority, such as -1 giving -3, is clamped up
                // to 1 here.
                if (animNum < 1) animNum = 1;

                final Animation anime = AnimationUtils.loadAnimation(((BookViewerActivity)view.owner).getApplicationContext(),
                                                                         R.anim.rotate_anim);
                // The repeat count excludes the first run, so the rotation plays animNum + 1 times
                // in all.
                anime.setRepeatCount(animNum);
                view.startAnimation(anime);
                break;

            // 登録済みの処理を取り消して再投入する。
            default:
                ((BookViewerActivity)view.owner).uiHandler.removeCallbacks((AnimRunnable)view.source);
                ((BookViewerActivity)view.owner).uiHandler.post(new DeferredAction(18, this));
                break;
        }
    }
}
