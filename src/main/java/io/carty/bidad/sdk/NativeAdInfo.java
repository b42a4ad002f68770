/*
 * A plain mutable holder for a native ad's display assets, exposed read-only through the
 * ICTNativeInfo getters. adData carries the VAST configuration that NativeAdProxy uses when it
 * sends playback progress notifications.
 */
package io.carty.bidad.sdk;

import io.carty.bidad.sdk.openapi.interfaces.ICTNativeInfo;

public final class NativeAdInfo implements ICTNativeInfo {
    public VastConfig adData;
    public String title;
    public String subTitle;
    public String iconUrl;
    public String imageUrl;
    public String callToAction;
    public String videoVast;
    public String rating;
    public String likes;
    public String sponsored;
    public String logoUrl;

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSubTitle() {
        return subTitle;
    }

    @Override
    public String getIconUrl() {
        return iconUrl;
    }

    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public String getCallToAction() {
        return callToAction;
    }

    @Override
    public String getVideoVast() {
        return videoVast;
    }

    @Override
    public String getRating() {
        return rating;
    }


    @Override
    public String getLikes() {
        return likes;
    }

    @Override
    public String getSponsored() {
        return sponsored;
    }


    @Override
    public String getAdChoiceUrl() {
        // Always returns null, since no field holds an ad-choice URL.
        return null;
    }

    @Override
    public String getLogoUrl() {
        return logoUrl;
    }

}
