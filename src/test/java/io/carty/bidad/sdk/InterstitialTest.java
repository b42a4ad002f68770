/*
 * Runs HTML interstitials from CTInterstitial against the StandInAdServer under Robolectric. setUp
 * starts the server and the SDK for one app id and has videos play as five seconds. Each test
 * loads through SdkTestState.loadInterstitial. It shows through showFromHost, which returns the
 * started CTFullScreenAdActivity, and finishes the page load. It then moves the clock with advance
 * and polls with await. It counts the tracker pings the server got on /track/imp and /track/click.
 * Recorder keeps the listener calls in order, so a test compares the full sequence.
 */
package io.carty.bidad.sdk;

import static io.carty.bidad.sdk.SdkTestState.advance;
import static io.carty.bidad.sdk.SdkTestState.await;
import static io.carty.bidad.sdk.SdkTestState.finishPage;
import static io.carty.bidad.sdk.SdkTestState.hostActivity;
import static io.carty.bidad.sdk.SdkTestState.loadInterstitial;
import static io.carty.bidad.sdk.SdkTestState.pings;
import static io.carty.bidad.sdk.SdkTestState.showFromHost;
import static io.carty.bidad.sdk.SdkTestState.startedActivity;
import static io.carty.bidad.sdk.SdkTestState.tapAndNavigate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;

import io.carty.bidad.sdk.internal.adverts.ui.CTFullScreenAdActivity;
import io.carty.bidad.sdk.openapi.interstitial.CTInterstitial;
import io.carty.bidad.stub.StandInAdServer;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** The HTML interstitial through CTInterstitial against the stand-in ad server, and the full-screen ad's icons. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {
    private StandInAdServer server;

    @Before
    public void setUp() {
        server = SdkTestState.start("app-interstitial");
        SdkTestState.playVideosAsFiveSeconds();
    }

    @After
    public void tearDown() {
        SdkTestState.end(server);
    }

    @Test
    public void htmlInterstitialShowsCountsOneImpressionClicksAndCloses() {
        SdkTestState.Recorder recorder = new SdkTestState.Recorder();
        CTInterstitial interstitial = loadInterstitial("inter-html-1", recorder);
        // The load has already reported by the time loadInterstitial returns.
        assertEquals(List.of("loaded"), recorder.calls);
        assertTrue(interstitial.isReady());

        CTFullScreenAdActivity activity = showFromHost(interstitial::showAd, CTFullScreenAdActivity.class);
        // Showing uses up the loaded ad, so it is no longer ready.
        assertFalse(interstitial.isReady());
        WebView webView = finishPage(activity);
        // The ad's markup reaches the WebView through loadDataWithBaseURL, not through a URL load.
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("standin-ad"));
        // Both the shown callback and exactly one impression ping must arrive.
        await(() -> recorder.calls.contains("shown") && pings(server, "/track/imp") == 1);

        // A tap on the page, then the navigation it starts: one click, with its ping.
        tapAndNavigate(webView, StandInAdServer.BASE + "/land?pid=inter-html-1");
        await(() -> pings(server, "/track/click") == 1);
        assertEquals(1, recorder.count("clicked"));

        // The close control shows after the config's sdu (5 s) and closes the ad.
        View close = activity.findViewById(R.id.ct_sdk_fs_close_fl);
        // Hidden until the config's sdu has run.
        assertEquals(View.GONE, close.getVisibility());
        // After 5000 ms of clock, equal to the 5 s sdu, the close control is visible.
        advance(5000);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertTrue(activity.isFinishing());
        // One of each, with closed last, after the click.
        assertEquals(List.of("loaded", "shown", "clicked", "closed"), recorder.calls);
        // Five more seconds and the close add no second impression.
        assertEquals(1, pings(server, "/track/imp"));
    }

    @Test
    public void theAdTagAndFeedbackIconsOpenTheirPopupsWhoseEntriesOpenTheirPages() {
        CTInterstitial interstitial = loadInterstitial("inter-html-icons", new SdkTestState.Recorder());
        CTFullScreenAdActivity activity = showFromHost(interstitial::showAd, CTFullScreenAdActivity.class);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

        // The ad tag's more icon opens a MoreActionPopup. Its advertiser entry starts a page under
        // BASE/page/advertiser.html, and more may follow that path since only the prefix is
        // checked.
        activity.adTagView.moreIcon.performClick();
        PopupWindow about = app.getLatestPopupWindow();
        assertTrue(about instanceof MoreActionPopup && about.isShowing());
        about.getContentView().findViewById(R.id.ct_sdk_pop_advertiser_ll).performClick();
        assertTrue(app.getNextStartedActivity().getDataString().startsWith(StandInAdServer.BASE + "/page/advertiser.html"));

        activity.findViewById(R.id.ct_sdk_fs_feedback_iv).performClick();
        PopupWindow feedback = app.getLatestPopupWindow();
        assertTrue(feedback instanceof FeedbackPopup && feedback.isShowing());
        feedback.getContentView().findViewById(R.id.ct_sdk_feedback_privacy_ll).performClick();
        // The privacy entry's start is not immediate, so the test waits for a queued Intent before
        // reading its exact URL.
        await(() -> app.peekNextStartedActivity() != null);
        assertEquals(StandInAdServer.BASE + "/page/privacy.html", app.getNextStartedActivity().getDataString());
    }

    @Test
    public void withExposureChecksTheImpressionCountsOnceAfterItsTime() {
        SdkTestState.Recorder recorder = new SdkTestState.Recorder();
        CTInterstitial interstitial = loadInterstitial("inter-exposure-1", recorder);
        finishPage(showFromHost(interstitial::showAd, CTFullScreenAdActivity.class));

        // ef_time is 1 s.
        advance(500);
        assertEquals(List.of("loaded"), recorder.calls);
        // At 500 ms, under ef_time, nothing is shown. At 1100 ms the time has passed, and one
        // impression ping arrives.
        advance(600);
        await(() -> pings(server, "/track/imp") == 1);
        // 2000 ms more add neither a second ping nor a second shown.
        advance(2000);
        assertEquals(List.of("loaded", "shown"), recorder.calls);
        assertEquals(1, pings(server, "/track/imp"));
    }

    @Test
    public void showingAgainOrShowingAnAdThatNeverLoadedFailsAndStartsNothing() {
        SdkTestState.Recorder failed = new SdkTestState.Recorder();
        // A placement with no fill: the load fails with 20002, and showing it fails with 30001
        // without starting an Activity.
        CTInterstitial nofill = loadInterstitial("inter-nofill", failed);
        nofill.showAd(hostActivity());
        assertEquals(List.of("loadFailed:20002", "showFailed:30001"), failed.calls);
        assertNull(startedActivity(CTFullScreenAdActivity.class));

        SdkTestState.Recorder recorder = new SdkTestState.Recorder();
        CTInterstitial interstitial = loadInterstitial("inter-html-2", recorder);
        interstitial.showAd(hostActivity());
        assertNotNull(startedActivity(CTFullScreenAdActivity.class));
        // A second show of the same ad reports the same 30001 as an ad that never loaded, and
        // starts nothing.
        interstitial.showAd(hostActivity());
        assertNull(startedActivity(CTFullScreenAdActivity.class));
        assertEquals(List.of("loaded", "showFailed:30001"), recorder.calls);
    }
}
