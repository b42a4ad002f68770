/*
 * Receives the result of a reward HTTP request and only logs it: onSuccess under an onSuccess
 * message and onError under onFailed, each with the response code and body.
 */
package io.carty.bidad.sdk;

public final class RewardHttpCallback extends HttpCallback {
    @Override
    public final void onSuccess(int responseCode, String response) {
        CartyLogger.logLong("CTRewardHttpRequest", "CTRewardHttpRequest onSuccess responseCode: " + responseCode + " response: " + response);
    }

    @Override
    public final void onError(int responseCode, String response) {
        CartyLogger.logLong("CTRewardHttpRequest", "CTRewardHttpRequest onFailed responseCode: " + responseCode + " response: " + response);
    }
}
