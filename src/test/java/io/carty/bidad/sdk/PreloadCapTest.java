/*
 * Checks two effects of the config answer the server returns at init. Placements it lists are
 * preloaded into PreloadManager's cache, and later loads are served from there without another
 * bid. Caps on impressions and fills for a placement turn later loads into no-ad failures. Each
 * test starts the server under one app id and ends it. Ending resets the singletons,
 * PreloadManager included, so caches and counters do not carry over between tests.
 */
package io.carty.bidad.sdk;

import static io.carty.bidad.sdk.SdkTestState.await;
import static io.carty.bidad.sdk.SdkTestState.bidRequests;
import static io.carty.bidad.sdk.SdkTestState.floorRequest;
import static io.carty.bidad.sdk.SdkTestState.loadNative;
import static io.carty.bidad.sdk.SdkTestState.pings;
import static io.carty.bidad.sdk.SdkTestState.playToEnd;
import static io.carty.bidad.sdk.SdkTestState.showFromHost;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import io.carty.bidad.sdk.internal.adverts.ui.CTFullScreenAdActivity;
import io.carty.bidad.sdk.internal.adverts.ui.CTSplashActivity;
import io.carty.bidad.sdk.openapi.CTAdError;
import io.carty.bidad.sdk.openapi.CTAdRequest;
import io.carty.bidad.sdk.openapi.nativead.CTNative;
import io.carty.bidad.sdk.openapi.reward.CTReward;
import io.carty.bidad.sdk.openapi.splash.CTSplash;
import io.carty.bidad.stub.StandInAdServer;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Preload of the placements that the config answer lists, and the impression and fill caps. */
@RunWith(RobolectricTestRunner.class)
public class PreloadCapTest {

    /**
     * Set in setUp, stopped in tearDown; the tests count bid requests and pings in its log.
     */
    private StandInAdServer server;

    @Before
    public void setUp() {
        server = SdkTestState.start("app-loading");
    }

    @After
    public void tearDown() {
        SdkTestState.end(server);
    }

    @Test
    public void listedPlacementIsPreloadedAfterInitAndServedFromTheCache() {
        // Preload runs after init with no call from the test, so the test only waits for a valid
        // cached ad.
        await("preload", () -> PreloadManager.getInstance().containsValidCachedAd("preload-native"));
        // The preload itself cost one bid request.
        assertEquals(1, bidRequests(server, "preload-native"));

        SdkTestState.Recorder recorder = new SdkTestState.Recorder();
        CTNative ad = loadNative(new CTAdRequest.Builder().setPlacementId("preload-native").build(), recorder);

        assertNull(recorder.failed);
        assertEquals("preload-native", recorder.loaded.getPlacementId());
        assertTrue(ad.isReady());
        // Still one: the load was answered from the cache without bidding.
        assertEquals(1, bidRequests(server, "preload-native"));
    }

    @Test
    public void placementCappedAtOneImpressionRefusesTheNextLoad() {
        CTNative first = loadNative(floorRequest("cap1-native"), new SdkTestState.Recorder());
        // registerInContainer displays the ad in a fresh container; the impression ping for this
        // placement is the impression the cap counts.
        SdkTestState.registerInContainer(first);
        await("impression ping", () -> !pings(server, "/track/imp", "cap1-native").isEmpty());

        SdkTestState.Recorder recorder = new SdkTestState.Recorder();
        loadNative(floorRequest("cap1-native"), recorder);

        // Refused as no-ad, with the impression-limit message.
        assertEquals(CTAdError.CODE_NO_AD, recorder.failed.getErrorCode());
        assertEquals("placement imp limit", recorder.failed.getErrorMsg());
        // Still one bid request: the refused load sent none.
        assertEquals(1, bidRequests(server, "cap1-native"));
    }

    @Test
    public void listedRewardAndSplashPlacementsArePreloadedAndShownFromTheCache() {
        // Gives the rewarded video a 5000 ms length, so playToEnd can reach its end.
        SdkTestState.playVideosAsFiveSeconds();
        await("preload", () -> PreloadManager.getInstance().containsValidCachedAd("preload-reward")
                && PreloadManager.getInstance().containsValidCachedAd("preload-splash"));

        SdkTestState.Recorder rewarded = new SdkTestState.Recorder();
        CTReward reward = new CTReward(new CTAdRequest.Builder().setPlacementId("preload-reward").build());
        reward.setRewardAdListener(rewarded);
        reward.loadAd();
        SdkTestState.Recorder splashed = new SdkTestState.Recorder();
        CTSplash splash = new CTSplash(new CTAdRequest.Builder().setPlacementId("preload-splash").build());
        splash.setSplashAdListener(splashed);
        splash.loadAd();
        await("loads", () -> rewarded.done() && splashed.done());
        // One bid request each, both made by the preload; the loads were served from the cache.
        assertEquals(1, bidRequests(server, "preload-reward"));
        assertEquals(1, bidRequests(server, "preload-splash"));

        // The rewarded ad is shown and played to its end first, then the splash is shown from a
        // new host activity.
        playToEnd(showFromHost(reward::showAd, CTFullScreenAdActivity.class));
        showFromHost(splash::showAd, CTSplashActivity.class);
        // The splash's shown callback is awaited before its calls are checked.
        await("shown", () -> splashed.calls.contains("shown"));
        // No closed call, as the full-screen activity was never closed.
        assertEquals(List.of("loaded", "shown", "rewarded"), rewarded.calls);
        assertEquals(List.of("loaded", "shown"), splashed.calls);
    }

    @Test
    public void placementCappedAtOneFillRefusesTheNextLoadWithoutABidRequest() {
        SdkTestState.Recorder first = new SdkTestState.Recorder();
        loadNative(floorRequest("fill1-native"), first);
        // The first fill uses up the cap of one.
        assertEquals(List.of("loaded"), first.calls);

        SdkTestState.Recorder recorder = new SdkTestState.Recorder();
        loadNative(floorRequest("fill1-native"), recorder);

        assertEquals(CTAdError.CODE_NO_AD, recorder.failed.getErrorCode());
        assertEquals("ad load failed", recorder.failed.getErrorMsg());
        // Still one bid request: the fill cap refuses the second load before bidding, with a
        // different message from the impression cap.
        assertEquals(1, bidRequests(server, "fill1-native"));
    }
}
