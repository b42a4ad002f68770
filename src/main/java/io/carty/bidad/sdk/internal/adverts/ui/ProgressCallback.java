/*
 * Holds a full-screen ad activity for progress widget bindings.
 */
package io.carty.bidad.sdk.internal.adverts.ui;

public final class ProgressCallback {
    public final CTFullScreenAdActivity activity;
    public ProgressCallback(CTFullScreenAdActivity activity) { this.activity = activity; }
}
