/*
 * Each test loads a native ad through loadNative against a local server started under the
 * app-loading name. It then reports a client-side bidding result or lets the ad age. It checks the
 * win and loss pings the server received, their price and reason parameters, and what isReady
 * answers.
 */
package io.carty.bidad.sdk;

import static io.carty.bidad.sdk.SdkTestState.await;
import static io.carty.bidad.sdk.SdkTestState.bidRequests;
import static io.carty.bidad.sdk.SdkTestState.floorRequest;
import static io.carty.bidad.sdk.SdkTestState.loadNative;
import static io.carty.bidad.sdk.SdkTestState.pings;
import static io.carty.bidad.sdk.SdkTestState.settle;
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
        server = SdkTestState.start("app-loading");
    }

    @After
    public void tearDown() {
        SdkTestState.end(server);
    }

    @Test
    public void c2sWinThenImpressionPingsTheWinUrlOnceWithThePrice() {
        SdkTestState.Recorder recorder = new SdkTestState.Recorder();
        CTNative ad = loadNative(floorRequest("c2s-win-native"), recorder);

        // Reports a won auction at 2.75, then shows the ad; the win ping carries that price.
        ad.onC2SBiddingSuccess("2.75", null);
        SdkTestState.registerInContainer(ad);
        await("impression ping", () -> !pings(server, "/track/imp", "c2s-win-native").isEmpty());
        await("win ping", () -> !pings(server, "/track/win", "c2s-win-native").isEmpty());
        // A second registration is refused, so no second impression or win follows.
        SdkTestState.registerInContainer(ad);
        settle(500);

        assertEquals(1, pings(server, "/track/win", "c2s-win-native").size());
        assertEquals("2.75", pings(server, "/track/win", "c2s-win-native").get(0).param("price"));
        // A shown ad is spent, so it is no longer ready.
        assertFalse(ad.isReady());
    }

    @Test
    public void c2sLossPingsTheLossUrlWithReasonAndPriceAndDropsTheAd() {
        SdkTestState.Recorder recorder = new SdkTestState.Recorder();
        CTNative ad = loadNative(floorRequest("c2s-loss-native"), recorder);

        // A lost auction at 3.10 sends the loss ping and drops the ad without any show.
        ad.onC2SBiddingFailed("3.10", null);
        await("loss ping", () -> !pings(server, "/track/loss", "c2s-loss-native").isEmpty());
        assertFalse(ad.isReady());

        // The dropped ad is not offered again: the next load asks the bid service anew.
        ad.loadAd();
        // Two bid requests and two listener calls show the second load went to the server instead
        // of reusing the dropped ad.
        await("second load", () -> bidRequests(server, "c2s-loss-native") == 2 && recorder.calls.size() == 2);
        settle(500);

        StandInAdServer.Request loss = pings(server, "/track/loss", "c2s-loss-native").get(0);
        assertEquals(1, pings(server, "/track/loss", "c2s-loss-native").size());
        // A lost auction reports reason 102 along with the price given to onC2SBiddingFailed.
        assertEquals("102", loss.param("reason"));
        assertEquals("3.10", loss.param("price"));
        // A lost ad never sends a win ping.
        assertTrue(pings(server, "/track/win", "c2s-loss-native").isEmpty());
    }

    @Test
    public void expiredAdIsNotReadyAndSendsItsLossOnce() {
        SdkTestState.Recorder recorder = new SdkTestState.Recorder();
        CTNative ad = loadNative(floorRequest("c2s-expire-native"), recorder);
        // Fresh from the load, the ad is ready.
        assertTrue(ad.isReady());

        // The stand-in's exp of 32 s leaves the ad inside the 30 s margin after 2 s.
        long expired = System.currentTimeMillis() + 2500;
        await("expiry", () -> System.currentTimeMillis() > expired);
        // isReady is asked twice, yet the expiry yields one loss ping only.
        assertFalse(ad.isReady());
        assertFalse(ad.isReady());
        await("loss ping", () -> !pings(server, "/track/loss", "c2s-expire-native").isEmpty());
        settle(500);

        assertEquals(1, pings(server, "/track/loss", "c2s-expire-native").size());
        // Expiry reports reason 2, unlike the 102 of a lost auction.
        assertEquals("2", pings(server, "/track/loss", "c2s-expire-native").get(0).param("reason"));
    }
}
