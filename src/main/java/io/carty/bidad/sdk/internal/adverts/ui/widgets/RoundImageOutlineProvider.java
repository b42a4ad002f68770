/*
 * Gives CTRoundImageView a rounded-rectangle outline covering its full bounds. The radius is read
 * from the field at query time, which is why setRadius calls invalidateOutline.
 */
package io.carty.bidad.sdk.internal.adverts.ui.widgets;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * 圆角Outline供应器（API 21+）
 * 业务定义：使用 ViewOutlineProvider 在 API 21+ 上实现圆角裁切
 */
public final class RoundImageOutlineProvider extends ViewOutlineProvider {

    public final CTRoundImageView roundImage;

    public RoundImageOutlineProvider(CTRoundImageView roundImage) {
        this.roundImage = roundImage;
    }

    @Override
    public final void getOutline(View view, Outline outline) {
        int w = view.getWidth();
        int h = view.getHeight();
        // A view with no size yet gets no shape set.
        if (w > 0 && h > 0) {
            outline.setRoundRect(0, 0, w, h, roundImage.radius);
        }
    }
}
