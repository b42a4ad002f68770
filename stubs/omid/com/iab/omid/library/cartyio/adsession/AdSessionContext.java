/*
 * Stand-in for the Open Measurement SDK (partner build "cartyio"), which no public repository
 * serves. Only the members that the SDK calls; it keeps the session state (activation, registered
 * view, obstructions, started, finished, events sent) and measures nothing.
 */
package com.iab.omid.library.cartyio.adsession;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the inputs of an HTML session (partner and WebView) or of a native session (partner,
 * script and resources). The resource list is copied, so later changes to the caller's list do not
 * reach the session.
 */
public final class AdSessionContext {

    final Partner partner;
    final WebView webView;
    final String omidJsScriptContent;
    final List<VerificationScriptResource> verificationScriptResources;
    final String contentUrl;
    final String customReferenceData;

    private AdSessionContext(Partner partner, WebView webView, String omidJsScriptContent,
                             List<VerificationScriptResource> resources, String contentUrl, String customReferenceData) {
        this.partner = partner;
        this.webView = webView;
        this.omidJsScriptContent = omidJsScriptContent;
        this.verificationScriptResources = resources == null ? new ArrayList<>() : new ArrayList<>(resources);
        this.contentUrl = contentUrl;
        this.customReferenceData = customReferenceData;
    }

    public static AdSessionContext createHtmlAdSessionContext(Partner partner, WebView webView, String contentUrl, String customReferenceData) {
        if (partner == null || webView == null) {
            throw new IllegalArgumentException("Partner and WebView are required");
        }
        return new AdSessionContext(partner, webView, null, null, contentUrl, customReferenceData);
    }

    public static AdSessionContext createNativeAdSessionContext(Partner partner, String omidJsScriptContent,
                                                                List<VerificationScriptResource> verificationScriptResources,
                                                                String contentUrl, String customReferenceData) {
        if (partner == null || verificationScriptResources == null) {
            throw new IllegalArgumentException("Partner and verification script resources are required");
        }
        return new AdSessionContext(partner, null, omidJsScriptContent, verificationScriptResources, contentUrl, customReferenceData);
    }
}
