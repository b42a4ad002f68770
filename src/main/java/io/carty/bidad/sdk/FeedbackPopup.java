/*
 * Shows a small dismissable popup with three canned feedback choices, a privacy entry and a close
 * button. The constructor inflates the layout, wires the entries to this popup as click listener,
 * reads the screen height and measures the content up front. A click on a choice passes its
 * localized text to the callback's onFeedback and shows a toast, the privacy entry calls onPrivacyClicked
 * instead, and every click then dismisses the popup.
 */
package io.carty.bidad.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

public final class FeedbackPopup extends PopupWindow implements View.OnClickListener {

    public final Context context;
    /**
     * Set to 1920 unless an Activity context supplies the real display height in pixels.
     */
    public int screenHeight;
    public final FeedbackPopupListener listener;

    public FeedbackPopup(Context context, View contentView, FeedbackPopupListener l) {
        super(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.context = context;
        this.listener = l;
        // initViews replaces the view passed to super with the inflated feedback layout, so all
        // click wiring applies to that layout.
        initViews();
        try {
            DisplayMetrics dm = new DisplayMetrics();
            this.screenHeight = 1920;
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                this.screenHeight = dm.heightPixels;
            }
            // The popup was created with WRAP_CONTENT for both sizes, so each spec becomes
            // UNSPECIFIED and the content is measured at its natural size before it is ever shown.
            getContentView().measure(View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(getWidth()), getWidth() == ViewGroup.LayoutParams.WRAP_CONTENT ? View.MeasureSpec.UNSPECIFIED : View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(getHeight()), getHeight() == ViewGroup.LayoutParams.WRAP_CONTENT ? View.MeasureSpec.UNSPECIFIED : View.MeasureSpec.EXACTLY));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        // Showing and dismissing swallow any platform failure and only log it, so the host app
        // does not crash here.
        try {
            super.showAsDropDown(anchor, xoff, yoff, gravity);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void dismiss() {
        try {
            super.dismiss();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onClick(View v) {
        // The privacy row skips the feedback path and only signals onPrivacyClicked.
        if (v.getId() == R.id.ct_sdk_feedback_privacy_ll) {
            if (listener != null) {
                listener.onPrivacyClicked();
            }
        } else {
            try {
                String feedbackContent = "";
                if (v.getId() == R.id.ct_sdk_feedback_tv1) {
                    feedbackContent = context.getString(R.string.ct_sdk_str_feedback1);
                } else if (v.getId() == R.id.ct_sdk_feedback_tv2) {
                    feedbackContent = context.getString(R.string.ct_sdk_str_feedback2);
                } else {
                    feedbackContent = context.getString(R.string.ct_sdk_str_feedback3);
                }
                if (this.listener != null) {
                    this.listener.onFeedback(feedbackContent);
                }
                Toast.makeText(context, "Thanks for your feedback", Toast.LENGTH_SHORT).show();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // Runs for every click, including the privacy row and after a caught failure, so the popup
        // closes after any choice.
        dismiss();
    }

    public final void initViews() {
        LayoutInflater inflate = LayoutInflater.from(context);
        View popView = inflate.inflate(R.layout.ct_sdk_layout_popup_feedback, null);
        this.setContentView(popView);
        this.setTouchable(true);
        // A fully transparent background, together with outside-touchable and focusable, lets a
        // tap outside the popup or the back key dismiss it.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);
        setOutsideTouchable(true);
        this.setFocusable(true);

        TextView text1 = getContentView().findViewById(R.id.ct_sdk_feedback_tv1);
        TextView text2 = getContentView().findViewById(R.id.ct_sdk_feedback_tv2);
        TextView text3 = getContentView().findViewById(R.id.ct_sdk_feedback_tv3);
        View vPrivacyLl = getContentView().findViewById(R.id.ct_sdk_feedback_privacy_ll);
        // Entries missing from the layout are simply left unwired.
        if (text1 != null) {
            text1.setOnClickListener(this);
        }
        if (text2 != null) {
            text2.setOnClickListener(this);
        }
        if (text3 != null) {
            text3.setOnClickListener(this);
        }
        if (vPrivacyLl != null) {
            vPrivacyLl.setOnClickListener(this);
        }
        // The close button dismisses without notifying the listener.
        getContentView().findViewById(R.id.ct_sdk_feedback_close_iv).setOnClickListener(this::onCloseClick);
    }

    public final void onCloseClick(View view) {
        dismiss();
    }
}
