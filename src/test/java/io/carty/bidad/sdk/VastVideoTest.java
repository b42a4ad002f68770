package io.carty.bidad.sdk;

import static io.carty.bidad.sdk.FullScreenTestSupport.pings;
import static io.carty.bidad.sdk.FullScreenTestSupport.playToEnd;
import static io.carty.bidad.sdk.FullScreenTestSupport.startedActivity;
import static io.carty.bidad.sdk.FullScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import io.carty.bidad.sdk.internal.adverts.ui.CTFullScreenAdActivity;
import io.carty.bidad.sdk.openapi.CTAdRequest;
import io.carty.bidad.sdk.openapi.interstitial.CTInterstitial;
import io.carty.bidad.stub.StandInAdServer;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** VAST interstitials through CTInterstitial against the stand-in: parse, media cache, playback pings, end card. */
@RunWith(RobolectricTestRunner.class)
public class VastVideoTest {
    private static final String[] EVENTS = {"start", "firstQuartile", "midpoint", "thirdQuartile", "complete"};
    private StandInAdServer server;

    @Before
    public void setUp() {
        server = FullScreenTestSupport.start("app-vast");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static CTInterstitial load(String placementId, FullScreenTestSupport.Recorder recorder) {
        CTInterstitial interstitial = new CTInterstitial(new CTAdRequest.Builder().setPlacementId(placementId).build());
        interstitial.setInterstitialAdListener(recorder);
        interstitial.loadAd();
        waitFor(() -> !recorder.calls.isEmpty());
        return interstitial;
    }

    private static CTFullScreenAdActivity show(CTInterstitial interstitial) {
        interstitial.showAd(Robolectric.buildActivity(Activity.class).setup().get());
        CTFullScreenAdActivity activity = startedActivity();
        assertNotNull(activity);
        return activity;
    }

    @Test
    public void videoInterstitialPlaysWithEachQuartilePingOnceAndEndsOnItsCompanion() {
        FullScreenTestSupport.Recorder recorder = new FullScreenTestSupport.Recorder();
        CTInterstitial interstitial = load("inter-video-1", recorder);
        assertEquals(List.of("loaded"), recorder.calls);
        assertTrue(interstitial.isReady());
        assertEquals(1, pings(server, "/video/"));

        CTFullScreenAdActivity activity = show(interstitial);
        assertTrue(new File(activity.vastConfig.getMediaFileUrl()).isFile());
        assertEquals(View.VISIBLE, activity.mediaView.getVisibility());
        playToEnd(activity);
        waitFor(() -> pings(server, "/track/vast/complete") == 1);
        for (String event : EVENTS) {
            assertEquals(event, 1, pings(server, "/track/vast/" + event));
        }
        assertEquals(1, recorder.count("shown"));
        assertEquals(0, pings(server, "/track/vast/error"));

        // The companion end card replaces the video, and the close control closes the ad.
        ViewGroup host = activity.findViewById(R.id.ct_sdk_fs_web_fl);
        assertEquals(View.VISIBLE, host.getVisibility());
        assertEquals(StandInAdServer.BASE + "/img/endcard.png", shadowOf((WebView) host.getChildAt(0)).getLastLoadedUrl());
        FullScreenTestSupport.advance(100);
        activity.findViewById(R.id.ct_sdk_fs_close_fl).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(List.of("loaded", "shown", "closed"), recorder.calls);
    }

    @Test
    public void wrapperIsFollowedToItsInlineAdAndKeepsItsOwnTrackers() {
        FullScreenTestSupport.Recorder recorder = new FullScreenTestSupport.Recorder();
        CTInterstitial interstitial = load("inter-wrapper-1", recorder);
        assertEquals(List.of("loaded"), recorder.calls);
        assertEquals(1, pings(server, "/vast/inline.xml"));

        CTFullScreenAdActivity activity = show(interstitial);
        playToEnd(activity);
        waitFor(() -> pings(server, "/track/wrapper/complete") == 1 && pings(server, "/track/vast/complete") == 1);
        assertEquals(1, pings(server, "/track/wrapper/start"));
        assertEquals(1, pings(server, "/track/vast/start"));
    }

    @Test
    public void vastWithoutMediaFileFailsTheLoadAndPingsItsErrorUrl() {
        FullScreenTestSupport.Recorder recorder = new FullScreenTestSupport.Recorder();
        CTInterstitial interstitial = load("inter-nomedia-1", recorder);
        assertEquals(List.of("loadFailed:20007"), recorder.calls);
        waitFor(() -> pings(server, "/track/vast/error") == 1);
        assertEquals("401", server.received("/track/vast/error").get(0).param("code"));
        interstitial.showAd(Robolectric.buildActivity(Activity.class).setup().get());
        assertNull(startedActivity());
    }
}
