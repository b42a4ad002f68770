/*
 * Passes the result of an ad load to its BaseAdManager. On success it stores the ad and calls
 * notifyLoadedAsync; on failure it hands the error to finishWithError.
 */
package io.carty.bidad.sdk;

import io.carty.bidad.sdk.openapi.CTAdError;

public final class LoadCallbackAdapter implements AdLoadCallback {
    public final BaseAdManager owner;

    public LoadCallbackAdapter(BaseAdManager baseAdManager) {
        this.owner = baseAdManager;
    }

    @Override
    public final void onLoaded(BaseAdImpl baseAdImpl) {
        this.owner.releaseRequest();
        this.owner.cachedAd = baseAdImpl;
        this.owner.loading.set(false);
        // Removes the pending timeout task so it does not fire after a successful load.
        ThreadManager.getInstance().mainHandler.removeCallbacks(this.owner.timeoutTask);
        this.owner.notifyLoadedAsync();
    }

    @Override
    public final void onLoadFailed(CTAdError error) {
        this.owner.releaseRequest();
        this.owner.finishWithError(error);
    }
}
