package app.reader;

import java.lang.reflect.Method;

/**
 * Stand-in for androidx.lifecycle's ClassesInfoCache.MethodReference (package-private): an
 * annotated observer method and how it is called (0 no args, 1 owner, 2 owner and event).
 */
public final class MethodReference {
    public Method method;
    public int callType;
}
