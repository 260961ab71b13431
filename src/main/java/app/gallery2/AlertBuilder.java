package app.gallery2;

/**
 * Implemented by the home screen (StoreAct2). Its fragments keep the host only when it is one, and
 * call back to rebuild the tabs or redraw the current view.
 */
public interface AlertBuilder {
    void refreshTabs();

    void refreshView();
}
