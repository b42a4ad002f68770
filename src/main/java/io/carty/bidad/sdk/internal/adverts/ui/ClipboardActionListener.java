/*
 * Acts on a string once a visibility prompt resolves, reaching the activity through a weak
 * reference that is checked for null and finishing before use. onShow tries the string as a deep
 * link and falls back to an HTML page. onDismiss copies it and shows a toast.
 */
package io.carty.bidad.sdk.internal.adverts.ui;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import io.carty.bidad.sdk.AdVisibilityListener;
import io.carty.bidad.sdk.ClipboardUtils;
import io.carty.bidad.sdk.JumpAction;

import java.lang.ref.WeakReference;

public final class ClipboardActionListener implements AdVisibilityListener {
    /**
     * Weak, so this listener does not keep the activity alive.
     */
    public final WeakReference activityRef;
    public final String data;

    public ClipboardActionListener(WeakReference activityRef, String data) {
        this.activityRef = activityRef;
        this.data = data;
    }

    @Override
    public final void onShow() {
        if (activityRef.get() != null && !((Activity) activityRef.get()).isFinishing()) {
            if (!JumpAction.openDeepLink(this.data, (Context) activityRef.get())) {
                JumpAction.openHtmlPage((Context) activityRef.get(), this.data, "", "", null);
            }
        }
    }

    @Override
    public final void onDismiss() {
        if (activityRef.get() != null && !((Activity) activityRef.get()).isFinishing()) {
            ClipboardUtils.copyToClipboard(this.data, (Context) activityRef.get());
            Toast.makeText((Context) activityRef.get(), "Copy to clipboard successful!", Toast.LENGTH_SHORT).show();
        }
    }
}
