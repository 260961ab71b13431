/*
 * Enumerates the named startup steps; their ordinals follow the declaration order below.
 */
package app.clock;

/** Steps of the startup sequence. */
public enum InitStep {
    COPY_EX_STORAGE_FILE_TO_INNER,
    START_INIT,
    SET_VIEWER_SETTINGS,
    GET_START_API_RESPONSE,
    CHECK_APP_VERSION,
    CHECK_AGREEMENT,
    AGREEMENT_PROCESS,
    SEND_AGREEMENT_DATA,
    SHOW_INFO,
    CHECK_NOTIFY_PERMISSION,
    GO_NEXT_ACT
}
