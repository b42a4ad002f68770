/*
 * Produces images for display: a shrunken, blurred and darkened copy of a bitmap made with
 * RenderScript, and a single frame taken from a video source. Both methods catch every failure and
 * return null instead of throwing, so callers must handle a null bitmap.
 */
package io.carty.bidad.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;

public abstract class BitmapUtils {
    public static Bitmap blurBitmap(Context context, Bitmap origin) {
        Bitmap blurredBitmap = null;
        RenderScript rs = null;
        try {
            // The output is one third of the size in each dimension, so 900x600 becomes 300x200. A
            // side under 3 pixels gives 0, createBitmap then throws, and the method returns null.
            int scaledWidth = origin.getWidth() / 3;
            int scaledHeight = origin.getHeight() / 3;
            Bitmap argbBitmap = null;
            if (origin.getConfig() == Bitmap.Config.ARGB_8888) {
                argbBitmap = origin;
            } else {
                // The blur is created for U8_4 elements, so input in another format is copied into
                // ARGB_8888 first. The caller's bitmap itself is not changed.
                argbBitmap = origin.copy(Bitmap.Config.ARGB_8888, true);
            }
            Bitmap scaledBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
            rs = RenderScript.create(context);
            final ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            // The source is scaled to the output's size first, so the whole image is blurred into it.
            final Allocation tmpIn = Allocation.createFromBitmap(rs, Bitmap.createScaledBitmap(argbBitmap, scaledWidth, scaledHeight, false));
            final Allocation tmpOut = Allocation.createFromBitmap(rs, scaledBitmap);
            // 25 is the largest radius ScriptIntrinsicBlur accepts.
            theIntrinsic.setRadius(25f);
            theIntrinsic.setInput(tmpIn);
            theIntrinsic.forEach(tmpOut);
            tmpOut.copyTo(scaledBitmap);

            // 模糊的同时,加一个蒙层
            Canvas canvas = new Canvas(scaledBitmap);
            // The ARGB colour is black with a low alpha, so it darkens the blurred image without
            // hiding it.
            canvas.drawColor(0x33000000);
            // The RenderScript context is destroyed on both the success path and the catch path.
            rs.destroy();
            blurredBitmap = scaledBitmap;
        } catch (Throwable t) {
            t.printStackTrace();
            if (rs != null) {
                rs.destroy();
            }
        }
        return blurredBitmap;
    }

    public static Bitmap getVideoFrame(String videoUrl) {
        if (TextUtils.isEmpty(videoUrl)) {
            return null;
        }
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoUrl);
            // With no time argument, the retriever picks a representative frame itself.
            bitmap = retriever.getFrameAtTime();
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            try {
                if (retriever != null) {
                    // This runs in finally, even after a failed setDataSource, and its own errors
                    // are swallowed, so the frame or null is still returned.
                    retriever.release();
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return bitmap;
    }
}
