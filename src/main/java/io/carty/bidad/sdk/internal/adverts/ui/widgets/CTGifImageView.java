/*
 * Plays GIF bytes in an ImageView. On API 28 and later it uses AnimatedImageDrawable, and it falls
 * back to Movie with Choreographer-paced redraws when that path is unavailable or fails.
 * setGifData clears any previous animation, then decodes, and playback starts only while the view
 * is visible, shown and attached. Window, visibility and attachment callbacks all route to
 * startAnimation and stopAnimation, which share the playing and frameCallbackPosted flags so at
 * most one frame callback is queued. onDraw picks the Movie frame from elapsed time and applies
 * the scale and offsets that updateScale precomputes.
 */
package io.carty.bidad.sdk.internal.adverts.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ImageDecoder;
import android.graphics.Movie;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Choreographer;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import java.nio.ByteBuffer;

public class CTGifImageView extends ImageView implements Choreographer.FrameCallback {

    public Movie movie;
    /**
     * Uptime in ms at which the current Movie loop began; 0 means the next onDraw sets it.
     */
    public long startTime;
    public boolean playing;
    /**
     * Uptime of the last requested redraw, used to throttle doFrame.
     */
    public long lastFrameTime;
    /**
     * True while this view has a frame callback queued; prevents posting a second one.
     */
    public boolean frameCallbackPosted;
    public float scale = 1f;
    /**
     * Vertical scale relative to scale; only FIT_XY makes it other than 1.
     */
    public float stretchY = 1f;
    /**
     * Offsets are in Movie pixels because onDraw translates after scaling.
     */
    public float offsetX;
    public float offsetY;
    public AnimatedImageDrawable animatedDrawable;

    public CTGifImageView(Context context) {
        super(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return;
        }
        // Movie drawing needs a software layer
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public CTGifImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return;
        }
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public CTGifImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return;
        }
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Old state is torn down before decoding, so empty or undecodable input leaves the view blank
     * instead of showing the previous GIF.
     */
    public void setGifData(byte[] gifData) {
        stopAnimation();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (animatedDrawable != null) {
                animatedDrawable.stop();
                animatedDrawable = null;
            }
        }
        movie = null;
        setImageDrawable(null);
        if (gifData == null || gifData.length == 0) {
            return;
        }
        // A decode that throws or yields a non-animated drawable falls through to the Movie
        // decoder below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                Drawable drawable = ImageDecoder.decodeDrawable(ImageDecoder.createSource(ByteBuffer.wrap(gifData)));
                if (drawable instanceof AnimatedImageDrawable) {
                    animatedDrawable = (AnimatedImageDrawable) drawable;
                    animatedDrawable.setRepeatCount(AnimatedImageDrawable.REPEAT_INFINITE);
                    setImageDrawable(animatedDrawable);
                    // Same conditions startAnimation checks; if they fail now, a later attach or
                    // visibility change starts the drawable.
                    if (getVisibility() == View.VISIBLE && isShown() && isAttachedToWindow()) {
                        animatedDrawable.start();
                    }
                    return;
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        movie = Movie.decodeByteArray(gifData, 0, gifData.length);
        if (movie != null) {
            // Resetting to 0 makes the new GIF begin at its first frame on the next draw.
            startTime = 0L;
            updateScale(getWidth(), getHeight());
            invalidate();
            startAnimation();
        }
    }

    /**
     * The callback re-posts itself every frame while playing, but asks for a redraw only once 33
     * ms have passed since the last one, keeping redraws near 30 per second.
     */
    @Override
    public final void doFrame(long frameTimeNanos) {
        if (!playing || movie == null) {
            return;
        }
        // Redraw at most about every 33 ms
        long now = SystemClock.uptimeMillis();
        if (now - lastFrameTime >= 33L) {
            lastFrameTime = now;
            postInvalidateOnAnimation();
        }
        Choreographer.getInstance().postFrameCallback(this);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        if (movie == null) {
            super.onDraw(canvas);
            return;
        }
        // Example: with a duration of 1200 ms and 2500 ms since start, the frame time is 100; a
        // GIF reporting no duration loops over 1000 ms.
        long now = SystemClock.uptimeMillis();
        if (startTime == 0L) {
            startTime = now;
        }
        int dur = movie.duration();
        if (dur <= 0) {
            dur = 1000;
        }
        int relTime = (int) ((now - startTime) % dur);
        movie.setTime(relTime);
        if (movie == null) {
            return;
        }
        // Saved and restored so the scale and translation do not affect later drawing on the same
        // canvas.
        canvas.save();
        canvas.scale(scale, scale * stretchY);
        canvas.translate(offsetX, offsetY);
        movie.draw(canvas, 0f, 0f);
        canvas.restore();
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateScale(w, h);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAnimation();
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }

    @Override
    public final void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE) {
            startAnimation();
        } else {
            stopAnimation();
        }
    }

    @Override
    public final void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        if (isVisible) {
            startAnimation();
        } else {
            stopAnimation();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            startAnimation();
        } else {
            stopAnimation();
        }
    }

    /**
     * A drawable (API 28 and later) is started; otherwise the Movie path below runs, for older APIs
     * and for a GIF that the drawable decode did not take. It does nothing when no Movie is loaded
     * or the view cannot be seen.
     */
    public final void startAnimation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && animatedDrawable != null) {
            if (getVisibility() == View.VISIBLE && isShown() && isAttachedToWindow()) {
                animatedDrawable.start();
            }
            return;
        }
        if (movie == null) {
            return;
        }
        if (getVisibility() != View.VISIBLE || !isShown() || !isAttachedToWindow()) {
            return;
        }
        playing = true;
        if (!frameCallbackPosted) {
            frameCallbackPosted = true;
            Choreographer.getInstance().postFrameCallback(this);
        }
    }

    /**
     * Can be called repeatedly: the callback is removed only while one is recorded as queued.
     */
    public final void stopAnimation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && animatedDrawable != null) {
            animatedDrawable.stop();
        }
        playing = false;
        if (frameCallbackPosted) {
            Choreographer.getInstance().removeFrameCallback(this);
            frameCallbackPosted = false;
        }
    }

    /**
     * Movie sizes are converted to float so the ratios keep their fractions.
     */
    public final void updateScale(int width, int height) {
        if (movie == null || width <= 0 || height <= 0) {
            return;
        }
        float mW = movie.width();
        float mH = movie.height();
        if (mW <= 0 || mH <= 0) {
            return;
        }
        float scaleX = width / mW;
        float scaleY = height / mH;
        ImageView.ScaleType st = getScaleType();
        offsetX = 0f;
        offsetY = 0f;
        stretchY = 1f;
        // FIT_XY scales width and height each to the view, with zero offsets, so the GIF fills
        // it. CENTER_CROP example: a 200x100 view with a 100x100 GIF gives scale 2 and
        // offsets 0 and -25, so the middle 50 rows fill the view.
        if (st == ImageView.ScaleType.FIT_XY) {
            scale = scaleX;
            stretchY = scaleY / scaleX;
        } else if (st == ImageView.ScaleType.CENTER_CROP) {
            scale = Math.max(scaleX, scaleY);
            offsetX = (width / scale - mW) / 2f;
            offsetY = (height / scale - mH) / 2f;
        } else {
            // Example: the same 200x100 view and 100x100 GIF give scale 1, offsetX 50 and offsetY
            // 0, centring the whole GIF.
            scale = Math.min(scaleX, scaleY);
            offsetX = (width / scale - mW) / 2f;
            offsetY = (height / scale - mH) / 2f;
        }
    }
}
