package app.common;

import java.io.File;
import java.util.Map;

/**
 * Small string and path helpers shared by the download, upload and content code.
 */
public final class FileUtils {

    private FileUtils() {
    }

    public static String concat(String a, String b) {
        return a + b;
    }

    public static String concat(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }

    public static boolean exists(String path) {
        return new File(path).exists();
    }

    /**
     * Stores the current time in milliseconds, as a String, under key.
     */
    public static void addStamp(Map map, String key) {
        map.put(key, String.valueOf(System.currentTimeMillis()));
    }
}
