/*
 * A modal loading dialog the user cannot close: cancel, outside touches and the back key are all
 * blocked. show and dismiss swallow exceptions, such as those thrown when the host activity's
 * window is no longer valid.
 */
package io.carty.bidad.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;

public final class LoadingDialog extends Dialog {
    public LoadingDialog(Activity context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ct_sdk_layout_loading_dialog);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public final void show() {
        try {
            super.show();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public final void dismiss() {
        try {
            super.dismiss();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key keeps the dialog up; all other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) return true;
        return super.onKeyDown(keyCode, event);
    }
}
