/*
 * Loads one ad for a placement and reports the outcome to loadCallback on the main thread. load()
 * is guarded by the loading flag and an 80-second timeout on the main handler. Each pass ends in
 * one of four ways: it reuses cachedAd, takes an ad from getCachedAd(), rejects the request with
 * an error, or calls sendRequest. sendRequest counts the request against the placement in the
 * shared RequestCounter and hands a LoadCallbackAdapter wrapping this manager to the requester.
 * loadCallback is read only when a result is delivered, so results are dropped while it is null.
 */
package io.carty.bidad.sdk;

import android.text.TextUtils;
import android.util.Log;

import io.carty.bidad.sdk.openapi.CTAdError;
import io.carty.bidad.sdk.openapi.CTAdRequest;
import io.carty.bidad.sdk.openapi.CTBaseAd;
import io.carty.bidad.sdk.openapi.interfaces.ICTAdLoadListener;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class BaseAdManager {
    public final CTAdRequest request;
    public String placementId;
    public float bidFloor;
    public BaseAdImpl cachedAd;
    public ICTAdLoadListener loadCallback;
    /**
     * True from the winning compareAndSet in load until a success path or finishWithError resets
     * it, so loads for this manager never overlap.
     */
    public final AtomicBoolean loading = new AtomicBoolean(false);
    /**
     * Posted for 80000 ms (80 s) when a load starts and removed by every finishing path, so it
     * fires only if neither success nor failure was reported in time. It then frees the
     * placement's pending slot and fails with 20004.
     */
    public final Runnable timeoutTask = () -> {
        releaseRequest();
        finishWithError(new CTAdError(20004, "ad load timeout"));
    };

    /**
     * request may be null; placementId and bidFloor then stay at null and 0, and load fails with
     * 20000.
     */
    public BaseAdManager(CTAdRequest request) {
        this.request = request;
        if (request != null) {
            this.placementId = request.getPlacementId();
            this.bidFloor = request.getBidFloor();
        }
    }

    /**
     * Moves load onto the shared executor so the calling thread does no work; listener results
     * still arrive on the main thread.
     */
    public final void loadAsync() {
        ThreadManager.getInstance().executor.execute(this::load);
    }

    public abstract BaseAdImpl getCachedAd();

    public abstract MarkerInterface createLoader();

    public abstract String getLogTag();

    public final void load() {
        // Only the caller that flips the flag from false to true proceeds; any other concurrent
        // call just logs and returns.
        if (loading.compareAndSet(false, true)) {
            // The timeout is posted before any check, so every return below must go through
            // finishWithError or remove timeoutTask itself. Otherwise the timeout would later
            // report a second, stray failure.
            ThreadManager.getInstance().mainHandler.postDelayed(timeoutTask, 80000L);
            if (request == null) {
                finishWithError(new CTAdError(20000, "CTAdRequest params is invalid"));
                if (CartyLogger.isLogEnabled()) {
                    Log.i("CTBaseAdManager", getLogTag().concat(" request params invalid"));
                }
                return;
            }
            if (TextUtils.isEmpty(request.getPlacementId())) {
                finishWithError(new CTAdError(20001, "placementId is empty"));
                if (CartyLogger.isLogEnabled()) {
                    Log.i("CTBaseAdManager", getLogTag().concat(" request params invalid"));
                }
                return;
            }

            // A non-empty adm string marks a server-to-server load, and that branch always returns
            // before the client path below.
            boolean isS2S = request != null && !TextUtils.isEmpty(request.getAdmString());
            if (isS2S) {
                if (CartyLogger.isLogEnabled()) {
                    Log.i("CTBaseAdManager", getLogTag().concat(" s2s request"));
                }
                // Check if we already have a cached ad with the same admString
                String admString;
                // The cached ad is reused only when its admString equals the current adm string; a
                // different string drops it and sends a fresh request.
                if (cachedAd != null && !TextUtils.isEmpty(admString = request.getAdmString())
                        && TextUtils.equals(admString, cachedAd.admString)) {
                    // A matching ad that has expired or has been destroyed is not reloaded; the
                    // load fails with 20006.
                    boolean valid = (cachedAd != null && !AdUtils.isAdExpired(cachedAd.bid) && !cachedAd.destroyed.get());
                    if (valid) {
                        loading.set(false);
                        ThreadManager.getInstance().mainHandler.removeCallbacks(timeoutTask);
                        notifyLoadedAsync();
                    }
                    if (valid) {
                        if (CartyLogger.isLogEnabled()) {
                            Log.i("CTBaseAdManager", getLogTag().concat(" s2s request hasValidAd"));
                        }
                    } else {
                        if (CartyLogger.isLogEnabled()) {
                            Log.i("CTBaseAdManager", getLogTag().concat(" s2s request ad expired or already show"));
                        }
                        finishWithError(new CTAdError(20006, "ad expired or already show"));
                    }
                } else {
                    // This request skips the per-placement pending limit that the client path
                    // checks.
                    cachedAd = null;
                    sendRequest();
                }
            }

            if (isS2S) {
                return;
            }

            // Valid if cachedAd exists, is not expired, and hasn't been destroyed (shown)
            boolean valid = (cachedAd != null && !AdUtils.isAdExpired(cachedAd.bid) && !cachedAd.destroyed.get());
            if (valid) {
                loading.set(false);
                ThreadManager.getInstance().mainHandler.removeCallbacks(timeoutTask);
                notifyLoadedAsync();
            }
            if (valid) {
                if (CartyLogger.isLogEnabled()) {
                    Log.i("CTBaseAdManager", getLogTag().concat(" request hasValidAd"));
                }
                return;
            }

            // The subclass cache is consulted only after the manager's own ad failed the check; a
            // non-null result becomes cachedAd, so notifyLoaded reports it.
            BaseAdImpl cached = getCachedAd();
            if (cached != null) {
                cachedAd = cached;
                loading.set(false);
                ThreadManager.getInstance().mainHandler.removeCallbacks(timeoutTask);
                notifyLoadedAsync();
                if (CartyLogger.isLogEnabled()) {
                    Log.i("CTBaseAdManager", getLogTag().concat(" request hasCachedAd"));
                }
                return;
            }

            // At most three requests per placement may be pending at once
            RequestCounter counter = RequestCounter.getInstance();
            AtomicInteger pending;
            // With 3 requests pending for the placement, the load fails with 20008; with 2 it
            // proceeds and sendRequest raises the count to 3. An empty placementId, or one with no
            // entry yet, is never limited.
            boolean limited = !TextUtils.isEmpty(placementId) && counter.requestCounts.containsKey(placementId)
                    && (pending = (AtomicInteger) counter.requestCounts.get(placementId)) != null && pending.get() >= 3;
            if (limited) {
                finishWithError(new CTAdError(20008, "Request is too frequent. Please try again later."));
                if (CartyLogger.isLogEnabled()) {
                    Log.i("CTBaseAdManager", getLogTag().concat(" request limit"));
                }
                return;
            }

            sendRequest();
        } else {
            if (CartyLogger.isLogEnabled()) {
                Log.d("CTBaseAdManager", getLogTag().concat(" ad is loading please wait"));
            }
        }
    }

    /**
     * Shared by every failure path: it clears the flag and the timeout before posting onLoadFailed
     * to the main thread, so a later load can start.
     */
    public final void finishWithError(CTAdError error) {
        loading.set(false);
        ThreadManager.getInstance().mainHandler.removeCallbacks(timeoutTask);
        notifyFailed(error);
    }

    /**
     * Creates the placement's counter at 0 on first use, then increments it under the counter's
     * lock so that concurrent managers do not lose updates. An empty placementId is not counted,
     * but its request is still sent.
     */
    public final void sendRequest() {
        RequestCounter counter = RequestCounter.getInstance();
        synchronized (counter) {
            if (!TextUtils.isEmpty(placementId)) {
                if (!counter.requestCounts.containsKey(placementId)) {
                    counter.requestCounts.put(placementId, new AtomicInteger(0));
                }
                AtomicInteger pending = (AtomicInteger) counter.requestCounts.get(placementId);
                if (pending != null) {
                    int count = pending.incrementAndGet();
                    if (CartyLogger.isLogEnabled()) {
                        Log.i("CTAdRecorder", "addRequest, placementId: " + placementId + ", count: " + count);
                    }
                }
            }
        }
        ((AbstractAdLoader) createLoader()).load(new LoadCallbackAdapter(this));
    }

    /**
     * Decrements the placement's pending count under the same lock, skipping it at zero so the
     * count never goes negative; timeoutTask calls it.
     */
    public final void releaseRequest() {
        RequestCounter counter = RequestCounter.getInstance();
        synchronized (counter) {
            AtomicInteger pending;
            if (!TextUtils.isEmpty(placementId) && counter.requestCounts.containsKey(placementId)
                    && (pending = (AtomicInteger) counter.requestCounts.get(placementId)) != null && pending.get() > 0) {
                int count = pending.decrementAndGet();
                if (CartyLogger.isLogEnabled()) {
                    Log.i("CTAdRecorder", "removeRequest, placementId: " + placementId + ", count: " + count);
                }
            }
        }
    }

    /**
     * notifyLoaded reads cachedAd when it runs on the main thread, not when it is posted.
     */
    public void notifyLoadedAsync() {
        ThreadManager.getInstance().runOnMainThread(this::notifyLoaded);
    }

    public final void notifyLoaded() {
        if (loadCallback != null) {
            // If cachedAd was cleared in between, for example by onC2SBiddingFailed, onLoaded
            // receives null.
            CTBaseAd info = (cachedAd != null) ? cachedAd.baseAd : null;
            loadCallback.onLoaded(info);
        }
    }

    public final void notifyFailed(CTAdError error) {
        ThreadManager.getInstance().runOnMainThread(() -> {
            if (loadCallback != null) {
                loadCallback.onLoadFailed(error);
            }
        });
    }

    /**
     * Ready only when an ad is held and that ad reports itself ready.
     */
    public final boolean isReady() {
        return cachedAd != null && cachedAd.isReady();
    }

    public final void onC2SBiddingSuccess(String price, Map localExtra) {
        if (cachedAd != null) {
            cachedAd.onC2SBiddingSuccess(price, localExtra);
        }
    }

    /**
     * A losing bid drops the ad, so isReady turns false and the next load cannot reuse it.
     */
    public final void onC2SBiddingFailed(String price, Map localExtra) {
        if (cachedAd != null) {
            cachedAd.onC2SBiddingFailed(price, localExtra);
        }
        cachedAd = null;
    }
}
