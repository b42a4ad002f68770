package io.carty.bidad.sdk;

/**
 * Logs each open-request outcome in full, success and failure alike, then HttpCallbackDispatcher passes it
 * to the caller's OpenInitCallback.
 */
public final class OpenHttpCallback extends HttpCallback {
    public final OpenInitCallback callback;

    public OpenHttpCallback(OpenRequest openRequest, OpenInitCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onSuccess(int responseCode, String response) {
        CartyLogger.logLong("CTOpenHttpRequest", "CTOpenHttpRequest onSuccess, responseCode: " + responseCode + ", response: " + response);
        HttpCallbackDispatcher.notifySuccess(responseCode, response, this.callback);
    }

    @Override
    public final void onError(int code, String msg) {
        CartyLogger.logLong("CTOpenHttpRequest", "CTOpenHttpRequest onFailed, code: " + code + ", msg: " + msg);
        HttpCallbackDispatcher.notifyError(code, msg, this.callback);
    }
}
