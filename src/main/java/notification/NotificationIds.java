package notification;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Source of notification ids: each push takes the next one.
 */
public final class NotificationIds {
    public static final AtomicInteger lastId = new AtomicInteger(0);
}
