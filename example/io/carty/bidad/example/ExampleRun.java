package io.carty.bidad.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import io.carty.bidad.sdk.InitManager;
import io.carty.bidad.sdk.R;
import io.carty.bidad.sdk.internal.adverts.ui.CTFullScreenAdActivity;
import io.carty.bidad.sdk.internal.adverts.ui.CTInteractiveActivity;
import io.carty.bidad.sdk.internal.adverts.ui.CTSplashActivity;
import io.carty.bidad.sdk.internal.adverts.ui.CTWebViewActivity;
import io.carty.bidad.sdk.openapi.banner.CTBannerView;
import io.carty.bidad.stub.StandInAdServer;
import io.carty.bidad.stub.StandInAdvertisingIdService;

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
    private static ActivityController<ExampleActivity> appScreen;

    @Before
    public void setUp() {
        server = StandInAdServer.start();
        ShadowLog.setLoggable("CartySDKTestMode", Log.VERBOSE);
        // The device's advertising id service, and a consent tool's answer that GDPR does not apply.
        StandInAdvertisingIdService.install(RuntimeEnvironment.getApplication(), "38400000-8cf0-11bd-b23e-10b96e40000d", false);
        RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName()
                + "_preferences", Context.MODE_PRIVATE).edit().putInt("IABTCF_CmpSdkID", 7).putInt("IABTCF_gdprApplies", 0).commit();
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
        // window and the user: the page loads and the user taps it, the video plays (Robolectric's
        // player, 5 s), close.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        app.showInterstitial("example-inter-html");
        closeWhenDone(nextFullScreen(), false);
        app.showInterstitial("example-inter-video");
        closeWhenDone(nextFullScreen(), true);
        app.showReward("example-reward-video");
        closeWhenDone(nextFullScreen(), true);
        waitFor(() -> !server.received("/reward/callback").isEmpty(), 5000);
        List<StandInAdServer.Request> bids = server.received("/sdk/bid");
        System.out.println("the last bid request carried device.ifa " + JsonParser.parseString(bids.get(bids.size() - 1).body)
                .getAsJsonObject().getAsJsonObject("device").get("ifa"));
        // A splash, shown when loaded, in CTSplashActivity; its countdown runs out and closes it.
        app.showSplash("example-splash");
        CTSplashActivity splash = nextSplash();
        for (int i = 0; i < 80 && !splash.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        waitFor(() -> false, 200);
        // The ad screens are gone: the app's own screen is on top again.
        appScreen.pause().resume();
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
        tapAndNavigate(bannerPage, StandInAdServer.BASE + "/land?pid=example-banner-refresh");
        waitFor(() -> pings("/track/click", "example-banner") == 1, 20000);
        System.out.println("banner click opens: " + describe(nextStarted()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        waitFor(() -> pings("/track/imp", "example-banner") == 2, 20000);
        // The user taps the banner's privacy icon: its feedback popup opens; a reason is chosen,
        // then the icon again and the privacy link.
        View privacy = banner.findViewWithTag("ct_sdk_native_privacy_tag");
        privacy.performClick();
        PopupWindow feedback = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        System.out.println("banner privacy icon tapped: feedback popup showing " + feedback.isShowing());
        TextView reason = feedback.getContentView().findViewById(R.id.ct_sdk_feedback_tv2);
        reason.performClick();
        System.out.println("feedback reason \"" + reason.getText() + "\" chosen: popup showing " + feedback.isShowing());
        privacy.performClick();
        feedback.getContentView().findViewById(R.id.ct_sdk_feedback_privacy_ll).performClick();
        System.out.println("feedback privacy link opens: " + describe(nextStarted()));
        banner.destroy();
        // A native ad bound to the app's own views and registered; it wins the app's own auction
        // over 0.30, and its config (brw) opens clicks in the in-app browser. The user taps its CTA,
        // then its ad choice icon: about the advertiser, copy, and again: the advertiser link.
        LinearLayout nativeViews = app.showNative("example-native-brw", "0.30");
        waitFor(() -> nativeViews.getChildCount() == 4 && pings("/track/native/imp", "example-native") == 1, 20000);
        nativeViews.getChildAt(2).performClick();
        waitFor(() -> pings("/track/native/click", "example-native") == 1, 20000);
        Intent landing = nextStarted();
        System.out.println("native CTA click opens: " + describe(landing));
        ActivityController<CTWebViewActivity> browser = Robolectric.buildActivity(CTWebViewActivity.class, landing).setup();
        System.out.println("in-app browser loads: " + shadowOf(browser.get().webView).getLastLoadedUrl());
        browser.pause().stop().destroy();
        View adChoice = nativeViews.getChildAt(3);
        adChoice.performClick();
        PopupWindow about = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        System.out.println("native ad choice icon tapped: about-the-advertiser popup showing " + about.isShowing());
        about.getContentView().findViewById(R.id.ct_sdk_pop_copy_ll).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        System.out.println("copy: clipboard holds " + clipboard.getPrimaryClip().getItemAt(0).getText());
        adChoice.performClick();
        about.getContentView().findViewById(R.id.ct_sdk_pop_advertiser_ll).performClick();
        System.out.println("advertiser link opens: " + describe(nextStarted()));
        // A second native ad loses the app's auction to 0.80 and is not shown.
        app.showNative("example-native-loss", "0.80");
        waitFor(() -> pings("/track/loss", "example-native-loss") == 1, 20000);
        // An interactive page: the host's web view fetches it and reports it loaded, then the user leaves.
        app.showInteractive(app, "p60-example");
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
        for (String path : new String[]{"/track/imp", "/track/win", "/track/loss", "/track/click", "/track/native/", "/play"}) {
            for (StandInAdServer.Request request : server.received(path)) {
                String query = request.query == null ? "" : request.query;
                if (query.contains("example-banner") || query.contains("example-native") || path.equals("/play")) {
                    System.out.println("stand-in received: " + request.path + (path.equals("/play")
                            ? "?pid=" + request.param("pid") + "&buyeruid=<encrypted>, decrypted: " + request.body : "?" + query));
                }
            }
        }
        // The feedback reason chosen above reaches the server with a later event upload.
        for (int i = 0; i < 4 && event(560) == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            waitFor(() -> event(560) != null, 3000);
        }
        JsonElement feedbackEvent = event(560);
        System.out.println("stand-in received feedback event: " + (feedbackEvent == null ? "none" : "eid 560 on "
                + feedbackEvent.getAsJsonObject().getAsJsonObject("placement").get("placement_uid") + ", emsg " + feedbackEvent.getAsJsonObject().get("emsg")));

        // Mistakes the SDK checks, each reported through the listener: loads with an empty placement
        // id; an interactive ad without an activity, then on a placement that is not interactive
        // (its id does not start with p60), each call 500 ms after the one before, as the SDK asks.
        app.showInterstitial("");
        app.showBanner("");
        app.showNative("", null);
        waitFor(() -> false, 600);
        app.showInteractive(null, "p60-example");
        waitFor(() -> false, 600);
        app.showInteractive(app, "p10-example");

        // A second app start with a mistake: the SDK keeps its init state per process, so the
        // runner clears it as a new process would start without it.
        InitManager.instance = null;
        startApp("");
    }

    private static ExampleActivity startApp(String appId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class)
                .putExtra(ExampleActivity.EXTRA_APP_ID, appId);
        appScreen = Robolectric.buildActivity(ExampleActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return appScreen.get();
    }

    /** The full-screen ad activity that showAd started, built from its intent. */
    private static CTFullScreenAdActivity nextFullScreen() {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 20000);
        return Robolectric.buildActivity(CTFullScreenAdActivity.class, started[0]).setup().get();
    }

    /** The next activity that the SDK started, and what it opens. */
    private static Intent nextStarted() {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 20000);
        return started[0];
    }

    private static String describe(Intent intent) {
        return (intent.getComponent() != null ? intent.getComponent().getShortClassName() : intent.getAction() + " " + intent.getDataString())
                + (intent.hasExtra("ct_key_url") ? " url=" + intent.getStringExtra("ct_key_url") : "");
    }

    /** The splash activity that showAd started, built from its intent. */
    private static CTSplashActivity nextSplash() {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 20000);
        return Robolectric.buildActivity(CTSplashActivity.class, started[0]).setup().get();
    }

    /** A tap on the page, then the navigation to the link that it starts. */
    private static void tapAndNavigate(WebView page, String link) {
        long now = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link);
    }

    /**
     * Lets the page load and taps it (the HTML interstitial) or lets the video play to its end,
     * waits for the close control and taps it.
     */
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
            tapAndNavigate(page, StandInAdServer.BASE + "/land?pid=example-inter-html");
            System.out.println("interstitial click opens: " + describe(nextStarted()));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        if (video) {
            ViewGroup endCard = screen.findViewById(R.id.ct_sdk_fs_web_fl);
            System.out.println("video played to its end; end card shown: " + (endCard.getVisibility() == View.VISIBLE
                    && endCard.getChildAt(0) instanceof WebView ? shadowOf((WebView) endCard.getChildAt(0)).getLastLoadedUrl() : "no"));
        }
        screen.findViewById(R.id.ct_sdk_fs_close_fl).performClick();
        waitFor(() -> false, 200);
    }

    /** The pings that reached the stand-in on a path for placements that contain the given text. */
    private long pings(String path, String placement) {
        return server.received(path).stream().filter(r -> r.query != null && r.query.contains(placement)).count();
    }

    /** The first uploaded event with this eid that reached the stand-in, or null. */
    private JsonElement event(int eid) {
        for (StandInAdServer.Request request : server.received("/api/ev")) {
            for (JsonElement event : JsonParser.parseString(request.body).getAsJsonObject().getAsJsonArray("cb")) {
                if (event.getAsJsonObject().get("eid").getAsInt() == eid) {
                    return event;
                }
            }
        }
        return null;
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
