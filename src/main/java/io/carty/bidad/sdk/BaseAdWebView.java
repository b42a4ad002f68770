/*
 * Abstract ad WebView that turns off file, content and password features at construction and
 * applies its page-loading settings (JavaScript, DOM storage, caching, autoplay) only when
 * initialize() is called. Touch events are watched but always passed on to the WebView, and a
 * press that stays within 100 px of where it started fires listener.onClicked() on release.
 * Attaching clears the stopped flag and syncs cookies, detaching sets it, and destroy() runs once,
 * after which no click callbacks are delivered. notifyReady() fades the view in from fully
 * transparent.
 */
package io.carty.bidad.sdk;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.lang.reflect.Method;

/**
 * WebView that reports a short tap through listener.onClicked() and tracks attach and destroy
 * state. It holds only the application context.
 */
public abstract class BaseAdWebView extends WebView {
    /**
     * Set through setLoadListener and nulled by destroy(), so every use is null-checked.
     */
    public WebPageListener listener;
    /**
     * Position of the last ACTION_DOWN, truncated to whole view pixels; ACTION_MOVE measures drift
     * from this point.
     */
    public int downX;
    public int downY;
    /**
     * True from a down until drift exceeds 100 px, an up or a cancel; only an up that finds it
     * still true counts as a click.
     */
    public boolean pressed;
    public boolean ready;
    /**
     * False while attached to a window, true after detach.
     */
    public boolean stopped;
    /**
     * Set by the first destroy(); every later destroy() call returns at once because of it.
     */
    public boolean paused;

    public void setLoadListener(WebPageListener listener) {
        this.listener = listener;
    }

    public BaseAdWebView(Context context) {
        super(context.getApplicationContext());
        getSettings().setAllowFileAccess(false);
        getSettings().setAllowContentAccess(false);
        getSettings().setAllowFileAccessFromFileURLs(false);
        getSettings().setAllowUniversalAccessFromFileURLs(false);
        getSettings().setSavePassword(false);
        // Drops these JavaScript interface names so page script cannot call objects registered
        // under them.
        removeJavascriptInterface("searchBoxJavaBridge_");
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");
        setWebChromeClient(new AutoConfirmChromeClient());
        // Runs from every constructor, but acts only once per process because warmedUp is static.
        warmUp();

    }

    /**
     * Shared by all instances and set on every API level, so the version check below happens once.
     */
    public static boolean warmedUp = false;

    // On KitKat, attaches a 1x1 transparent WebView to the window once per process
    private void warmUp() {
        if (!warmedUp) {
            Context context = getContext();

            if (Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.KITKAT) {
                WebView alphaContentWebView = new WebView(context.getApplicationContext());
                alphaContentWebView.setBackgroundColor(Color.TRANSPARENT);
                alphaContentWebView.loadDataWithBaseURL(null, "", "text/html", "UTF-8", null);
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                // A 1x1 window at the top-left corner, fully transparent, holding an empty page.
                layoutParams.width = layoutParams.height = 1;
                layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
                // Not touchable and not focusable, so this window never takes input away from the
                // app.
                layoutParams.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                layoutParams.format = PixelFormat.TRANSPARENT;
                layoutParams.gravity = Gravity.START | Gravity.TOP;

                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                wm.addView(alphaContentWebView, layoutParams);
            }

            // Set outside the KitKat branch so other versions also skip the check from then on.
            warmedUp = true;
        }
    }


    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = (int) event.getX();
            downY = (int) event.getY();
            pressed = true;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {

            int x = (int) event.getX();
            int y = (int) event.getY();
            int dX = Math.abs(x - downX);
            int dY = Math.abs(y - downY);
            // Either axis alone can cancel the click: down at (10,10) then move to (150,20) gives
            // dX=140 > 100, so no click; a move to (60,80) gives 50 and 70, so the later up still
            // clicks.
            if (dX > 100 || dY > 100) {
                pressed = false;
            }
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (pressed) {
                pressed = false;

                if (listener != null) {
                    // Fires before super handles the same ACTION_UP, so the page receives the tap
                    // as well.
                    listener.onClicked();
                }
            }
        }
        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            pressed = false;
        }

        // The event is forwarded in every case, so click tracking never blocks scrolling or taps
        // inside the page.
        return super.onTouchEvent(event);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        stopped = false;
        WebCacheHelper.syncThirdPartyCookies(this);
    }

    @Override
    public final void onDetachedFromWindow() {
        stopped = true;
        super.onDetachedFromWindow();
    }

    @Override
    public final void destroy() {
        // Guards against a second destroy, so super.destroy() runs at most once.
        if (paused) return;
        // Cleared first so no onClicked() can reach the listener once teardown has begun.
        listener = null;
        paused = true;
        // Detaches itself so the parent layout no longer holds a destroyed WebView.
        if (getParent() != null && getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        removeAllViews();
        super.destroy();
    }

    /**
     * Not called by the constructor; until it runs JavaScript stays disabled and the constructor's
     * restrictions are the only settings applied.
     */
    public final void initialize() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        WebCacheHelper.enableAppCache(getContext(), settings);
        // Web databases are stored under the app's cache directory.
        settings.setDatabasePath(getContext().getCacheDir().getAbsolutePath());
        settings.setAllowFileAccess(false);
        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(false);
        settings.setSavePassword(false);
        settings.setDatabaseEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Lets page media start playing without a user tap; the method exists from API 17,
            // hence the guard.
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            try {
                settings.setAllowUniversalAccessFromFileURLs(false);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // 0 is WebSettings.MIXED_CONTENT_ALWAYS_ALLOW, so HTTPS pages may load HTTP
                // resources.
                settings.setMixedContentMode(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                // Hides the on-screen zoom buttons through reflection while built-in zoom stays
                // enabled; any lookup or invoke failure is ignored.
                Method setDisplayZoomControls = WebSettings.class.getDeclaredMethod("setDisplayZoomControls", boolean.class);
                setDisplayZoomControls.setAccessible(true);
                setDisplayZoomControls.invoke(settings, false);
            } catch (Exception ignored) {
            }
        }

    }

    public final void notifyReady() {
        // Alpha goes to 0 before the view is made visible, so the 300 ms fade to fully opaque
        // starts from invisible.
        setAlpha(0);
        setVisibility(VISIBLE);
        animate()
                .alpha(1)
                .setDuration(300)
                .setListener(new VisibilityAnimatorListener(BaseAdWebView.this));
    }

}
