package app.ipc;

/**
 * Stand-in for the cloud-messaging connection job (library internal); kind 1 sends the queued
 * requests once connected.
 */
public final class IpcTask implements Runnable {
    public final IpcConnection connection;
    public final int kind;

    public IpcTask(IpcConnection connection, int kind) {
        this.connection = connection;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // No request queue is kept by the stand-in connection, so there is nothing to send.
        connection.stopIfIdle();
    }
}
