package io.carty.bidad.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.carty.bidad.sdk.openapi.CTGlobalSettings;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The SDK keeps its state in public static singletons, as an app process does once. restart stands
 * for a new process of the same app: the singletons go, what is on disk stays. DeviceInfo stays as
 * each init sets its context again, and so does the open store, which SDK threads may still be
 * using. reset also empties the store's tables, for a test that starts as a fresh install.
 */
public final class SdkTestState {

    private SdkTestState() {
    }

    public static void reset() {
        restart();
        StoreManager store = SdkStore.dataStore;
        if (store != null && store.database != null) {
            store.database.delete("ct_table_event", null, null);
            store.database.delete("ct_table_crash", null, null);
        }
    }

    public static void restart() {
        EventUploadTimer timer = EventUploadTimer.instance;
        if (timer != null) {
            timer.handler.removeCallbacksAndMessages(null);
            timer.handler.getLooper().quit();
        }
        EventUploadTimer.instance = null;
        // A new process has no started activity; init registers the monitor on the new app again.
        ActivityLifecycleMonitor.activityStack.clear();
        ActivityLifecycleMonitor.getInstance().currentActivity = null;
        ActivityLifecycleMonitor.getInstance().appToBackground = null;
        EventManager.instance = null;
        InitManager.instance = null;
        CTOpenManager.instance = null;
        DeviceInfo.sdkUid = null;
        PrefsManager.instance = null;
        AdvertisingIdManager.instance = null;
        PreloadManager.instance = null;
        CTGlobalSettings.instance = null;
        StringConstants.firstKey = null;
        StringConstants.secondKey = null;
        StringConstants.thirdKey = null;
        StringConstants.fourthKey = null;
        StringConstants.fifthKey = null;
        TcfConsentStore.cmpSdkId = null;
        TcfConsentStore.gdprApplies = null;
        TcfConsentStore.tcString = null;
        TcfConsentStore.tcStringLoaded = false;
        TcfConsentStore.vendorConsents = null;
        TcfConsentStore.vendorConsentsLoaded = false;
        TcfConsentStore.vendorLegitimateInterests = null;
        TcfConsentStore.vendorLegitimateInterestsLoaded = false;
        TcfConsentStore.purposeConsents = null;
        TcfConsentStore.purposeConsentsLoaded = false;
        TcfConsentStore.purposeLegitimateInterests = null;
        TcfConsentStore.purposeLegitimateInterestsLoaded = false;
        TcfConsentStore.gppString = null;
        TcfConsentStore.gppStringLoaded = false;
        TcfConsentStore.vendorIds = null;
    }

    /** Lets the main looper run until the condition holds or the real time is up. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    /** Moves the SDK's clock on by steps of the given seconds until the condition holds. */
    public static boolean advanceUntil(BooleanSupplier condition, int stepSeconds, int steps) {
        for (int i = 0; i < steps; i++) {
            if (waitFor(condition, 2000)) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(stepSeconds));
        }
        return waitFor(condition, 2000);
    }
}
