/*
 * Robolectric tests for VAST video interstitials. Each test loads a placement with
 * loadInterstitial and a Recorder, shows it from a host activity to get the
 * CTFullScreenAdActivity, drives the player with startVideo and playToEnd, and counts server
 * requests through pings. setUp starts the server and makes videos play as five seconds long, so
 * playback and its quartile events finish quickly under simulated time. The tests check which end
 * view follows playback (companion web view, second end card or app detail card), the CTA strip
 * and app card layout, a tap as a click, player release on early close, wrapper following, and
 * load failure without a media file.
 */
package io.carty.bidad.sdk;

import static io.carty.bidad.sdk.SdkTestState.await;
import static io.carty.bidad.sdk.SdkTestState.hostActivity;
import static io.carty.bidad.sdk.SdkTestState.loadInterstitial;
import static io.carty.bidad.sdk.SdkTestState.pings;
import static io.carty.bidad.sdk.SdkTestState.playToEnd;
import static io.carty.bidad.sdk.SdkTestState.showFromHost;
import static io.carty.bidad.sdk.SdkTestState.startVideo;
import static io.carty.bidad.sdk.SdkTestState.startedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import io.carty.bidad.sdk.internal.adverts.ui.CTFullScreenAdActivity;
import io.carty.bidad.sdk.internal.adverts.ui.widgets.CTSecondEndCardView;
import io.carty.bidad.sdk.openapi.interstitial.CTInterstitial;
import io.carty.bidad.stub.StandInAdServer;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * VAST interstitials through CTInterstitial against the stand-in: parse, media cache, playback pings,
 * the app card and CTA strip, the end card each ad ends on, a tap on the video.
 */
@RunWith(RobolectricTestRunner.class)
public class VastVideoTest {
    /**
     * The five VAST progress events. The first test asserts each was pinged exactly once under
     * /track/vast/<event>.
     */
    private static final String[] EVENTS = {"start", "firstQuartile", "midpoint", "thirdQuartile", "complete"};
    private StandInAdServer server;

    @Before
    public void setUp() {
        server = SdkTestState.start("app-vast");
        // Runs after start so every test in the class plays its media with the same fixed length.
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
        // The media is fetched once during load, before show. The next check confirms it is then
        // played from a local file, not streamed.
        assertEquals(1, pings(server, "/video/", "inter-video-1").size());

        CTFullScreenAdActivity activity = showFromHost(interstitial::showAd, CTFullScreenAdActivity.class);
        assertTrue(new File(activity.vastConfig.getMediaFileUrl()).isFile());
        assertEquals(View.VISIBLE, activity.mediaView.getVisibility());
        playToEnd(activity);
        // Pings are sent asynchronously, so the test waits for the last one before counting all
        // five.
        await(() -> pings(server, "/track/vast/complete") == 1);
        for (String event : EVENTS) {
            assertEquals(event, 1, pings(server, "/track/vast/" + event));
        }
        // A full playback yields one shown callback and no error ping.
        assertEquals(1, recorder.count("shown"));
        assertEquals(0, pings(server, "/track/vast/error"));

        // The companion end card replaces the video, and the close control closes the ad.
        ViewGroup host = activity.findViewById(R.id.ct_sdk_fs_web_fl);
        assertEquals(View.VISIBLE, host.getVisibility());
        // The companion's image URL is loaded into the web view that replaces the finished video.
        assertEquals(StandInAdServer.BASE + "/img/endcard.png", shadowOf((WebView) host.getChildAt(0)).getLastLoadedUrl());
        SdkTestState.advance(100);
        activity.findViewById(R.id.ct_sdk_fs_close_fl).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(List.of("loaded", "shown", "closed"), recorder.calls);
    }

    @Test
    public void sgetVideoShowsTheAppCardUnderItAndTheCtaStripThenTheSecondEndCard() {
        SdkTestState.Recorder recorder = new SdkTestState.Recorder();
        CTInterstitial interstitial = loadInterstitial("inter-video-sget-nocompanion", recorder);
        CTFullScreenAdActivity activity = showFromHost(interstitial::showAd, CTFullScreenAdActivity.class);
        // The CTA strip slides in from the right and fades in over 600 ms, and rests in place.
        SdkTestState.advance(700);
        assertEquals(View.VISIBLE, activity.conductView.getVisibility());
        // At rest the strip has no horizontal offset and full opacity; 700 ms leaves 100 ms of
        // margin past the 600 ms animation.
        assertEquals(0f, activity.conductView.getTranslationX(), 0f);
        assertEquals(1f, activity.conductView.getAlpha(), 0f);

        // Once the player reports the size, the app card (icon, bundle, CTA) takes the space under the video.
        startVideo(activity);
        SdkTestState.advance(100);
        assertEquals(View.VISIBLE, activity.videoCard.getVisibility());
        TextView name = activity.videoCard.findViewById(R.id.ct_sdk_fs_card_name_tv);
        // The card shows the advertiser's package name as its name text.
        assertEquals("com.example.advertiser", name.getText().toString());
        // Screen coordinates of the card and the video surface. For example, a video at y=0 that
        // is 600 px high requires the card to start at y ≥ 600, so the card never overlaps the
        // picture.
        int[] card = new int[2];
        int[] video = new int[2];
        activity.videoCard.getLocationOnScreen(card);
        activity.mediaView.videoTexture.getLocationOnScreen(video);
        assertTrue(card[1] >= video[1] + activity.mediaView.videoTexture.getHeight());

        // This placement has no companion, so the second end card shows instead and the companion
        // web view stays gone.
        playToEnd(activity);
        CTSecondEndCardView endCard = activity.findViewById(R.id.ct_sdk_fs_second_end_card);
        assertEquals(View.VISIBLE, endCard.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ct_sdk_fs_web_fl).getVisibility());
        SdkTestState.advance(100);
        endCard.closeView.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(List.of("loaded", "shown", "closed"), recorder.calls);
    }

    @Test
    public void videoWithoutCompanionOrSgetEndsOnTheAppDetailCard() {
        CTInterstitial interstitial = loadInterstitial("inter-video-nocompanion", new SdkTestState.Recorder());
        CTFullScreenAdActivity activity = showFromHost(interstitial::showAd, CTFullScreenAdActivity.class);
        // Without sget data the CTA strip never appears, even before playback.
        assertEquals(View.GONE, activity.conductView.getVisibility());
        playToEnd(activity);
        // With neither a companion nor sget data, only the app detail card is shown at the end.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ct_sdk_fs_app_detail).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ct_sdk_fs_second_end_card).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ct_sdk_fs_web_fl).getVisibility());
    }

    @Test
    public void tapOnThePlayingVideoCountsOneClickWithItsPingsAndOpensTheClickThrough() {
        SdkTestState.Recorder recorder = new SdkTestState.Recorder();
        CTInterstitial interstitial = loadInterstitial("inter-video-tap", recorder);
        CTFullScreenAdActivity activity = showFromHost(interstitial::showAd, CTFullScreenAdActivity.class);
        startVideo(activity);
        // The tap must land during playback and after the shown callback, so the test waits for
        // both first.
        await(activity.mediaView::isPlaying);
        SdkTestState.advance(200);
        await(() -> recorder.calls.contains("shown"));

        int[] at = new int[2];
        activity.mediaView.getLocationOnScreen(at);
        // The centre of the media view in screen coordinates, so the touch falls on the video
        // itself.
        float x = at[0] + activity.mediaView.getWidth() / 2f;
        float y = at[1] + activity.mediaView.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a single tap.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));

        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        await(() -> app.peekNextStartedActivity() != null);
        // The started activity's data is the click-through URL, which carries the placement id as
        // its pid parameter.
        assertEquals(StandInAdServer.BASE + "/page/landing.html?pid=inter-video-tap", app.getNextStartedActivity().getDataString());
        await(() -> pings(server, "/track/click") == 1 && pings(server, "/track/vast/click") == 1);
        // The tap produces exactly one clicked callback, after shown.
        assertEquals(List.of("loaded", "shown", "clicked"), recorder.calls);
    }

    @Test
    public void skippingWhileTheVideoPreparesReleasesItsPlayer() {
        CTInterstitial interstitial = loadInterstitial("inter-video-skip", new SdkTestState.Recorder());
        CTFullScreenAdActivity activity = showFromHost(interstitial::showAd, CTFullScreenAdActivity.class);
        startVideo(activity);
        // The player is captured before the close, since its state is checked after the activity
        // is torn down.
        MediaPlayer player = activity.mediaView.mediaPlayer;
        activity.findViewById(R.id.ct_sdk_fs_close_fl).performClick();
        SdkTestState.advance(1000);
        // END is ShadowMediaPlayer's state after release(), so closing while the video prepares
        // still frees the player within one second.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertFalse(activity.mediaView.isPlaying());
    }

    @Test
    public void wrapperIsFollowedToItsInlineAdAndKeepsItsOwnTrackers() {
        SdkTestState.Recorder recorder = new SdkTestState.Recorder();
        CTInterstitial interstitial = loadInterstitial("inter-wrapper-1", recorder);
        assertEquals(List.of("loaded"), recorder.calls);
        // Loading the wrapper fetched the inline VAST document once, before any show.
        assertEquals(1, pings(server, "/vast/inline.xml"));

        CTFullScreenAdActivity activity = showFromHost(interstitial::showAd, CTFullScreenAdActivity.class);
        playToEnd(activity);
        // Both the wrapper's trackers and the inline ad's trackers fire, each exactly once.
        await(() -> pings(server, "/track/wrapper/complete") == 1 && pings(server, "/track/vast/complete") == 1);
        assertEquals(1, pings(server, "/track/wrapper/start"));
        assertEquals(1, pings(server, "/track/vast/start"));
    }

    @Test
    public void vastWithoutMediaFileFailsTheLoadAndPingsItsErrorUrl() {
        SdkTestState.Recorder recorder = new SdkTestState.Recorder();
        CTInterstitial interstitial = loadInterstitial("inter-nomedia-1", recorder);
        assertEquals(List.of("loadFailed:20007"), recorder.calls);
        // The error URL is pinged asynchronously after the load fails, and it carries the error as
        // its code parameter.
        await(() -> pings(server, "/track/vast/error") == 1);
        assertEquals("401", server.received("/track/vast/error").get(0).param("code"));
        interstitial.showAd(hostActivity());
        // A failed load leaves nothing to show, so showAd starts no full-screen activity.
        assertNull(startedActivity(CTFullScreenAdActivity.class));
    }
}
