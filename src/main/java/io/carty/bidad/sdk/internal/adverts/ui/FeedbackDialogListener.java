/*
 * Handles the two actions of a full-screen ad's feedback popup. A feedback message becomes an
 * event report that is saved through the activity's tracker. A privacy click opens the privacy
 * policy page in the in-app HTML activity.
 */
package io.carty.bidad.sdk.internal.adverts.ui;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import io.carty.bidad.sdk.AdEventTracker;
import io.carty.bidad.sdk.CTOpenManager;
import io.carty.bidad.sdk.EventReport;
import io.carty.bidad.sdk.JumpAction;
import io.carty.bidad.sdk.FeedbackPopupListener;
import io.carty.bidad.sdk.CartyLogger;
import io.carty.bidad.sdk.ServerUrls;
import io.carty.bidad.sdk.internal.network.api.CTOpenResponse;

import java.lang.ref.WeakReference;

public final class FeedbackDialogListener implements FeedbackPopupListener {
    public final CTFullScreenAdActivity activity;
    /**
     * Raw weak reference to the host activity, cast to Activity and Context on use; privacy clicks
     * do nothing once it has been cleared.
     */
    public final WeakReference activityRef;

    public FeedbackDialogListener(CTFullScreenAdActivity activity, WeakReference activityRef) {
        this.activity = activity;
        this.activityRef = activityRef;
    }

    @Override
    public void onFeedback(String text) {
        AdEventTracker tracker = activity.eventTracker;
        if (tracker != null) {
            if (CartyLogger.isLogEnabled()) {
                Log.d("CTEvent", tracker.adType + " feedback msg:" + text + tracker.logSuffix);
            }
            // Event code 560 marks the report; the message is attached only when non-empty, so an
            // empty or null message still saves a bare event.
            EventReport report = tracker.createEvent(560);
            if (!TextUtils.isEmpty(text)) {
                report.setEmsg(text);
            }
            AdEventTracker.saveEvent(report, tracker.adType);
        }
    }

    @Override
    public void onPrivacyClicked() {
        // Acts only while the referenced activity still exists and is not finishing, so no page is
        // started from a dying screen.
        if (activityRef.get() != null && !((Activity) this.activityRef.get()).isFinishing()) {
            Context context = (Context) this.activityRef.get();
            // The URL is resolved once and cached in the static ServerUrls.privacyPolicyUrl: the
            // open response's privacy URL if present, else the fixed default. Later clicks reuse
            // the cached value without checking again.
            if (TextUtils.isEmpty(ServerUrls.privacyPolicyUrl)) {
                CTOpenResponse response = CTOpenManager.getInstance().response;
                String privacyUrl = response == null ? "" : response.getPrivacy_url();

                if (!TextUtils.isEmpty(privacyUrl)) {
                    ServerUrls.privacyPolicyUrl = privacyUrl;
                } else {
                    ServerUrls.privacyPolicyUrl = "https://developers.adnetwork.example/docs/privacy-policy.html";
                }
            }

            JumpAction.startHtmlActivity(context, ServerUrls.privacyPolicyUrl, "", "", null, null);
        }
    }
}
