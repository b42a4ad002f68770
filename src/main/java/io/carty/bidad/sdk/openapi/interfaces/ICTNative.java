/*
 * Native ad contract: bind the app's own views for interaction, or obtain a ready-built ad view or
 * media view, then destroy it.
 */
package io.carty.bidad.sdk.openapi.interfaces;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import io.carty.bidad.sdk.openapi.nativead.CTNativeAdListener;

import java.util.List;

public interface ICTNative extends ICTAd {

    void registerViewForInteraction(ViewGroup viewGroup, List<View> list, CTNativeAdListener adListener);

    View getNativeAdView(Context context, CTNativeAdListener adListener);

    View getMediaView(Context context);

    void destroy();
}
