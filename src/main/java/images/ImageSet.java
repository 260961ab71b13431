package images;

import android.content.Context;

import app.auth.AuthListener;
import app.contents.ContentAction;
import app.contents.StatusResponse;
import app.download.FooterListener;
import app.legacy.LoggingUtils;
import app.net.TaskHolder;

import com.google.gson.internal.ObjectConstructor;
import com.google.gson.internal.UnsafeAllocator;

import java.lang.reflect.Type;

/**
 * Two roles: (cls, type) builds an object of a class with no usable constructor for the JSON
 * mapper; (holder, listener, context) receives the result of a logout request.
 */
public final class ImageSet implements ObjectConstructor<Object>, AuthListener {
    public final Class<?> cls;
    public final Type type;
    public final TaskHolder holder;
    public final FooterListener listener;
    public final Context context;

    public ImageSet(Class<?> cls, Type type) {
        this.cls = cls;
        this.type = type;
        this.holder = null;
        this.listener = null;
        this.context = null;
    }

    public ImageSet(TaskHolder holder, FooterListener listener, Context context) {
        this.cls = null;
        this.type = null;
        this.holder = holder;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public Object construct() {
        try {
            return UnsafeAllocator.create().newInstance(cls);
        } catch (Exception e) {
            throw new RuntimeException("Unable to invoke no-args constructor for " + type
                    + ". Registering an InstanceCreator with Gson for this type may fix this problem.", e);
        }
    }

    /**
     * A logout the server accepted clears the stored login and tells the listener; any other
     * answer reports the failure.
     */
    @Override
    public void onAuthResult(ContentAction result) {
        StatusResponse status = (StatusResponse) result;
        if (status != null && status.resultStatus.equals("1")) {
            LoggingUtils.clearAuthData(context);
            listener.logout();
            return;
        }
        listener.refresh2();
    }
}
