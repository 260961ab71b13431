package app.util;

/**
 * Thrown when the server answers HTTP 403 (forbidden).
 */
public class ForbiddenException extends Exception {

    public ForbiddenException() {
    }
}
