/*
 * A Runnable whose run does nothing; StoreActionCallbacks.refresh2 posts one to the activity
 * handler.
 */
package app.gallery2;

public final class EmptyTask implements Runnable {
	@Override
	public final void run() {
    }
}
