package io.carty.bidad.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import io.carty.bidad.sdk.internal.network.api.CTOpenResponse;
import io.carty.bidad.sdk.openapi.CTGlobalSettings;

/**
 * Holds the advertising ID, its limit-ad-tracking flag and a cached personalized-ads decision for
 * the whole process.
 */
public final class AdvertisingIdManager {

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly
     * constructed instance.
     */
    public static volatile AdvertisingIdManager instance;

    public String advertisingId;
    public Boolean limitAdTracking;
    public Boolean personalizedAdsAllowed;

    /**
     * Retrieves the singleton instance of AdvertisingIdManager.
     * If the instance does not exist, it initializes it within a synchronized block to ensure thread-safety.
     * This method employs double-checked locking for lazy initialization.
     *
     * @return The singleton instance of AdvertisingIdManager.
     */
    public static AdvertisingIdManager getInstance() {
        if (instance == null) {
            synchronized (AdvertisingIdManager.class) {
                if (instance == null) {
                    instance = new AdvertisingIdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Construction runs the consent check and may start the background ID fetch, so the first
     * getInstance call does that work.
     */
    public AdvertisingIdManager() {
        initAdvertisingId();
    }

    /**
     * When limit ad tracking is on, the callback gets an empty id instead of the real one. Any
     * failure, including a null info, is printed and the callback is not called at all.
     */
    public static void fetchAdvertisingId(Context context, StatusCallback resultCallback) {
        try {
            AdvertisingIdInfo advertisingIdInfo = AdvertisingIdProvider.getAdvertisingIdInfo(context);
            String id = advertisingIdInfo.id;
            boolean isLimitAdTracking = advertisingIdInfo.limitAdTracking;
            if (CartyLogger.isLogEnabled()) {
                Log.i("CTGaidUtil", "getAdvertisingId id:" + id + " lmt：" + isLimitAdTracking);
            }
            if (isLimitAdTracking) {
                id = "";
            }
            if (resultCallback != null) {
                resultCallback.onResult(id, isLimitAdTracking);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Starts a new thread on every call, and the callback runs on that thread rather than the
     * caller's.
     */
    public static void fetchAdvertisingIdAsync(final Context context, final StatusCallback resultCallback) {
        new Thread(() -> fetchAdvertisingId(context, resultCallback)).start();
    }

    /**
     * Determines whether ad tracking is allowed based on various factors including
     * COPPA and LGPD regulations, and TCF consent strings.
     *
     * @return true if personalized ads are allowed, false otherwise.
     */
    public final boolean isAdTrackingAllowed() {

        // Check if personalized ads are explicitly allowed or disallowed already
        if (personalizedAdsAllowed != null) return personalizedAdsAllowed;

        // Check if COPPA is enabled
        if (CTGlobalSettings.getInstance().isCoppa()) {
            if (CartyLogger.isLogEnabled()) {
                Log.i("CTGaidUtil", "coppa is true");
            }
            // personalized ads are disallowed if COPPA is enabled
            personalizedAdsAllowed = false;
            return false;
        }

        // Check if LGPD is enabled
        if (!CTGlobalSettings.getInstance().isLgpd()) {
            if (CartyLogger.isLogEnabled()) {
                Log.i("CTGaidUtil", "lgpd is false");
            }
            // personalized ads are disallowed if LGPD is not enabled
            personalizedAdsAllowed = false;
            return false;
        }

        // TCF result: -1 when no CMP is present, 0 when tracking is allowed, 1 when it is not
        int tcfResult;
        try {
            // TCF values are read from SharedPreferences only once and then cached in
            // TcfConsentStore. Later changes by a consent tool are not seen while those cached
            // values are set.
            Integer cachedCmpSdkId = TcfConsentStore.cmpSdkId;
            int cmpSdkId;
            if (cachedCmpSdkId != null) {
                cmpSdkId = cachedCmpSdkId;
            } else {
                String key = "IABTCF_CmpSdkID";
                if (TextUtils.isEmpty(key)) {
                    cmpSdkId = 0;
                } else {
                    Context context = DeviceInfo.getInstance().getContext();
                    cmpSdkId = context.getSharedPreferences(context.getPackageName() + "_preferences", 0).getInt(key, 0);
                }
                TcfConsentStore.cmpSdkId = cmpSdkId;
            }
            CartyLogger.info("IABTCF cmpSdkId:" + cmpSdkId);
            // A missing or zero CMP id means no consent tool is present. It yields -1, so the
            // open-response flag decides below.
            if (cmpSdkId <= 0) {
                tcfResult = -1;
            } else {
                Integer cachedGdprApplies = TcfConsentStore.gdprApplies;
                int gdprApplies;
                if (cachedGdprApplies != null) {
                    gdprApplies = cachedGdprApplies;
                } else {
                    String key = "IABTCF_gdprApplies";
                    if (TextUtils.isEmpty(key)) {
                        gdprApplies = 0;
                    } else {
                        Context context = DeviceInfo.getInstance().getContext();
                        gdprApplies = context.getSharedPreferences(context.getPackageName() + "_preferences", 0).getInt(key, 0);
                    }
                    TcfConsentStore.gdprApplies = gdprApplies;
                }
                CartyLogger.info("IABTCF gdprApplies:" + gdprApplies);
                // if GDPR is not applicable, tracking is allowed
                if (gdprApplies != 1) {
                    tcfResult = 0;
                } else {
                    String tcString;
                    if (TcfConsentStore.tcStringLoaded) {
                        tcString = TcfConsentStore.tcString;
                    } else {
                        // The loaded flag, not a null check, marks this value as cached, so a
                        // missing TC string is cached as null and not read again.
                        TcfConsentStore.tcString = tcString = TcfConsentStore.getString("IABTCF_TCString", null);
                        TcfConsentStore.tcStringLoaded = true;
                    }
                    CartyLogger.info("IABTCF tcString:" + tcString);
                    // if GDPR applies but the TC string is empty, tracking is not allowed
                    if (TextUtils.isEmpty(tcString)) {
                        tcfResult = 1;
                    } else {
                        String vendorConsents;
                        if (TcfConsentStore.vendorConsentsLoaded) {
                            vendorConsents = TcfConsentStore.vendorConsents;
                        } else {
                            TcfConsentStore.vendorConsents = vendorConsents = TcfConsentStore.getString("IABTCF_VendorConsents", "");
                            TcfConsentStore.vendorConsentsLoaded = true;
                        }
                        String vendorLegitimate;
                        if (TcfConsentStore.vendorLegitimateInterestsLoaded) {
                            vendorLegitimate = TcfConsentStore.vendorLegitimateInterests;
                        } else {
                            TcfConsentStore.vendorLegitimateInterests = vendorLegitimate = TcfConsentStore.getString("IABTCF_VendorLegitimateInterests", "");
                            TcfConsentStore.vendorLegitimateInterestsLoaded = true;
                        }
                        String purposeConsents;
                        if (TcfConsentStore.purposeConsentsLoaded) {
                            purposeConsents = TcfConsentStore.purposeConsents;
                        } else {
                            TcfConsentStore.purposeConsents = purposeConsents = TcfConsentStore.getString("IABTCF_PurposeConsents", null);
                            TcfConsentStore.purposeConsentsLoaded = true;
                        }
                        String purposeLegitConsents;
                        if (TcfConsentStore.purposeLegitimateInterestsLoaded) {
                            purposeLegitConsents = TcfConsentStore.purposeLegitimateInterests;
                        } else {
                            TcfConsentStore.purposeLegitimateInterests = purposeLegitConsents = TcfConsentStore.getString("IABTCF_PurposeLegitimateInterests", null);
                            TcfConsentStore.purposeLegitimateInterestsLoaded = true;
                        }
                        CartyLogger.logLong("IABTCF", "vendorConsents:" + vendorConsents + " vendorLegitimate:" + vendorLegitimate + " purposeConsents:" + purposeConsents + " purposeLegitConsents:" + purposeLegitConsents);

                        // Only a parse result of exactly 1 counts as consent. Empty strings skip
                        // parsing and stay 0.
                        int vendorConsent = 0;
                        if (!TextUtils.isEmpty(vendorConsents)) {
                            vendorConsent = TcfConsentStore.parseConsentDigit(vendorConsents.toCharArray(), "cartyVendorConsents");
                        }
                        int vendorLegitimateConsent = 0;
                        if (!TextUtils.isEmpty(vendorLegitimate)) {
                            vendorLegitimateConsent = TcfConsentStore.parseConsentDigit(vendorLegitimate.toCharArray(), "cartyVendorLegitimate");
                        }

                        // tracking is allowed if any one of the consents is given
                        if (vendorConsent == 1 || vendorLegitimateConsent == 1) {
                            tcfResult = 0;
                        } else if (!TextUtils.isEmpty(purposeConsents) && purposeConsents.contains("1")) {
                            tcfResult = 0;
                        } else if (!TextUtils.isEmpty(purposeLegitConsents) && purposeLegitConsents.contains("1")) {
                            tcfResult = 0;
                        } else {
                            tcfResult = 1;
                        }
                    }
                }
            }
        } catch (Throwable t) {
            // in case of any error, tracking is not allowed
            tcfResult = 1;
        }

        // ue has three states: -1 when no open response exists yet, otherwise 1 or 0 from isUe().
        CTOpenResponse openResponse = CTOpenManager.getInstance().response;
        int ue;
        if (openResponse == null) {
            ue = -1;
        } else {
            ue = openResponse.isUe() ? 1 : 0;
        }

        // Every branch below stores the decision in personalizedAdsAllowed, so the method computes
        // it once and later calls return the cached value.
        if (tcfResult == -1) {
            if (CartyLogger.isLogEnabled()) {
                Log.i("CTGaidUtil", "tcf not support ue:" + ue);
            }
            // With no CMP present, ue 1 defers to the app's GDPR setting, no open response denies,
            // and ue 0 allows.
            if (ue == 1) {
                personalizedAdsAllowed = CTGlobalSettings.getInstance().isGdpr();
            } else if (ue == -1) {
                personalizedAdsAllowed = false;
            } else {
                personalizedAdsAllowed = true;
            }
        } else {
            // With a CMP present, 0 allows and 1 denies. An exception while reading TCF values
            // also gives 1.
            personalizedAdsAllowed = tcfResult == 0;
        }

        // return whether personalized ads are allowed
        return personalizedAdsAllowed;
    }


    /**
     * Initializes the advertising ID. If ad tracking is not allowed, it logs a message
     * and returns; if the advertising ID already exists, it returns. Otherwise, it
     * fetches the advertising ID asynchronously and stores it.
     */
    public final void initAdvertisingId() {
        // If ad tracking is not allowed, log a message and return
        if (!isAdTrackingAllowed()) {
            // The ID is not fetched when tracking is disallowed. Because the decision is cached,
            // it is not fetched on later calls in this process either.
            if (CartyLogger.isLogEnabled()) {
                Log.i("CTGaidUtil", "can not get gaid");
            }
            return;
        }

        // If the advertising ID is already existing, return
        if (!TextUtils.isEmpty(advertisingId)) {
            return;
        }

        // Obtain the current context and fetch the advertising ID asynchronously
        Context context = DeviceInfo.getInstance().getContext();
        // The callback runs on the background thread. The id is stored Base64-encoded in
        // preferences, and the empty id returned under limit ad tracking is stored as well.
        fetchAdvertisingIdAsync(context, (id, isLimitAdTracking) -> {
            // Assign the fetched advertising ID and the 'limit ad tracking' flag
            advertisingId = id;
            limitAdTracking = isLimitAdTracking;
            PrefsManager.getInstance().putString("Y3Rfa2V5X2dhaWQ=", Base64Utils.encodeBase64(id));
            PrefsManager.getInstance().putBoolean(isLimitAdTracking);
        });
    }
}
