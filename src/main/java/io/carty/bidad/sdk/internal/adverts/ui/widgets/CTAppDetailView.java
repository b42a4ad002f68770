/*
 * Shows an app detail end card, picking a landscape or portrait layout from the current
 * orientation. Taps on the name, icon, cover, background and call-to-action button become end card
 * click reports to the activity held by the listener. The close button gets a handler that does
 * nothing.
 */
package io.carty.bidad.sdk.internal.adverts.ui.widgets;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.carty.bidad.sdk.R;
import io.carty.bidad.sdk.internal.adverts.ui.ActivityHolderWidgetListener;

public class CTAppDetailView extends FrameLayout {

    /**
     * Set through setEndCardClickListener, and while it is null every click handler does nothing.
     * The handlers cast it to ActivityHolderWidgetListener, so any other EmptyListener type throws
     * ClassCastException on a click.
     */
    public EmptyListener endCardListener;

    public CTAppDetailView(Context context) {
        super(context);
        initView(context);
    }

    public CTAppDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public final void initView(Context context) {
        // Orientation is read only here, from the constructors, so a later rotation does not swap
        // the layout unless the view is recreated.
        int layoutId = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? R.layout.ct_sdk_layout_app_detail_hor
                : R.layout.ct_sdk_layout_app_detail;
        inflate(context, layoutId, this);

        Button button = findViewById(R.id.ct_sdk_app_detail_close_btn);
        button.setOnClickListener(v -> {
            // The end card listener has no close action.
        });
        button = findViewById(R.id.ct_sdk_app_detail_cta_btn);
        button.setOnClickListener(this::onCtaClick);
        LinearLayout linearLayout = findViewById(R.id.ct_sdk_app_detail_ll);
        linearLayout.setOnClickListener(this::onBackgroundClick);
        button = findViewById(R.id.ct_sdk_app_detail_cover_btn);
        button.setOnClickListener(this::onCoverClick);
        ImageView imageView = findViewById(R.id.ct_sdk_app_detail_img_iv);
        imageView.setOnClickListener(this::onIconClick);
        TextView textView = findViewById(R.id.ct_sdk_app_detail_name_tv);
        textView.setOnClickListener(this::onNameClick);
    }

    public void setEndCardClickListener(EmptyListener listener) {
        this.endCardListener = listener;
    }

    /**
     * Each handler passes a fixed area tag to onEndCardClick: the name gives "appname", the icon
     * "icon", the cover and background "background", and the call-to-action button "button".
     */
    public final void onNameClick(View view) {
        if (endCardListener != null) {
            ((ActivityHolderWidgetListener) endCardListener).activity.onEndCardClick("appname");
        }
    }

    public final void onIconClick(View view) {
        if (endCardListener != null) {
            ((ActivityHolderWidgetListener) endCardListener).activity.onEndCardClick("icon");
        }
    }

    /**
     * The cover button and the background layout both report "background", so the activity cannot
     * tell these two apart.
     */
    public final void onCoverClick(View view) {
        if (endCardListener != null) {
            ((ActivityHolderWidgetListener) endCardListener).activity.onEndCardClick("background");
        }
    }

    public final void onBackgroundClick(View view) {
        if (endCardListener != null) {
            ((ActivityHolderWidgetListener) endCardListener).activity.onEndCardClick("background");
        }
    }

    public final void onCtaClick(View view) {
        if (endCardListener != null) {
            ((ActivityHolderWidgetListener) endCardListener).activity.onEndCardClick("button");
        }
    }
}
