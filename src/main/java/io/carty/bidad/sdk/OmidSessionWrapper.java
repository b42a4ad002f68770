/*
 * Wraps one Open Measurement ad session for an ad, built either around a native view with
 * verification scripts or around an HTML WebView. Callers fill the public fields (adView or
 * webView, videoConfig, nativeInfo, obstructions, verificationScript). They then call
 * createSession, startSession, the load and impression notifications, and finishSession, in that
 * order. Every call catches its own errors and logs them only in debug mode, so measurement
 * failures never reach the display path. destroyWebView tears down the WebView on its own, after a
 * delay.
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

public final class OmidSessionWrapper {

    /**
     * Views registered as friendly obstructions when a native session is created; each element
     * must be a View.
     */
    public ArrayList obstructions;
    /**
     * Set only once a session exists; the notify methods do nothing while it is null.
     */
    public AdEvents adEvents;
    public AdSession adSession;
    public View adView;
    public WebView webView;
    public String verificationScript;
    public VastConfig videoConfig;
    public CTAdmNativeInfo nativeInfo;
    public MediaEvents mediaEvents;

    /**
     * Type 1 builds a native or video session and type 2 an HTML session on webView; any other
     * value leaves adSession unchanged. If adSession is non-null at the end, a fresh AdEvents is
     * attached, even when the session existed before this call.
     */
    public final void createSession(int type) {
        try {
            Context context = DeviceInfo.getInstance().getContext();
            if (type == 1) {
                // With no ad view there is nothing to measure, so the method returns here and
                // skips the AdEvents step at the end.
                if(adView == null) return;
                ArrayList verificationScriptResources = new ArrayList();
                boolean isVideo = false;
                // 厂商参数在下面的 eventtrackers 中沿用
                String vendorKey = null;
                String verificationParams = null;
                if (videoConfig != null) {
                    // A non-empty video URL makes the creative VIDEO; otherwise NATIVE_DISPLAY is
                    // used, even when a VAST config exists.
                    isVideo = !TextUtils.isEmpty(videoConfig.getVideoUrl());
                    // 只取第一个验证厂商
                    Iterator iterator = videoConfig.getViewabilityVendors().iterator();
                    if (iterator.hasNext()) {
                        ViewabilityVendor viewabilityVendor = (ViewabilityVendor) iterator.next();
                        vendorKey = viewabilityVendor.vendorKey;
                        verificationParams = viewabilityVendor.verificationParams;
                        URL resourceURL = viewabilityVendor.verificationUrl;

                        // A vendor with no verification URL adds no resource, but its key and
                        // parameters still carry over to the trackers below.
                        if (resourceURL != null) {
                            verificationScriptResources.add(verificationParams == null ?
                                    VerificationScriptResource.createVerificationScriptResourceWithoutParameters(resourceURL) :
                                    VerificationScriptResource.createVerificationScriptResourceWithParameters(vendorKey, resourceURL, verificationParams));
                        }
                    }
                }

                if (nativeInfo != null && (nativeInfo.getEventtrackers() != null && !nativeInfo.getEventtrackers().isEmpty())) {
                    ArrayList<CTAdmNativeInfo.EventTracker> trackers = nativeInfo.getEventtrackers();
                    for (CTAdmNativeInfo.EventTracker trackerBean : trackers) {
                        //目前只支持js
                        if ((trackerBean.getEvent() == 555) && (trackerBean.getMethod() == 2)
                                && !TextUtils.isEmpty(trackerBean.getUrl())) {
                            // A malformed tracker URL throws here; the outer catch then skips
                            // session creation, and adSession keeps the value it had before the
                            // call.
                            URL resourceURL = new URL(trackerBean.getUrl());
                            CTAdmNativeInfo.EventTracker.Ext ext = trackerBean.getExt();
                            // Without ext, the values set by the vendor or an earlier tracker are
                            // reused, so a resource without parameters is made only when no
                            // parameters were ever found.
                            if (ext != null) {
                                verificationParams = ext.getVerificationParameters();
                                vendorKey = ext.getVendorKey();
                            }
                            verificationScriptResources.add(verificationParams == null ?
                                    VerificationScriptResource.createVerificationScriptResourceWithoutParameters(resourceURL) :
                                    VerificationScriptResource.createVerificationScriptResourceWithParameters(vendorKey, resourceURL, verificationParams));
                        }
                    }
                }

                CreativeType creativeType = isVideo ? CreativeType.VIDEO : CreativeType.NATIVE_DISPLAY;
                // OmidSessionCreator may return null; then no view, obstruction or media events
                // are registered.
                adSession = OmidSessionCreator.createNativeSession(context, verificationScriptResources, creativeType);
                if (adSession != null) {
                    adSession.registerAdView(adView);
                    if (obstructions != null && !obstructions.isEmpty()) {
                        for (Object obstruction : obstructions) {
                            if (obstruction != null) {
                                adSession.addFriendlyObstruction((View) obstruction, FriendlyObstructionPurpose.OTHER, null);
                            }
                        }
                    }

                    // MediaEvents is created only for video sessions; for native display,
                    // mediaEvents keeps its prior value.
                    if (isVideo) {
                        //视频，创建1个
                        mediaEvents = MediaEvents.createMediaEvents(adSession);
                    }
                }

            } else if (type == 2){
                //先判断是否有omid动态js
                boolean useScript = !TextUtils.isEmpty(verificationScript) && verificationScript.contains("omid-validation-verification-script");
                // Without the validation marker in the script, no HTML session is created and
                // adSession keeps its previous value.
                if(useScript){
                    if(webView == null){
                        adSession = null;
                    } else {
                        // Omid.activate runs before the configuration is built; the impression
                        // owner is native, no one owns media events, and verification scripts are
                        // not isolated.
                        Omid.activate(context.getApplicationContext());
                        CreativeType creativeType = CreativeType.HTML_DISPLAY;
                        ImpressionType impressionType = ImpressionType.BEGIN_TO_RENDER;
                        AdSessionConfiguration adSessionConfiguration = AdSessionConfiguration.createAdSessionConfiguration(creativeType,impressionType,Owner.NATIVE,Owner.NONE,false);
                        String partnerName = "Acmeio";
                        String partnerVersion = "1.10.0";
                        Partner partner = Partner.createPartner(partnerName,partnerVersion);
                        String customReferenceData = "";
                        AdSessionContext adSessionContext = AdSessionContext.createHtmlAdSessionContext(partner, webView, null, customReferenceData);
                        AdSession session = AdSession.createAdSession(adSessionConfiguration, adSessionContext);
                        session.registerAdView(webView);
                        adSession = session;
                    }
                }

            }
        } catch (Throwable e) {
            if (CartyLogger.isLogEnabled()) {
                Log.e("CTAdSession", "adSession error:" + e.getMessage());
            }
        }
        // Runs even after a caught error, so a session assigned before a later failure still gets
        // its AdEvents.
        if(adSession != null){
            adEvents = AdEvents.createAdEvents(adSession);
        }
    }

    /**
     * Has no effect unless createSession produced a session.
     */
    public final void startSession() {
        try {
            if(adSession != null){
                //开启会话
                adSession.start();
            }
        } catch (Throwable e) {
            if (CartyLogger.isLogEnabled()) {
                Log.e("CTAdSession", "adSession error:" + e.getMessage());
            }
        }
    }

    /**
     * The VAST-properties form of the loaded event, for video creatives; notifyLoaded sends the
     * plain form.
     */
    public final void notifyVastLoaded(VastProperties vastProperties) {
        try {
            if(adEvents != null){
                adEvents.loaded(vastProperties);
            }
        } catch (Throwable e) {
            if (CartyLogger.isLogEnabled()) {
                Log.e("CTAdSession", "adEvent error:" + e.getMessage());
            }
        }
    }

    public final void notifyLoaded() {
        try {
            if(adEvents != null){
                adEvents.loaded();
            }
        } catch (Throwable e) {
            if (CartyLogger.isLogEnabled()) {
                Log.e("CTAdSession", "adEvent error:" + e.getMessage());
            }
        }
    }

    public final void notifyImpression() {
        try {
            if(adEvents != null){
                adEvents.impressionOccurred();
            }
        } catch (Throwable e) {
            if (CartyLogger.isLogEnabled()) {
                Log.e("CTAdSession", "adEvent error:" + e.getMessage());
            }
        }
    }

    public final void removeObstructions() {
        try {
            if(adSession != null){
                adSession.removeAllFriendlyObstructions();
            }
        } catch (Throwable e) {
            if (CartyLogger.isLogEnabled()) {
                Log.e("CTAdSession", "adSession error:" + e.getMessage());
            }
        }
    }

    /**
     * Clearing adSession means a second call does nothing, and a later createSession starts from a
     * null session.
     */
    public final void finishSession() {
        try {
            if (adSession != null) {
                adSession.finish();
                adSession = null;
            }
        } catch (Throwable e) {
            if (CartyLogger.isLogEnabled()) {
                Log.e("CTAdSession", "adSession error:" + e.getMessage());
            }
        }
    }

    /**
     * Removes the WebView from the container at once. After 1.5 seconds, on the ThreadManager
     * handler, it loads a blank page into it, destroys it and clears the field. The field is read
     * when the delayed task runs, not when it is posted. A null container or WebView skips both
     * steps.
     */
    public final void destroyWebView(ViewGroup adContainer) {
        if (adContainer != null && webView != null) {
            try {
                adContainer.removeView(webView);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            ThreadManager.getInstance().mainHandler.postDelayed(() -> {
                try {
                    webView.loadUrl("about:blank");
                    webView.destroy();
                    webView = null;
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }, 1500);
        }
    }
}
