/*
 * Declares two callbacks: a plain refresh hook and a hook that receives loaded
 * AgreementTextResponse data.
 */
package app.overlay;

import app.contents.AgreementTextResponse;

public interface PageCallback {
    void refresh();
    void onLoaded(final AgreementTextResponse data);
}
