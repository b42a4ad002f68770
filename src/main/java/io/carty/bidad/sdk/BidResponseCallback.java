/*
 * Turns the result of a bid request into the loader's next step. The success path validates the
 * response, reports the network load end, records app and placement fill, then parses the ad
 * markup. Anything thrown on that path becomes a 20007 load failure, while request errors are
 * mapped to a failure sub-code.
 */
package io.carty.bidad.sdk;

import io.carty.bidad.sdk.internal.FrequencyManager;
import io.carty.bidad.sdk.openapi.CTAdError;

/**
 * Handles the bid response: a valid response records the fill and goes on
 * to parse the ad markup, a failed request is reported as a load failure.
 */
public final class BidResponseCallback extends HttpCallback {
    public final AbstractAdLoader loader;

    public BidResponseCallback(AbstractAdLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void onSuccess(int responseCode, String response) {
        AbstractAdLoader ctx = loader;
        try {
            if (ctx.parseBidResponse(response)) {
                if (ctx.eventTracker != null) {
                    ctx.eventTracker.reportNetworkLoadEnd(1, null);
                }
                FrequencyManager frequency = FrequencyManager.getInstance();
                // Both fill records are made while holding the manager's lock, so other code that
                // synchronizes on it never sees one without the other.
                synchronized (frequency) {
                    frequency.recordAppFill(ctx.logPrefix);
                    frequency.recordPlacementFill(ctx.placementId, ctx.logPrefix);
                }
                ctx.parseAdm();
                return;
            }
        } catch (Throwable t) {
            ctx.reportErrorWithCode(new CTAdError(20007, "ad parse error"), 2);
        }
    }

    @Override
    public final void onError(int errorCode, String errorMsg) {
        int failSubCode = 2;
        // For example, 20004 reports sub-code 3, 20003 reports 7, and any other code keeps 2.
        if (errorCode == 20004) {
            failSubCode = 3;
        } else if (errorCode == 20003) {
            failSubCode = 7;
        }
        loader.reportErrorWithCode(new CTAdError(errorCode, errorMsg), failSubCode);
    }
}
