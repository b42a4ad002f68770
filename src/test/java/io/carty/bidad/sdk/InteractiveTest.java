/*
 * Checks CTInteractive.showAd under Robolectric. setUp starts the server and the SDK for one app
 * id, picks a host Activity, and resets the static show-time guard and CTInteractiveActivity's
 * pending infos that an earlier test may have left set. Tests either call showAd directly to see
 * which error code it reports, or use open to get the CTInteractiveActivity it started. They then
 * drive that Activity's shadowed WebView: its client for page finish and HTTP errors, its JsBridge
 * for links. Recorder turns listener calls into strings such as "open", "closed" and
 * "failed:<code>", so whole sequences can be compared.
 */
package io.carty.bidad.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.carty.bidad.sdk.SdkTestState.Recorder;
import io.carty.bidad.sdk.internal.adverts.ui.CTInteractiveActivity;
import io.carty.bidad.sdk.internal.adverts.ui.JsBridge;
import io.carty.bidad.sdk.internal.common.util.AESUtil;
import io.carty.bidad.sdk.openapi.interactive.CTInteractive;
import io.carty.bidad.stub.StandInAdServer;

import java.io.ByteArrayInputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** CTInteractive opening its page in CTInteractiveActivity, with the stand-in's config. */
@RunWith(RobolectricTestRunner.class)
public class InteractiveTest {

    private StandInAdServer server;
    private Activity host;

    @Before
    public void setUp() {
        server = SdkTestState.start("app-interactive");
        host = SdkTestState.hostActivity();
        // The 500 ms guard against double shows is kept across calls in a static field.
        AdUtils.lastInteractiveShowTime = 0;
        // This is a static queue. The first test checks that the Activity leaves it empty once
        // started, so leftovers from another test would break that check.
        CTInteractiveActivity.pendingInfos.clear();
    }

    @After
    public void tearDown() {
        SdkTestState.end(server);
    }

    /** Shows the ad and builds the Activity from the Intent that showAd started. */
    private ActivityController<CTInteractiveActivity> open(String placementId, Recorder recorder) {
        CTInteractive interactive = new CTInteractive();
        interactive.setInteractiveAdListener(recorder);
        // showAd only queues a start Intent on the host; Robolectric builds no Activity from it by
        // itself.
        interactive.showAd(host, placementId);
        return SdkTestState.startedActivity(CTInteractiveActivity.class);
    }

    /**
     * A fixed GET request with no gesture and no redirect. isForMainFrame returns true, so the 404
     * fed with it counts as the page's own failure rather than a subresource's.
     */
    private static WebResourceRequest mainFrame(String url) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    @Test
    public void showAdOpensTheFilledUrlAndReportsOpenThenClose() {
        Recorder recorder = new Recorder();
        ActivityController<CTInteractiveActivity> controller = open("p60-play-1", recorder);
        CTInteractiveActivity activity = controller.get();
        WebView webView = activity.webView;
        String url = Shadows.shadowOf(webView).getLastLoadedUrl();

        // The config's interactive_url with the placement id and the encrypted buyer uid filled in.
        Uri uri = Uri.parse(url);
        // The placement id is filled in before buyeruid, and the URL starts with the server's
        // BASE.
        assertTrue(url, url.startsWith(StandInAdServer.BASE + "/play/?pid=p60-play-1&buyeruid="));
        // getQueryParameter undoes the URL encoding, then AESUtil decrypts the buyer uid to
        // request JSON whose app_uid is the SDK's app id.
        JsonObject buyer = JsonParser.parseString(AESUtil.decryptString(uri.getQueryParameter("buyeruid"))).getAsJsonObject();
        assertEquals(DeviceInfo.getInstance().appId, buyer.getAsJsonObject("sdk").get("app_uid").getAsString());
        // The queue is empty once the Activity has started, so the info handed to it is not left
        // behind for a later show.
        assertTrue(CTInteractiveActivity.pendingInfos.isEmpty());

        // The page finishes loading, then the user leaves.
        Shadows.shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        // Tearing the Activity down after the page has finished is what produces the close report.
        controller.pause().stop().destroy();

        assertEquals(List.of("open", "closed"), recorder.calls);
    }

    @Test
    public void jsBridgeOpensThePageLinks() {
        ActivityController<CTInteractiveActivity> controller = open("p60-play-4", new Recorder());
        CTInteractiveActivity activity = controller.get();
        // The page's bridge is the object added to the WebView under the name JsBridge.
        Object bridge = Shadows.shadowOf(activity.webView).getJavascriptInterface("JsBridge");
        String link = StandInAdServer.BASE + "/land?pid=p60-play-4";

        ((JsBridge) bridge).asyncInvoke("standin", "open", "cb1", "{\"param\":\"" + link + "\"}");

        Intent browser = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(link, browser.getDataString());
    }

    @Test
    public void pageThatFailsToLoadReportsOpenFailedAndNoClose() {
        Recorder recorder = new Recorder();
        ActivityController<CTInteractiveActivity> controller = open("p60-play-2", recorder);
        WebView webView = controller.get().webView;
        String url = Shadows.shadowOf(webView).getLastLoadedUrl();

        WebResourceResponse notFound = new WebResourceResponse("text/html", "UTF-8", 404, "Not Found",
                Collections.emptyMap(), new ByteArrayInputStream(new byte[0]));
        // A 404 on the main frame finishes the Activity at once.
        Shadows.shadowOf(webView).getWebViewClient().onReceivedHttpError(webView, mainFrame(url), notFound);

        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        // Only failed:2 is reported. There is no "open" for a page that never loaded, and no
        // "closed" even after destroy.
        assertEquals(List.of("failed:2"), recorder.calls);
    }

    /**
     * Traced call by call: "p10-not-interactive" gives 4, a null Activity gives 3, the valid call
     * passes, and a repeat within 500 ms gives 6.
     */
    @Test
    public void checkedMistakesGiveTheirCodes() {
        Recorder recorder = new Recorder();
        CTInteractive interactive = new CTInteractive();
        interactive.setInteractiveAdListener(recorder);

        interactive.showAd(host, "p10-not-interactive");
        // Cleared between calls so the 500 ms guard cannot be what rejects the next call.
        AdUtils.lastInteractiveShowTime = 0;
        interactive.showAd(null, "p60-play-3");
        AdUtils.lastInteractiveShowTime = 0;
        interactive.showAd(host, "p60-play-3");
        // A second call within 500 ms of the previous one.
        interactive.showAd(host, "p60-play-3");

        assertEquals(List.of("failed:4", "failed:3", "failed:6"), recorder.calls);
        // Only the one valid call started the Activity.
        assertEquals(CTInteractiveActivity.class.getName(),
                Shadows.shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        // The queue is now empty, so exactly one Intent was started.
        assertEquals(null, Shadows.shadowOf(host).getNextStartedActivity());
    }
}
