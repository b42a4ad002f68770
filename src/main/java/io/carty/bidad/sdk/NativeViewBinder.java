/*
 * Inflates the built-in native express layout and fills it from a NativeAdImpl's adData. It sets
 * the title, subtitle and call-to-action text and loads the icon through ImageLoader. Every child
 * view it finds is collected in views for later click registration. If there is no adData, or the
 * layout root is not a ViewGroup, container and mediaView stay null and views stays empty.
 */
package io.carty.bidad.sdk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.carty.bidad.sdk.internal.adverts.ui.widgets.CTMediaView;

import java.util.ArrayList;

public final class NativeViewBinder {

    public ViewGroup container;
    public CTMediaView mediaView;
    /**
     * Filled in a fixed order: root, title, subtitle, icon, CTA, media view. Views missing from
     * the layout are left out.
     */
    public final ArrayList views;

    public NativeViewBinder(Context context, NativeAdImpl nativeAdImpl) {
        this.views = new ArrayList();
        NativeAdInfo nativeAdInfo;
        if ((nativeAdInfo = nativeAdImpl.adData) != null) {
            View nativeView;
            if ((nativeView = LayoutInflater.from(context).inflate(R.layout.ct_sdk_layout_native_express, null, false)) instanceof ViewGroup) {
                container = (ViewGroup) nativeView;
                this.mediaView = container.findViewById(R.id.ct_sdk_native_media_view);
                ViewGroup rootView = container.findViewById(R.id.ct_sdk_native_root_ll);
                TextView titleView = container.findViewById(R.id.ct_sdk_native_title_tv);
                TextView subtitleView = container.findViewById(R.id.ct_sdk_native_sub_title_tv);
                ImageView iconView = container.findViewById(R.id.ct_sdk_native_icon_iv);
                TextView ctaButton = container.findViewById(R.id.ct_sdk_native_cta_btn);
                if (rootView != null) {
                    views.add(rootView);
                }
                if (titleView != null) {
                    titleView.setText(nativeAdInfo.title);
                    views.add(titleView);
                }
                if (subtitleView != null) {
                    subtitleView.setText(nativeAdInfo.subTitle);
                    views.add(subtitleView);
                }
                if (iconView != null) {
                    // The icon load passes the ad's event tracker so image events are linked to
                    // this ad. The value 2 is passed to ImageLoader as given.
                    ImageLoader.getInstance().loadImage(iconView, nativeAdInfo.iconUrl, 2, nativeAdImpl.eventTracker);
                    views.add(iconView);
                }
                if (ctaButton != null) {
                    ctaButton.setText(nativeAdInfo.callToAction);
                    views.add(ctaButton);
                }
                if (this.mediaView != null) {
                    views.add(this.mediaView);
                }
                return;
            }
            return;
        }
    }
}
