/*
 * Handles the open and copy actions of a link dialog shown over a full-screen ad, for one fixed
 * URL. Both actions act only while the weakly referenced activity is alive and not finishing.
 */
package io.carty.bidad.sdk.internal.adverts.ui;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import io.carty.bidad.sdk.ClipboardUtils;
import io.carty.bidad.sdk.JumpAction;
import io.carty.bidad.sdk.LinkActionListener;

import java.lang.ref.WeakReference;

public final class LinkDialogListener implements LinkActionListener {
    public final CTFullScreenAdActivity activity;
    public final WeakReference activityRef;
    public final String url;

    public LinkDialogListener(CTFullScreenAdActivity activity, WeakReference activityRef, String url) {
        this.activity = activity;
        this.activityRef = activityRef;
        this.url = url;
    }

    @Override
    public void onOpen() {
        if (activityRef.get() != null && !((Activity) activityRef.get()).isFinishing()) {
            // Tries the URL as a deep link first; when openDeepLink returns false, the same URL
            // opens in the in-app HTML activity instead.
            if (!JumpAction.openDeepLink((Context) this.activityRef.get(), this.url, activity.eventTracker)) {
                JumpAction.startHtmlActivity((Context) this.activityRef.get(), this.url, "", "", null, null);
            }
        }
    }

    @Override
    public void onCopy() {
        if (activityRef.get() != null && !((Activity) activityRef.get()).isFinishing()) {
            // Copies the URL, then confirms with a short toast shown on the same activity context.
            ClipboardUtils.copyToClipboard(this.url, (Context) this.activityRef.get());
            Toast.makeText((Context) this.activityRef.get(), "Copy to clipboard successful!", Toast.LENGTH_SHORT).show();
        }
    }
}
