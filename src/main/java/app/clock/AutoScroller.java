package app.clock;

/**
 * Stand-in for androidx.core ListViewAutoScrollHelper's state (AutoScrollHelper's fields are
 * private): the list it scrolls, its scroller and the running/reset/cancel flags read by
 * DeferredAction kind 8, the per-frame scroll step.
 */
public final class AutoScroller {
    public DropDownList target;
    public DropDownList listView;
    public ClampedScroller scroller;
    public boolean animating;
    public boolean needsReset;
    public boolean needsCancel;

    /**
     * Goes on while the scroller has a vertical direction the list can still scroll in.
     */
    public boolean shouldAnimate() {
        float velocityY = scroller.targetVelocityY;
        int direction = (int) (velocityY / Math.abs(velocityY));
        return direction != 0 && listView.canScrollList(direction);
    }
}
