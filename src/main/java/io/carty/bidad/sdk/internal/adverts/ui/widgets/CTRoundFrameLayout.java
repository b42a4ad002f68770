/*
 * Clips its children to a rounded rectangle whose radius is in pixels. On Lollipop and later this
 * is done with an outline provider and clipToOutline; on older versions draw clips the canvas to
 * clipPath, which setRadius and onSizeChanged rebuild from the current size. setWillNotDraw(false)
 * makes sure the container's draw runs, so that clip is applied.
 */
package io.carty.bidad.sdk.internal.adverts.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class CTRoundFrameLayout extends FrameLayout {

    public float radius;
    public final Path clipPath = new Path();
    public final RectF bounds = new RectF();

    public CTRoundFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    public CTRoundFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CTRoundFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // canvas.clipPath is not supported on hardware canvases before API 18, so those versions
        // draw this view in a software layer.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setOutlineProvider(new RoundFrameOutlineProvider(this));
            setClipToOutline(true);
        }
        setWillNotDraw(false);
    }


    public void setRadius(float px) {
        // Negative values are clamped to 0, and an unchanged radius returns early without
        // rebuilding the path or redrawing.
        px = Math.max(0f, px);
        if (this.radius == px) {
            return;
        }

        this.radius = px;
        final int width = getWidth();
        final int height = getHeight();
        // Before the first layout the size is 0, so only the radius is stored and onSizeChanged
        // builds the path later.
        if (width > 0 && height > 0) {
            // Keep bounds & path in sync with current size + new radius
            bounds.set(0f, 0f, width, height);
            clipPath.reset();
            // A zero radius leaves the path empty; draw then skips clipping because it checks
            // radius first.
            if (this.radius > 0f) {
                clipPath.addRoundRect(bounds, this.radius, this.radius, Path.Direction.CW);
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            invalidateOutline();
        }
        invalidate();
    }


    public void setRadiusDp(float dp) {
        Context context = getContext();
        // Converts using the display density; for example 8dp at density 2.75 gives 22px. Without
        // a context the radius becomes 0.
        float px = (context == null) ? 0f : dp * context.getResources().getDisplayMetrics().density;
        setRadius(px);
    }


    public float getRadius() {
        return radius;
    }


    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        final int width = getWidth();
        final int height = getHeight();
        if (width > 0 && height > 0) {
            bounds.set(0f, 0f, width, height);
            clipPath.reset();
            if (radius > 0f) {
                clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
            }
        }
    }


    @Override
    public final void draw(Canvas canvas) {
        // From Lollipop on, the outline already clips, so no canvas clipping is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            super.draw(canvas);
            return;
        }

        if (radius <= 0f) {
            super.draw(canvas);
            return;
        }

        // The save and restore in finally keep the clip from outlasting this draw call, even if
        // drawing the children throws.
        int saveCount = canvas.save();
        try {
            canvas.clipPath(clipPath);
            super.draw(canvas);
        } finally {
            canvas.restoreToCount(saveCount);
        }
    }

}
