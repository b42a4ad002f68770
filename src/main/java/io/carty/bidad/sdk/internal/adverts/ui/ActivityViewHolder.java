/*
 * Pairs a full-screen ad activity with one view in an immutable holder; neither reference can be
 * reassigned.
 */
package io.carty.bidad.sdk.internal.adverts.ui;

import android.view.View;

public final class ActivityViewHolder {
    public final CTFullScreenAdActivity activity;
    public final View view;
    public ActivityViewHolder(CTFullScreenAdActivity activity, View view) { this.activity = activity; this.view = view; }
}
