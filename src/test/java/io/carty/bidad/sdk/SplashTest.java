/*
 * Robolectric tests that drive the splash ad end to end against the local StandInAdServer. Each
 * test loads a placement through CTSplash with a Recorder as its listener, shows it through
 * showFromHost to get the CTSplashActivity, and then inspects the SplashAdImpl, its
 * CountdownLayout and the requests the server logged. Simulated time moves only through advance
 * and settle, so the countdown labels, auto-close and tracking pings are checked at exact seconds.
 * Each test uses its own placement id, and its assertions depend on what the server answers for
 * that id.
 */
package io.carty.bidad.sdk;

import static io.carty.bidad.sdk.SdkTestState.advance;
import static io.carty.bidad.sdk.SdkTestState.await;
import static io.carty.bidad.sdk.SdkTestState.hostActivity;
import static io.carty.bidad.sdk.SdkTestState.settle;
import static io.carty.bidad.sdk.SdkTestState.showFromHost;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import io.carty.bidad.sdk.SdkTestState.Recorder;
import io.carty.bidad.sdk.internal.adverts.ui.CTSplashActivity;
import io.carty.bidad.sdk.internal.adverts.ui.widgets.CTMediaView;
import io.carty.bidad.sdk.openapi.CTAdRequest;
import io.carty.bidad.sdk.openapi.splash.CTSplash;
import io.carty.bidad.stub.StandInAdServer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The splash through CTSplash against the stand-in ad server: load, CTSplashActivity, countdown, skip, close. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /** The splash tests wait at most 10 s for each condition. */
    private static final long WAIT_MS = 10_000;

    /**
     * Created fresh in setUp for each test. Its received(path) log is how tests count impression,
     * click and image requests, so those counts cover one test only.
     */
    private StandInAdServer server;

    /**
     * Runs before each test so that every test starts from a newly started server and SDK state
     * under the app id "app-splash".
     */
    @Before
    public void setUp() {
        server = SdkTestState.start("app-splash");
    }

    /**
     * Pairs with setUp: it hands the same server back to SdkTestState.end so one test's requests
     * do not carry into the next.
     */
    @After
    public void tearDown() {
        SdkTestState.end(server);
    }

    /**
     * Sets the listener before loadAd so the first callback cannot be missed. It then waits up to
     * WAIT_MS for any callback at all, loaded or loadFailed, so failing placements such as
     * splash-nofill also return here. Callers assert on recorder.calls to see which callback it
     * was.
     */
    private static CTSplash load(String placementId, Recorder recorder) {
        CTSplash splash = new CTSplash(new CTAdRequest.Builder().setPlacementId(placementId).build());
        splash.setSplashAdListener(recorder);
        splash.loadAd();
        await(() -> !recorder.calls.isEmpty(), WAIT_MS);
        return splash;
    }

    /** showAd starts CTSplashActivity from the application context; build that activity from its intent. */
    private static CTSplashActivity show(CTSplash splash) {
        return showFromHost(splash::showAd, CTSplashActivity.class);
    }

    @Test
    public void nativeSplashShowsCountsDownPingsItsImpressionOnceAndClosesWhenTheCountdownEnds() {
        Recorder recorder = new Recorder();
        // load has already waited, so exactly one callback exists; "loaded" proves the fill
        // arrived before show.
        CTSplash splash = load("splash-native-1", recorder);
        assertEquals(List.of("loaded"), recorder.calls);

        CTSplashActivity activity = show(splash);
        SplashAdImpl impl = activity.splashImpl;
        assertNotNull(impl);
        assertEquals(10, impl.adType);
        CountdownLayout countdown = impl.splashView;
        // The countdown starts from five seconds at show time, before any simulated time has
        // passed.
        assertEquals("5s", countdown.countdownText.getText().toString());
        assertNotNull(countdown.adContainer.findViewById(R.id.ct_sdk_native_title_tv));
        // Waits for both the shown callback and exactly one /track/imp request, since the ping is
        // sent asynchronously.
        await(() -> recorder.calls.contains("shown") && server.received("/track/imp").size() == 1, WAIT_MS);

        // Each 1000 ms of simulated time drops the label by one: 5s, then 4s, then 3s after 2000
        // ms. The 3000 ms that follow bring it to 0.
        advance(1000);
        assertEquals("4s", countdown.countdownText.getText().toString());
        advance(1000);
        assertEquals("3s", countdown.countdownText.getText().toString());
        assertFalse(activity.isFinishing());

        // The stand-in's splash config has atc=1: at 0 the splash closes by itself.
        advance(3000);
        assertTrue(activity.isFinishing());
        assertEquals(List.of("loaded", "shown", "closed"), recorder.calls);
        // Half a second more of the SDK's threads: no second impression ping follows.
        settle(500);
        assertEquals(1, server.received("/track/imp").size());
    }

    @Test
    public void withoutAutoCloseTheCountdownEndShowsTheCloseButtonWhichCloses() {
        Recorder recorder = new Recorder();
        // This placement differs from the one above only in how its countdown ends, so the same 5
        // s countdown is assumed.
        CTSplashActivity activity = show(load("splash-native-noatc", recorder));
        CountdownLayout countdown = activity.splashImpl.splashView;

        // 6000 ms is one second past the 5 s countdown, so its end has certainly been handled.
        advance(6000);

        assertFalse(activity.isFinishing());
        assertFalse(recorder.calls.contains("closed"));
        // At the end the skip control is hidden and the close control shown instead. The splash
        // stays open and no closed callback fires until the close view is clicked.
        assertEquals(View.GONE, countdown.skipContainer.getVisibility());
        assertEquals(View.VISIBLE, countdown.closeContainer.getVisibility());
        countdown.closeView.performClick();
        assertTrue(activity.isFinishing());
        assertTrue(recorder.calls.contains("closed"));
    }

    @Test
    public void splashImagesAreDownloadedOnceThenServedFromMemoryAndFromTheDiskCache() {
        // A fresh engine, as after a process start.
        ImageLoader.instance = null;
        ImageCacheManager.instance = null;
        DiskCacheManager.instance = null;
        // With all three singletons cleared, the first show must fetch the icon over the network,
        // so the server logs one request.
        ImageView icon = iconOf(show(load("splash-native-img1", new Recorder())));
        await(() -> icon.getDrawable() instanceof BitmapDrawable, WAIT_MS);
        assertEquals(1, server.received("/img/icon.png").size());

        // The engine is still in place here, so the icon comes from memory. The final count at the
        // end stays at 1, which shows no second download happened.
        ImageView again = iconOf(show(load("splash-native-img2", new Recorder())));
        await(() -> again.getDrawable() instanceof BitmapDrawable, WAIT_MS);

        // Memory cache gone (a new engine), the disk cache still holds the file.
        ImageLoader.instance = null;
        ImageCacheManager.instance = null;
        // DiskCacheManager.instance is kept while the memory side is reset, so the third icon must
        // come from disk. The download count stays at 1 across all three shows.
        ImageView fromDisk = iconOf(show(load("splash-native-img3", new Recorder())));
        await(() -> fromDisk.getDrawable() instanceof BitmapDrawable, WAIT_MS);
        assertEquals(1, server.received("/img/icon.png").size());
    }

    @Test
    public void imageRedirectsResolveAgainstTheirUrlAndOneWithoutLocationOrLoopingFails() {
        // The callbacks may run off the test thread, so a thread-safe list collects them.
        // containsAll ignores the order in which the three callbacks arrive.
        List<String> results = new CopyOnWriteArrayList<>();
        String moved = StandInAdServer.BASE + "/moved/";
        // "img/icon.png" is a relative Location that must resolve against the redirect URL. "none"
        // answers without a Location and "loop" keeps redirecting, so both must end in
        // onLoadError.
        for (String to : List.of("img/icon.png", "none", "loop")) {
            ImageLoader.getInstance().downloadImage(moved + to, 1, null, new ImageLoadCallback() {
                public void onBitmapLoaded(String url, Bitmap bitmap, boolean cached) { results.add(to); }
                public void onLoadError(String url, int code, String message) { results.add(to + " failed"); }
            });
        }
        await(() -> results.size() == 3, WAIT_MS);
        assertTrue(results.containsAll(List.of("img/icon.png", "none failed", "loop failed")));
        // The looping endpoint is requested 21 times in all before the download reports failure,
        // so the redirect cap shows up as this exact count.
        assertEquals(21, server.received("/moved/loop").size());
    }

    /**
     * Looks up the native icon view in the splash's ad container. It asserts the view exists, so a
     * layout without the icon fails here rather than as a timeout in await.
     */
    private static ImageView iconOf(CTSplashActivity activity) {
        ImageView icon = activity.splashImpl.splashView.adContainer.findViewById(R.id.ct_sdk_native_img_iv);
        assertNotNull(icon);
        return icon;
    }

    @Test
    public void nativeVideoSplashPlaysInAMediaViewThatKeepsItsMuteButton() {
        Recorder recorder = new Recorder();
        CTSplash splash = load("splash-native-video", recorder);
        assertEquals(List.of("loaded"), recorder.calls);
        CTSplashActivity activity = show(splash);

        CountdownLayout countdown = activity.splashImpl.splashView;
        // A video native splash has no main image view; the media view takes its place.
        assertEquals(null, countdown.adContainer.findViewById(R.id.ct_sdk_native_main_img_iv));
        CTMediaView media = findMediaView(countdown);
        assertNotNull(media);
        assertTrue(media.configured);
        assertNotNull(media.muteButton);
        // The mute button must stay a direct child of the media view after the media view is
        // placed in the splash.
        assertEquals(media, media.muteButton.getParent());
    }

    @Test
    public void vastSplashPlaysInTheHolderAndItsMuteIconTogglesTheSound() {
        Recorder recorder = new Recorder();
        CTSplash splash = load("splash-video", recorder);
        assertEquals(List.of("loaded"), recorder.calls);
        CTSplashActivity activity = show(splash);

        // The VAST splash is rendered by the interstitial holder, not by the native ad container.
        InterstitialSplashFactory holder = activity.splashImpl.interstitialSplash;
        assertTrue(holder.ready);
        assertTrue(holder.mediaView.configured);
        View mute = holder.container.findViewById(R.id.ct_sdk_inter_splash_mute_iv);
        assertEquals(View.VISIBLE, mute.getVisibility());
        // Reads the current state first so the check works whichever mute state playback starts
        // in.
        boolean muted = holder.mediaView.muted;
        mute.performClick();
        assertEquals(!muted, holder.mediaView.muted);
        // A tap on the mute icon only toggles sound and must not count as an ad click.
        assertFalse(recorder.calls.contains("clicked"));
    }

    /**
     * Depth-first search that returns the first CTMediaView found, including the root view itself.
     * It returns null when the tree holds none.
     */
    private static CTMediaView findMediaView(View view) {
        if (view instanceof CTMediaView) {
            return (CTMediaView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                CTMediaView found = findMediaView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aTapOnTheNativeSplashIsAClickWithItsPingsAndOpensTheLandingPage() {
        Recorder recorder = new Recorder();
        CTSplashActivity activity = show(load("splash-native-click", recorder));
        View cta = activity.splashImpl.splashView.adContainer.findViewById(R.id.ct_sdk_native_cta_btn);

        // The clicked callback is checked right after the click, so it is delivered synchronously.
        // The two tracking pings and the landing-page activity arrive later and are awaited.
        cta.performClick();

        assertTrue(recorder.calls.contains("clicked"));
        await(() -> server.received("/track/click").size() == 1 && server.received("/track/native/click").size() == 1
                && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, WAIT_MS);
        // A click opens the landing page but leaves the splash running.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theAdTagAndPrivacyIconOpenTheirPopupsOnTheSplashActivity() {
        CTSplashActivity activity = show(load("splash-native-popup", new Recorder()));
        SplashAdImpl impl = activity.splashImpl;
        CountdownLayout countdown = impl.splashView;
        // The ad tag's more layout must be visible before its icon can be clicked.
        assertEquals(View.VISIBLE, countdown.adTagView.moreLayout.getVisibility());

        countdown.adTagView.moreIcon.performClick();
        // Both popups are held on the SplashAdImpl, so the test reads them from there after each
        // click.
        assertTrue(impl.aboutPopup != null && impl.aboutPopup.isShowing());

        countdown.findViewById(R.id.ct_sdk_countdown_privacy_iv).performClick();
        assertTrue(impl.feedbackPopup != null && impl.feedbackPopup.isShowing());
    }

    @Test
    public void skipClosesTheSplashAndFinishesTheActivity() {
        Recorder recorder = new Recorder();
        CTSplash splash = load("splash-native-skip", recorder);
        CTSplashActivity activity = show(splash);
        CountdownLayout countdown = activity.splashImpl.splashView;
        assertEquals(View.VISIBLE, countdown.skipText.getVisibility());

        // The skip happens one second into the countdown, while the timer is still running.
        advance(1000);
        countdown.skipClickView.performClick();

        assertTrue(activity.isFinishing());
        assertTrue(recorder.calls.contains("closed"));
        // Nothing ticks after the skip: later seconds close nothing again.
        advance(6000);
        // Exactly one closed callback in total, even though the extra 6000 ms pass the point where
        // the countdown would have reached 0.
        assertEquals(1, recorder.calls.stream().filter("closed"::equals).count());
    }

    @Test
    public void htmlSplashRendersInTheHolderWebViewAndCountsDown() {
        Recorder recorder = new Recorder();
        CTSplash splash = load("splash-html-1", recorder);
        assertEquals(List.of("loaded"), recorder.calls);

        CTSplashActivity activity = show(splash);
        SplashAdImpl impl = activity.splashImpl;
        // An HTML splash takes the holder path, not the native type code asserted in the first
        // test.
        assertTrue(impl.adType != 10);
        assertTrue(impl.interstitialSplash.ready);
        assertTrue(impl.interstitialSplash.webView instanceof BannerWebView);
        await(() -> recorder.calls.contains("shown"), WAIT_MS);

        advance(1000);
        // The HTML splash shares the CountdownLayout, so one second takes it from 5s to 4s, just
        // as for the native splash.
        assertEquals("4s", impl.splashView.countdownText.getText().toString());
        // The page opening an inline data URL is no click.
        shadowOf(impl.interstitialSplash.webView).getWebViewClient()
                .shouldOverrideUrlLoading(impl.interstitialSplash.webView, "data:text/html,<p>frame</p>");
        assertFalse(recorder.calls.contains("clicked"));
    }

    @Test
    public void aSplashWhoseLoadFailedCannotBeShownAndSaysSo() {
        Recorder recorder = new Recorder();
        CTSplash splash = load("splash-nofill", recorder);
        // Load failure is reported through the listener with its error code, and load returns as
        // soon as it arrives.
        assertEquals(List.of("loadFailed:20002"), recorder.calls);

        // Showing after a failed load must report showFailed right away rather than starting
        // CTSplashActivity.
        splash.showAd(hostActivity());

        assertEquals(List.of("loadFailed:20002", "showFailed:30001"), recorder.calls);
        // No activity of any kind was started by the failed show.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
