/*
 * Reacts to an ad visibility callback by acting on a link. On show it tries the URL as a deep link
 * in the holder's activity and, if that returns false, opens it as an HTML page. On dismiss it
 * copies the URL to the clipboard and confirms with a short toast. Both do nothing once the
 * activity is gone or finishing.
 */
package io.carty.bidad.sdk;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

public final class LinkAction  implements AdVisibilityListener {

    public final BaseAdImpl holder;
    public final String url;

    public LinkAction(BaseAdImpl adImpl, String url) {
        this.holder = adImpl;
        this.url = url;
    }

    @Override
    public final void onShow() {
        // Skips the work when the weak activity reference is cleared or the activity is finishing.
        if (this.holder.activityRef.get() != null && !((Activity)this.holder.activityRef.get()).isFinishing()) {
            Context context = (Context) this.holder.activityRef.get();
            if (!JumpAction.openDeepLink(this.url, context)) {
                // The empty strings and null fill openHtmlPage's remaining parameters.
                JumpAction.openHtmlPage((Context) this.holder.activityRef.get(), this.url, "", "", null);
            }
        }

    }

    @Override
    public final void onDismiss() {
        if (this.holder.activityRef.get() != null && !((Activity)this.holder.activityRef.get()).isFinishing()) {
            Context context = (Context) this.holder.activityRef.get();
            ClipboardUtils.copyToClipboard(url, context);
            Toast.makeText((Context) this.holder.activityRef.get(), "Copy to clipboard successful!", Toast.LENGTH_SHORT).show();
        }
    }
}
