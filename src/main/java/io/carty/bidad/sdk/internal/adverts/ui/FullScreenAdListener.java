/*
 * Handles web page callbacks for CTFullScreenAdActivity. onClicked arms a flag, and onJump then
 * takes one of two paths. An armed click reports a start at the activity's touch point, jumps and
 * reports the result. An unarmed jump picks a click type from the config's ATR rate. Both paths
 * end by reporting the touch as a background click on the current page.
 */
package io.carty.bidad.sdk.internal.adverts.ui;

import android.util.Log;

import io.carty.bidad.sdk.CartyLogger;
import io.carty.bidad.sdk.JumpAction;
import io.carty.bidad.sdk.WebPageListener;

import java.util.Random;

public final class FullScreenAdListener implements WebPageListener {
    public final CTFullScreenAdActivity activity;
    public boolean clicked;

    public FullScreenAdListener(CTFullScreenAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onLoaded() {
        // The page-ready step runs only while the activity is waiting for its page to load.
        if (this.activity.awaitingPageLoad) {
            this.activity.onPageReady();
        }
    }

    @Override
    public final void onClicked() {
        Log.v("CTFullScreenAdActivity", "onClicked");
        this.clicked = true;
    }

    @Override
    public final void onJump(String url) {
        if (CartyLogger.isLogEnabled()) {
            Log.v("CTFullScreenAdActivity", "onJump :" + url);
        }

        if (this.clicked) {
            this.clicked = false;
            if (this.activity.eventTracker != null) {
                this.activity.eventTracker.reportClickStart(this.activity.downX, this.activity.downY);
            }

            this.activity.prepareJump();
            boolean jumped = JumpAction.handleJumpAction(this.activity, url, this.activity.requestId, this.activity.placementId, this.activity.bid, this.activity.adConfig, this.activity.webView, this.activity.eventTracker);
            if (this.activity.eventTracker != null) {
                // A successful jump is reported as 1 and a failed one as 32.
                this.activity.eventTracker.reportClickEnd(jumped ? 1 : 32, "");
            }
        } else {
            int rate = 0;
            if (this.activity.adConfig != null) {
                rate = this.activity.adConfig.getAtrRate();
            }

            // The rate is a percent. A rate of 100 or more gives type 1 every time, and 0 or no
            // config gives type 0. For example, rate 30 gives type 1 when nextInt(100) draws 0 to
            // 29, so about 30 of 100 draws. Only type 0 jumps.
            int clickType = rate >= 100 || (new Random()).nextInt(100) < rate ? 1 : 0;
            if (clickType == 0) {
                this.activity.prepareJump();
                JumpAction.handleJumpAction(this.activity, url, this.activity.requestId, this.activity.placementId, this.activity.bid, this.activity.adConfig, this.activity.webView, this.activity.eventTracker);
            }

            if (this.activity.eventTracker != null) {
                this.activity.eventTracker.reportAutoClick(clickType);
            }
        }

        if (this.activity.eventTracker != null) {
            this.activity.eventTracker.reportOtherClick(this.activity.downX, this.activity.downY, this.activity.currentPage, "background");
        }
    }

}
