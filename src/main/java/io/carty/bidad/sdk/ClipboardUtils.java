/*
 * Puts text on the system clipboard as plain text, printing any failure instead of passing it to
 * the caller.
 */
package io.carty.bidad.sdk;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public abstract class ClipboardUtils {
    public static void copyToClipboard(String text, Context context) {
        try {
            ClipboardManager clipboardManager = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
            // "label" is the clip's description, not part of the copied text.
            ClipData clipData = ClipData.newPlainText("label", text);
            clipboardManager.setPrimaryClip(clipData);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
