/*
 * Public entry point of the SDK: only the first init call runs setup, and the outcome is reported
 * to every listener, including ones passed by calls that arrive while setup is running or after it
 * ends. started, initialized, succeeded and the listener list on InitManager form the
 * shared state that decides which path a call takes. The other static methods return the buyer uid
 * and the fixed version name and code.
 */
package io.carty.bidad.sdk.openapi;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import io.carty.bidad.sdk.ActivityLifecycleMonitor;
import io.carty.bidad.sdk.AdEventTracker;
import io.carty.bidad.sdk.BuyerUidEncoder;
import io.carty.bidad.sdk.CTOpenManager;
import io.carty.bidad.sdk.CartyLogger;
import io.carty.bidad.sdk.CrashHandler;
import io.carty.bidad.sdk.CrashManager;
import io.carty.bidad.sdk.DeviceInfo;
import io.carty.bidad.sdk.EventManager;
import io.carty.bidad.sdk.EventReport;
import io.carty.bidad.sdk.EventUploadTimer;
import io.carty.bidad.sdk.InitManager;
import io.carty.bidad.sdk.SdkStore;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class CTAdSdk {

    /**
     * SDK 初始化
     *
     * @param context 上下文
     * @param config  SDK的配置
     * @param listener 初始化结果回调
     */
    public static void init (Context context, CTAdConfig config, final CTInitListener listener) {
        InitManager initManager = InitManager.getInstance ();
        // Only the first caller wins this compare-and-set and runs setup; every later call, even
        // one after a failed setup, takes the else branch.
        if (initManager.started.compareAndSet (false, true)) {
            // The listener is queued before any check, so it is already in the list when
            // notifyInitFailed is called on the early-return paths.
            initManager.initListeners.add (listener);
            CartyLogger.log ("init", config == null ? "" : config.toString ());
            if (context == null || context.getApplicationContext () == null) {
                initManager.notifyInitFailed (CTAdError.CODE_CONTEXT_NULL, "context is null");
                return;
            }
            Context applicationContext = context.getApplicationContext ();
            DeviceInfo deviceInfo = DeviceInfo.getInstance ();
            synchronized (deviceInfo) {
                if (applicationContext != null) {
                    deviceInfo.context = applicationContext;
                }
            }
            // The context is stored on DeviceInfo before this check, so it is kept even when the
            // config is rejected.
            if (config == null || TextUtils.isEmpty (config.getAppId ())) {
                initManager.notifyInitFailed (CTAdError.CODE_INVALID_CONFIG, "appId is empty");
                return;
            }
            initManager.initTime = System.currentTimeMillis ();
            deviceInfo.appId = config.getAppId ();
            deviceInfo.isTestMode = config.isDebug ();
            ActivityLifecycleMonitor.getInstance ().register (applicationContext);
            SdkStore.init (applicationContext);
            CrashManager crashManager = CrashManager.getInstance ();
            CrashHandler crashHandler = crashManager.handler;
            if (crashHandler != null) {
                Thread.setDefaultUncaughtExceptionHandler (crashHandler);
            }
            crashManager.start ();
            CTOpenManager.getInstance ().requestAsync (initManager.initTime);
            // Restart the periodic event upload
            EventUploadTimer uploadTimer = EventUploadTimer.getInstance ();
            // Removing the pending task first keeps a single upload loop even if this runs again;
            // the first upload fires one interval from now.
            uploadTimer.handler.removeCallbacks (uploadTimer.uploader);
            uploadTimer.handler.postDelayed (uploadTimer.uploader, uploadTimer.getUploadInterval ());
            AdEventTracker.saveEvent (new EventReport (110), "");
            Log.i ("ExampleadSDK", "init success");
            // succeeded holds the result before the listeners are notified, so a late caller that finds
            // initialized already true also finds the result it needs.
            initManager.succeeded = new AtomicBoolean (true);
            // Winning this compare-and-set lets only one pass run over the queued listeners, which
            // are then cleared.
            if (initManager.initialized.compareAndSet (false, true)) {
                for (CTInitListener initListener : (CopyOnWriteArrayList<CTInitListener>) initManager.initListeners) {
                    if (initListener != null) {
                        initListener.onInitSuccess ();
                    }
                }
                initManager.initListeners.clear ();
            }
        } else if (listener != null && !initManager.initListeners.contains (listener)) {
            // Setup is still running, so the listener is queued for the dispatch loop to call.
            if (!initManager.initialized.get ()) {
                initManager.initListeners.add (listener);
                Log.i ("ExampleadSDK", "init called more than once");
                return;
            }
            AtomicBoolean initResult = initManager.succeeded;
            if (initResult != null) {
                if (initResult.get ()) {
                    listener.onInitSuccess ();
                    return;
                }
                // A failed result is replayed with the stored error; while succeeded is still null,
                // nothing is called.
                listener.onInitFailed (initManager.error);
            }
        }
    }

    /**
     * 获取C2S使用的buyeruid
     */
    public static String getBuyerUid () {
        InitManager.getInstance ();
        BuyerUidEncoder.getInstance ();
        return BuyerUidEncoder.encryptBuyerUid ();
    }

    /**
     * get sdk version name
     */
    public static String getSdkVersionName () {
        InitManager.getInstance ();
        return "1.10.0";
    }

    /**
     * get sdk version code
     */
    public static int getSdkVersionCode () {
        InitManager.getInstance ();
        // Version code 11000 pairs with version name 1.10.0.
        return 11000;
    }

    public interface CTInitListener {

        /**
         * 初始化成功，可以加载和展示广告
         */
        void onInitSuccess ();

        /**
         * 初始化失败，请检查原因
         */
        void onInitFailed (CTAdError error);
    }
}
