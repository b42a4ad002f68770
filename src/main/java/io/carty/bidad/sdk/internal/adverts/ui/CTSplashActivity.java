/*
 * Shows a splash ad whose SplashAdImpl was put in pendingSplashes under the request id passed as
 * the "requestId" intent extra. onCreate takes the impl out of the map, builds its view, inflates
 * the container layout and attaches the view. If any of these is missing, it reports error 24 with
 * "900" (except for a missing id or impl) and finishes. The impl gets back-references to this
 * activity, and onDestroy destroys it.
 */
package io.carty.bidad.sdk.internal.adverts.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import io.carty.bidad.sdk.CountdownLayout;
import io.carty.bidad.sdk.CartyLogger;
import io.carty.bidad.sdk.EdgeToEdgeActivity;
import io.carty.bidad.sdk.R;
import io.carty.bidad.sdk.SplashAdImpl;
import io.carty.bidad.sdk.ThreadManager;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Hosts a splash ad found by request id. The impl must be put in pendingSplashes before this activity
 * starts.
 */
public class CTSplashActivity extends EdgeToEdgeActivity {
    /**
     * A raw map from request id to SplashAdImpl. The remove() in onCreate means each entry is
     * consumed by one launch, so a second launch with the same id finds nothing and finishes.
     */
    public static final HashMap pendingSplashes = new HashMap();
    public SplashAdImpl splashImpl;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String requestId = getIntent().getStringExtra("requestId");
        if (TextUtils.isEmpty(requestId)) {
            if (CartyLogger.isLogEnabled()) {
                Log.e("CTSplashActivity", "onCreate requestId is empty");
            }

            finish();
            return;
        }

        if (!TextUtils.isEmpty(requestId)) {
            this.splashImpl = (SplashAdImpl) pendingSplashes.remove(requestId);
        }

        if (this.splashImpl == null) {
            if (CartyLogger.isLogEnabled()) {
                Log.e("CTSplashActivity", "onCreate mCTSplashImpl is null");
            }

            finish();
        } else {
            // Set before createSplashView is called, so the impl already has the orientation when
            // it builds the view.
            this.splashImpl.isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            CountdownLayout splashView = this.splashImpl.createSplashView(this);
            if (splashView == null) {
                this.splashImpl.reportError("splashView is null", 24, "900");
                finish();
            } else {
                this.setContentView(R.layout.ct_sdk_activity_splash);
                ViewGroup container = this.findViewById(R.id.ct_sdk_splash_container);
                if (container == null) {
                    this.splashImpl.reportError("splash container is null", 24, "900");
                    finish();
                } else {
                    // The impl gets this activity both directly and through a SoftReference before
                    // the view is attached.
                    this.splashImpl.splashActivity = this;
                    this.splashImpl.reference = new SoftReference<>(this);
                    container.addView(splashView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    // The countdown starts here only for adType 10, or when the interstitial
                    // splash is already ready, and only if splashView is set. It shows skipTime
                    // with an "s" suffix and posts countdownTask on the main handler one second
                    // later.
                    if ((this.splashImpl.adType == 10 || this.splashImpl.interstitialSplash.ready) && this.splashImpl.splashView != null) {
                        CountdownLayout countdownLayout = this.splashImpl.splashView;
                        TextView countdownText = countdownLayout.countdownText;
                        if (countdownText != null) {
                            countdownText.setText(countdownLayout.skipTime + "s");
                        }

                        Runnable countdownTask = countdownLayout.countdownTask;
                        if (countdownTask != null) {
                            ThreadManager.getInstance().mainHandler.postDelayed(countdownTask, 1000L);
                        }
                    }

                }
            }
        }
    }

    /**
     * An empty override that does not call super, so the back key does not close the splash.
     */
    public final void onBackPressed() {
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (this.splashImpl != null) {
            this.splashImpl.destroy();
        }

        // Dropped so the activity keeps no reference to the destroyed impl.
        this.splashImpl = null;
    }
}
