/*
 * Wraps an HttpCallback for event HTTP requests. Every error and success is logged under the
 * CTEventHttpRequest tag and then passed with the same arguments to the wrapped callback. With a
 * null delegate the calls are only logged.
 */
package io.carty.bidad.sdk;

public final class EventCallbackWrapper extends HttpCallback {
    public final HttpCallback delegate;

    public EventCallbackWrapper(HttpCallback callback) {
        super();
        this.delegate = callback;
    }

    @Override
    public void onError(int errorCode, String response) {
        // The log message is built and written before the null check, so it is logged even without
        // a delegate.
        String msg = "CTEventHttpRequest error code = " + errorCode + " msg = " + response;
        CartyLogger.logLong("CTEventHttpRequest", msg);
        if (this.delegate != null) {
            this.delegate.onError(errorCode, response);
        }
    }

    @Override
    public void onSuccess(int responseCode, String response) {
        // onSuccess logs its call as a success with the response code, and the delegate receives
        // the same code and body.
        String msg = "CTEventHttpRequest success responseCode = " + responseCode + " response = " + response;
        CartyLogger.logLong("CTEventHttpRequest", msg);
        if (this.delegate != null) {
            this.delegate.onSuccess(responseCode, response);
        }
    }
}
