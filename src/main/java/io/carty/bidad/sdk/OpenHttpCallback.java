package io.carty.bidad.sdk;

/**
 * Logs each open-request outcome in full, success and failure alike, then HttpCallbacks passes it
 * to the caller's OpenInitCallback.
 */
public final class OpenHttpCallback extends ResultCallback2 {
    public final OpenInitCallback callback;

    public OpenHttpCallback(OpenRequest openRequest, OpenInitCallback callback) {
        this.callback = callback;
    }

    @Override // io.carty.bidad.sdk.ResultCallback2
    public final void onSuccess(int responseCode, String response) {
        CartyLogger.logLong("CTOpenHttpRequest", "CTOpenHttpRequest onSuccess, responseCode: " + responseCode + ", response: " + response);
        HttpCallbacks.callbackSuccess(responseCode, response, this.callback);
    }

    @Override // io.carty.bidad.sdk.ResultCallback2
    public final void onFailure(int code, String msg) {
        CartyLogger.logLong("CTOpenHttpRequest", "CTOpenHttpRequest onFailed, code: " + code + ", msg: " + msg);
        HttpCallbacks.callbackError(code, msg, this.callback);
    }
}
