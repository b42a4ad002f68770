/*
 * A one-second countdown step for a splash-style ad. Each run lowers the owner's skipTime and
 * updates the text and log. It then reposts the owner's countdownTask after 1000 ms until the time
 * runs out, and then closes the ad or shows the close button.
 */
package io.carty.bidad.sdk;

public final class CountdownTicker implements Runnable {
    public final SplashCountdownLayout owner;

    public CountdownTicker(SplashCountdownLayout owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // skipTime is changed with no lock, so runs must stay on the main handler. For example,
        // starting at 3, the runs show "2s" and "1s", and the third run reaches 0 and ends.
        owner.skipTime--;
        if (owner.skipTime <= 0) {
            // autoClose decides between finishing the ad at once and letting the user close it.
            if (owner.autoClose) {
                owner.finishAd();
            } else {
                owner.showCloseButton();
            }
        } else {
            if (owner.countdownText != null) {
                owner.countdownText.setText(owner.skipTime + "s");
            }
            if (owner.adCallback != null) {
                CartyLogger.log(owner.adCallback.adName + " onCountdown progress:" + owner.skipTime, owner.adCallback.logTag);
            }
            ThreadManager threadManager = ThreadManager.getInstance();
            // The owner must also be a CountdownLayout at runtime, or this cast throws. A null
            // countdownTask stops the ticking without finishing the ad.
            Runnable countdownTask = ((CountdownLayout) this.owner).countdownTask;
            if (countdownTask != null) {
                threadManager.mainHandler.postDelayed(countdownTask, 1000);
            }
        }
    }
}
