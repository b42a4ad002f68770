/*
 * Makes closing a splash ad run the base close dispatch and the splash listener's onClosed at most
 * once, however many times it is triggered.
 */
package io.carty.bidad.sdk;

public final class SplashCloseAction extends AdCallbackDispatcher {
    public final SplashAdImpl ad2;
    public boolean closed;

    public SplashCloseAction(SplashAdImpl splashAdImpl) {
        ad2 = splashAdImpl;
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
        if (ad2.splashAdListener != null) {
            ad2.splashAdListener.onClosed(ad2.baseAd);
        }
    }
}
