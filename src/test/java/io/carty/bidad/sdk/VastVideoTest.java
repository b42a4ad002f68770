package io.carty.bidad.sdk;

import static io.carty.bidad.sdk.SdkTestState.await;
import static io.carty.bidad.sdk.SdkTestState.hostActivity;
import static io.carty.bidad.sdk.SdkTestState.loadInterstitial;
import static io.carty.bidad.sdk.SdkTestState.pings;
import static io.carty.bidad.sdk.SdkTestState.playToEnd;
import static io.carty.bidad.sdk.SdkTestState.showFromHost;
import static io.carty.bidad.sdk.SdkTestState.startedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import io.carty.bidad.sdk.internal.adverts.ui.CTFullScreenAdActivity;
import io.carty.bidad.sdk.openapi.interstitial.CTInterstitial;
import io.carty.bidad.stub.StandInAdServer;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** VAST interstitials through CTInterstitial against the stand-in: parse, media cache, playback pings, end card. */
@RunWith(RobolectricTestRunner.class)
public class VastVideoTest {
    private static final String[] EVENTS = {"start", "firstQuartile", "midpoint", "thirdQuartile", "complete"};
    private StandInAdServer server;

    @Before
    public void setUp() {
        server = SdkTestState.start("app-vast");
        SdkTestState.playVideosAsFiveSeconds();
    }

    @After
    public void tearDown() {
        SdkTestState.end(server);
    }

    @Test
    public void videoInterstitialPlaysWithEachQuartilePingOnceAndEndsOnItsCompanion() {
        SdkTestState.Recorder recorder = new SdkTestState.Recorder();
        CTInterstitial interstitial = loadInterstitial("inter-video-1", recorder);
        assertEquals(List.of("loaded"), recorder.calls);
        assertTrue(interstitial.isReady());
        assertEquals(1, pings(server, "/video/"));

        CTFullScreenAdActivity activity = showFromHost(interstitial::showAd, CTFullScreenAdActivity.class);
        assertTrue(new File(activity.vastConfig.getMediaFileUrl()).isFile());
        assertEquals(View.VISIBLE, activity.mediaView.getVisibility());
        playToEnd(activity);
        await(() -> pings(server, "/track/vast/complete") == 1);
        for (String event : EVENTS) {
            assertEquals(event, 1, pings(server, "/track/vast/" + event));
        }
        assertEquals(1, recorder.count("shown"));
        assertEquals(0, pings(server, "/track/vast/error"));

        // The companion end card replaces the video, and the close control closes the ad.
        ViewGroup host = activity.findViewById(R.id.ct_sdk_fs_web_fl);
        assertEquals(View.VISIBLE, host.getVisibility());
        assertEquals(StandInAdServer.BASE + "/img/endcard.png", shadowOf((WebView) host.getChildAt(0)).getLastLoadedUrl());
        SdkTestState.advance(100);
        activity.findViewById(R.id.ct_sdk_fs_close_fl).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(List.of("loaded", "shown", "closed"), recorder.calls);
    }

    @Test
    public void wrapperIsFollowedToItsInlineAdAndKeepsItsOwnTrackers() {
        SdkTestState.Recorder recorder = new SdkTestState.Recorder();
        CTInterstitial interstitial = loadInterstitial("inter-wrapper-1", recorder);
        assertEquals(List.of("loaded"), recorder.calls);
        assertEquals(1, pings(server, "/vast/inline.xml"));

        CTFullScreenAdActivity activity = showFromHost(interstitial::showAd, CTFullScreenAdActivity.class);
        playToEnd(activity);
        await(() -> pings(server, "/track/wrapper/complete") == 1 && pings(server, "/track/vast/complete") == 1);
        assertEquals(1, pings(server, "/track/wrapper/start"));
        assertEquals(1, pings(server, "/track/vast/start"));
    }

    @Test
    public void vastWithoutMediaFileFailsTheLoadAndPingsItsErrorUrl() {
        SdkTestState.Recorder recorder = new SdkTestState.Recorder();
        CTInterstitial interstitial = loadInterstitial("inter-nomedia-1", recorder);
        assertEquals(List.of("loadFailed:20007"), recorder.calls);
        await(() -> pings(server, "/track/vast/error") == 1);
        assertEquals("401", server.received("/track/vast/error").get(0).param("code"));
        interstitial.showAd(hostActivity());
        assertNull(startedActivity(CTFullScreenAdActivity.class));
    }
}
