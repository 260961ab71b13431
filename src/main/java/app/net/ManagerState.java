package app.net;

import android.content.Context;

/**
 * Stand-in for the private state of androidx FragmentManager that its lifecycle-callback
 * dispatcher reads (TaskHolder kind 12): the parent manager's state, that manager's dispatcher and
 * the host's context.
 */
public final class ManagerState {
    public ManagerState parent;
    public TaskHolder dispatcher;
    public Context hostContext;
}
