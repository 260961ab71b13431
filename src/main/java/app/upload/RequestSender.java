package app.upload;

import java.util.ArrayList;

/**
 * Stand-in for the cloud-messaging MessengerIpcClient connection (library internal): it only
 * keeps the requests handed to it, so they end by the client's timeout.
 */
public class RequestSender {
    public final MessengerIpcClient client;
    public final ArrayList<IpcRequest> pending = new ArrayList<>();

    public RequestSender(MessengerIpcClient client) {
        this.client = client;
    }

    public boolean send(IpcRequest request) {
        this.pending.add(request);
        return true;
    }
}
