/*
 * Holds a final reference to a full-screen ad activity and nothing else.
 */
package io.carty.bidad.sdk.internal.adverts.ui;

public final class ActivityRef {
    public final CTFullScreenAdActivity activity;

    public ActivityRef(CTFullScreenAdActivity fullScreenAdActivity) {
        this.activity = fullScreenAdActivity;
    }
}
