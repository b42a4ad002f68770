/*
 * Callbacks for an ad's feedback and privacy actions. onFeedback records user feedback as an
 * analytics event, and onPrivacyClicked opens the privacy policy page in the in-app browser.
 */
package io.carty.bidad.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import io.carty.bidad.sdk.internal.network.api.CTOpenResponse;

public final class PrivacyCallback implements FeedbackPopupListener {
    public final BaseAdImpl owner;

    public PrivacyCallback(BaseAdImpl owner) {
        this.owner = owner;
    }

    @Override
    public void onFeedback(String data) {
        AdEventTracker eventTracker = owner.eventTracker;
        if(eventTracker != null) {
            if (CartyLogger.isLogEnabled()) {
                Log.d("CTEvent", eventTracker.adType + " feedback msg:" + data + eventTracker.logSuffix);
            }
            // Event 560 carries the feedback text as its message when the text is not empty.
            EventReport eventReport = eventTracker.createEvent(560);
            if(!TextUtils.isEmpty(data)) {
                eventReport.setEmsg(data);
            }
            AdEventTracker.saveEvent(eventReport, eventTracker.adType);
        }
    }

    @Override
    public void onPrivacyClicked() {
        // Nothing opens if the owner's activity is gone or finishing.
        if (owner.reference.get() == null || owner.reference.get().isFinishing()) {
            return;
        }

        Context ctx = owner.reference.get();
        // The privacy URL is resolved once and kept in a static field. It comes from the open
        // response when that has one, and otherwise from a built-in default. Later calls reuse the
        // stored value even if the open response changes.
        if (TextUtils.isEmpty(ServerUrls.privacyPolicyUrl)) {
            CTOpenResponse response = CTOpenManager.getInstance().response;
            String privacyUrl = response == null ? "" : response.getPrivacy_url();
            if (!TextUtils.isEmpty(privacyUrl)) {
                ServerUrls.privacyPolicyUrl = privacyUrl;
            } else {
                ServerUrls.privacyPolicyUrl = "https://developers.adsdk.example/docs/privacy-policy.html";
            }
        }
        JumpAction.startHtmlActivity(ctx, ServerUrls.privacyPolicyUrl, "", "", null, null);
    }
}
