/*
 * Wraps another ResultCallback2: each outcome is logged under one tag and then passed on to the
 * wrapped callback.
 */
package io.carty.bidad.sdk;

public final class LoggingResultCallback extends ResultCallback2 {
    public final ResultCallback2 delegate;

    public LoggingResultCallback(ResultCallback2 delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void onFailure(int code, String msg) {
        String tag = "CTEventHttpRequest";
        String message = "CTEventHttpRequest success" +
                " responseCode = " + code +
                " response = " + msg;
        // Logging happens before forwarding. With a null delegate, this callback only logs.
        CartyLogger.logLong(tag, message);
        if (delegate != null) {
            delegate.onFailure(code, msg);
        }
    }

    @Override
    public final void onSuccess(int code, String msg) {
        String tag = "CTEventHttpRequest";
        String message = "CTEventHttpRequest error" +
                " code = " + code +
                " msg = " + msg;
        CartyLogger.logLong(tag, message);
        if (delegate != null) {
            delegate.onSuccess(code, msg);
        }
    }
}
