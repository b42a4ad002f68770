package io.carty.bidad.sdk;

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
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.carty.bidad.sdk.internal.adverts.ui.CTWebViewActivity;
import io.carty.bidad.sdk.openapi.CTAdConfig;
import io.carty.bidad.sdk.openapi.CTAdError;
import io.carty.bidad.sdk.openapi.CTAdRequest;
import io.carty.bidad.sdk.openapi.CTAdSdk;
import io.carty.bidad.sdk.openapi.CTBaseAd;
import io.carty.bidad.sdk.openapi.nativead.CTNative;
import io.carty.bidad.sdk.openapi.nativead.CTNativeAdListener;
import io.carty.bidad.sdk.openapi.nativead.CTNativeLoadListener;
import io.carty.bidad.stub.StandInAdServer;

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
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Clicks on a shown native ad (the SDK's express template) against the stand-in ad server: where
 * the click goes as the config says, the deep link with its fallback, and the ad icon's popups.
 */
@RunWith(RobolectricTestRunner.class)
public class ClickThroughTest {

    static final class Recorder implements CTNativeLoadListener, CTNativeAdListener {
        final List<String> calls = new ArrayList<>();
        CTBaseAd loaded;

        @Override
        public void onLoaded(CTBaseAd ad) {
            loaded = ad;
            calls.add("loaded");
        }

        @Override
        public void onLoadFailed(CTAdError error) {
            calls.add("failed:" + error.getErrorCode());
        }

        @Override
        public void onShown(CTBaseAd ad) {
            calls.add("shown");
        }

        @Override
        public void onClicked(CTBaseAd ad) {
            calls.add("clicked");
        }
    }

    private StandInAdServer server;
    private Application app;
    private CTNative ad;

    @Before
    public void setUp() {
        ShadowLog.setLoggable("CartySDKTestMode", Log.VERBOSE);
        server = StandInAdServer.start();
        app = RuntimeEnvironment.getApplication();
        CTAdSdk.init(app, new CTAdConfig.Builder().setAppId("app-click").build(), new CTAdSdk.CTInitListener() {
            @Override
            public void onInitSuccess() {
            }

            @Override
            public void onInitFailed(CTAdError error) {
            }
        });
        waitFor(() -> CTOpenManager.getInstance().response != null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Loads the placement and shows its express template in a started Activity. */
    private ViewGroup show(String placementId, Recorder recorder) {
        ad = new CTNative(new CTAdRequest.Builder().setPlacementId(placementId).build(), recorder);
        ad.loadAd();
        waitFor(() -> !recorder.calls.isEmpty());
        assertEquals(List.of("loaded"), recorder.calls);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup adView = (ViewGroup) ad.getNativeAdView(activity, recorder);
        activity.setContentView(adView);
        // One frame, so the ad is laid out: clicks count only on a visible ad.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitFor(() -> recorder.calls.contains("shown"));
        return adView;
    }

    private NativeAdImpl impl() {
        return (NativeAdImpl) ad.ad.cachedAd;
    }

    private Intent nextStarted() {
        Intent[] holder = new Intent[1];
        waitFor(() -> (holder[0] = Shadows.shadowOf(app).getNextStartedActivity()) != null);
        return holder[0];
    }

    /** Pushes the stored events and waits for an uploaded event eid with the given field value. */
    private void waitForUploadedEvent(int eid, String field, String value) {
        waitFor(() -> {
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
        String landing = intent.getStringExtra("ct_key_url");
        assertTrue(landing, landing.startsWith(StandInAdServer.BASE + "/page/landing.html"));
        assertEquals("native-brw-1", intent.getStringExtra("ct_key_pid"));
        assertEquals(1, server.received("/land").size());
        assertTrue(recorder.calls.contains("clicked"));
        // The redirect was resolved behind the loading dialog, which is gone again.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The page takes the click's tracker and loads the landing URL in its web view.
        CTWebViewActivity page = Robolectric.buildActivity(CTWebViewActivity.class, intent).setup().get();
        assertNotNull(page.reporter);
        assertTrue(CTWebViewActivity.pendingRequests.isEmpty());
        assertEquals(landing, Shadows.shadowOf(page.webView).getLastLoadedUrl());
        assertTrue(page.urlHistory.get(0).startsWith(StandInAdServer.BASE + "/land?"));
        assertTrue(page.urlHistory.contains(landing));
    }

    @Test
    public void marketLinkInsideThePageOpensTheStoreAndCountsThePageAsOpened() {
        Recorder recorder = new Recorder();
        ViewGroup adView = show("native-brw-2", recorder);
        clickCta(adView);
        CTWebViewActivity page = Robolectric.buildActivity(CTWebViewActivity.class, nextStarted()).setup().get();

        boolean handled = Shadows.shadowOf(page.webView).getWebViewClient()
                .shouldOverrideUrlLoading(page.webView, "market://details?id=com.example.advertiser");

        assertTrue(handled);
        assertEquals("market://details?id=com.example.advertiser", nextStarted().getDataString());
        assertTrue(page.jumped);
    }

    @Test
    public void deepLinkInsideThePageThatNoAppHandlesIsReportedAsAFailedOpen() {
        Shadows.shadowOf(app).checkActivities(true);
        Recorder recorder = new Recorder();
        ViewGroup adView = show("native-brw-3", recorder);
        clickCta(adView);
        CTWebViewActivity page = Robolectric.buildActivity(CTWebViewActivity.class, nextStarted()).setup().get();

        boolean handled = Shadows.shadowOf(page.webView).getWebViewClient()
                .shouldOverrideUrlLoading(page.webView, "standin-app://open?from=page");

        assertTrue(handled);
        assertTrue(page.handledByAd);
        assertFalse(page.jumped);
        waitForUploadedEvent(540, "ec", "2");
        waitForUploadedEvent(580, "ec", "2");
    }

    @Test
    public void clickWithoutBrwModeAsksTheSystemBrowser() {
        Recorder recorder = new Recorder();
        ViewGroup adView = show("native-browser-1", recorder);

        clickCta(adView);
        Intent intent = nextStarted();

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
        assertTrue(intent.getDataString(), intent.getDataString().contains("from=fallback"));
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
        waitForUploadedEvent(560, "emsg", app.getString(R.string.ct_sdk_str_feedback2));
    }

    @Test
    public void copyInTheAdvertiserPopupPutsTheAdvertiserLinkOnTheClipboard() {
        Recorder recorder = new Recorder();
        ViewGroup adView = show("native-about-1", recorder);
        NativeAdImpl impl = impl();

        adView.findViewById(R.id.ct_sdk_native_ad_choice).performClick();
        assertTrue(impl.aboutPopup.isShowing());
        impl.aboutPopup.getContentView().findViewById(R.id.ct_sdk_pop_copy_ll).performClick();

        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertEquals(impl.bid.getExt().getAboutAdvertiserLink(), copied);
        assertTrue(copied, copied.startsWith(StandInAdServer.BASE + "/page/advertiser.html"));
        assertFalse(impl.aboutPopup.isShowing());
    }
}
