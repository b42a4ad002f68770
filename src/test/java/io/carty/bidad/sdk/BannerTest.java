/*
 * Each test drives a CTBannerView through the public API against a local ad server and checks two
 * things: the listener calls a Recorder collects, in order, and the tracking requests the server
 * received. setUp starts the server under the app-banner name and takes a host Activity, and
 * tearDown ends the server. loadInLayout is the shared entry that builds, attaches and loads a
 * banner. Tests wait with await for a condition, while advance and settle move or idle the main
 * looper so that timers such as refresh, load timeout and exposure time run within the test.
 */
package io.carty.bidad.sdk;

import static io.carty.bidad.sdk.SdkTestState.advance;
import static io.carty.bidad.sdk.SdkTestState.attach;
import static io.carty.bidad.sdk.SdkTestState.await;
import static io.carty.bidad.sdk.SdkTestState.bidRequests;
import static io.carty.bidad.sdk.SdkTestState.hostActivity;
import static io.carty.bidad.sdk.SdkTestState.pings;
import static io.carty.bidad.sdk.SdkTestState.settle;
import static io.carty.bidad.sdk.SdkTestState.tapAndNavigate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import io.carty.bidad.sdk.SdkTestState.Recorder;
import io.carty.bidad.sdk.openapi.CTAdRequest;
import io.carty.bidad.sdk.openapi.banner.CTBannerView;
import io.carty.bidad.stub.StandInAdServer;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** CTBannerView against the stand-in ad server: show, impression, click, MRAID open, refresh, destroy. */
@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    private StandInAdServer server;
    private Activity activity;

    @Before
    public void setUp() {
        // A new server per test keeps its received-request lists, and so the ping counts below, to
        // that one test.
        server = SdkTestState.start("app-banner");
        activity = hostActivity();
    }

    @After
    public void tearDown() {
        // JUnit runs this after every test, pass or fail, so no server outlives its test.
        SdkTestState.end(server);
    }

    /** A banner view added to the Activity's layout, as an app does, then loaded. */
    private CTBannerView loadInLayout(String placementId, Recorder recorder) {
        // Every banner here asks for the 320x50 size; only the placement id changes what the
        // server answers.
        CTAdRequest request = new CTAdRequest.Builder().setPlacementId(placementId)
                .setAdSize(CTAdRequest.AdSize.BANNER_320_50).build();
        CTBannerView bannerView = new CTBannerView(activity, request);
        bannerView.setBannerAdListener(recorder);
        FrameLayout root = new FrameLayout(activity);
        // Full width and 300 px high gives the banner room in its parent, and it is attached
        // before loadAd.
        root.addView(bannerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
        attach(activity, root);
        bannerView.loadAd();
        return bannerView;
    }

    /**
     * Returns the first direct child that is a WebView, or null when the banner holds none, as
     * with a native banner or before anything is shown.
     */
    private static WebView webViewOf(CTBannerView bannerView) {
        for (int i = 0; i < bannerView.getChildCount(); i++) {
            View child = bannerView.getChildAt(i);
            if (child instanceof WebView) return (WebView) child;
        }
        return null;
    }

    @Test
    public void attachedBannerShowsItsAdmAndPingsItsImpressionOnce() {
        Recorder recorder = new Recorder();
        CTBannerView bannerView = loadInLayout("banner-show-1", recorder);
        // Waits for both the impression and the win ping; settle then idles longer so that a
        // duplicate ping would show up in the counts checked below.
        await(() -> !server.received("/track/imp").isEmpty() && !server.received("/track/win").isEmpty());
        settle(600);

        WebView webView = webViewOf(bannerView);
        assertTrue(webView instanceof BannerWebView);
        // The ad markup is loaded as data with a base URL rather than from a URL, so the last
        // loaded data is where the placement id appears.
        String shown = Shadows.shadowOf(webView).getLastLoadDataWithBaseURL().data;
        assertTrue(shown, shown.contains("Stand-in banner ad") && shown.contains("banner-show-1"));
        // Exactly loaded then shown, with no click, close or failure call along the way.
        assertEquals(List.of("loaded", "shown"), recorder.calls);
        assertEquals(1, server.received("/track/imp").size());
        assertEquals(1, server.received("/track/win").size());
        assertEquals("banner-show-1", server.received("/track/imp").get(0).param("pid"));
    }

    @Test
    public void tapThenNavigationPingsTheClickUrlAndCallsOnClicked() {
        Recorder recorder = new Recorder();
        CTBannerView bannerView = loadInLayout("banner-click-1", recorder);
        await(() -> recorder.calls.contains("shown"));
        WebView webView = webViewOf(bannerView);

        // A tap on the page, then the navigation that the page's link starts.
        tapAndNavigate(webView, StandInAdServer.BASE + "/land?pid=banner-click-1");
        await(() -> !server.received("/track/click").isEmpty());

        // The navigation after a tap counts as one click: clicked follows shown, and the click
        // ping names this placement.
        assertEquals(List.of("loaded", "shown", "clicked"), recorder.calls);
        assertEquals("banner-click-1", server.received("/track/click").get(0).param("pid"));
    }

    /** The page opens an inline data URL while it loads: that is no click, and the load still ends. */
    @Test
    public void inlineDataNavigationWhileThePageLoadsIsNoClickAndTheLoadEnds() {
        Recorder recorder = new Recorder();
        CTBannerView bannerView = loadInLayout("banner-data-1", recorder);
        await(() -> recorder.calls.contains("shown"));
        WebView webView = webViewOf(bannerView);
        WebViewClient client = Shadows.shadowOf(webView).getWebViewClient();

        // Calls the client as the WebView would: page start, an inline data: navigation, then
        // finish of the same page.
        client.onPageStarted(webView, "about:blank", null);
        client.shouldOverrideUrlLoading(webView, "data:text/html,<p>frame</p>");
        client.onPageFinished(webView, "about:blank");
        // Past the 10 s load timeout, which the load's end cancels.
        advance(11000);
        // The data URL gave no click, and the finished load kept the timeout from reporting
        // anything.
        assertEquals(List.of("loaded", "shown"), recorder.calls);
    }

    @Test
    public void mraidOpenInTheMraidBannerIsOneClickThatOpensItsLink() {
        Recorder recorder = new Recorder();
        CTBannerView bannerView = loadInLayout("banner-mraid-1", recorder);
        await(() -> recorder.calls.contains("shown"));
        WebView webView = webViewOf(bannerView);
        // This placement's markup gives an MraidWebView rather than the BannerWebView of the HTML
        // banner.
        assertTrue(webView instanceof MraidWebView);

        // A tap, then the navigation that the page's mraid.open(link) makes.
        String link = StandInAdServer.BASE + "/land?pid=banner-mraid-1";
        // The link is URL-encoded into the url parameter, as the page's mraid.open passes it.
        tapAndNavigate(webView, "mraid://open?url=" + URLEncoder.encode(link, StandardCharsets.UTF_8));
        Application app = RuntimeEnvironment.getApplication();
        // Waits until exactly one click ping is counted and an Activity start is recorded.
        await(() -> pings(server, "/track/click") == 1 && Shadows.shadowOf(app).peekNextStartedActivity() != null);

        Intent opened = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The /land link was followed to the landing page before the view intent went out, so the
        // intent carries that page, not the tracking link.
        assertTrue(opened.getDataString(), opened.getDataString().startsWith(StandInAdServer.BASE + "/page/landing.html"));
        assertEquals(List.of("loaded", "shown", "clicked"), recorder.calls);
    }

    /**
     * Exposure checks on (ef_check 1, ratio 50 %, time 1 s): no impression while the banner is
     * hidden, nor before it has been shown for the time; one after. A native banner, as under
     * Robolectric a WebView gets no frame, so an HTML banner never shows any area.
     */
    @Test
    public void withExposureChecksTheImpressionWaitsUntilTheBannerIsShownForItsTime() {
        Recorder recorder = new Recorder();
        CTBannerView bannerView = loadInLayout("banner-native-exposure", recorder);
        // Hidden before the ad arrives, so the exposure checks start on an invisible view.
        bannerView.setVisibility(View.INVISIBLE);
        await(() -> recorder.calls.contains("loaded") && bannerView.getChildCount() > 0);
        // Three hidden seconds, well past the 1 s time, still give no impression.
        advance(3000);
        assertEquals(List.of("loaded"), recorder.calls);

        bannerView.setVisibility(View.VISIBLE);
        // 500 ms visible is short of the 1 s time.
        advance(500);
        assertEquals(List.of("loaded"), recorder.calls);
        // 600 ms more makes 1.1 s visible, past the 1 s, so the one impression follows.
        advance(600);
        await(() -> pings(server, "/track/imp") == 1);
        // Two more visible seconds must not repeat the impression.
        advance(2000);
        settle(300);
        assertEquals(List.of("loaded", "shown"), recorder.calls);
        assertEquals(1, pings(server, "/track/imp"));
    }

    @Test
    public void nativeBannerFillsItsLayoutAndItsCtaClickPingsTheClickUrl() {
        Recorder recorder = new Recorder();
        CTBannerView bannerView = loadInLayout("banner-native-1", recorder);
        await(() -> recorder.calls.contains("shown"));

        // A native banner puts its inflated layout as the first child, with no WebView.
        ViewGroup layout = (ViewGroup) bannerView.getChildAt(0);
        TextView title = layout.findViewById(R.id.ct_sdk_native_title_tv);
        TextView cta = layout.findViewById(R.id.ct_sdk_native_cta_btn);
        assertEquals("Stand-in banner ad", title.getText().toString());
        cta.performClick();
        // Native CTA clicks ping their own /track/native/click path.
        await(() -> !server.received("/track/native/click").isEmpty());

        assertEquals(List.of("loaded", "shown", "clicked"), recorder.calls);
    }

    @Test
    public void refreshingBannerIsReplacedByASecondOneAfterTheInterval() {
        Recorder recorder = new Recorder();
        CTBannerView bannerView = loadInLayout("banner-refresh-1", recorder);
        // The first banner is shown and the next one is preloaded.
        await(() -> recorder.calls.contains("shown") && bidRequests(server, "banner-refresh-1") == 2);
        // Waits until the refresh controller holds the preloaded ad, so the swap below uses it.
        await(() -> bannerView.bannerAd.refreshController.pendingAd != null);
        WebView first = webViewOf(bannerView);
        String firstAdm = Shadows.shadowOf(first).getLastLoadDataWithBaseURL().data;

        // refresh_interval is 5 s in the stand-in's config for this placement.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        await(() -> server.received("/track/imp").size() == 2);

        WebView second = webViewOf(bannerView);
        // The swap puts in a new WebView rather than reloading the old one.
        assertNotSame(first, second);
        String secondAdm = Shadows.shadowOf(second).getLastLoadDataWithBaseURL().data;
        assertTrue(secondAdm.contains("banner-refresh-1"));
        assertTrue(!secondAdm.equals(firstAdm));
        // The second banner adds a second shown, and the first one, taken out, is reported as
        // closed.
        assertEquals(List.of("loaded", "shown", "shown", "closed"), recorder.calls);
        // The cycle goes on: a third banner is being fetched for the next swap.
        await(() -> bidRequests(server, "banner-refresh-1") == 3);
    }

    @Test
    public void bannerDestroyedBeforeItLoadsShowsNothing() {
        Recorder recorder = new Recorder();
        CTBannerView bannerView = loadInLayout("banner-destroy-1", recorder);
        // Destroy comes right after loadAd, before the bid answer.
        bannerView.destroy();
        // The bid request still goes out; settle then gives a late answer time to be handled.
        await(() -> bidRequests(server, "banner-destroy-1") == 1);
        settle(600);

        // No view was added, no listener call was made and no impression was pinged for the
        // destroyed banner.
        assertEquals(0, bannerView.getChildCount());
        assertTrue(recorder.calls.isEmpty());
        assertTrue(server.received("/track/imp").isEmpty());
    }
}
