package app.backend;

/**
 * Helpers for enum values that are kept as plain ints.
 */
public final class EnumValues {
    public static boolean areEqual(int a, int b) {
        return a == b;
    }

    public static int hashOf(int value) {
        return value;
    }
}
