/*
 * Declares four void callbacks for banner refresh outcomes, countdown interval, and resuming.
 */
package io.carty.bidad.sdk;

public interface BannerRefreshCallback {

    void refreshLoadSuccess();

    void refreshLoadFailed();

    void startRefreshCountdown(long interval);

    void resume();
}
