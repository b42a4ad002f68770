package io.carty.bidad.sdk;

import static io.carty.bidad.sdk.LoadingTestSupport.await;
import static io.carty.bidad.sdk.LoadingTestSupport.bidRequests;
import static io.carty.bidad.sdk.LoadingTestSupport.loadNative;
import static io.carty.bidad.sdk.LoadingTestSupport.pings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.carty.bidad.sdk.openapi.nativead.CTNative;
import io.carty.bidad.stub.StandInAdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** C2S win and loss notices, and the loss notice of an expired ad at isReady. */
@RunWith(RobolectricTestRunner.class)
public class BiddingNoticeTest {

    private StandInAdServer server;

    @Before
    public void setUp() {
        server = LoadingTestSupport.startSdk();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Lets pending pings arrive, so that a count taken after it also covers late duplicates. */
    private static void settle() {
        long end = System.currentTimeMillis() + 500;
        await("settle", () -> System.currentTimeMillis() > end);
    }

    @Test
    public void c2sWinThenImpressionPingsTheWinUrlOnceWithThePrice() {
        LoadingTestSupport.LoadRecorder recorder = new LoadingTestSupport.LoadRecorder();
        CTNative ad = loadNative("c2s-win-native", recorder);

        ad.onC2SBiddingSuccess("2.75", null);
        LoadingTestSupport.show(ad);
        await("impression ping", () -> !pings(server, "imp", "c2s-win-native").isEmpty());
        await("win ping", () -> !pings(server, "win", "c2s-win-native").isEmpty());
        // A second registration is refused, so no second impression or win follows.
        LoadingTestSupport.show(ad);
        settle();

        assertEquals(1, pings(server, "win", "c2s-win-native").size());
        assertEquals("2.75", pings(server, "win", "c2s-win-native").get(0).param("price"));
        assertFalse(ad.isReady());
    }

    @Test
    public void c2sLossPingsTheLossUrlWithReasonAndPriceAndDropsTheAd() {
        LoadingTestSupport.LoadRecorder recorder = new LoadingTestSupport.LoadRecorder();
        CTNative ad = loadNative("c2s-loss-native", recorder);

        ad.onC2SBiddingFailed("3.10", null);
        await("loss ping", () -> !pings(server, "loss", "c2s-loss-native").isEmpty());
        assertFalse(ad.isReady());

        // The dropped ad is not offered again: the next load asks the bid service anew.
        ad.loadAd();
        await("second load", () -> bidRequests(server, "c2s-loss-native") == 2 && recorder.calls == 2);
        settle();

        StandInAdServer.Request loss = pings(server, "loss", "c2s-loss-native").get(0);
        assertEquals(1, pings(server, "loss", "c2s-loss-native").size());
        assertEquals("102", loss.param("reason"));
        assertEquals("3.10", loss.param("price"));
        assertTrue(pings(server, "win", "c2s-loss-native").isEmpty());
    }

    @Test
    public void expiredAdIsNotReadyAndSendsItsLossOnce() {
        LoadingTestSupport.LoadRecorder recorder = new LoadingTestSupport.LoadRecorder();
        CTNative ad = loadNative("c2s-expire-native", recorder);
        assertTrue(ad.isReady());

        // The stand-in's exp of 32 s leaves the ad inside the 30 s margin after 2 s.
        long expired = System.currentTimeMillis() + 2500;
        await("expiry", () -> System.currentTimeMillis() > expired);
        assertFalse(ad.isReady());
        assertFalse(ad.isReady());
        await("loss ping", () -> !pings(server, "loss", "c2s-expire-native").isEmpty());
        settle();

        assertEquals(1, pings(server, "loss", "c2s-expire-native").size());
        assertEquals("2", pings(server, "loss", "c2s-expire-native").get(0).param("reason"));
    }
}
