package app.ui;

/**
 * Stand-in for the cloud-messaging IPC failure (library internal): an error code and message.
 */
public final class ServiceException extends Exception {
    public final int errorCode;

    public ServiceException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }
}
