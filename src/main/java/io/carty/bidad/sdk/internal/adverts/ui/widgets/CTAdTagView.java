/*
 * Inflates the ad tag layout into this LinearLayout and keeps references to its "more" container
 * and "more" icon so callers can reach them.
 */
package io.carty.bidad.sdk.internal.adverts.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import io.carty.bidad.sdk.R;

public class CTAdTagView extends LinearLayout {

    public final ViewGroup moreLayout;
    public final ImageView moreIcon;

    /**
     * Each shorter constructor delegates to the three-argument one, so inflation runs once on
     * every path.
     */
    public CTAdTagView(Context context) {
        this(context, null);
    }

    public CTAdTagView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CTAdTagView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // attachToRoot true makes the inflated views children of this view, which the findViewById
        // lookups below depend on.
        LayoutInflater.from(getContext()).inflate(R.layout.ct_sdk_layout_ad_tag, this, true);
        moreLayout = findViewById(R.id.ct_sdk_ad_tag_more_ll);
        moreIcon = findViewById(R.id.ct_sdk_ad_tag_more_iv);
    }
}
