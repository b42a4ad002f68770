/*
 * Shows a drop-down popup with advertiser, copy and close controls. The first two close the popup
 * and then call the listener's onOpen and onCopy. Content text, when given, is shown in the
 * popup. At build time the popup records the screen height and measures its content view, so the
 * measured size is known before it is shown. Showing and dismissing swallow any exception.
 */
package io.carty.bidad.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public final class MoreActionPopup extends PopupWindow {
    public final Context context;
    public final String content;
    public final LinkActionListener listener;
    public int screenHeight;

    public MoreActionPopup(
            Context context,
            View anchorView,
            LinkActionListener listener,
            String content) {
        // context, content and listener must be assigned before setupViews, because it reads all
        // three.
        super(anchorView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.context = context;
        this.content = content;
        this.listener = listener;

        setupViews();

        // screenHeight keeps 1920 unless the context is an Activity that can report display
        // metrics. The popup was built with WRAP_CONTENT sizes, so both measure specs come out
        // UNSPECIFIED and the content takes its natural size. Any failure is only printed, and the
        // popup is still usable.
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            screenHeight = 1920;
            if (context instanceof Activity) {
                ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
                screenHeight = metrics.heightPixels;
            }

            // Measure the content view up front.
            getContentView()
                    .measure(
                            View.MeasureSpec.makeMeasureSpec(
                                    View.MeasureSpec.getSize(getWidth()),
                                    getWidth() == ViewGroup.LayoutParams.WRAP_CONTENT
                                            ? View.MeasureSpec.UNSPECIFIED
                                            : View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(
                                    View.MeasureSpec.getSize(getHeight()),
                                    getHeight() == ViewGroup.LayoutParams.WRAP_CONTENT
                                            ? View.MeasureSpec.UNSPECIFIED
                                            : View.MeasureSpec.EXACTLY));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Exceptions thrown while the popup is shown are printed rather than passed to the caller.
     * dismiss below does the same.
     */
    @Override
    public final void showAsDropDown(View anchor, int xOff, int yOff, int gravity) {
        try {
            super.showAsDropDown(anchor, xOff, yOff, gravity);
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

    /**
     * The transparent background, together with outside-touchable and focusable, lets a touch
     * outside the popup dismiss it. Each lookup expects the inflated layout to contain that id.
     */
    public final void setupViews() {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View mPopRootView = layoutInflater.inflate(R.layout.ct_sdk_layout_popup_more, null);
        setContentView(mPopRootView);

        setTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);

        View advertiserBtn = getContentView().findViewById(R.id.ct_sdk_pop_advertiser_ll);
        advertiserBtn.setOnClickListener(this::onAdvertiserClick);

        View copyLl = getContentView().findViewById(R.id.ct_sdk_pop_copy_ll);
        // The copy control closes the popup and then calls onCopy. The close control only
        // dismisses.
        copyLl.setOnClickListener(
                v -> {
                    dismiss();
                    if (null != listener) {
                        listener.onCopy();
                    }
                });

        View closeIv = getContentView().findViewById(R.id.ct_sdk_pop_close_iv);
        closeIv.setOnClickListener(v -> dismiss());

        if (!TextUtils.isEmpty(content)) {
            TextView contentTv = getContentView().findViewById(R.id.ct_sdk_pop_content_tv);
            contentTv.setText(content);
        }
    }

    /**
     * Dismisses first, then calls onOpen if a listener is set.
     */
    public final void onAdvertiserClick(View v) {
        dismiss();
        if (null != listener) {
            listener.onOpen();
        }
    }
}
