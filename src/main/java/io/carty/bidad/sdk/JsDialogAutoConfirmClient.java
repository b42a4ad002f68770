/*
 * Answers every JavaScript alert, confirm, prompt and beforeunload dialog by confirming it at once
 * and returning true, so no dialog is shown and the page always sees an accepted result.
 */
package io.carty.bidad.sdk;

import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class JsDialogAutoConfirmClient extends WebChromeClient {
    public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        result.confirm();
        return true;
    }

    public final boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        result.confirm();
        return true;
    }

    public final boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        result.confirm();
        return true;
    }

    /**
     * Confirming beforeunload lets the page navigate away without asking.
     */
    public final boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        result.confirm();
        return true;
    }
}
