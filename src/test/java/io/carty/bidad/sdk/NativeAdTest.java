package io.carty.bidad.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.carty.bidad.sdk.internal.adverts.ui.widgets.CTMediaView;
import io.carty.bidad.sdk.openapi.CTAdConfig;
import io.carty.bidad.sdk.openapi.CTAdError;
import io.carty.bidad.sdk.openapi.CTAdRequest;
import io.carty.bidad.sdk.openapi.CTAdSdk;
import io.carty.bidad.sdk.openapi.CTBaseAd;
import io.carty.bidad.sdk.openapi.nativead.CTNative;
import io.carty.bidad.sdk.openapi.nativead.CTNativeAdListener;
import io.carty.bidad.sdk.openapi.nativead.CTNativeLoadListener;
import io.carty.bidad.stub.StandInAdServer;

import java.util.ArrayList;
import java.util.Arrays;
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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** CTNative against the stand-in ad server: load, native info, registered view, impression, click. */
@RunWith(RobolectricTestRunner.class)
public class NativeAdTest {

    /** Records every load and show callback in order. */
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

    @Before
    public void setUp() {
        ShadowLog.setLoggable("CartySDKTestMode", Log.VERBOSE);
        server = StandInAdServer.start();
        CTAdSdk.init(RuntimeEnvironment.getApplication(), new CTAdConfig.Builder().setAppId("app-native").build(),
                new CTAdSdk.CTInitListener() {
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

    /** The bid requests that the stand-in received for one placement. */
    static long bids(StandInAdServer server, String placementId) {
        return server.received("/sdk/bid").stream().filter(r -> r.body.contains("\"placement_uid\":\"" + placementId + "\"")).count();
    }

    /** Lets the looper and the ping threads run for a while, for checks that nothing more arrives. */
    static void settle() {
        long end = System.currentTimeMillis() + 600;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    private CTNative load(String placementId, Recorder recorder) {
        CTAdRequest request = new CTAdRequest.Builder().setPlacementId(placementId).build();
        CTNative ad = new CTNative(request, recorder);
        ad.loadAd();
        waitFor(() -> !recorder.calls.isEmpty());
        return ad;
    }

    /** An app layout with its own title and CTA views, shown in a started Activity. */
    private static LinearLayout showLayout(Activity activity, CTBaseAd loaded, List<View> clickViews) {
        LinearLayout container = new LinearLayout(activity);
        TextView title = new TextView(activity);
        title.setText(loaded.getNativeInfo().getTitle());
        TextView cta = new TextView(activity);
        cta.setText(loaded.getNativeInfo().getCallToAction());
        container.addView(title, new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 200));
        container.addView(cta, new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 200));
        activity.setContentView(container);
        ShadowLooper.idleMainLooper();
        clickViews.addAll(Arrays.asList(title, cta));
        return container;
    }

    @Test
    public void loadGivesTheTitleAndImagesOfTheAdm() {
        Recorder recorder = new Recorder();
        load("native-load-1", recorder);

        assertEquals(List.of("loaded"), recorder.calls);
        assertEquals("Stand-in native ad", recorder.loaded.getNativeInfo().getTitle());
        assertEquals("Install", recorder.loaded.getNativeInfo().getCallToAction());
        assertEquals(StandInAdServer.BASE + "/img/main.png", recorder.loaded.getNativeInfo().getImageUrl());
        assertEquals(StandInAdServer.BASE + "/img/icon.png", recorder.loaded.getNativeInfo().getIconUrl());
        assertEquals(1, bids(server, "native-load-1"));
    }

    @Test
    public void expressViewIsTheTemplateFilledFromTheAdm() {
        Recorder recorder = new Recorder();
        CTNative ad = load("native-express-1", recorder);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        View view = ad.getNativeAdView(activity, recorder);
        activity.setContentView(view);
        waitFor(() -> !server.received("/track/win").isEmpty());

        TextView title = view.findViewById(R.id.ct_sdk_native_title_tv);
        assertEquals("Stand-in native ad", title.getText().toString());
        assertTrue(ad.getMediaView(activity) instanceof CTMediaView);
        assertEquals(List.of("loaded", "shown"), recorder.calls);
    }

    @Test
    public void emptyPlacementIdFailsWith20001() {
        Recorder recorder = new Recorder();
        load("", recorder);

        assertEquals(List.of("failed:20001"), recorder.calls);
        assertEquals(0, bids(server, ""));
    }

    @Test
    public void noFillFailsWith20002() {
        Recorder recorder = new Recorder();
        load("native-nofill-1", recorder);

        assertEquals(List.of("failed:20002"), recorder.calls);
    }

    @Test
    public void registeredViewShownPingsWinAndImpressionOnce() {
        Recorder recorder = new Recorder();
        CTNative ad = load("native-show-1", recorder);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<View> clickViews = new ArrayList<>();
        LinearLayout container = showLayout(activity, recorder.loaded, clickViews);

        ad.registerViewForInteraction(container, clickViews, recorder);
        waitFor(() -> !server.received("/track/win").isEmpty() && !server.received("/track/native/imp").isEmpty());
        // A second registration is refused and pings nothing.
        ad.registerViewForInteraction(container, clickViews, recorder);
        settle();

        assertEquals(1, server.received("/track/win").size());
        assertEquals(1, server.received("/track/native/imp").size());
        assertEquals(1, server.received("/track/imp").size());
        assertEquals("native-show-1", server.received("/track/win").get(0).param("pid"));
        assertEquals(List.of("loaded", "shown"), recorder.calls);
    }

    @Test
    public void clickOnARegisteredViewPingsTheClickUrlsAndCallsOnClicked() {
        Recorder recorder = new Recorder();
        CTNative ad = load("native-click-1", recorder);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<View> clickViews = new ArrayList<>();
        LinearLayout container = showLayout(activity, recorder.loaded, clickViews);
        ad.registerViewForInteraction(container, clickViews, recorder);
        waitFor(() -> recorder.calls.contains("shown"));

        clickViews.get(1).performClick();
        waitFor(() -> !server.received("/track/native/click").isEmpty() && !server.received("/track/click").isEmpty());

        assertEquals(List.of("loaded", "shown", "clicked"), recorder.calls);
        assertEquals("native-click-1", server.received("/track/click").get(0).param("pid"));
        // The adm's link is followed through its redirect and its target opens in the browser.
        waitFor(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);
        Intent page = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString(), page.getDataString().startsWith(StandInAdServer.BASE + "/page/landing.html"));
        assertEquals(1, server.received("/land").size());
    }
}
