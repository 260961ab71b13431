package app.clock;

/**
 * Stand-in for androidx.core AutoScrollHelper.ClampedScroller (private): the ramp-up/ramp-down
 * timing of an auto-scroll and its target speed.
 */
public final class ClampedScroller {
    public int rampUpDuration;
    public int effectiveRampDown;
    public long startTime = Long.MIN_VALUE;
    public long stopTime = -1L;
    public long deltaTime;
    public float stopValue;
    public float targetVelocityY;

    /**
     * Ramp value at time t: rises to 0.5 over rampUpDuration, and after a stop runs from
     * 1 - stopValue to 1 over effectiveRampDown.
     */
    public float valueAt(long t) {
        if (t < startTime) {
            return 0.0f;
        }
        if (stopTime < 0 || t < stopTime) {
            return 0.5f * Math.max(0.0f, Math.min(1.0f, (t - startTime) / (float) rampUpDuration));
        }
        return (1.0f - stopValue) + stopValue * Math.max(0.0f, Math.min(1.0f, (t - stopTime) / (float) effectiveRampDown));
    }
}
