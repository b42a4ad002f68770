/*
 * Makes closing a splash ad run the base close dispatch and the splash listener's onClosed at most
 * once, however many times it is triggered.
 */
package io.carty.bidad.sdk;

public final class SplashCloseAction extends AdCallbackDispatcher {
    public final SplashAdImpl splashAd;
    public boolean closed;

    public SplashCloseAction(SplashAdImpl splashAdImpl) {
        splashAd = splashAdImpl;
    }

    @Override
    public void notifyAdClosed() {
        if (closed) {
            return;
        }
        // The flag is set before any callback runs, so a close triggered again from inside a
        // callback returns early.
        closed = true;
        super.notifyAdClosed();
        if (splashAd.splashAdListener != null) {
            splashAd.splashAdListener.onClosed(splashAd.baseAd);
        }
    }
}
