package io.carty.bidad.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.util.Log;

import io.carty.bidad.sdk.internal.FrequencyManager;
import io.carty.bidad.sdk.openapi.CTAdConfig;
import io.carty.bidad.sdk.openapi.CTAdError;
import io.carty.bidad.sdk.openapi.CTAdRequest;
import io.carty.bidad.sdk.openapi.CTAdSdk;
import io.carty.bidad.sdk.openapi.CTBaseAd;
import io.carty.bidad.sdk.openapi.nativead.CTNative;
import io.carty.bidad.sdk.openapi.nativead.CTNativeAdListener;
import io.carty.bidad.sdk.openapi.nativead.CTNativeLoadListener;
import io.carty.bidad.stub.StandInAdServer;

import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Starts the stand-in ad server and inits the SDK in test mode, as an app would; waits on the main looper. */
final class LoadingTestSupport {

    private LoadingTestSupport() {
    }

    /** A load listener that keeps the last result. */
    static final class LoadRecorder implements CTNativeLoadListener {
        volatile CTBaseAd loaded;
        volatile CTAdError failed;
        volatile int calls;

        @Override
        public void onLoaded(CTBaseAd ad) {
            loaded = ad;
            calls++;
        }

        @Override
        public void onLoadFailed(CTAdError adError) {
            failed = adError;
            calls++;
        }

        boolean done() {
            return calls > 0;
        }
    }

    /** Clears the SDK's process-wide state, starts the server and inits the SDK against it. */
    static StandInAdServer startSdk() {
        InitManager.instance = null;
        CTOpenManager.instance = null;
        PreloadManager.instance = null;
        FrequencyManager.instance = null;
        RequestCounter.instance = null;
        PrefsManager.instance = null;
        StringConstants.firstKey = null;
        StringConstants.secondKey = null;
        StringConstants.fourthKey = null;
        ShadowLog.setLoggable("CartySDKTestMode", Log.VERBOSE);
        StandInAdServer server = StandInAdServer.start();
        CTAdSdk.init(RuntimeEnvironment.getApplication(), new CTAdConfig.Builder().setAppId("app-loading").build(),
                new CTAdSdk.CTInitListener() {
                    @Override
                    public void onInitSuccess() {
                    }

                    @Override
                    public void onInitFailed(CTAdError error) {
                        fail("init failed: " + error);
                    }
                });
        await("config answer", () -> CTOpenManager.getInstance().response != null);
        return server;
    }

    /** Runs the main looper until the condition holds, failing after 15 s. */
    static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Tracking pings of one kind (win, loss, imp, click) that the server received for one placement. */
    static List<StandInAdServer.Request> pings(StandInAdServer server, String kind, String placementId) {
        return server.received("/track/" + kind).stream()
                .filter(r -> placementId.equals(r.param("pid"))).collect(Collectors.toList());
    }

    /** Loads a native ad of the placement and waits for the result. */
    static CTNative loadNative(String placementId, LoadRecorder recorder) {
        CTNative ad = new CTNative(new CTAdRequest.Builder().setPlacementId(placementId).setBidFloor(1.0f).build(), recorder);
        ad.loadAd();
        await("load of " + placementId, recorder::done);
        return ad;
    }

    /** Shows a loaded native ad the way an app does: its views registered in a container. */
    static void show(CTNative ad) {
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout container = new FrameLayout(context);
        TextView title = new TextView(context);
        container.addView(title);
        ad.registerViewForInteraction(container, Collections.singletonList(title), new CTNativeAdListener() {
        });
    }

    /** Bid requests the server received for one placement. */
    static long bidRequests(StandInAdServer server, String placementId) {
        return server.received("/sdk/bid").stream()
                .filter(r -> r.body != null && r.body.contains("\"placement_uid\":\"" + placementId + "\"")).count();
    }
}
