/*
 * Image-load callback that sets a loaded bitmap on one rounded view and then reveals a second one.
 * overlayView is made visible on every load callback, even when the bitmap is null or recycled.
 * Load errors change nothing.
 */
package io.carty.bidad.sdk.internal.adverts.ui.widgets;

import android.graphics.Bitmap;
import android.view.View;

import io.carty.bidad.sdk.ImageLoadCallback;

/**
 * 圆角图片加载监听器
 * 业务定义：图片加载回调，加载完成后设置Bitmap并将另一视图设为可见
 */
public final class RoundImageLoadListener implements ImageLoadCallback{
    public final CTRoundImageView imageView;
    public final CTRoundImageView overlayView;

    /**
     * 构造函数
     *
     * @param imageView 目标图片显示视图
     * @param overlayView 加载回调后设为可见的视图
     */
    public RoundImageLoadListener(CTRoundImageView imageView, CTRoundImageView overlayView) {
        this.imageView = imageView;
        this.overlayView = overlayView;
    }

    @Override
    public final void onBitmapLoaded(String url, Bitmap bitmap, boolean fromCache) {
        if(bitmap != null && !bitmap.isRecycled()) {
            // A recycled bitmap cannot be drawn, so it is skipped and the view keeps its current
            // image.
            imageView.setImageBitmap(bitmap);
        }
        if (overlayView != null) {
            overlayView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onLoadError(String url, int category, String message) {
        // 加载失败时不做处理
    }
}
