/*
 * Holds an upload token, null until set, and a status string starting at "0".
 */
package app.scrap.task;

public final class UploadState { public String token = null; public String status = "0";
    public UploadState() { }
}
