package io.carty.bidad.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.carty.bidad.sdk.internal.FrequencyManager;
import io.carty.bidad.sdk.internal.adverts.ui.CTFullScreenAdActivity;
import io.carty.bidad.sdk.openapi.CTAdConfig;
import io.carty.bidad.sdk.openapi.CTAdError;
import io.carty.bidad.sdk.openapi.CTAdSdk;
import io.carty.bidad.sdk.openapi.CTBaseAd;
import io.carty.bidad.sdk.openapi.interstitial.CTInterstitialAdListener;
import io.carty.bidad.sdk.openapi.reward.CTRewardAdListener;
import io.carty.bidad.stub.StandInAdServer;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Interstitial and rewarded runs against the stand-in ad server: init, callbacks, the full-screen activity, playback. */
final class FullScreenTestSupport {

    private FullScreenTestSupport() {
    }

    /** Records every callback of one interstitial or rewarded ad. */
    static final class Recorder implements CTInterstitialAdListener, CTRewardAdListener {
        final List<String> calls = new CopyOnWriteArrayList<>();
        volatile Map<String, Object> reward;

        @Override
        public void onLoaded(CTBaseAd ad) {
            calls.add("loaded");
        }

        @Override
        public void onLoadFailed(CTAdError error) {
            calls.add("loadFailed:" + error.getErrorCode());
        }

        @Override
        public void onShown(CTBaseAd ad) {
            calls.add("shown");
        }

        @Override
        public void onShowFailed(CTBaseAd ad, CTAdError error) {
            calls.add("showFailed:" + error.getErrorCode());
        }

        @Override
        public void onClicked(CTBaseAd ad) {
            calls.add("clicked");
        }

        @Override
        public void onRewarded(CTBaseAd ad, Map<String, Object> data) {
            reward = data;
            calls.add("rewarded");
        }

        @Override
        public void onClosed(CTBaseAd ad) {
            calls.add("closed");
        }

        long count(String call) {
            return calls.stream().filter(call::equals).count();
        }
    }

    /** A fresh app process: the SDK's singletons cleared, the stand-in started, the SDK initialised in test mode. */
    static StandInAdServer start(String appId) {
        SdkTestState.reset();
        FrequencyManager.instance = null;
        RequestCounter.instance = null;
        DiskCacheManager.instance = null;
        ShadowLog.setLoggable("CartySDKTestMode", Log.VERBOSE);
        StandInAdServer server = StandInAdServer.start();
        List<String> init = new CopyOnWriteArrayList<>();
        CTAdSdk.init(RuntimeEnvironment.getApplication(), new CTAdConfig.Builder().setAppId(appId).build(),
                new CTAdSdk.CTInitListener() {
                    @Override
                    public void onInitSuccess() {
                        init.add("success");
                    }

                    @Override
                    public void onInitFailed(CTAdError error) {
                        init.add("failed:" + error.getErrorCode());
                    }
                });
        waitFor(() -> !init.isEmpty());
        assertEquals(List.of("success"), init);
        // Robolectric's player plays any data source as a 5 s video, as the stand-in's sample is.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        return server;
    }

    /** Runs the main looper (and the SDK's worker threads meanwhile) until the condition holds, for at most 15 s. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The activity that showAd started from the application context, built from its intent; null when none was started. */
    static CTFullScreenAdActivity startedActivity() {
        Intent intent = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        assertEquals(CTFullScreenAdActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CTFullScreenAdActivity.class, intent).setup().get();
    }

    /** Loads the page of the activity's web host as WebView would: start, then finish. */
    static WebView finishPage(CTFullScreenAdActivity activity) {
        ViewGroup host = activity.findViewById(R.id.ct_sdk_fs_web_fl);
        WebView webView = (WebView) host.getChildAt(0);
        assertNotNull(webView);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, "about:blank", null);
        client.onPageFinished(webView, "about:blank");
        return webView;
    }

    /**
     * The texture surface arrives (a window would give it), then the video plays to its end in
     * steps of the looper's clock while the view's progress thread samples the position.
     */
    static void playToEnd(CTFullScreenAdActivity activity) {
        activity.mediaView.onSurfaceTextureAvailable(new SurfaceTexture(0), 160, 90);
        long end = System.currentTimeMillis() + 20_000;
        while (!activity.mediaView.completed && System.currentTimeMillis() < end) {
            advance(100);
            sleep(60);
        }
        advance(100);
        assertTrue("video did not complete", activity.mediaView.completed);
    }

    static long pings(StandInAdServer server, String path) {
        return server.received(path).size();
    }
}
