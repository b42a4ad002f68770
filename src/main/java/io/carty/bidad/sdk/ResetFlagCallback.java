/*
 * Clears the pusher's busy flag on either outcome, so a later flushEvents call can start a new
 * upload.
 */
package io.carty.bidad.sdk;

public final class ResetFlagCallback extends HttpCallback {
    public final EventPusher pusher;

    public ResetFlagCallback(EventPusher pusher) {
        this.pusher = pusher;
    }

    @Override
    public final void onSuccess(int code, String msg) {
        pusher.pushing.set(false);
    }

    @Override
    public final void onError(int code, String msg) {
        pusher.pushing.set(false);
    }
}
