package app.backend;

/**
 * Maps a 1-based mode value (1..4) to its 0-based position for a switch; any other value gives -1.
 */
public final class ButtonMode {

    private ButtonMode() {
    }

    public static int ordinal(int v) {
        if (v >= 1 && v <= 4) {
            return v - 1;
        }
        return -1;
    }
}
