package io.carty.bidad.sdk;

/**
 * Wraps a bid callback so every HTTP outcome, success or failure, is logged in full before
 * HttpCallbackDispatcher passes it on to the wrapped callback.
 */
public final class BidHttpCallback extends HttpCallback {
    public final HttpCallback callback;

    public BidHttpCallback(BidRequestSender requester, HttpCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onSuccess(int responseCode, String response) {
        CartyLogger.logLong("CTBidHttpRequest", "CTBidHttpRequest onSuccess, responseCode: " + responseCode + ", response: " + response);
        HttpCallbackDispatcher.notifySuccess(responseCode, response, this.callback);
    }

    @Override
    public final void onError(int code, String msg) {
        CartyLogger.logLong("CTBidHttpRequest", "CTBidHttpRequest onFailed, code: " + code + ", msg: " + msg);
        HttpCallbackDispatcher.notifyError(code, msg, this.callback);
    }
}
