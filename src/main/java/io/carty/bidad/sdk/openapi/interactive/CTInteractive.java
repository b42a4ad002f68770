/*
 * Opens an interactive ad page. showAd reports a start event and rejects calls that come too soon
 * after the previous one, have bad input or use a non-interactive placement. It then fills a URL
 * template with the placement id and the encoded buyer id and launches CTInteractiveActivity. The
 * handoff goes through the shared pendingInfos map under a fresh request id carried in the launch
 * Intent, so the holder must be stored before the activity starts. Failures before launch go
 * through interactiveState, while a failed launch reports its own event and notifies the listener
 * directly.
 */
package io.carty.bidad.sdk.openapi.interactive;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import io.carty.bidad.sdk.AdEventTracker;
import io.carty.bidad.sdk.AdUtils;
import io.carty.bidad.sdk.BuyerUidEncoder;
import io.carty.bidad.sdk.CTOpenManager;
import io.carty.bidad.sdk.EventReport;
import io.carty.bidad.sdk.InteractiveAdHolder;
import io.carty.bidad.sdk.InteractiveAdNotifier;
import io.carty.bidad.sdk.LogUtil;
import io.carty.bidad.sdk.internal.adverts.ui.CTInteractiveActivity;
import io.carty.bidad.sdk.internal.network.api.CTOpenResponse;
import io.carty.bidad.sdk.openapi.CTAdError;

import java.util.UUID;

public class CTInteractive {

    /**
     * Holds the listener and the tracker for the latest showAd call; the listener must be set
     * before showAd for it to be copied into that call's holder.
     */
    public final InteractiveAdNotifier interactiveState = new InteractiveAdNotifier();

    public void setInteractiveAdListener(CTInteractiveAdListener interactiveAdListener) {
        if (interactiveState != null) {
            interactiveState.listener = interactiveAdListener;
        }
    }

    public void showAd(Activity activity, String placementId) {
        String requestId = UUID.randomUUID().toString();
        interactiveState.tracker = new AdEventTracker(placementId, requestId, "ctInteractiveAd");
        interactiveState.tracker.networkStartTime = System.currentTimeMillis();
        AdEventTracker tracker = interactiveState.tracker;
        AdEventTracker.saveEvent(tracker.createEvent(900), tracker.adType);

        long startShowTime = System.currentTimeMillis();
        // The gap is measured against a timestamp shared through AdUtils. For example, a call 300
        // ms after the previous one fails with code 6, while one 800 ms later passes.
        long showIntervalTime = Math.abs(startShowTime - AdUtils.lastInteractiveShowTime);
        if ((showIntervalTime > 0) && (showIntervalTime < 500)) {
            interactiveState.notifyOpenFailed(6, "interactive ad is showing too fast");
            return;
        }

        // This is stamped before input validation, so even a call that then fails with code 3 or 4
        // starts a new 500 ms window.
        AdUtils.lastInteractiveShowTime = startShowTime;

        if (activity == null || TextUtils.isEmpty(placementId)) {
            interactiveState.notifyOpenFailed(3, "activity is null or placementId is empty");
            return;
        }

        if (!placementId.toLowerCase().startsWith("p60")) {
            interactiveState.notifyOpenFailed(4, "placementId is not interactive");
            return;
        }

        CTOpenResponse openResponse = CTOpenManager.getInstance().response;
        // When there is no open response, or it has no interactive URL, a built-in template is
        // used, chosen by the CartySDKTestMode log tag.
        String interactiveUrlTemplate = openResponse == null ? "" : openResponse.getInteractive_url();
        if (TextUtils.isEmpty(interactiveUrlTemplate)) {
            if (LogUtil.isLoggable("CartySDKTestMode")) {
                interactiveUrlTemplate = "http://test.minigame.example/play/?pid={placement_uid}&buyeruid={buyeruid}&mode=debug";
            } else {
                interactiveUrlTemplate = "https://www.minigame.example/play/?pid={placement_uid}&buyeruid={buyeruid}";
            }
        }

        String buyeruid = BuyerUidEncoder.encryptBuyerUid();

        String errorMsg = "";
        try {
            // The buyer id is URI-encoded before it is substituted; an empty id turns the
            // placeholder into an empty string, leaving "buyeruid=" with no value.
            final String finalBuyeruid = !TextUtils.isEmpty(buyeruid) ? Uri.encode(buyeruid) : buyeruid;
            if (!TextUtils.isEmpty(interactiveUrlTemplate)) {
                interactiveUrlTemplate = interactiveUrlTemplate.replace("{placement_uid}", placementId)
                        .replace("{buyeruid}", TextUtils.isEmpty(finalBuyeruid) ? "" : finalBuyeruid);
            } else {
                errorMsg = "interactive url is empty";
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            errorMsg = "interactiveUrl replace error";
        }

        if (TextUtils.isEmpty(interactiveUrlTemplate)) {
            interactiveState.notifyOpenFailed(3, errorMsg);
            return;
        }

        InteractiveAdHolder interactiveAdHolder = new InteractiveAdHolder();
        interactiveAdHolder.listener = interactiveState.listener;
        interactiveAdHolder.tracker = interactiveState.tracker;
        interactiveAdHolder.url = interactiveUrlTemplate;
        // The holder is keyed by requestId so the activity can look it up from the Intent extra; a
        // UUID string is never empty, so this always stores it.
        if (!TextUtils.isEmpty(requestId)) {
            synchronized (CTInteractiveActivity.pendingInfos) {
                try {
                    CTInteractiveActivity.pendingInfos.put(requestId, interactiveAdHolder);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }

        try {
            Intent intent = new Intent(activity, CTInteractiveActivity.class);
            intent.putExtra("key_request_id", requestId);
            activity.startActivity(intent);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            String message = "start activity error";
            AdEventTracker openTracker = interactiveAdHolder.tracker;
            if (openTracker != null) {
                EventReport event = openTracker.createEvent(910);
                event.setEc(3);
                if (!TextUtils.isEmpty(message)) {
                    event.setEmsg(message);
                }
                event.setRt((int) (System.currentTimeMillis() - openTracker.networkStartTime));
                AdEventTracker.saveEvent(event, openTracker.adType);
            }
            CTInteractiveAdListener listener = interactiveAdHolder.listener;
            if (listener != null) {
                listener.onAdOpenFailed(new CTAdError(30001, message));
            }
        }
    }
}
