/*
 * An ImageView that can force its measured size to a fixed aspect ratio, set either through the
 * ratio/base constructor or through the ResizableView XML attributes. When ratio is positive,
 * onMeasure reads both spec sizes and derives one side from the other, chosen by base. Otherwise
 * normal ImageView measuring runs.
 */
package io.carty.bidad.sdk.internal.adverts.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import io.carty.bidad.sdk.R;

public class CTResizableImageView extends ImageView {

    /**
     * Multiplier applied to the base side; zero or less turns resizing off and falls back to
     * ImageView measuring.
     */
    public float ratio;
    /**
     * 0 keeps the width and derives the height, 1 keeps the height and derives the width; any
     * other value keeps both spec sizes as they are.
     */
    public int base;

    public CTResizableImageView(Context context, float ratio, int base) {
        super(context);
        this.ratio = ratio;
        this.base = base;
    }

    public CTResizableImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CTResizableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = null;
        // These -1 defaults stay when the attributes are absent or reading them throws, which
        // leaves resizing off.
        ratio = -1;
        base = -1;
        try {
            typedArray = context.obtainStyledAttributes(attrs, R.styleable.ResizableView);
            ratio = typedArray.getFloat(R.styleable.ResizableView_resize_ratio, -1);
            base = typedArray.getInt(R.styleable.ResizableView_resize_base, -1);
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e("ResizableImageView", "init error:" + e.getMessage());
        } finally {
            // Recycling has its own try so that a failure there cannot escape the constructor.
            try {
                if (typedArray != null) {
                    typedArray.recycle();
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        Log.i("ResizableImageView", "ratio:" + ratio + " base:" + base);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratio > 0) {
            int newWidth;
            int newHeight;
            // Only the spec sizes are read and the modes are ignored, so a maximum size is treated
            // the same as an exact one.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);

            switch (base) {
                case 0:  // 基于宽度 调整高度
                    // Example: width 300 with ratio 0.5 gives a height of Math.round(150.0) = 150.
                    newHeight = Math.round(width * ratio);
                    newWidth = width;
                    break;
                case 1: // 基于高度 调整宽度
                    newWidth = Math.round(height * ratio);
                    newHeight = height;
                    break;
                default:
                    newWidth = width;
                    newHeight = height;
                    break;
            }
            // The size is set directly in this branch, so the drawable's own size plays no part in
            // it.
            setMeasuredDimension(newWidth, newHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Setters request a layout, so the new values apply on the next measure.
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }

    public void setBase(int base) {
        this.base = base;
        requestLayout();
    }

}
