package app.auth;

import app.contents.ContentAction;

/**
 * Receives the parsed response of an auth request; null means the request failed.
 */
public interface AuthListener {

    void onAuthResult(ContentAction result);
}
