/*
 * Decides whether the device advertising ID may be collected and, if so, fetches it on a
 * background thread and records it in PrefsManager. The singleton constructor runs the check and
 * the fetch, so the first getInstance call triggers both. The decision is made once and cached in
 * limitAdTracking, where true lets the fetch proceed. It checks the global COPPA and LGPD settings
 * first. It then reads TCF consent values from the app's default shared preferences, cached in
 * IabTcfUtil static fields. When no CMP id is stored, it falls back to the ue flag from the open
 * response.
 */
package io.carty.bidad.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import io.carty.bidad.sdk.internal.network.api.CTOpenResponse;
import io.carty.bidad.sdk.openapi.CTGlobalSettings;

public final class AdvertisingIdUtil {
    /**
     * Filled only by the background callback, so it stays null until that callback runs.
     */
    public String advertisingId;
    /**
     * Cached verdict of isAdvertisingIdAllowed; null means undecided, true lets fetchAdvertisingId
     * proceed, false blocks it.
     */
    public Boolean limitAdTracking;
    /**
     * The limit flag reported alongside the ID itself, kept apart from the cached verdict above.
     */
    public Boolean limitAdTrackingChecked;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    public static volatile AdvertisingIdUtil instance;

    public AdvertisingIdUtil() {
        fetchAdvertisingId();
    }

    /**
     * The constructor, and therefore the consent check and fetch start, runs while holding the
     * class lock.
     */
    public static AdvertisingIdUtil getInstance() {
        if (instance == null) {
            synchronized (AdvertisingIdUtil.class) {
                if (instance == null) {
                    instance = new AdvertisingIdUtil();
                }
            }
        }
        return instance;
    }

    public static void queryAdvertisingId(Context context, AdvertisingIdCallback callback) {
        try {
            // Any throwable here or inside the callback is caught and printed, so on failure the
            // callback is not invoked at all.
            AdvertisingIdInfo info = AdvertisingIdProvider.fetch(context);
            String id = info.advertisingId;
            boolean limitAdTracking = info.limitAdTracking;
            String TAG = "CTGaidUtil";
            if (CartyLogger.isLogEnabled()) {
                Log.i(TAG, "getAdvertisingId id:" + id + " lmt：" + limitAdTracking);
            }
            // A device that limits tracking still produces a callback, but with an empty ID and a
            // true flag.
            if (limitAdTracking) {
                // 关闭广告跟踪，将广告id置空
                id = "";
            }
            if (callback != null) {
                callback.onResult(id, limitAdTracking);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void fetchAdvertisingIdAsync(
            Context context, final AdvertisingIdCallback callback) {
        // One plain thread per call; the callback therefore runs on that thread, not the main
        // thread.
        new Thread(() -> queryAdvertisingId(context, callback)).start();
    }

    public final boolean isAdvertisingIdAllowed() {
        // Once decided the verdict is reused for the life of this instance, even if the consent
        // values change later.
        if (limitAdTracking != null) {
            return limitAdTracking;
        }

        // COPPA on blocks collection before any TCF value is read.
        if (CTGlobalSettings.getInstance().isCoppa()) {
            String TAG = "CTGaidUtil";
            if (CartyLogger.isLogEnabled()) {
                Log.i(TAG, "coppa is true");
            }
            limitAdTracking = Boolean.FALSE;
            return false;
        }

        // An isLgpd of false also blocks before TCF is consulted.
        if (!CTGlobalSettings.getInstance().isLgpd()) {
            String TAG = "CTGaidUtil";
            if (CartyLogger.isLogEnabled()) {
                Log.i(TAG, "lgpd is false");
            }
            limitAdTracking = Boolean.FALSE;
            return false;
        }

        String TAG_TCF = "IABTCF";
        String TAG = "CTGaidUtil";
        // tcfPermission: 1 blocks (the default), 0 allows, -1 means no CMP id is stored. An
        // exception in the block below keeps whatever value was reached so far.
        int tcfPermission = 1;
        try {
            Integer cachedCmpSdkId = IabTcfUtil.cmpSdkId;
            int cmpSdkId;
            // Cached in a static field so shared preferences are read once per process. The file
            // name is the package name plus "_preferences", and a missing key yields 0.
            if (cachedCmpSdkId != null) {
                cmpSdkId = cachedCmpSdkId;
            } else {
                String key = "IABTCF_CmpSdkID";
                if (TextUtils.isEmpty("IABTCF_CmpSdkID")) {
                    cmpSdkId = 0;
                } else {
                    Context context = DeviceInfo.getInstance().getContext();
                    cmpSdkId = context.getSharedPreferences(
                                    context.getPackageName() + "_preferences", 0)
                            .getInt(key, 0);
                }
                IabTcfUtil.cmpSdkId = cmpSdkId;
            }
            CartyLogger.info("IABTCF cmpSdkId:" + cmpSdkId);
            // Only a positive CMP id leads to the TCF checks; 0 or a missing key goes to the ue
            // fallback.
            if (cmpSdkId > 0) {
                Integer cachedGdprApplies = IabTcfUtil.gdprApplies;
                int gdprApplies;
                if (cachedGdprApplies != null) {
                    gdprApplies = cachedGdprApplies;
                } else {
                    String key = "IABTCF_gdprApplies";
                    if (TextUtils.isEmpty("IABTCF_gdprApplies")) {
                        gdprApplies = 0;
                    } else {
                        Context context = DeviceInfo.getInstance().getContext();
                        gdprApplies = context.getSharedPreferences(
                                        context.getPackageName() + "_preferences", 0)
                                .getInt(key, 0);
                    }
                    IabTcfUtil.gdprApplies = gdprApplies;
                }
                CartyLogger.info("IABTCF gdprApplies:" + gdprApplies);
                // Any gdprApplies other than 1, including the 0 of a missing key, allows
                // collection without looking at consents.
                if (gdprApplies != 1) {
                    tcfPermission = 0;
                } else {
                    String tcString;
                    if (IabTcfUtil.tcStringLoaded) {
                        tcString = IabTcfUtil.tcString;
                    } else {
                        tcString = IabTcfUtil.getString("IABTCF_TCString", null);
                        IabTcfUtil.tcString = tcString;
                        IabTcfUtil.tcStringLoaded = true;
                    }
                    CartyLogger.info("IABTCF tcString:" + tcString);
                    // An empty or missing TC string leaves tcfPermission at 1, so collection is
                    // blocked.
                    if (!TextUtils.isEmpty(tcString)) {
                        String vendorConsents;
                        // Each value is read at most once and then served from the cache; a
                        // separate loaded flag is used because null is a valid cached result.
                        if (IabTcfUtil.vendorConsentsLoaded) {
                            vendorConsents = IabTcfUtil.vendorConsents;
                        } else {
                            vendorConsents = IabTcfUtil.getString("IABTCF_VendorConsents", "");
                            IabTcfUtil.vendorConsents = vendorConsents;
                            IabTcfUtil.vendorConsentsLoaded = true;
                        }
                        String vendorLegitimate;
                        if (IabTcfUtil.vendorLegitimateInterestsLoaded) {
                            vendorLegitimate = IabTcfUtil.vendorLegitimateInterests;
                        } else {
                            vendorLegitimate =
                                    IabTcfUtil.getString("IABTCF_VendorLegitimateInterests", "");
                            IabTcfUtil.vendorLegitimateInterests = vendorLegitimate;
                            IabTcfUtil.vendorLegitimateInterestsLoaded = true;
                        }
                        String purposeConsents;
                        if (IabTcfUtil.purposeConsentsLoaded) {
                            purposeConsents = IabTcfUtil.purposeConsents;
                        } else {
                            purposeConsents = IabTcfUtil.getString("IABTCF_PurposeConsents", null);
                            IabTcfUtil.purposeConsents = purposeConsents;
                            IabTcfUtil.purposeConsentsLoaded = true;
                        }
                        String purposeLegitConsents;
                        if (IabTcfUtil.purposeLegitimateInterestsLoaded) {
                            purposeLegitConsents = IabTcfUtil.purposeLegitimateInterests;
                        } else {
                            purposeLegitConsents =
                                    IabTcfUtil.getString("IABTCF_PurposeLegitimateInterests", null);
                            IabTcfUtil.purposeLegitimateInterests = purposeLegitConsents;
                            IabTcfUtil.purposeLegitimateInterestsLoaded = true;
                        }
                        CartyLogger.logLong(
                                TAG_TCF,
                                "vendorConsents:"
                                        + vendorConsents
                                        + " vendorLegitimate:"
                                        + vendorLegitimate
                                        + " purposeConsents:"
                                        + purposeConsents
                                        + " purposeLegitConsents:"
                                        + purposeLegitConsents);
                        int cartyVendorConsents = 0;
                        int cartyVendorLegitimate = 0;
                        // The whole bit string and a label go to parseTcfDigitAt; only a result of
                        // exactly 1 is treated as granted.
                        if (!TextUtils.isEmpty(vendorConsents)) {
                            cartyVendorConsents =
                                    IabTcfUtil.parseTcfDigitAt(
                                            vendorConsents.toCharArray(), "cartyVendorConsents");
                        }
                        if (!TextUtils.isEmpty(vendorLegitimate)) {
                            cartyVendorLegitimate =
                                    IabTcfUtil.parseTcfDigitAt(
                                            vendorLegitimate.toCharArray(), "cartyVendorLegitimate");
                        }

                        // Any one grant allows collection: vendor consent, vendor legitimate
                        // interest, any '1' in purpose consents, or any '1' in purpose legitimate
                        // interests. For example, purposeConsents "0100" allows it even when both
                        // vendor results are 0.
                        if (cartyVendorConsents == 1 || cartyVendorLegitimate == 1) {
                            tcfPermission = 0;
                        } else if (!TextUtils.isEmpty(purposeConsents)
                                && purposeConsents.contains("1")) {
                            tcfPermission = 0;
                        } else if (!TextUtils.isEmpty(purposeLegitConsents)
                                && purposeLegitConsents.contains("1")) {
                            tcfPermission = 0;
                        }
                        // gdpr 同意声明且同意条款，可收集gaid
                    }
                }
            } else {
                // tcf cmpSdkId字段无值
                tcfPermission = -1;
            }
        } catch (Throwable t) {
            // Do nothing
        }
        // -1 when no open response has arrived yet, otherwise 1 or 0 taken from it.
        int ue = -1;
        CTOpenResponse resp = CTOpenManager.getInstance().response;
        if (resp != null) {
            ue = resp.isUe() ? 1 : 0;
        }
        if (tcfPermission == -1) {
            if (CartyLogger.isLogEnabled()) {
                Log.i(TAG, "tcf not support ue:" + ue);
            }
            // With no CMP, ue 1 defers to the global GDPR setting, a missing response blocks, and
            // ue 0 allows.
            if (ue == 1) {
                limitAdTracking = CTGlobalSettings.getInstance().isGdpr();
            } else if (ue == -1) {
                // http无配置，关闭
                limitAdTracking = Boolean.FALSE;
            } else {
                // ssp ue=0 无限制
                limitAdTracking = Boolean.TRUE;
            }
        } else {
            // tcfPermission 0 maps to true (allowed); 1 maps to false.
            limitAdTracking = tcfPermission == 0 ? true : false;
        }
        return limitAdTracking;
    }

    public final void fetchAdvertisingId() {
        // A blocked check returns without touching any stored ID.
        if (!isAdvertisingIdAllowed()) {
            String TAG = "CTGaidUtil";
            if (CartyLogger.isLogEnabled()) {
                Log.i(TAG, "can not get gaid");
            }
            return;
        }
        // Fetches only while no ID is held. The result arrives on a background thread, so
        // advertisingId stays empty until then.
        if (TextUtils.isEmpty(advertisingId)) {
            fetchAdvertisingIdAsync(
                    DeviceInfo.getInstance().getContext(),
                    (google_ad_id, limitAdTracking) -> {
                        // The ID and its flag are kept in fields and also written through
                        // PrefsManager, the ID passed through EncodingUtil first.
                        advertisingId = google_ad_id;
                        limitAdTrackingChecked = limitAdTracking;
                        // 更新缓存
                        PrefsManager.getInstance()
                                .putString(
                                        "Y3Rfa2V5X2dhaWQ=",
                                        EncodingUtil.encode(google_ad_id));
                        PrefsManager.getInstance().putBoolean(Boolean.valueOf(limitAdTracking));
                    });
        }
    }

}
