package io.carty.bidad.sdk;

/**
 * Wraps a bid callback so every HTTP outcome, success or failure, is logged in full before
 * HttpCallbacks passes it on to the wrapped callback.
 */
public final class BidHttpCallback extends ResultCallback2 {
    public final ResultCallback2 callback;

    public BidHttpCallback(BidRequester requester, ResultCallback2 callback) {
        this.callback = callback;
    }

    @Override // io.carty.bidad.sdk.ResultCallback2
    public final void onSuccess(int responseCode, String response) {
        CartyLogger.logLong("CTBidHttpRequest", "CTBidHttpRequest onSuccess, responseCode: " + responseCode + ", response: " + response);
        HttpCallbacks.callbackSuccess(responseCode, response, this.callback);
    }

    @Override // io.carty.bidad.sdk.ResultCallback2
    public final void onFailure(int code, String msg) {
        CartyLogger.logLong("CTBidHttpRequest", "CTBidHttpRequest onFailed, code: " + code + ", msg: " + msg);
        HttpCallbacks.callbackError(code, msg, this.callback);
    }
}
