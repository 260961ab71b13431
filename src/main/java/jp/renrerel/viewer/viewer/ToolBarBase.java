/*
 * Layout for a toolbar that fades in and out as its visibility changes, using the animations given
 * to setFadeinAnimation and setFadeoutAnimation.
 */
package jp.renrerel.viewer.viewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import java.util.Timer;

public class ToolBarBase extends RelativeLayout {
  public Timer hideTimer = null;
  public Animation fadeInAnimation = null;
  public Animation fadeOutAnimation = null;
  public final ToolBarBase self = this;

  public ToolBarBase(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Flips between visible and invisible and starts the matching animation; it calls
   * super.setVisibility so the overridden setVisibility does not start the animation a second
   * time.
   */
  public final void toggleVisibility() {
    if (this.getVisibility() == View.GONE || this.getVisibility() == View.INVISIBLE) {
      if (this.fadeInAnimation != null) {
        self.startAnimation(fadeInAnimation);
      }
      super.setVisibility(View.VISIBLE);
    } else {

      if (this.fadeOutAnimation != null) {
        self.startAnimation(fadeOutAnimation);
      }
      super.setVisibility(View.INVISIBLE);
    }
  }

  public void setFadeinAnimation(Animation animation) {
    this.fadeInAnimation = animation;
  }

  public void setFadeoutAnimation(Animation animation) {
    this.fadeOutAnimation = animation;
  }

  @Override
  public void setVisibility(int visibility) {
    if (visibility == View.VISIBLE) {
      if (this.fadeInAnimation != null && (this.getVisibility() == View.GONE || this.getVisibility() == View.INVISIBLE)) {
        self.startAnimation(fadeInAnimation);
      }
    } else if (this.fadeOutAnimation != null && this.getVisibility() == View.VISIBLE) {
      self.startAnimation(fadeOutAnimation);
    }
    super.setVisibility(visibility);
  }

}
