/*
 * A FrameLayout that keeps an aspect ratio by rewriting one measure spec before normal FrameLayout
 * measuring runs, configured by the ratio/base constructor or the ResizableView XML attributes.
 * The derived side becomes an EXACTLY spec, so the children are measured against it as well.
 */
package io.carty.bidad.sdk.internal.adverts.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import io.carty.bidad.sdk.R;

public class CTResizableLayout extends FrameLayout {

    public float ratio;
    /**
     * Only 0 derives the height from the width; every other value, including the default -1,
     * derives the width from the height when ratio is positive.
     */
    public int base;

    public CTResizableLayout(Context context, float ratio, int base) {
        super(context);
        this.ratio = ratio;
        this.base = base;
    }

    public CTResizableLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CTResizableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = null;
        // These -1 defaults remain when the attributes are missing or reading them fails, so no
        // spec is rewritten.
        ratio = -1;
        base = -1;
        try {
            typedArray = context.obtainStyledAttributes(attrs, R.styleable.ResizableView);
            ratio = typedArray.getFloat(R.styleable.ResizableView_resize_ratio, -1);
            base = typedArray.getInt(R.styleable.ResizableView_resize_base, -1);
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e("CTResizableLayout", "init error:" + e.getMessage());
        } finally {
            try {
                if (typedArray != null) {
                    typedArray.recycle();
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        Log.i("CTResizableLayout", "ratio:" + ratio + " base:" + base);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratio > 0) {
            switch (base) {
                case 0:  //基于宽度 调整高度
                    // Example: a width spec size of 400 with ratio 0.75 gives an EXACTLY height of
                    // 300, while the width spec keeps its own mode.
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                            Math.round(MeasureSpec.getSize(widthMeasureSpec) * ratio), MeasureSpec.EXACTLY);
                    break;
                default: // 基于高度 调整宽度
                    widthMeasureSpec = MeasureSpec.makeMeasureSpec(
                            Math.round(MeasureSpec.getSize(heightMeasureSpec) * ratio), MeasureSpec.EXACTLY);
                    break;
            }
        }
        // Runs in both branches, so with a ratio of zero or less both original specs pass through
        // unchanged.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }

    public void setBase(int base) {
        this.base = base;
        requestLayout();
    }

}
