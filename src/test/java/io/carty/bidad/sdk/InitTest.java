/*
 * Drives CTAdSdk.init under Robolectric and checks what each call leaves behind: the listener
 * calls a Recorder captures, the app id in DeviceInfo, the emptied listener list of InitManager,
 * the opened event store, the installed crash handler, ActivityLifecycleMonitor's view of the
 * foreground Activity, and the encrypted buyer uid. A StandInAdServer is started before each test
 * because a successful init sends the config request. tearDown waits for that request to leave
 * state 0 before the server is ended. Tests compare whole call lists such as "success" or
 * "failed:<code>", so an extra or missing callback fails them.
 */
package io.carty.bidad.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.carty.bidad.sdk.SdkTestState.Recorder;
import io.carty.bidad.sdk.internal.common.util.AESUtil;
import io.carty.bidad.sdk.openapi.CTAdConfig;
import io.carty.bidad.sdk.openapi.CTAdError;
import io.carty.bidad.sdk.openapi.CTAdSdk;
import io.carty.bidad.stub.StandInAdServer;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

/** CTAdSdk.init through InitManager, and the buyer uid. */
@RunWith(RobolectricTestRunner.class)
public class InitTest {

    private StandInAdServer server;

    @Before
    public void setUp() {
        // init starts the config request; the stand-in answers it on the SDK's test hosts.
        server = SdkTestState.startServer();
    }

    /**
     * The wait gives up after 10 s. It passes at once when no CTOpenManager instance exists, so a
     * failed init does not hold the test for the full wait.
     */
    @After
    public void tearDown() {
        // The config request that a successful init started ends before the stand-in goes.
        SdkTestState.waitFor(() -> CTOpenManager.instance == null || CTOpenManager.instance.state != 0, 10000);
        SdkTestState.end(server);
    }

    /**
     * Builds a config with only the app id set; an empty id is how
     * emptyAppIdFailsWithInvalidConfig reaches the invalid-config path.
     */
    private static CTAdConfig config(String appId) {
        return new CTAdConfig.Builder().setAppId(appId).build();
    }

    /**
     * Both calls use the same app id, and the second one comes after the first has already
     * reported, so this shows that a caller arriving after completion still gets exactly one
     * success.
     */
    @Test
    public void validAppIdNotifiesEachListenerOnceAndAnswersLaterCallsFromTheResult() {
        Context context = RuntimeEnvironment.getApplication();
        Recorder first = new Recorder();
        Recorder later = new Recorder();

        CTAdSdk.init(context, config("app-init-1"), first);
        CTAdSdk.init(context, config("app-init-1"), later);

        // Exactly one entry each: neither listener is told twice, and neither one gets a failure.
        assertEquals(List.of("success"), first.calls);
        assertEquals(List.of("success"), later.calls);
        assertEquals("app-init-1", DeviceInfo.getInstance().appId);
        // An empty list shows that no listener is still queued once it has been told the result.
        assertTrue(InitManager.getInstance().initListeners.isEmpty());
        // init opened the event store and installed the SDK's crash handler.
        assertTrue(SdkStore.dataStore != null && SdkStore.dataStore.database != null);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
    }

    /**
     * init also registers ActivityLifecycleMonitor, so an Activity built after it is tracked.
     */
    @Test
    public void initTracksTheForegroundActivityAndTheAppGoingToTheBackground() {
        CTAdSdk.init(RuntimeEnvironment.getApplication(), config("app-lifecycle"), new Recorder());
        ActivityLifecycleMonitor monitor = ActivityLifecycleMonitor.getInstance();

        // setup() runs create, start and resume, after which the monitor holds this Activity and
        // the app counts as being in the foreground.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertSame(controller.get(), monitor.currentActivity.get());
        assertFalse(monitor.isAppToBackground());

        // Stopping the only Activity flips the app to the background and drops the reference
        // itself, not only what it points to, so currentActivity becomes null.
        controller.pause().stop();
        assertTrue(monitor.isAppToBackground());
        assertNull(monitor.currentActivity);
        // Ends the Activity's lifecycle so it does not outlive the test.
        controller.destroy();
    }

    /**
     * A failed init is remembered too: the second call passes a valid context yet gets the first
     * call's context error, so the first result decides what later callers hear, not the new
     * arguments.
     */
    @Test
    public void nullContextFailsWithContextNullAndLaterCallsGetTheSameError() {
        Recorder first = new Recorder();
        Recorder later = new Recorder();

        CTAdSdk.init(null, config("app-init-2"), first);
        CTAdSdk.init(RuntimeEnvironment.getApplication(), config("app-init-2"), later);

        assertEquals(List.of("failed:" + CTAdError.CODE_CONTEXT_NULL), first.calls);
        assertEquals(List.of("failed:" + CTAdError.CODE_CONTEXT_NULL), later.calls);
    }

    /**
     * An empty app id is rejected with the invalid-config code, and the one listener gets that
     * single failure.
     */
    @Test
    public void emptyAppIdFailsWithInvalidConfig() {
        Recorder first = new Recorder();

        CTAdSdk.init(RuntimeEnvironment.getApplication(), config(""), first);

        assertEquals(List.of("failed:" + CTAdError.CODE_INVALID_CONFIG), first.calls);
    }

    /**
     * getBuyerUid returns the request JSON encrypted with AESUtil; decrypted, it must hold the
     * sdk, app, device and source objects, no imp, and the current app id and SDK version.
     */
    @Test
    public void buyerUidDecryptsToTheRequestJson() {
        CTAdSdk.init(RuntimeEnvironment.getApplication(), config("app-buyer"), new Recorder());

        String buyerUid = CTAdSdk.getBuyerUid();

        assertTrue(buyerUid.length() > 0);
        JsonObject json = JsonParser.parseString(AESUtil.decryptString(buyerUid)).getAsJsonObject();
        assertEquals("app-buyer", json.getAsJsonObject("sdk").get("app_uid").getAsString());
        assertEquals(CTAdSdk.getSdkVersionName(), json.getAsJsonObject("sdk").get("sdkv").getAsString());
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(),
                json.getAsJsonObject("app").get("bundle").getAsString());
        assertTrue(json.has("device") && json.has("source"));
        assertNull(json.get("imp"));

        // A 5G (NR, 20) mobile network is connection type 7, as a subtype or as LTE's data network.
        Context app = RuntimeEnvironment.getApplication();
        // DeviceUtils keeps the ConnectivityManager and TelephonyManager in static fields; both
        // are cleared so that the getBuyerUid below reads the shadowed network state set in this
        // loop.
        DeviceUtils.connectivityManager = null;
        // Subtype 20 is NR and 13 is LTE. On the second pass, only the data network type of 20
        // marks the link as 5G, and both passes must give 7.
        for (int subtype : new int[] {20, 13}) {
            shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, subtype, true, NetworkInfo.State.CONNECTED));
            shadowOf(app.getSystemService(TelephonyManager.class)).setDataNetworkType(20);
            DeviceUtils.telephonyManager = null;
            assertEquals(7, JsonParser.parseString(AESUtil.decryptString(CTAdSdk.getBuyerUid())).getAsJsonObject()
                    .getAsJsonObject("device").get("connectiontype").getAsInt());
        }
    }
}
