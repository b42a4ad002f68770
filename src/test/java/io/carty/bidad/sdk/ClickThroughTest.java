/*
 * Each test loads a native ad and shows it with show, which attaches the express template to a
 * host Activity, lets a frame pass and waits for the shown call. The test then drives a click: the
 * CTA button, a URL handed to the in-app page's WebViewClient, or the ad-choice icon. Results are
 * read from the Activity starts Robolectric records, from the requests the local server received,
 * and from uploaded events, which waitForUploadedEvent finds in the cb arrays of /api/ev bodies.
 * The PackageManager shadow and checkActivities decide which links have a handler.
 */
package io.carty.bidad.sdk;

import static io.carty.bidad.sdk.SdkTestState.advance;
import static io.carty.bidad.sdk.SdkTestState.attach;
import static io.carty.bidad.sdk.SdkTestState.await;
import static io.carty.bidad.sdk.SdkTestState.hostActivity;
import static io.carty.bidad.sdk.SdkTestState.loadNative;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.carty.bidad.sdk.SdkTestState.Recorder;
import io.carty.bidad.sdk.internal.adverts.ui.CTWebViewActivity;
import io.carty.bidad.sdk.openapi.CTAdRequest;
import io.carty.bidad.sdk.openapi.nativead.CTNative;
import io.carty.bidad.stub.StandInAdServer;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Clicks on a shown native ad (the SDK's express template) against the stand-in ad server: where
 * the click goes as the config says, the deep link with its fallback, and the ad icon's popups.
 */
@RunWith(RobolectricTestRunner.class)
public class ClickThroughTest {

    private StandInAdServer server;
    private Application app;
    private CTNative ad;

    @Before
    public void setUp() {
        // The Application is where Robolectric records started Activities, read later by
        // nextStarted.
        server = SdkTestState.start("app-click");
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        SdkTestState.end(server);
    }

    /** Loads the placement and shows its express template in a started Activity. */
    private ViewGroup show(String placementId, Recorder recorder) {
        // loadNative returns with the ad loaded, so loaded is already the only call.
        ad = loadNative(new CTAdRequest.Builder().setPlacementId(placementId).build(), recorder);
        assertEquals(List.of("loaded"), recorder.calls);
        Activity activity = hostActivity();
        // The Recorder also serves as the show and click listener of the view.
        ViewGroup adView = (ViewGroup) ad.getNativeAdView(activity, recorder);
        // One frame, so the ad is laid out: clicks count only on a visible ad.
        attach(activity, adView);
        advance(100);
        await(() -> recorder.calls.contains("shown"));
        return adView;
    }

    private NativeAdImpl impl() {
        // Reaches the loaded ad inside the public CTNative to inspect its popups and bid.
        return (NativeAdImpl) ad.ad.cachedAd;
    }

    private Intent nextStarted() {
        // Waits for a recorded Activity start, then takes it off the queue, so a later call sees
        // only the next start.
        await(() -> Shadows.shadowOf(app).peekNextStartedActivity() != null);
        return Shadows.shadowOf(app).getNextStartedActivity();
    }

    /** Pushes the stored events and waits for an uploaded event eid with the given field value. */
    private void waitForUploadedEvent(int eid, String field, String value) {
        // Scans every event upload received so far; a match needs an event in the cb array with
        // the eid and with the field equal to the value as a string.
        await(() -> {
            for (StandInAdServer.Request r : server.received("/api/ev")) {
                for (JsonElement e : JsonParser.parseString(r.body).getAsJsonObject().getAsJsonArray("cb")) {
                    JsonObject event = e.getAsJsonObject();
                    if (event.get("eid").getAsInt() == eid && event.has(field)
                            && value.equals(event.get(field).getAsString())) {
                        return true;
                    }
                }
            }
            // A push already running takes only what was stored before it, so ask again.
            EventManager.getInstance().pushEvents();
            return false;
        });
    }

    private void clickCta(ViewGroup adView) {
        adView.findViewById(R.id.ct_sdk_native_cta_btn).performClick();
    }

    @Test
    public void clickWithBrwModeOpensTheInAppPageOnTheResolvedLandingUrl() {
        Recorder recorder = new Recorder();
        ViewGroup adView = show("native-brw-1", recorder);

        clickCta(adView);
        Intent intent = nextStarted();

        assertEquals(CTWebViewActivity.class.getName(), intent.getComponent().getClassName());
        // The in-app page gets the landing URL and the placement id as extras.
        String landing = intent.getStringExtra("ct_key_url");
        assertTrue(landing, landing.startsWith(StandInAdServer.BASE + "/page/landing.html"));
        assertEquals("native-brw-1", intent.getStringExtra("ct_key_pid"));
        // One request to /land: the redirect was followed once, before the page was opened.
        assertEquals(1, server.received("/land").size());
        assertTrue(recorder.calls.contains("clicked"));
        // The redirect was resolved behind the loading dialog, which is gone again.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The page takes the click's tracker and loads the landing URL in its web view.
        CTWebViewActivity page = Robolectric.buildActivity(CTWebViewActivity.class, intent).setup().get();
        assertNotNull(page.reporter);
        // Building the page took its pending entry out, leaving the map empty.
        assertTrue(CTWebViewActivity.pendingRequests.isEmpty());
        assertEquals(landing, Shadows.shadowOf(page.webView).getLastLoadedUrl());
        // The page's history starts at the /land link and also holds the landing URL.
        assertTrue(page.urlHistory.get(0).startsWith(StandInAdServer.BASE + "/land?"));
        assertTrue(page.urlHistory.contains(landing));
    }

    @Test
    public void marketLinkInsideThePageOpensTheStoreAndCountsThePageAsOpened() {
        Recorder recorder = new Recorder();
        ViewGroup adView = show("native-brw-2", recorder);
        clickCta(adView);
        CTWebViewActivity page = Robolectric.buildActivity(CTWebViewActivity.class, nextStarted()).setup().get();

        // Hands a market link to the page's WebViewClient, as the WebView does on a navigation.
        boolean handled = Shadows.shadowOf(page.webView).getWebViewClient()
                .shouldOverrideUrlLoading(page.webView, "market://details?id=com.example.advertiser");

        assertTrue(handled);
        assertEquals("market://details?id=com.example.advertiser", nextStarted().getDataString());
        // Reaching the store counts as the page having opened.
        assertTrue(page.openReported);
    }

    @Test
    public void deepLinkInsideThePageThatNoAppHandlesIsReportedAsAFailedOpen() {
        // From here, starting an Activity that nothing handles fails as it does on a device, so
        // the page's deep link finds no app.
        Shadows.shadowOf(app).checkActivities(true);
        Recorder recorder = new Recorder();
        ViewGroup adView = show("native-brw-3", recorder);
        clickCta(adView);
        CTWebViewActivity page = Robolectric.buildActivity(CTWebViewActivity.class, nextStarted()).setup().get();

        boolean handled = Shadows.shadowOf(page.webView).getWebViewClient()
                .shouldOverrideUrlLoading(page.webView, "standin-app://open?from=page");

        // The client still takes over the URL, but the failed start marks the load as failed and
        // not opened.
        assertTrue(handled);
        assertTrue(page.loadFailed);
        assertFalse(page.openReported);
        // The failed open is uploaded as events 540 and 580, both with ec 2.
        waitForUploadedEvent(540, "ec", "2");
        waitForUploadedEvent(580, "ec", "2");
    }

    @Test
    public void clickWithoutBrwModeAsksTheSystemBrowser() {
        Recorder recorder = new Recorder();
        ViewGroup adView = show("native-browser-1", recorder);

        clickCta(adView);
        Intent intent = nextStarted();

        // Without in-app mode the click leaves the app with a browsable VIEW intent for the
        // landing page.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertTrue(intent.getDataString(), intent.getDataString().startsWith(StandInAdServer.BASE + "/page/landing.html"));
    }

    @Test
    public void deepLinkThatNoAppHandlesFallsBackToTheFallbackUrl() {
        // Only a browser is installed: the ad's deep link scheme has no handler.
        ShadowPackageManager packages = Shadows.shadowOf(app.getPackageManager());
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Main");
        packages.addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("http");
        packages.addIntentFilterForActivity(browser, filter);
        Shadows.shadowOf(app).checkActivities(true);
        Recorder recorder = new Recorder();
        ViewGroup adView = show("native-deeplink-1", recorder);

        clickCta(adView);
        Intent intent = nextStarted();

        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The intent that did start is the fallback URL.
        assertTrue(intent.getDataString(), intent.getDataString().contains("from=fallback"));
        // It was the only start, so the deep link itself opened nothing.
        assertEquals(null, Shadows.shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void choosingAFeedbackReasonRecordsItAsEvent560() {
        Recorder recorder = new Recorder();
        ViewGroup adView = show("native-feedback-1", recorder);
        NativeAdImpl impl = impl();
        View icon = adView.findViewById(R.id.ct_sdk_native_ad_choice);

        // What the privacy icon does when the ad has no advertiser link.
        impl.onFeedbackIconClick((android.widget.ImageView) icon, icon);
        TextView reason = impl.feedbackPopup.getContentView().findViewById(R.id.ct_sdk_feedback_tv2);
        reason.performClick();

        assertFalse(impl.feedbackPopup.isShowing());
        // The pick closes the popup and is uploaded as event 560 with the reason's text as emsg.
        waitForUploadedEvent(560, "emsg", app.getString(R.string.ct_sdk_str_feedback2));
    }

    @Test
    public void copyInTheAdvertiserPopupPutsTheAdvertiserLinkOnTheClipboard() {
        Recorder recorder = new Recorder();
        ViewGroup adView = show("native-about-1", recorder);
        NativeAdImpl impl = impl();

        // This ad has an advertiser link, so a click on the icon opens the about popup.
        adView.findViewById(R.id.ct_sdk_native_ad_choice).performClick();
        assertTrue(impl.aboutPopup.isShowing());
        impl.aboutPopup.getContentView().findViewById(R.id.ct_sdk_pop_copy_ll).performClick();

        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // The copied text is the advertiser link from the bid's ext, and it points at the
        // advertiser page.
        assertEquals(impl.bid.getExt().getAboutAdvertiserLink(), copied);
        assertTrue(copied, copied.startsWith(StandInAdServer.BASE + "/page/advertiser.html"));
        // Copying also closes the popup.
        assertFalse(impl.aboutPopup.isShowing());
    }
}
