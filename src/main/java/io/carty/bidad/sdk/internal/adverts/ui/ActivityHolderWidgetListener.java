/*
 * An empty listener holding the full-screen ad activity, passed to progress views when they are
 * bound.
 */
package io.carty.bidad.sdk.internal.adverts.ui;

import io.carty.bidad.sdk.internal.adverts.ui.widgets.EmptyListener;

public final class ActivityHolderWidgetListener implements EmptyListener {
    public final CTFullScreenAdActivity activity;

    public ActivityHolderWidgetListener(CTFullScreenAdActivity fullScreenAdActivity) {
        this.activity = fullScreenAdActivity;
    }
}
