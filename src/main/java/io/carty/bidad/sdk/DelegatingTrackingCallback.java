/*
 * Wraps a tracking request callback, logging each outcome before forwarding it to the delegate.
 */
package io.carty.bidad.sdk;

public final class DelegatingTrackingCallback extends HttpCallback {
  public final HttpCallback delegate;

  public DelegatingTrackingCallback(HttpCallback delegate) {
    this.delegate = delegate;
  }

  @Override public void onSuccess(int responseCode, String responseString) {
    CartyLogger.logLong("CTTrackingHttpRequest", "CTTrackingHttpRequest onSuccess, responseCode: " + responseCode + ", response: " + responseString);
    // A response with no body is turned into error 20007, so the delegate's onSuccess only ever
    // gets a non-null string.
    if (responseString != null) {
      delegate.onSuccess(responseCode, responseString);
    } else {
      delegate.onError(20007, "response is null");
    }
  }

  @Override public void onError(int code, String msg) {
    CartyLogger.logLong("CTTrackingHttpRequest", "CTTrackingHttpRequest onFailed, code: " + code + ", msg: " + msg);
    if (delegate != null) {
      delegate.onError(code, msg);
    }
  }
}
