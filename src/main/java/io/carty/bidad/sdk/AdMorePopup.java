/*
 * Shows a small popup with a transparent background that inflates its own layout, optionally
 * replaces the tip text and wires three taps. The advertiser row and the copy row each dismiss the
 * popup and then call the listener's onShow or onDismiss respectively, while the close icon only
 * dismisses. The constructor builds the views first and then pre-measures the content so its size
 * is known before showing. Showing and dismissing print any throwable instead of throwing it.
 */
package io.carty.bidad.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 弹窗
 */
public final class AdMorePopup extends PopupWindow {


    public final String text;

    public final AdVisibilityListener listener;
    /**
     * Screen height in pixels, read from the display when the context is an Activity, otherwise
     * left at 1920.
     */
    public int screenHeight;
    public final Context context;

    public AdMorePopup(Context context, View contentView, AdVisibilityListener listener, String mTipsText) {
        super(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.context = context;
        this.text = mTipsText;
        this.listener = listener;
        // initViews inflates the popup layout and sets it as the content view, so the contentView
        // passed to super is replaced before measuring.
        initViews();
        // measureSelf
        try {
            DisplayMetrics dm = new DisplayMetrics();
            screenHeight = 1920;
            if (context instanceof Activity) {
                ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
                screenHeight = dm.heightPixels;
            }
            getContentView().measure(makeDropDownMeasureSpec(getWidth()), makeDropDownMeasureSpec(getHeight()));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a layout size into a measure spec. WRAP_CONTENT, which getWidth and getHeight return
     * here because the window was created with it, becomes UNSPECIFIED so the content takes its
     * natural size, while a fixed value such as 300 becomes EXACTLY 300.
     */
    private static int makeDropDownMeasureSpec(int measureSpec) {
        return MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(measureSpec), measureSpec == ViewGroup.LayoutParams.WRAP_CONTENT ? MeasureSpec.UNSPECIFIED : MeasureSpec.EXACTLY);
    }


    @Override
    public void showAsDropDown(View anchor, int xOff, int yOff, int gravity) {
        try {
            super.showAsDropDown(anchor, xOff, yOff, gravity);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    public void initViews() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.ct_sdk_layout_popup_more, null);
        setContentView(contentView);
        setTouchable(true);
        // Color 0 is fully transparent, so only the inflated layout's own drawing shows.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        setFocusable(true);
        setOnDismissListener(()-> {});

        getContentView().findViewById(R.id.ct_sdk_pop_advertiser_ll).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onShow();
            }
        });
        getContentView().findViewById(R.id.ct_sdk_pop_copy_ll).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onDismiss();
            }
        });
        getContentView().findViewById(R.id.ct_sdk_pop_close_iv).setOnClickListener(v -> {
            dismiss();
        });
        // A null or empty tip text leaves the layout's default text in place.
        if (!TextUtils.isEmpty(text)) {
            TextView tv = getContentView().findViewById(R.id.ct_sdk_pop_content_tv);
            tv.setText(text);
        }

    }

}
