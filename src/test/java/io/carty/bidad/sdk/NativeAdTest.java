/*
 * Drives CTNative through its public calls under Robolectric. It loads from a test server, reads
 * the native info from the adm, builds the express view from a template, registers app views for
 * impression and click, and plays a native video. Every test starts the server under its own app
 * id and ends it. Loads go through loadNative, which waits for the first load callback. The
 * Recorder's ordered calls are then checked against the tracking pings the server logged. View
 * tests attach layouts to a started host Activity and idle the looper so the views are laid out
 * before the SDK sees them.
 */
package io.carty.bidad.sdk;

import static io.carty.bidad.sdk.SdkTestState.attach;
import static io.carty.bidad.sdk.SdkTestState.await;
import static io.carty.bidad.sdk.SdkTestState.bidRequests;
import static io.carty.bidad.sdk.SdkTestState.hostActivity;
import static io.carty.bidad.sdk.SdkTestState.loadNative;
import static io.carty.bidad.sdk.SdkTestState.pings;
import static io.carty.bidad.sdk.SdkTestState.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.carty.bidad.sdk.SdkTestState.Recorder;
import io.carty.bidad.sdk.internal.adverts.ui.widgets.CTMediaView;
import io.carty.bidad.sdk.openapi.CTAdRequest;
import io.carty.bidad.sdk.openapi.CTBaseAd;
import io.carty.bidad.sdk.openapi.nativead.CTNative;
import io.carty.bidad.sdk.openapi.nativead.CTNativeAdListener;
import io.carty.bidad.stub.StandInAdServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** CTNative against the stand-in ad server: load, native info, registered view, impression, click, video. */
@RunWith(RobolectricTestRunner.class)
public class NativeAdTest {

    /**
     * Assigned in setUp and stopped by SdkTestState.end in tearDown; the tests read its per-path
     * request log.
     */
    private StandInAdServer server;

    @Before
    public void setUp() {
        // Returns after init succeeded and the config answer is in, so loads can start at once.
        server = SdkTestState.start("app-native");
    }

    @After
    public void tearDown() {
        SdkTestState.end(server);
    }

    private CTNative load(String placementId, Recorder recorder) {
        // loadNative returns only after the first load callback, so callers can read
        // recorder.loaded or recorder.calls straight away.
        return loadNative(new CTAdRequest.Builder().setPlacementId(placementId).build(), recorder);
    }

    /** An app layout with its own title and CTA views, shown in a started Activity. */
    private static LinearLayout showLayout(Activity activity, CTBaseAd loaded, List<View> clickViews) {
        // Title and CTA are app-owned TextViews filled from the ad's native info, each 200 px tall
        // so that both take up space when laid out.
        LinearLayout container = new LinearLayout(activity);
        TextView title = new TextView(activity);
        title.setText(loaded.getNativeInfo().getTitle());
        TextView cta = new TextView(activity);
        cta.setText(loaded.getNativeInfo().getCallToAction());
        container.addView(title, new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 200));
        container.addView(cta, new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 200));
        // attach sets the container as the activity's content and idles the looper once, so the
        // frame is laid out before registration.
        attach(activity, container);
        // Both text views become click targets; the click test uses index 1, the CTA.
        clickViews.addAll(Arrays.asList(title, cta));
        return container;
    }

    @Test
    public void loadGivesTheTitleAndImagesOfTheAdm() {
        Recorder recorder = new Recorder();
        load("native-load-1", recorder);

        // Exactly one callback, a success; no show callback, as nothing was displayed.
        assertEquals(List.of("loaded"), recorder.calls);
        assertEquals("Stand-in native ad", recorder.loaded.getNativeInfo().getTitle());
        assertEquals("Install", recorder.loaded.getNativeInfo().getCallToAction());
        // Asset URLs come back absolute, prefixed with StandInAdServer.BASE.
        assertEquals(StandInAdServer.BASE + "/img/main.png", recorder.loaded.getNativeInfo().getImageUrl());
        assertEquals(StandInAdServer.BASE + "/img/icon.png", recorder.loaded.getNativeInfo().getIconUrl());
        assertEquals(1, bidRequests(server, "native-load-1"));
    }

    @Test
    public void expressViewIsTheTemplateFilledFromTheAdm() {
        Recorder recorder = new Recorder();
        CTNative ad = load("native-express-1", recorder);
        Activity activity = hostActivity();

        // The recorder also serves as the show listener of the express view.
        View view = ad.getNativeAdView(activity, recorder);
        attach(activity, view);
        // The win ping marks the attached view as shown; the calls check below depends on it
        // having arrived.
        await(() -> !server.received("/track/win").isEmpty());

        // The express layout holds a title view with the template's id, and its text comes from
        // the adm.
        TextView title = view.findViewById(R.id.ct_sdk_native_title_tv);
        assertEquals("Stand-in native ad", title.getText().toString());
        // getMediaView gives the SDK's CTMediaView, the type the video test casts it to.
        assertTrue(ad.getMediaView(activity) instanceof CTMediaView);
        assertEquals(List.of("loaded", "shown"), recorder.calls);
    }

    @Test
    public void emptyPlacementIdFailsWith20001() {
        Recorder recorder = new Recorder();
        load("", recorder);

        assertEquals(List.of("loadFailed:20001"), recorder.calls);
        // bidRequests matches an empty placement_uid string here, so zero means no bid went out
        // for the empty id.
        assertEquals(0, bidRequests(server, ""));
    }

    @Test
    public void noFillFailsWith20002() {
        Recorder recorder = new Recorder();
        load("native-nofill-1", recorder);

        assertEquals(List.of("loadFailed:20002"), recorder.calls);
    }

    @Test
    public void registeredViewShownPingsWinAndImpressionOnce() {
        Recorder recorder = new Recorder();
        CTNative ad = load("native-show-1", recorder);
        Activity activity = hostActivity();
        List<View> clickViews = new ArrayList<>();
        LinearLayout container = showLayout(activity, recorder.loaded, clickViews);

        // Registering the laid-out container is what brings the win and impression pings.
        ad.registerViewForInteraction(container, clickViews, recorder);
        // Both pings must be in before the second registration, so that any extra ping could only
        // come from it.
        await(() -> !server.received("/track/win").isEmpty() && !server.received("/track/native/imp").isEmpty());
        // A second registration is refused (onShowFailed) and pings nothing.
        ad.registerViewForInteraction(container, clickViews, recorder);
        // settle gives SDK threads 600 ms to send any late duplicate before the counts are read.
        settle(600);

        assertEquals(1, server.received("/track/win").size());
        assertEquals(1, server.received("/track/native/imp").size());
        // The generic impression ping is counted as well as the native one; each must arrive
        // exactly once.
        assertEquals(1, server.received("/track/imp").size());
        assertEquals("native-show-1", server.received("/track/win").get(0).param("pid"));
        // Order matters: the refusal comes after loaded and shown.
        assertEquals(List.of("loaded", "shown", "showFailed:30001"), recorder.calls);
    }

    @Test
    public void clickOnARegisteredViewPingsTheClickUrlsAndCallsOnClicked() {
        Recorder recorder = new Recorder();
        CTNative ad = load("native-click-1", recorder);
        Activity activity = hostActivity();
        List<View> clickViews = new ArrayList<>();
        LinearLayout container = showLayout(activity, recorder.loaded, clickViews);
        ad.registerViewForInteraction(container, clickViews, recorder);
        // Waits for shown so that the click lands on an ad already counted as displayed.
        await(() -> recorder.calls.contains("shown"));

        // Index 1 is the CTA view from showLayout.
        clickViews.get(1).performClick();
        await(() -> !server.received("/track/native/click").isEmpty() && !server.received("/track/click").isEmpty());

        assertEquals(List.of("loaded", "shown", "clicked"), recorder.calls);
        assertEquals("native-click-1", server.received("/track/click").get(0).param("pid"));
        // The adm's link is followed through its redirect and its target opens in the browser.
        await(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);
        Intent page = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // startsWith lets the target carry query parameters; the data string is the failure
        // message.
        assertTrue(page.getDataString(), page.getDataString().startsWith(StandInAdServer.BASE + "/page/landing.html"));
        // One hit on /land is the redirect step of the click link.
        assertEquals(1, server.received("/land").size());
    }

    @Test
    public void nativeVideoMutesAsSetUpAndCompletesOnlyAtItsEnd() {
        // Robolectric's player then treats every source as 5000 ms long, so completion falls at a
        // known point.
        SdkTestState.playVideosAsFiveSeconds();
        CTNative ad = load("native-video-1", new Recorder());
        Activity activity = hostActivity();
        // The media view sits inside the container, which is registered as the ad's view with the
        // media view as its only click target.
        CTMediaView media = (CTMediaView) ad.getMediaView(activity);
        FrameLayout container = new FrameLayout(activity);
        container.addView(media, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 300));
        attach(activity, container);
        // A thread-safe list, as the await loop reads it while callbacks may be added from other
        // threads.
        List<String> calls = new CopyOnWriteArrayList<>();
        // Only the four video callbacks are overridden; the rest keep the interface's defaults.
        ad.registerViewForInteraction(container, List.of(media), new CTNativeAdListener() {
            @Override
            public void onVideoPlay(CTBaseAd ad) {
                calls.add("play");
            }

            @Override
            public void onVideoMute(CTBaseAd ad) {
                calls.add("mute");
            }

            @Override
            public void onVideoUnmute(CTBaseAd ad) {
                calls.add("unmute");
            }

            @Override
            public void onVideoComplete(CTBaseAd ad) {
                calls.add("complete");
            }
        });

        // The surface arrives and the stand-in's vid_mute 1 mutes the video as it is set up.
        media.onSurfaceTextureAvailable(new SurfaceTexture(0), 160, 90);
        await(() -> calls.contains("mute"));
        // Setup alone gives mute, with no play or complete yet.
        assertEquals(List.of("mute"), calls);
        assertEquals(0, pings(server, "/track/vast/complete"));

        // playToEnd advances the looper in 100 ms steps until the view reports completed, failing
        // after 20 s of real time.
        SdkTestState.playToEnd(media);
        await(() -> pings(server, "/track/vast/complete") == 1);
        // settle leaves 300 ms for a second completion ping to show up if one would.
        settle(300);
        assertEquals(1, pings(server, "/track/vast/complete"));
        assertEquals(1, pings(server, "/track/vast/start"));
        // play follows mute, and complete comes only at the end.
        assertEquals(List.of("mute", "play", "complete"), calls);

        // Another ad's video in the same view plays from its start.
        CTMediaView other = (CTMediaView) load("native-video-2", new Recorder()).getMediaView(activity);
        // Reuses the same CTMediaView with the second ad's VAST config, then hands it a new
        // surface.
        media.setVastVideoConfig(other.vastConfig);
        media.onSurfaceTextureAvailable(new SurfaceTexture(0), 160, 90);
        await(media::isPlaying);
    }
}
