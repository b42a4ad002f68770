/*
 * Holds one full-screen ad activity reference in an immutable final field.
 */
package io.carty.bidad.sdk.internal.adverts.ui;

public final class ActivityHolder {
    public final CTFullScreenAdActivity activity;
    public ActivityHolder(CTFullScreenAdActivity activity) { this.activity = activity; }
}
