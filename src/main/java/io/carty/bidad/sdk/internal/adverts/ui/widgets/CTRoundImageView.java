/*
 * Draws an image with rounded corners and an optional stroke border. The radius and border width
 * live in fields, and the clip path and border rectangle are rebuilt from them whenever the size,
 * radius or width changes, so onDraw only reads them. On API 21 and above the corners come from an
 * outline provider that reads radius, with clipToOutline enabled. Below that, onDraw clips the
 * canvas to clipPath instead. In both cases the border is stroked last, on top of the clipped
 * image.
 */
package io.carty.bidad.sdk.internal.adverts.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 带圆角图片视图
 * 业务定义：继承自 ImageView，实现圆角裁切 + 描边绘制功能。
 */
public class CTRoundImageView extends ImageView {

    // 预计算区域 Path，业务定义：缓存圆角裁切路径以减少 onDraw 中的创建开销
    public final Path clipPath = new Path();
    /**
     * Full-bounds rectangle (0, 0, w, h) that clipPath is built from; it is only updated when both
     * dimensions are positive.
     */
    public final RectF contentRect = new RectF();

    // 圆角属性，业务定义：存储圆角半径值，用于 Path 生成和 Outline 配置
    public float radius;
    // 描边属性，业务定义：配置描边宽度和颜色，用于绘制装饰边框
    public float borderWidth = 0f;
    /**
     * Transparent by default, so no border is drawn until a colour is set, even if borderWidth is
     * above zero.
     */
    public int borderColor = Color.TRANSPARENT;
    // 描边绘制区域，业务定义：预计算描边矩形以避免 onDraw 中的重复创建
    public final RectF borderRect;
    /**
     * Stroke-style, anti-aliased paint; its width and colour are kept equal to borderWidth and
     * borderColor by their setters.
     */
    public final Paint borderPaint;

    public CTRoundImageView(@NonNull Context context) {
        this(context, null);
    }

    public CTRoundImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CTRoundImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        borderRect = new RectF();
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        // API版本适配，业务定义：API 18 以下使用 SOFTWARE 渲染
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Hardware-accelerated canvases before API 18 do not support clipPath, which the
            // pre-21 onDraw path relies on, so the view falls back to a software layer.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
        // Outline 配置，业务定义：API 21+ 使用 ViewOutlineProvider 实现圆角裁切
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setOutlineProvider(new RoundImageOutlineProvider(this));
            // Lets the outline's rounded rectangle clip the drawn image, which is why onDraw skips
            // path clipping on these versions.
            setClipToOutline(true);
        }
    }

/** 设置描边宽度（dp单位） */
    public void setBorderWidthDp(float widthDp) {
        // With no context the density is 0, so any dp value becomes 0 px; for example 2dp at
        // density 3 gives 6 px.
        float density = getContext() == null ? 0f
                : getContext().getResources().getDisplayMetrics().density;
        setBorderWidth(widthDp * density);
    }

    public void setBorderWidth(float borderWidth) {
        float newWidth = Math.max(0f, borderWidth);
        // Negative input is clamped first, so -1 counts as equal to 0 and returns without
        // redrawing.
        if (this.borderWidth == newWidth) return;
        this.borderWidth = newWidth;
        borderPaint.setStrokeWidth(newWidth);
        // The stroke is centred on the rectangle edge, so the rectangle is inset by half the new
        // width to keep the whole stroke inside the view.
        updateBorderRect();
        invalidate();
    }

    /** 设置描边颜色 */
    public void setBorderColor(@ColorInt int borderColor) {
        if(this.borderColor == borderColor) return;
        this.borderColor = borderColor;
        borderPaint.setColor(this.borderColor);
        invalidate();
    }

    /** 设置圆角半径 */
    public void setRadius(float radius) {
        float newRadius = Math.max(0f, radius);
        if (this.radius == newRadius) return;
        this.radius = newRadius;
        // 预计算 Path
        int w = getWidth();
        int h = getHeight();
        // Before the first layout the size is 0, so the path is left unchanged here and built
        // later in onSizeChanged.
        if (w > 0 && h > 0) {
            contentRect.set(0f, 0f, w, h);
            clipPath.reset();
            // A zero radius leaves the path empty; onDraw never clips when radius <= 0, so the
            // empty path is never used as a clip.
            if (this.radius > 0) {
                clipPath.addRoundRect(contentRect, this.radius, this.radius, Path.Direction.CW);
            }
        }
        updateBorderRect();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The outline is cached by the framework; this call makes the provider be asked again,
            // so it picks up the new radius.
            invalidateOutline();
        }
        invalidate();
    }

/** 设置圆角半径（dp单位） */
    public void setRadiusDp(float radiusDp) {
        float density = getContext() == null ? 0f
                : getContext().getResources().getDisplayMetrics().density;
        setRadius(radiusDp * density);
    }

/** 获取圆角半径 */
    public float getRadius() {
        return radius;
    }

    // 尺寸变化时更新裁切路径和描边区域，业务定义：View 尺寸变化后重新计算预计算区域
    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            contentRect.set(0f, 0f, w, h);
            clipPath.reset();
            if (radius > 0) {
                clipPath.addRoundRect(contentRect, radius, radius, Path.Direction.CW);
            }
        }
        // 更新描边区域
        updateBorderRect();
    }

    // 绘制拦截逻辑，业务定义：在 onDraw 中裁切画布实现圆角效果（API < 21 降级方案）
    @Override
    public final void onDraw(Canvas canvas) {
        // API 21+ 由 Outline 处理裁切，直接绘制内容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            super.onDraw(canvas);
        } else {
            // API < 21 降级方案，业务定义：使用 Path 裁剪画布实现圆角
            // 圆角裁剪
            if (radius <= 0) {
                super.onDraw(canvas);
            } else {
                // The clip is undone in finally so that the border drawn afterwards is not
                // clipped, and the canvas state is restored even if the image drawing throws.
                int saveCount = canvas.save();
                try {
                    canvas.clipPath(clipPath);
                    super.onDraw(canvas);
                } finally {
                    canvas.restoreToCount(saveCount);
                }
            }
        }
        // 描边渲染，业务定义：在圆角内容之上绘制描边
        if (borderWidth > 0 && borderColor != Color.TRANSPARENT) {
            // The stroke's centre line lies half a width inside the bounds, so its radius shrinks
            // by the same amount: radius 20 with width 4 gives 18, and the outer edge of the
            // stroke then follows the 20 px corner.
            float borderRadius = Math.max(0f, radius - borderWidth / 2f);
            canvas.drawRoundRect(borderRect, borderRadius, borderRadius, borderPaint);
        }
    }

    /** 更新描边绘制区域 */
    public final void updateBorderRect() {
        int w = getWidth();
        int h = getHeight();
        // When borderWidth is 0 the rectangle is left stale, which is harmless because onDraw
        // draws no border in that case.
        if (w > 0 && h > 0 && borderWidth > 0) {
            float halfBorder = borderWidth / 2f;
            borderRect.set(halfBorder, halfBorder, w - halfBorder, h - halfBorder);
        }
    }
}
