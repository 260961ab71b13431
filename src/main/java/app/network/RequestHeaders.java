package app.network;

import android.content.Context;

/**
 * Where a downloaded content JSON is registered: the context, the storage flag, the root folder
 * of the issues and the app component (read back by ContentLoader.load and the download log).
 */
public final class RequestHeaders {
    public final Object context;
    public final boolean external;
    public final Object pathSeparator;
    public final Object component;

    public RequestHeaders(Context context, boolean external, String folderName, Object component) {
        this.context = context;
        this.external = external;
        this.pathSeparator = folderName;
        this.component = component;
    }
}
