/*
 * Manages one Open Measurement ad session. The caller first sets the public fields: adView,
 * adInfo, nativeInfo and obstructionViews for native ads, or htmlContent and webView for HTML ads.
 * createSession then builds the session and its AdEvents, startAdSession starts it, and the notify
 * methods report loaded and impression events. finishAdSession ends the session, and
 * destroyWebView tears down the HTML view. Most methods catch every Throwable and only log it when
 * CartyLogger allows, so measurement failures do not disturb ad display.
 */
package io.carty.bidad.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.iab.omid.library.cartyio.Omid;
import com.iab.omid.library.cartyio.adsession.AdEvents;
import com.iab.omid.library.cartyio.adsession.AdSession;
import com.iab.omid.library.cartyio.adsession.AdSessionConfiguration;
import com.iab.omid.library.cartyio.adsession.AdSessionContext;
import com.iab.omid.library.cartyio.adsession.CreativeType;
import com.iab.omid.library.cartyio.adsession.FriendlyObstructionPurpose;
import com.iab.omid.library.cartyio.adsession.ImpressionType;
import com.iab.omid.library.cartyio.adsession.Owner;
import com.iab.omid.library.cartyio.adsession.Partner;
import com.iab.omid.library.cartyio.adsession.VerificationScriptResource;
import com.iab.omid.library.cartyio.adsession.media.MediaEvents;
import com.iab.omid.library.cartyio.adsession.media.VastProperties;

import io.carty.bidad.sdk.internal.network.api.bean.CTAdmNativeInfo;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

public final class OmSessionManager {
    /**
     * Ad markup; an HTML session is built only when it contains the validation script marker.
     */
    public String htmlContent;//custom html
    public View adView;
    public WebView webView;
    /**
     * Views registered as friendly obstructions in native sessions; null entries are skipped.
     */
    public ArrayList<View> obstructionViews;

    public CTAdmNativeInfo nativeInfo;
    public AdData adInfo;

    /**
     * Set by createSession and cleared by finishAdSession; while it is null, start and obstruction
     * removal do nothing.
     */
    public AdSession adSession;
    public AdEvents adEvents;
    /**
     * Created only for native sessions whose creative type became VIDEO.
     */
    public MediaEvents mediaEvents;

    /**
     * Type 1 builds a native session from adView, adInfo, nativeInfo and obstructionViews. Type 2
     * builds an HTML session on webView, and other values build nothing. Whatever adSession holds
     * at the end, including a session left from an earlier call, gets fresh AdEvents.
     */
    public void createSession(int type) {//1:nativeAd 2:htmlAd
        try {
            Context context = AppEnvironment.getInstance().getContext();
            if (type == 1) {
                if (adView == null) {
                    return;
                }
                CreativeType creativeType = CreativeType.NATIVE_DISPLAY;
                String params = null;
                String vendorKey = null;
                ArrayList<VerificationScriptResource> resourceList = new ArrayList<>();
                AdData ad = adInfo;
                if (ad != null) {
                    // A non-empty video URL switches the creative type to VIDEO, which later also
                    // creates MediaEvents.
                    if (!TextUtils.isEmpty(ad.getVideoUrl())) {
                        creativeType = CreativeType.VIDEO;
                    }
                    // only the first vendor is used
                    Iterator<ViewabilityVendor> vendors = adInfo.getVerificationVendors().iterator();
                    if (vendors.hasNext()) {
                        ViewabilityVendor vendor = vendors.next();
                        vendorKey = vendor.vendorKey;
                        params = vendor.verificationParams;
                        URL resourceUrl = vendor.javaScriptUrl;
                        if (resourceUrl != null) {
                            VerificationScriptResource resource;
                            // A vendor without verification parameters is registered by URL alone,
                            // without its vendor key.
                            if (params == null) {
                                resource = VerificationScriptResource.createVerificationScriptResourceWithoutParameters(resourceUrl);
                            } else {
                                resource = VerificationScriptResource.createVerificationScriptResourceWithParameters(vendorKey, resourceUrl, params);
                            }
                            resourceList.add(resource);
                        }
                    }
                }
                if (nativeInfo != null && nativeInfo.getEventtrackers() != null && !nativeInfo.getEventtrackers().isEmpty()) {
                    for (CTAdmNativeInfo.EventTracker item : nativeInfo.getEventtrackers()) {
                        // Each tracker with event 555, method 2 and a URL adds a verification
                        // script. new URL throws on a malformed address, which jumps to the catch
                        // and leaves adSession unchanged.
                        if (item.getEvent() == 555 && item.getMethod() == 2 && !TextUtils.isEmpty(item.getUrl())) {
                            URL resourceUrl = new URL(item.getUrl());
                            CTAdmNativeInfo.EventTracker.Ext ext = item.getExt();
                            // without an ext the previous params and vendor key are reused
                            if (ext != null) {
                                params = ext.getVerificationParameters();
                                vendorKey = ext.getVendorKey();
                            }
                            VerificationScriptResource resource;
                            if (params == null) {
                                resource = VerificationScriptResource.createVerificationScriptResourceWithoutParameters(resourceUrl);
                            } else {
                                resource = VerificationScriptResource.createVerificationScriptResourceWithParameters(vendorKey, resourceUrl, params);
                            }
                            resourceList.add(resource);
                        }
                    }
                }
                // When the factory returns null, no view, obstruction or media events are
                // registered and no AdEvents are made.
                adSession = AdSessionFactory.create(context, resourceList, creativeType);
                if (adSession != null) {
                    adSession.registerAdView(adView);//mainView
                    if (obstructionViews != null && !obstructionViews.isEmpty()) {
                        for (View obstruction : obstructionViews) {
                            if (obstruction != null) {
                                adSession.addFriendlyObstruction(obstruction, FriendlyObstructionPurpose.OTHER, null);
                            }
                        }
                    }
                    if (creativeType == CreativeType.VIDEO) {
                        mediaEvents = MediaEvents.createMediaEvents(adSession);
                    }
                }
            } else if (type == 2) {
                // Without the marker adSession keeps its previous value; with the marker but no
                // webView it is cleared.
                if (!TextUtils.isEmpty(htmlContent) && htmlContent.contains("omid-validation-verification-script")) {
                    if (webView != null) {
                        Omid.activate(context.getApplicationContext());
                        // Impressions are owned natively, no media events are owned, and
                        // verification scripts are not isolated. The context gets a null content
                        // URL and empty custom reference data.
                        AdSessionConfiguration config = AdSessionConfiguration.createAdSessionConfiguration(CreativeType.HTML_DISPLAY, ImpressionType.BEGIN_TO_RENDER, Owner.NATIVE, Owner.NONE, false);
                        AdSessionContext adContext = AdSessionContext.createHtmlAdSessionContext(Partner.createPartner("Cartyio", "1.1.0"),
                                webView, null, "");
                        AdSession session = AdSession.createAdSession(config, adContext);
                        session.registerAdView(webView);
                        adSession = session;
                    } else {
                        adSession = null;
                    }
                }
            }
        } catch (Throwable t) {
            if (CartyLogger.isLogEnabled()) {
                Log.e("CTAdSession", "adSession error:" + t.getMessage());
            }
        }
        // This runs outside the try, so an exception from createAdEvents reaches the caller.
        if (adSession != null) {
            adEvents = AdEvents.createAdEvents(adSession);
        }
    }

    public void startAdSession() {
        try {
            if (adSession != null) {
                adSession.start();
            }
        } catch (Throwable t) {
            if (CartyLogger.isLogEnabled()) {
                Log.e("CTAdSession", "adSession error:" + t.getMessage());
            }
        }
    }

    /**
     * Loaded event carrying VastProperties, the form OMID uses for video; notifyAdLoaded below is
     * the form without properties.
     */
    public void notifyAdLoadedWithProperties(VastProperties properties) {
        try {
            if (adEvents != null) {
                adEvents.loaded(properties);
            }
        } catch (Throwable t) {
            if (CartyLogger.isLogEnabled()) {
                Log.e("CTAdSession", "adEvent error:" + t.getMessage());
            }
        }
    }

    public void notifyAdLoaded() {
        try {
            if (adEvents != null) {
                adEvents.loaded();
            }
        } catch (Throwable t) {
            if (CartyLogger.isLogEnabled()) {
                Log.e("CTAdSession", "adEvent error:" + t.getMessage());
            }
        }
    }

    /**
     * Like the other notify methods, does nothing until createSession has produced AdEvents.
     */
    public void notifyImpression() {
        try {
            if (adEvents != null) {
                adEvents.impressionOccurred();
            }
        } catch (Throwable t) {
            if (CartyLogger.isLogEnabled()) {
                Log.e("CTAdSession", "adEvent error:" + t.getMessage());
            }
        }
    }

    public void removeObstructions() {
        try {
            if (adSession != null) {
                adSession.removeAllFriendlyObstructions();
            }
        } catch (Throwable t) {
            if (CartyLogger.isLogEnabled()) {
                Log.e("CTAdSession", "adSession error:" + t.getMessage());
            }
        }
    }

    /**
     * Nulling the field after finish makes a second call a no-op; if finish throws, adSession
     * stays set.
     */
    public void finishAdSession() {
        try {
            if (adSession != null) {
                adSession.finish();
                adSession = null;
            }
        } catch (Throwable t) {
            if (CartyLogger.isLogEnabled()) {
                Log.e("CTAdSession", "adSession error:" + t.getMessage());
            }
        }
    }

    /**
     * Detaches the WebView at once, then 1500 ms later on ThreadManager's handler loads
     * about:blank and destroys it. With a null parent or webView nothing happens.
     */
    public void destroyWebView(ViewGroup parent) {
        if (parent != null && webView != null) {
            try {
                parent.removeView(webView);
            } catch (Throwable t) {
                t.printStackTrace();
            }
            // The delayed task reads the webView field when it runs, and any error there is only
            // printed.
            ThreadManager.getInstance().handler.postDelayed(() -> {
                try {
                    webView.loadUrl("about:blank");
                    webView.destroy();
                    webView = null;
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }, 1500);
        }
    }
}
