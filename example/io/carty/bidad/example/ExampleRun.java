package io.carty.bidad.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import io.carty.bidad.sdk.InitManager;
import io.carty.bidad.sdk.R;
import io.carty.bidad.sdk.internal.adverts.ui.CTFullScreenAdActivity;
import io.carty.bidad.sdk.internal.adverts.ui.CTInteractiveActivity;
import io.carty.bidad.sdk.internal.adverts.ui.CTSplashActivity;
import io.carty.bidad.sdk.openapi.banner.CTBannerView;
import io.carty.bidad.stub.StandInAdServer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Runs ExampleActivity the way an app would, under Robolectric, against the stand-in ad server:
 * the CartySDKTestMode log tag makes the SDK use its test hosts, which reach the server through
 * the JVM's http proxy settings that StandInAdServer.start sets.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    private StandInAdServer server;

    @Before
    public void setUp() {
        server = StandInAdServer.start();
        ShadowLog.setLoggable("CartySDKTestMode", Log.VERBOSE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void run() {
        ExampleActivity app = startApp("example-app");
        waitFor(() -> !server.received("/api/open").isEmpty(), 20000);
        System.out.println("stand-in received config request: " + server.received("/api/open").get(0));
        // The event upload runs on the SDK's timer; let the SDK's clock pass its interval.
        for (int i = 0; i < 4 && server.received("/api/ev").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            waitFor(() -> !server.received("/api/ev").isEmpty(), 3000);
        }
        for (StandInAdServer.Request request : server.received("/api/ev")) {
            List<Integer> eids = new ArrayList<>();
            for (JsonElement event : JsonParser.parseString(request.body).getAsJsonObject().getAsJsonArray("cb")) {
                eids.add(event.getAsJsonObject().get("eid").getAsInt());
            }
            System.out.println("stand-in received event upload on " + request.host + request.path + ": eids " + eids);
        }

        // Interstitials and a rewarded video, each shown when loaded; the host plays the part of the
        // window and the user: the page loads, the video plays (Robolectric's player, 5 s), close.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        app.showInterstitial("example-inter-html");
        closeWhenDone(nextFullScreen(), false);
        app.showInterstitial("example-inter-video");
        closeWhenDone(nextFullScreen(), true);
        app.showReward("example-reward-video");
        closeWhenDone(nextFullScreen(), true);
        waitFor(() -> !server.received("/reward/callback").isEmpty(), 5000);
        // A splash, shown when loaded, in CTSplashActivity; its countdown runs out and closes it.
        app.showSplash("example-splash");
        CTSplashActivity splash = nextSplash();
        for (int i = 0; i < 80 && !splash.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        waitFor(() -> false, 200);
        for (String path : new String[]{"/track/imp", "/track/click", "/track/vast/", "/reward/callback"}) {
            for (StandInAdServer.Request request : server.received(path)) {
                System.out.println("stand-in received: " + request.path + (request.query == null ? "" : "?" + request.query));
            }
        }

        // A banner added to the app's layout (a refreshing placement): its page is shown, the user
        // taps it and its link navigates; after the refresh interval a second banner takes its place.
        CTBannerView banner = app.showBanner("example-banner-refresh");
        waitFor(() -> pings("/track/imp", "example-banner") == 1 && bids("example-banner") == 2, 20000);
        WebView bannerPage = (WebView) banner.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        bannerPage.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        bannerPage.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(bannerPage).getWebViewClient().shouldOverrideUrlLoading(bannerPage,
                StandInAdServer.BASE + "/land?pid=example-banner-refresh");
        waitFor(() -> pings("/track/click", "example-banner") == 1, 20000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        waitFor(() -> pings("/track/imp", "example-banner") == 2, 20000);
        banner.destroy();
        // A native ad bound to the app's own views and registered; the user taps its CTA.
        LinearLayout nativeViews = app.showNative("example-native");
        waitFor(() -> nativeViews.getChildCount() == 3 && pings("/track/native/imp", "example-native") == 1, 20000);
        nativeViews.getChildAt(2).performClick();
        waitFor(() -> pings("/track/native/click", "example-native") == 1, 20000);
        // An interactive page: the host's web view fetches it and reports it loaded, then the user leaves.
        app.showInteractive("p60-example");
        Intent play = null;
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(CTInteractiveActivity.class.getName())) {
                play = next;
            }
        }
        ActivityController<CTInteractiveActivity> playScreen = Robolectric.buildActivity(CTInteractiveActivity.class, play).setup();
        WebView playPage = playScreen.get().webView;
        String playUrl = shadowOf(playPage).getLastLoadedUrl();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(playUrl).openConnection();
            System.out.println("interactive page (fetched by the host): HTTP " + connection.getResponseCode());
            connection.disconnect();
        } catch (IOException e) {
            System.out.println("interactive page (fetched by the host): " + e);
        }
        shadowOf(playPage).getWebViewClient().onPageFinished(playPage, playUrl);
        playScreen.pause().stop().destroy();
        waitFor(() -> false, 300);
        for (String path : new String[]{"/track/imp", "/track/win", "/track/click", "/track/native/", "/play"}) {
            for (StandInAdServer.Request request : server.received(path)) {
                String query = request.query == null ? "" : request.query;
                if (query.contains("example-banner") || query.contains("example-native") || path.equals("/play")) {
                    System.out.println("stand-in received: " + request.path + (path.equals("/play")
                            ? "?pid=" + request.param("pid") + "&buyeruid=<encrypted>, decrypted: " + request.body : "?" + query));
                }
            }
        }

        // A second app start with a mistake: the SDK keeps its init state per process, so the
        // runner clears it as a new process would start without it.
        InitManager.instance = null;
        startApp("");
    }

    private static ExampleActivity startApp(String appId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class)
                .putExtra(ExampleActivity.EXTRA_APP_ID, appId);
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The full-screen ad activity that showAd started, built from its intent. */
    private static CTFullScreenAdActivity nextFullScreen() {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 20000);
        return Robolectric.buildActivity(CTFullScreenAdActivity.class, started[0]).setup().get();
    }

    /** The splash activity that showAd started, built from its intent. */
    private static CTSplashActivity nextSplash() {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 20000);
        return Robolectric.buildActivity(CTSplashActivity.class, started[0]).setup().get();
    }

    /** Lets the page load or the video play to its end, waits for the close control and taps it. */
    private static void closeWhenDone(CTFullScreenAdActivity screen, boolean video) {
        if (video) {
            screen.mediaView.onSurfaceTextureAvailable(new SurfaceTexture(0), 160, 90);
            for (long end = System.currentTimeMillis() + 20000; !screen.mediaView.completed && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                waitFor(() -> false, 60);
            }
        } else {
            WebView page = (WebView) ((ViewGroup) screen.findViewById(R.id.ct_sdk_fs_web_fl)).getChildAt(0);
            WebViewClient client = shadowOf(page).getWebViewClient();
            client.onPageStarted(page, "about:blank", null);
            client.onPageFinished(page, "about:blank");
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        screen.findViewById(R.id.ct_sdk_fs_close_fl).performClick();
        waitFor(() -> false, 200);
    }

    /** The pings that reached the stand-in on a path for placements that contain the given text. */
    private long pings(String path, String placement) {
        return server.received(path).stream().filter(r -> r.query != null && r.query.contains(placement)).count();
    }

    /** The bid requests that reached the stand-in for placements that contain the given text. */
    private long bids(String placement) {
        return server.received("/sdk/bid").stream().filter(r -> r.body.contains(placement)).count();
    }

    /** Lets the main looper run until the condition holds or the time is up. */
    static void waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
