/*
 * Exercises loadAd on CTNative end to end against a StandInAdServer that each test starts under an
 * app id and stops afterwards. Each test builds an ad with a Recorder as its load listener and
 * calls loadAd. It then runs the main looper until the recorder has a first callback, and checks
 * that callback against the bid requests the server logged. The cases are a floor-priced bid, an
 * adm string that skips the bid exchange, an adm string for the wrong placement, an empty
 * placement id and a placement the server does not fill.
 */
package io.carty.bidad.sdk;

import static io.carty.bidad.sdk.SdkTestState.await;
import static io.carty.bidad.sdk.SdkTestState.bidRequests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonParser;

import io.carty.bidad.sdk.internal.common.util.AESUtil;
import io.carty.bidad.sdk.openapi.CTAdError;
import io.carty.bidad.sdk.openapi.CTAdRequest;
import io.carty.bidad.sdk.openapi.CTAdSdk;
import io.carty.bidad.sdk.openapi.nativead.CTNative;
import io.carty.bidad.stub.StandInAdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The load chain from CTAd.loadAd through the bid exchange to ICTAdLoadListener. */
@RunWith(RobolectricTestRunner.class)
public class LoadCoreTest {

    /**
     * Set for each test in setUp and stopped in tearDown; bidRequests and received read its log of
     * incoming requests.
     */
    private StandInAdServer server;

    @Before
    public void setUp() {
        // start returns only after init succeeded and the config answer has arrived, so each test
        // can load at once.
        server = SdkTestState.start("app-loading");
    }

    @After
    public void tearDown() {
        // Stops the server, restores the default uncaught-exception handler and resets the SDK
        // singletons, so the next test begins as a fresh process.
        SdkTestState.end(server);
    }

    /**
     * Every ad made here carries the bid floor of 1.0 from floorRequest.
     */
    private static CTNative nativeAd(String placementId, SdkTestState.Recorder recorder) {
        return new CTNative(SdkTestState.floorRequest(placementId), recorder);
    }

    @Test
    public void loadsAnAdThroughTheBidExchange() {
        SdkTestState.Recorder recorder = new SdkTestState.Recorder();
        CTNative ad = nativeAd("core-native", recorder);

        ad.loadAd();
        await("load", recorder::done);

        assertNull(recorder.failed);
        assertEquals("core-native", recorder.loaded.getPlacementId());
        // The stand-in bids half a unit above the floor that the request carried.
        assertEquals(1.5, recorder.loaded.getEcpm(), 0.001);
        assertTrue(ad.isReady());
        // One load gives exactly one bid request for this placement.
        assertEquals(1, bidRequests(server, "core-native"));
        // A substring match on the raw body: at least one logged bid body must carry an ad_type
        // field of 10.
        assertTrue(server.received("/sdk/bid").stream().anyMatch(r -> r.body.contains("\"ad_type\":10")));
    }

    /** The local sdk uid, as the app's server learns it from the buyer uid. */
    private static String sdkUid() {
        // Decrypts the buyer uid and reads sdk.sdk_uid from the JSON, so the server can build an
        // adm string for this device.
        return JsonParser.parseString(AESUtil.decryptString(CTAdSdk.getBuyerUid())).getAsJsonObject()
                .getAsJsonObject("sdk").get("sdk_uid").getAsString();
    }

    private static CTNative s2sAd(String placementId, String admString, SdkTestState.Recorder recorder) {
        // An adm string on the request makes the ad load from that markup instead of bidding for
        // it.
        return new CTNative(new CTAdRequest.Builder().setPlacementId(placementId).setAdmString(admString).build(), recorder);
    }

    @Test
    public void admStringLoadsWithoutABidRequest() {
        SdkTestState.Recorder recorder = new SdkTestState.Recorder();
        CTNative ad = s2sAd("s2s-native", server.admString("s2s-native", 10, sdkUid()), recorder);

        ad.loadAd();
        await("load", recorder::done);

        assertNull(recorder.failed);
        assertEquals("s2s-native", recorder.loaded.getPlacementId());
        assertTrue(ad.isReady());
        assertEquals(0, bidRequests(server, "s2s-native"));
    }

    @Test
    public void admStringOfAnotherPlacementIsRefused() {
        SdkTestState.Recorder recorder = new SdkTestState.Recorder();
        // The adm string names s2s-other-native while the request asks for s2s-mine-native, so the
        // placement check rejects it.
        CTNative ad = s2sAd("s2s-mine-native", server.admString("s2s-other-native", 10, sdkUid()), recorder);

        ad.loadAd();
        await("load", recorder::done);

        assertEquals(CTAdError.CODE_AD_PARSE_ERROR, recorder.failed.getErrorCode());
        assertEquals("s2s placementId not match", recorder.failed.getErrorMsg());
        // Counts any bid body containing s2s-, so that neither placement fell back to a bid.
        assertEquals(0, server.received("/sdk/bid").stream().filter(r -> r.body.contains("s2s-")).count());
    }

    @Test
    public void emptyPlacementIdFailsWith20001() {
        SdkTestState.Recorder recorder = new SdkTestState.Recorder();

        // The failure still arrives through the recorder's callback, so the test waits for it like
        // a normal load.
        nativeAd("", recorder).loadAd();
        await("load", recorder::done);

        assertEquals(CTAdError.CODE_PID_IS_EMPTY, recorder.failed.getErrorCode());
        assertNull(recorder.loaded);
    }

    @Test
    public void noFillGives20002() {
        SdkTestState.Recorder recorder = new SdkTestState.Recorder();
        CTNative ad = nativeAd("core-nofill", recorder);

        ad.loadAd();
        await("load", recorder::done);

        assertEquals(CTAdError.CODE_NO_AD, recorder.failed.getErrorCode());
        // The bid request was sent; the failure is the server's answer to it.
        assertEquals(1, bidRequests(server, "core-nofill"));
        assertTrue(!ad.isReady());
    }
}
