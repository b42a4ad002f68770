/*
 * Result callback whose success and failure handlers both do nothing, discarding every response.
 */
package io.carty.bidad.sdk;

public final class NoOpTrackingCallback extends ResultCallback2 {
    @Override
    public void onFailure(int code, String errorMessage) {
        //do nothing
    }

    @Override
    public void onSuccess(int code, String content) {
        //do nothing
    }
}
