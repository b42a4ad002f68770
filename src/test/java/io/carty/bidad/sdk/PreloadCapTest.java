package io.carty.bidad.sdk;

import static io.carty.bidad.sdk.LoadingTestSupport.await;
import static io.carty.bidad.sdk.LoadingTestSupport.bidRequests;
import static io.carty.bidad.sdk.LoadingTestSupport.loadNative;
import static io.carty.bidad.sdk.LoadingTestSupport.pings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import io.carty.bidad.sdk.openapi.CTAdError;
import io.carty.bidad.sdk.openapi.CTAdRequest;
import io.carty.bidad.sdk.openapi.nativead.CTNative;
import io.carty.bidad.stub.StandInAdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Preload of the placements that the config answer lists, and the impression cap. */
@RunWith(RobolectricTestRunner.class)
public class PreloadCapTest {

    private StandInAdServer server;

    @Before
    public void setUp() {
        server = LoadingTestSupport.startSdk();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listedPlacementIsPreloadedAfterInitAndServedFromTheCache() {
        await("preload", () -> PreloadManager.getInstance().containsValidCachedAd("preload-native"));
        assertEquals(1, bidRequests(server, "preload-native"));

        LoadingTestSupport.LoadRecorder recorder = new LoadingTestSupport.LoadRecorder();
        CTNative ad = new CTNative(new CTAdRequest.Builder().setPlacementId("preload-native").build(), recorder);
        ad.loadAd();
        await("load", recorder::done);

        assertNull(recorder.failed);
        assertEquals("preload-native", recorder.loaded.getPlacementId());
        assertTrue(ad.isReady());
        assertEquals(1, bidRequests(server, "preload-native"));
    }

    @Test
    public void placementCappedAtOneImpressionRefusesTheNextLoad() {
        CTNative first = loadNative("cap1-native", new LoadingTestSupport.LoadRecorder());
        LoadingTestSupport.show(first);
        await("impression ping", () -> !pings(server, "imp", "cap1-native").isEmpty());

        LoadingTestSupport.LoadRecorder recorder = new LoadingTestSupport.LoadRecorder();
        loadNative("cap1-native", recorder);

        assertEquals(CTAdError.CODE_NO_AD, recorder.failed.getErrorCode());
        assertEquals("placement imp limit", recorder.failed.getErrorMsg());
        assertEquals(1, bidRequests(server, "cap1-native"));
    }
}
