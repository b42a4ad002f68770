package io.carty.bidad.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import io.carty.bidad.sdk.internal.FrequencyManager;
import io.carty.bidad.sdk.internal.adverts.ui.CTFullScreenAdActivity;
import io.carty.bidad.sdk.internal.adverts.ui.widgets.CTMediaView;
import io.carty.bidad.sdk.openapi.CTAdConfig;
import io.carty.bidad.sdk.openapi.CTAdError;
import io.carty.bidad.sdk.openapi.CTAdRequest;
import io.carty.bidad.sdk.openapi.CTAdSdk;
import io.carty.bidad.sdk.openapi.CTBaseAd;
import io.carty.bidad.sdk.openapi.CTGlobalSettings;
import io.carty.bidad.sdk.openapi.banner.CTBannerAdListener;
import io.carty.bidad.sdk.openapi.interactive.CTInteractiveAdListener;
import io.carty.bidad.sdk.openapi.interstitial.CTInterstitial;
import io.carty.bidad.sdk.openapi.interstitial.CTInterstitialAdListener;
import io.carty.bidad.sdk.openapi.nativead.CTNative;
import io.carty.bidad.sdk.openapi.nativead.CTNativeAdListener;
import io.carty.bidad.sdk.openapi.nativead.CTNativeLoadListener;
import io.carty.bidad.sdk.openapi.reward.CTRewardAdListener;
import io.carty.bidad.sdk.openapi.splash.CTSplashAdListener;
import io.carty.bidad.stub.StandInAdServer;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The SDK keeps its state in public static singletons, as an app process does once. restart stands
 * for a new process of the same app: the singletons go, what is on disk stays. DeviceInfo stays as
 * each init sets its context again, and so does the open store, which SDK threads may still be
 * using. reset also empties the store's tables, for a test that starts as a fresh install.
 * Beside that, what the tests share: the stand-in ad server and init in test mode, waits on the main
 * looper, a recorder of the SDK's callbacks, the host and started activities, and pings counted.
 */
public final class SdkTestState {

    /** The default handler before init put the SDK's crash handler in its place; end restores it. */
    private static Thread.UncaughtExceptionHandler previousHandler;

    private SdkTestState() {
    }

    /**
     * Records every callback of the SDK in order: init, loads and shows of each format, interactive
     * opens. "failed:" is a failed init or interactive open; loads and shows name their failure.
     */
    public static final class Recorder implements CTAdSdk.CTInitListener, CTNativeLoadListener, CTNativeAdListener,
            CTBannerAdListener, CTSplashAdListener, CTInterstitialAdListener, CTRewardAdListener,
            CTInteractiveAdListener {
        final List<String> calls = new CopyOnWriteArrayList<>();
        volatile CTBaseAd loaded;
        volatile CTAdError failed;
        volatile Map<String, Object> reward;

        @Override
        public void onInitSuccess() {
            calls.add("success");
        }

        @Override
        public void onInitFailed(CTAdError error) {
            calls.add("failed:" + error.getErrorCode());
        }

        @Override
        public void onLoaded(CTBaseAd ad) {
            loaded = ad;
            calls.add("loaded");
        }

        @Override
        public void onLoadFailed(CTAdError error) {
            failed = error;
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

        @Override
        public void onAdOpen() {
            calls.add("open");
        }

        @Override
        public void onAdOpenFailed(CTAdError error) {
            calls.add("failed:" + error.getErrorCode());
        }

        @Override
        public void onAdClosed() {
            calls.add("closed");
        }

        boolean done() {
            return !calls.isEmpty();
        }

        long count(String call) {
            return calls.stream().filter(call::equals).count();
        }
    }

    /**
     * A fresh app process with the stand-in running and the SDK in test mode (its log tag loggable),
     * not yet initialised. The default uncaught-exception handler is kept for end.
     */
    public static StandInAdServer startServer() {
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        reset();
        ShadowLog.setLoggable("CartySDKTestMode", Log.VERBOSE);
        return StandInAdServer.start();
    }

    /** startServer, then init as an app does; returns once init succeeded and the config answer is in. */
    public static StandInAdServer start(String appId) {
        StandInAdServer server = startServer();
        init(appId);
        await("config answer", () -> CTOpenManager.getInstance().response != null);
        return server;
    }

    /** CTAdSdk.init on the application with the app id; fails the test unless init succeeds. */
    public static void init(String appId) {
        Recorder init = new Recorder();
        CTAdSdk.init(RuntimeEnvironment.getApplication(), new CTAdConfig.Builder().setAppId(appId).build(), init);
        await("init", init::done);
        assertEquals(List.of("success"), init.calls);
    }

    /** Stops the stand-in, gives back the default handler that init replaced and clears the SDK's state. */
    public static void end(StandInAdServer server) {
        server.stop();
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
        reset();
    }

    /** Robolectric's player plays any data source as a 5 s video, as the stand-in's sample is. */
    public static void playVideosAsFiveSeconds() {
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(5000, 0));
    }

    public static void reset() {
        restart();
        StoreManager store = SdkStore.dataStore;
        if (store != null && store.database != null) {
            store.database.delete("ct_table_event", null, null);
            store.database.delete("ct_table_crash", null, null);
        }
    }

    public static void restart() {
        EventUploadTimer timer = EventUploadTimer.instance;
        if (timer != null) {
            timer.handler.removeCallbacksAndMessages(null);
            timer.handler.getLooper().quit();
        }
        EventUploadTimer.instance = null;
        FrequencyManager.instance = null;
        RequestCounter.instance = null;
        DiskCacheManager.instance = null;
        // A new process has no started activity; init registers the monitor on the new app again.
        ActivityLifecycleMonitor.activityStack.clear();
        ActivityLifecycleMonitor.getInstance().currentActivity = null;
        ActivityLifecycleMonitor.getInstance().appToBackground = null;
        EventManager.instance = null;
        InitManager.instance = null;
        CTOpenManager.instance = null;
        DeviceInfo.sdkUid = null;
        // The new process's context, so that an SDK thread left from the last test that makes the
        // preferences again before init does not bind them to the last test's application.
        DeviceInfo.getInstance().context = RuntimeEnvironment.getApplication();
        PrefsManager.instance = null;
        AdvertisingIdManager.instance = null;
        PreloadManager.instance = null;
        CTGlobalSettings.instance = null;
        ServerUrls.openApiUrl = null;
        ServerUrls.bidApiUrl = null;
        ServerUrls.eventApiUrl = null;
        ServerUrls.rewardCallbackUrl = null;
        ServerUrls.privacyPolicyUrl = null;
        TcfConsentStore.cmpSdkId = null;
        TcfConsentStore.gdprApplies = null;
        TcfConsentStore.tcString = null;
        TcfConsentStore.tcStringLoaded = false;
        TcfConsentStore.vendorConsents = null;
        TcfConsentStore.vendorConsentsLoaded = false;
        TcfConsentStore.vendorLegitimateInterests = null;
        TcfConsentStore.vendorLegitimateInterestsLoaded = false;
        TcfConsentStore.purposeConsents = null;
        TcfConsentStore.purposeConsentsLoaded = false;
        TcfConsentStore.purposeLegitimateInterests = null;
        TcfConsentStore.purposeLegitimateInterestsLoaded = false;
        TcfConsentStore.gppString = null;
        TcfConsentStore.gppStringLoaded = false;
        TcfConsentStore.vendorIds = null;
    }

    /** Lets the main looper run until the condition holds or the real time is up. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
        return true;
    }

    /** Runs the main looper (and the SDK's threads meanwhile) until the condition holds, failing after 15 s. */
    public static void await(BooleanSupplier condition) {
        await("the condition", condition, 15_000);
    }

    public static void await(String what, BooleanSupplier condition) {
        await(what, condition, 15_000);
    }

    public static void await(BooleanSupplier condition, long timeoutMs) {
        await("the condition", condition, timeoutMs);
    }

    /** waitFor, then the looper once more; the condition must have held in time and still hold. */
    private static void await(String what, BooleanSupplier condition, long timeoutMs) {
        boolean held = waitFor(condition, timeoutMs);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out waiting for " + what, held && condition.getAsBoolean());
    }

    /** Lets the looper and the SDK's threads run for a while, for checks that nothing more arrives. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        await("settle", () -> System.currentTimeMillis() > end);
    }

    /** Advances the paused main looper in 100 ms steps, so each tick reposts from its own time. */
    public static void advance(long millis) {
        for (long done = 0; done < millis; done += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Moves the SDK's clock on by steps of the given seconds until the condition holds. */
    public static boolean advanceUntil(BooleanSupplier condition, int stepSeconds, int steps) {
        for (int i = 0; i < steps; i++) {
            if (waitFor(condition, 2000)) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(stepSeconds));
        }
        return waitFor(condition, 2000);
    }

    /** A started plain Activity, the app's screen that ads are shown from or laid out in. */
    public static Activity hostActivity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The activity's layout becomes the view, and the looper runs the frame. */
    public static void attach(Activity activity, View view) {
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity that the SDK started last, built from its intent and set up; null when none was started. */
    public static <T extends Activity> ActivityController<T> startedActivity(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** showAd on a host activity starts the ad's own activity from the application context; that activity, built. */
    public static <T extends Activity> T showFromHost(Consumer<Activity> showAd, Class<T> type) {
        showAd.accept(hostActivity());
        ActivityController<T> started = startedActivity(type);
        assertNotNull(type.getSimpleName() + " was not started", started);
        return started.get();
    }

    /** A tap on the page, then the navigation that the page's link starts. */
    public static void tapAndNavigate(WebView webView, String link) {
        long now = SystemClock.uptimeMillis();
        webView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        webView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link);
    }

    /** Requests the stand-in received on a path, pings among them. */
    public static long pings(StandInAdServer server, String path) {
        return server.received(path).size();
    }

    /** Pings on a path (win, loss, imp, click) that the server received for one placement. */
    public static List<StandInAdServer.Request> pings(StandInAdServer server, String path, String placementId) {
        return server.received(path).stream()
                .filter(r -> placementId.equals(r.param("pid"))).collect(Collectors.toList());
    }

    /** Bid requests the server received for one placement. */
    public static long bidRequests(StandInAdServer server, String placementId) {
        return server.received("/sdk/bid").stream()
                .filter(r -> r.body != null && r.body.contains("\"placement_uid\":\"" + placementId + "\"")).count();
    }

    /** A request of the placement with a bid floor of 1.0, which the stand-in outbids by half a unit. */
    public static CTAdRequest floorRequest(String placementId) {
        return new CTAdRequest.Builder().setPlacementId(placementId).setBidFloor(1.0f).build();
    }

    /** Loads a native ad of the request and waits for the result. */
    public static CTNative loadNative(CTAdRequest request, Recorder recorder) {
        CTNative ad = new CTNative(request, recorder);
        ad.loadAd();
        await("load of " + request.getPlacementId(), recorder::done);
        return ad;
    }

    /** Shows a loaded native ad the way an app does: its views registered in a container. */
    public static void registerInContainer(CTNative ad) {
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout container = new FrameLayout(context);
        TextView title = new TextView(context);
        container.addView(title);
        ad.registerViewForInteraction(container, Collections.singletonList(title), new CTNativeAdListener() {
        });
    }

    /** Loads an interstitial of the placement and waits for its first callback. */
    public static CTInterstitial loadInterstitial(String placementId, Recorder recorder) {
        CTInterstitial interstitial = new CTInterstitial(new CTAdRequest.Builder().setPlacementId(placementId).build());
        interstitial.setInterstitialAdListener(recorder);
        interstitial.loadAd();
        await(() -> !recorder.calls.isEmpty());
        return interstitial;
    }

    /** Loads the page of the full-screen activity's web host as WebView would: start, then finish. */
    public static WebView finishPage(CTFullScreenAdActivity activity) {
        ViewGroup host = activity.findViewById(R.id.ct_sdk_fs_web_fl);
        WebView webView = (WebView) host.getChildAt(0);
        assertNotNull(webView);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, "about:blank", null);
        client.onPageFinished(webView, "about:blank");
        return webView;
    }

    /**
     * The texture surface arrives (a window would give it) and the player reports the video's size
     * (the stand-in's sample is 160x90), as Robolectric's player does not.
     */
    public static void startVideo(CTFullScreenAdActivity activity) {
        activity.mediaView.onSurfaceTextureAvailable(new SurfaceTexture(0), 160, 90);
        activity.mediaView.onVideoSizeChanged(activity.mediaView.mediaPlayer, 160, 90);
    }

    /**
     * startVideo, then the video plays to its end in steps of the looper's clock while the view's
     * progress thread samples the position.
     */
    public static void playToEnd(CTFullScreenAdActivity activity) {
        startVideo(activity);
        playToEnd(activity.mediaView);
    }

    /** The started video of the media view plays to its end in steps of the looper's clock. */
    public static void playToEnd(CTMediaView media) {
        long end = System.currentTimeMillis() + 20_000;
        while (!media.completed && System.currentTimeMillis() < end) {
            advance(100);
            sleep(60);
        }
        advance(100);
        assertTrue("video did not complete", media.completed);
    }
}
