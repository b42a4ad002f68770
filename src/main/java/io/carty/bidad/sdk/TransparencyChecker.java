/*
 * Decides whether a background drawable counts as transparent, meaning its alpha is at most half
 * of 255. Only ColorDrawable and GradientDrawable are examined; any other type, an unreadable
 * colour array or any exception gives false.
 */
package io.carty.bidad.sdk;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;

import java.lang.reflect.Field;

public abstract class TransparencyChecker {

    public static boolean isTransparent(Drawable drawable) {
        try {
            if (drawable instanceof ColorDrawable) {
                int alpha = Color.alpha(((ColorDrawable) drawable).getColor());
                // Alpha 127 gives 127/255 ≈ 0.498, so it is transparent; alpha 128 gives ≈ 0.502,
                // so it is not.
                return (alpha * 1.0f / 255f) <= 0.5f;
            }
            if (drawable instanceof GradientDrawable) {
                GradientDrawable gradientDrawable = ((GradientDrawable) drawable);
                return isGradientTransparent(gradientDrawable);
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Only the middle colour decides: for 3 colours index 1 is read, and for 2 colours index 1
     * (the second) is read.
     */
    public static boolean isGradientTransparent(GradientDrawable gradientDrawable) {
        int[] colors = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                colors = gradientDrawable.getColors();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    Field f = GradientDrawable.class.getDeclaredField("mColors");
                    f.setAccessible(true);
                    colors = (int[]) f.get(gradientDrawable);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }

            if (colors != null && colors.length != 0) {
                int alpha = Color.alpha(colors[colors.length / 2]); // Get the alpha, ranging between 0 and 255

                return (alpha * 1.0f / 255f) <= 0.5f;
            }

            return false;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }
}
