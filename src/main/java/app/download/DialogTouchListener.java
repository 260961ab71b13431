/*
 * Passes each touch on the view it is attached to into the owning PageViewerDialog's gesture
 * detector. Either mode value does the same forwarding.
 */
package app.download;

import android.view.MotionEvent;
import android.view.View;

public final class DialogTouchListener
  implements View.OnTouchListener
{
  public final int mode;
  public final PageViewerDialog owner;

  public DialogTouchListener(PageViewerDialog paramPageViewerDialog, int paramInt)
  {
    this.mode = paramInt;
    this.owner = paramPageViewerDialog;
  }

  public final boolean onTouch(View paramView, MotionEvent paramMotionEvent)
  {
    switch (this.mode)
    {
    case 0:
    default:
      this.owner.gestureDetector.onTouchEvent(paramMotionEvent);
      break;
    case 1:
      this.owner.gestureDetector.onTouchEvent(paramMotionEvent);
    }
    // Returning true consumes the event, so the view's own onTouchEvent handling does not run.
    return true;
  }
}
