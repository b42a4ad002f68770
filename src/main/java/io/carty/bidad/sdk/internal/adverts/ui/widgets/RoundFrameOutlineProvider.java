/*
 * Gives CTRoundFrameLayout a rounded-rectangle outline covering its whole bounds. The radius is
 * read from the layout's radius field on every query, so the outline must be invalidated after the
 * radius changes.
 */
package io.carty.bidad.sdk.internal.adverts.ui.widgets;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * CTRoundFrameLayout的圆角Outline供应器（API 21+）
 * 业务定义：与 RoundImageOutlineProvider 同理，使用 Outline 实现圆角裁切
 */
public final class RoundFrameOutlineProvider extends ViewOutlineProvider {

    public final CTRoundFrameLayout roundLayout;

    public RoundFrameOutlineProvider(CTRoundFrameLayout roundLayout) {
        this.roundLayout = roundLayout;
    }

    @Override
    public final void getOutline(View view, Outline outline) {
        int w = view.getWidth();
        int h = view.getHeight();
        // A view with no size yet gets no shape set.
        if (w > 0 && h > 0) {
            outline.setRoundRect(0, 0, w, h, roundLayout.radius);
        }
    }
}
