package io.carty.bidad.sdk;

import static io.carty.bidad.sdk.FullScreenTestSupport.advance;
import static io.carty.bidad.sdk.FullScreenTestSupport.finishPage;
import static io.carty.bidad.sdk.FullScreenTestSupport.pings;
import static io.carty.bidad.sdk.FullScreenTestSupport.startedActivity;
import static io.carty.bidad.sdk.FullScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import io.carty.bidad.sdk.internal.adverts.ui.CTFullScreenAdActivity;
import io.carty.bidad.sdk.openapi.CTAdRequest;
import io.carty.bidad.sdk.openapi.interstitial.CTInterstitial;
import io.carty.bidad.stub.StandInAdServer;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The HTML interstitial through CTInterstitial against the stand-in ad server. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {
    private StandInAdServer server;

    @Before
    public void setUp() {
        server = FullScreenTestSupport.start("app-interstitial");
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

    @Test
    public void htmlInterstitialShowsCountsOneImpressionClicksAndCloses() {
        FullScreenTestSupport.Recorder recorder = new FullScreenTestSupport.Recorder();
        CTInterstitial interstitial = load("inter-html-1", recorder);
        assertEquals(List.of("loaded"), recorder.calls);
        assertTrue(interstitial.isReady());

        interstitial.showAd(Robolectric.buildActivity(Activity.class).setup().get());
        CTFullScreenAdActivity activity = startedActivity();
        assertNotNull(activity);
        assertFalse(interstitial.isReady());
        WebView webView = finishPage(activity);
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("standin-ad"));
        waitFor(() -> recorder.calls.contains("shown") && pings(server, "/track/imp") == 1);

        // A tap on the page, then the navigation it starts: one click, with its ping.
        long now = android.os.SystemClock.uptimeMillis();
        webView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        webView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, StandInAdServer.BASE + "/land?pid=inter-html-1");
        waitFor(() -> pings(server, "/track/click") == 1);
        assertEquals(1, recorder.count("clicked"));

        // The close control shows after the config's sdu (5 s) and closes the ad.
        View close = activity.findViewById(R.id.ct_sdk_fs_close_fl);
        assertEquals(View.GONE, close.getVisibility());
        advance(5000);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(List.of("loaded", "shown", "clicked", "closed"), recorder.calls);
        assertEquals(1, pings(server, "/track/imp"));
    }

    @Test
    public void showingAgainOrShowingAnAdThatNeverLoadedFailsAndStartsNothing() {
        FullScreenTestSupport.Recorder failed = new FullScreenTestSupport.Recorder();
        CTInterstitial nofill = load("inter-nofill", failed);
        nofill.showAd(Robolectric.buildActivity(Activity.class).setup().get());
        assertEquals(List.of("loadFailed:20002", "showFailed:30001"), failed.calls);
        assertNull(startedActivity());

        FullScreenTestSupport.Recorder recorder = new FullScreenTestSupport.Recorder();
        CTInterstitial interstitial = load("inter-html-2", recorder);
        interstitial.showAd(Robolectric.buildActivity(Activity.class).setup().get());
        assertNotNull(startedActivity());
        interstitial.showAd(Robolectric.buildActivity(Activity.class).setup().get());
        assertNull(startedActivity());
        assertEquals(List.of("loaded", "showFailed:30001"), recorder.calls);
    }
}
