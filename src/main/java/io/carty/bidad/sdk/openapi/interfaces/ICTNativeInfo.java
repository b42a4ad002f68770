/*
 * Read-only accessors for a native ad's display content: texts, icon and image URLs, video VAST,
 * rating, likes and branding links.
 */
package io.carty.bidad.sdk.openapi.interfaces;

public interface ICTNativeInfo {

    String getTitle();

    String getSubTitle();

    String getIconUrl();

    String getImageUrl();

    String getCallToAction();

    String getVideoVast();

    String getRating();

    String getLikes();

    String getSponsored();

    String getLogoUrl();

    String getAdChoiceUrl();
}
