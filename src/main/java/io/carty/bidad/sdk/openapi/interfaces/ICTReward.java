/*
 * Public interface for a rewarded ad: set its callback listener and show it from a given Activity.
 */
package io.carty.bidad.sdk.openapi.interfaces;

import android.app.Activity;

import io.carty.bidad.sdk.openapi.reward.CTRewardAdListener;

public interface ICTReward extends ICTAd {

    void setRewardAdListener(CTRewardAdListener adListener);

    void showAd(Activity activity);
}
