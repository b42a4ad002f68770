/*
 * Builds an example screen that uses the ad SDK only through its public API and prints every
 * callback to standard output. onCreate initialises the SDK with the app id from the launching
 * intent. The screen's other public methods each build one ad format for a placement. Each of
 * those methods sets its listener, starts the load and returns the ad object or view right away,
 * before any callback has run. The full-screen formats show themselves from onLoaded, the banner
 * shows itself once loaded, and the native ad builds and attaches its views only when it loads,
 * and, given a rival price, only when it also wins the app's own price comparison.
 */
package io.carty.bidad.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.carty.bidad.sdk.openapi.CTAdConfig;
import io.carty.bidad.sdk.openapi.CTAdError;
import io.carty.bidad.sdk.openapi.CTAdRequest;
import io.carty.bidad.sdk.openapi.CTAdSdk;
import io.carty.bidad.sdk.openapi.CTBaseAd;
import io.carty.bidad.sdk.openapi.banner.CTBannerAdListener;
import io.carty.bidad.sdk.openapi.banner.CTBannerView;
import io.carty.bidad.sdk.openapi.interactive.CTInteractive;
import io.carty.bidad.sdk.openapi.interactive.CTInteractiveAdListener;
import io.carty.bidad.sdk.openapi.interstitial.CTInterstitial;
import io.carty.bidad.sdk.openapi.interstitial.CTInterstitialAdListener;
import io.carty.bidad.sdk.openapi.nativead.CTNative;
import io.carty.bidad.sdk.openapi.nativead.CTNativeAdListener;
import io.carty.bidad.sdk.openapi.nativead.CTNativeLoadListener;
import io.carty.bidad.sdk.openapi.reward.CTReward;
import io.carty.bidad.sdk.openapi.reward.CTRewardAdListener;
import io.carty.bidad.sdk.openapi.splash.CTSplash;
import io.carty.bidad.sdk.openapi.splash.CTSplashAdListener;

import java.util.Arrays;
import java.util.Map;

/**
 * An app screen that uses the SDK through its public API only: it initialises the SDK with the
 * app id it was started with and prints every callback.
 */
public class ExampleActivity extends Activity {

    /**
     * Key of the intent extra that onCreate reads the app id from; getStringExtra gives null when
     * the launching intent has no such extra, and that null or an empty string is passed to the
     * config builder as it is.
     */
    public static final String EXTRA_APP_ID = "appId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app id is read here and captured by the init listener below, so each init callback
        // line names the id the SDK was started with.
        String appId = getIntent().getStringExtra(EXTRA_APP_ID);
        CTAdConfig config = new CTAdConfig.Builder().setAppId(appId).build();
        // Init is asynchronous: the result arrives on one of the two listener methods, and on
        // failure the error's code and message are printed together.
        CTAdSdk.init(this, config, new CTAdSdk.CTInitListener() {
            @Override
            public void onInitSuccess() {
                System.out.println("init [" + appId + "]: onInitSuccess, sdk " + CTAdSdk.getSdkVersionName());
            }

            @Override
            public void onInitFailed(CTAdError error) {
                System.out.println("init [" + appId + "]: onInitFailed " + error.getErrorCode() + " " + error.getErrorMsg());
            }
        });
    }

    /** Loads an interstitial and shows it as soon as it is ready, printing every callback. */
    public CTInterstitial showInterstitial(String placementId) {
        // The request carries only the placement id; an empty id is not checked here and is passed
        // on to the SDK unchanged.
        CTInterstitial interstitial = new CTInterstitial(new CTAdRequest.Builder().setPlacementId(placementId).build());
        // The listener is attached before loadAd so that it is already in place when the load
        // callbacks arrive.
        interstitial.setInterstitialAdListener(new CTInterstitialAdListener() {
            @Override
            public void onLoaded(CTBaseAd ad) {
                // isReady is printed before showAd is called, so the log shows the ad's state at
                // the moment the load finished.
                System.out.println("interstitial [" + placementId + "]: onLoaded, isReady " + interstitial.isReady());
                // Showing from inside onLoaded makes load and show one step; the outer activity is
                // passed because the interstitial needs an activity to start from.
                interstitial.showAd(ExampleActivity.this);
            }

            @Override
            public void onLoadFailed(CTAdError error) {
                System.out.println("interstitial [" + placementId + "]: onLoadFailed " + error.getErrorCode() + " " + error.getErrorMsg());
            }

            @Override
            public void onShown(CTBaseAd ad) {
                System.out.println("interstitial [" + placementId + "]: onShown");
            }

            @Override
            public void onShowFailed(CTBaseAd ad, CTAdError error) {
                System.out.println("interstitial [" + placementId + "]: onShowFailed " + error.getErrorCode());
            }

            @Override
            public void onClicked(CTBaseAd ad) {
                System.out.println("interstitial [" + placementId + "]: onClicked");
            }

            @Override
            public void onVideoComplete(CTBaseAd ad) {
                System.out.println("interstitial [" + placementId + "]: onVideoComplete");
            }

            @Override
            public void onClosed(CTBaseAd ad) {
                System.out.println("interstitial [" + placementId + "]: onClosed");
            }
        });
        // Loading starts only after the listener is set; the method returns the interstitial at
        // once, without waiting for the load.
        interstitial.loadAd();
        return interstitial;
    }

    /** Loads a rewarded video and shows it as soon as it is ready, printing every callback and the reward. */
    public CTReward showReward(String placementId) {
        CTReward reward = new CTReward(new CTAdRequest.Builder().setPlacementId(placementId).build());
        reward.setRewardAdListener(new CTRewardAdListener() {
            @Override
            public void onLoaded(CTBaseAd ad) {
                System.out.println("reward [" + placementId + "]: onLoaded, isReady " + reward.isReady());
                // Shown as soon as it loads, the same way as the interstitial.
                reward.showAd(ExampleActivity.this);
            }

            @Override
            public void onLoadFailed(CTAdError error) {
                System.out.println("reward [" + placementId + "]: onLoadFailed " + error.getErrorCode() + " " + error.getErrorMsg());
            }

            @Override
            public void onShown(CTBaseAd ad) {
                System.out.println("reward [" + placementId + "]: onShown");
            }

            @Override
            public void onShowFailed(CTBaseAd ad, CTAdError error) {
                System.out.println("reward [" + placementId + "]: onShowFailed " + error.getErrorCode());
            }

            @Override
            public void onVideoComplete(CTBaseAd ad) {
                System.out.println("reward [" + placementId + "]: onVideoComplete");
            }

            @Override
            public void onRewarded(CTBaseAd ad, Map<String, Object> data) {
                // The reward payload map is printed through its toString, whatever keys the SDK
                // puts in it.
                System.out.println("reward [" + placementId + "]: onRewarded " + data);
            }

            @Override
            public void onClosed(CTBaseAd ad) {
                System.out.println("reward [" + placementId + "]: onClosed");
            }
        });
        // The reward object is returned before it has loaded, so callers can keep a reference to
        // it while the load and show happen later.
        reward.loadAd();
        return reward;
    }

    /** Loads a splash and shows it as soon as it is ready, printing every callback. */
    public CTSplash showSplash(String placementId) {
        CTSplash splash = new CTSplash(new CTAdRequest.Builder().setPlacementId(placementId).build());
        splash.setSplashAdListener(new CTSplashAdListener() {
            @Override
            public void onLoaded(CTBaseAd ad) {
                System.out.println("splash [" + placementId + "]: onLoaded, isReady " + splash.isReady());
                // The splash, like the interstitial, is shown from onLoaded with this activity as
                // its host.
                splash.showAd(ExampleActivity.this);
            }

            @Override
            public void onLoadFailed(CTAdError error) {
                System.out.println("splash [" + placementId + "]: onLoadFailed " + error.getErrorCode() + " " + error.getErrorMsg());
            }

            @Override
            public void onShown(CTBaseAd ad) {
                System.out.println("splash [" + placementId + "]: onShown");
            }

            @Override
            public void onShowFailed(CTBaseAd ad, CTAdError error) {
                System.out.println("splash [" + placementId + "]: onShowFailed " + error.getErrorCode());
            }

            @Override
            public void onClicked(CTBaseAd ad) {
                System.out.println("splash [" + placementId + "]: onClicked");
            }

            @Override
            public void onClosed(CTBaseAd ad) {
                System.out.println("splash [" + placementId + "]: onClosed");
            }
        });
        splash.loadAd();
        return splash;
    }

    /** Adds a 320x50 banner to the screen's layout and loads it; it shows itself once loaded. */
    public CTBannerView showBanner(String placementId) {
        // The banner view is created with this activity as its context and a fixed 320x50 ad size
        // carried in the request.
        CTBannerView banner = new CTBannerView(this, new CTAdRequest.Builder().setPlacementId(placementId)
                .setAdSize(CTAdRequest.AdSize.BANNER_320_50).build());
        banner.setBannerAdListener(new CTBannerAdListener() {
            @Override
            public void onLoaded(CTBaseAd ad) {
                // No showAd call is made here; the banner's own onShown callback later reports the
                // display with its request id.
                System.out.println("banner [" + placementId + "]: onLoaded, ecpm " + ad.getEcpm());
            }

            @Override
            public void onLoadFailed(CTAdError error) {
                System.out.println("banner [" + placementId + "]: onLoadFailed " + error.getErrorCode() + " " + error.getErrorMsg());
            }

            @Override
            public void onShown(CTBaseAd ad) {
                System.out.println("banner [" + placementId + "]: onShown " + ad.getRequestId());
            }

            @Override
            public void onClicked(CTBaseAd ad) {
                System.out.println("banner [" + placementId + "]: onClicked");
            }

            @Override
            public void onClosed(CTBaseAd ad) {
                System.out.println("banner [" + placementId + "]: onClosed " + ad.getRequestId());
            }
        });
        // addContentView places the banner on top of the existing content, full width and as tall
        // as its content; this is done before loadAd, so the view is already on screen when it
        // fills.
        addContentView(banner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        banner.loadAd();
        return banner;
    }

    /**
     * Loads a native ad, binds its title, image (the SDK's media view), CTA and ad choice icon to
     * this screen's own views, and registers them for the impression and clicks. With a rival price
     * the app first runs its own auction: the ad wins when its eCPM is higher, else it loses and is
     * not shown; either way the SDK is told the result with the price.
     */
    public LinearLayout showNative(String placementId, String rivalPrice) {
        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        CTNativeAdListener adListener = new CTNativeAdListener() {
            @Override
            public void onShown(CTBaseAd ad) {
                System.out.println("native [" + placementId + "]: onShown");
            }

            @Override
            public void onClicked(CTBaseAd ad) {
                System.out.println("native [" + placementId + "]: onClicked");
            }
        };
        // A one-element array holds the native ad so the load listener, which is created inside
        // the CTNative constructor call, can refer to the object; a plain local variable cannot be
        // read inside its own initializer.
        CTNative[] nativeAd = new CTNative[1];
        nativeAd[0] = new CTNative(new CTAdRequest.Builder().setPlacementId(placementId).build(), new CTNativeLoadListener() {
            @Override
            public void onLoaded(CTBaseAd ad) {
                System.out.println("native [" + placementId + "]: onLoaded, title \"" + ad.getNativeInfo().getTitle()
                        + "\", image " + ad.getNativeInfo().getImageUrl());
                // Equal prices lose. For example, with rival "0.80" and an eCPM of 0.50, 0.50 <=
                // 0.80 holds, so onC2SBiddingFailed is sent and the method returns before any view
                // is built. With rival "0.30" and the same eCPM, the next branch reports success.
                // A rival price that is not a number makes parseDouble throw.
                if (rivalPrice != null && ad.getEcpm() <= Double.parseDouble(rivalPrice)) {
                    System.out.println("native [" + placementId + "]: ecpm " + ad.getEcpm() + " loses to " + rivalPrice + ", onC2SBiddingFailed");
                    nativeAd[0].onC2SBiddingFailed(rivalPrice, null);
                    return;
                } else if (rivalPrice != null) {
                    System.out.println("native [" + placementId + "]: ecpm " + ad.getEcpm() + " beats " + rivalPrice + ", onC2SBiddingSuccess");
                    nativeAd[0].onC2SBiddingSuccess(rivalPrice, null);
                }
                TextView title = new TextView(ExampleActivity.this);
                title.setText(ad.getNativeInfo().getTitle());
                // The image slot is the SDK's own media view, not an ImageView filled from
                // getImageUrl.
                View image = nativeAd[0].getMediaView(ExampleActivity.this);
                Button cta = new Button(ExampleActivity.this);
                cta.setText(ad.getNativeInfo().getCallToAction());
                // The order of these addView calls fixes the child indices: title 0, media 1, CTA
                // 2 and ad choice 3.
                container.addView(title);
                // The media view gets a fixed height of 300 px across the full width.
                container.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
                container.addView(cta);
                // The SDK puts its ad choice icon (about the advertiser, or privacy) on a view with this id.
                ImageView adChoice = new ImageView(ExampleActivity.this);
                // getIdentifier looks the id up by resource name in the app's package, and it
                // returns 0 when no resource of that name exists.
                adChoice.setId(getResources().getIdentifier("ct_sdk_native_ad_choice", "id", getPackageName()));
                // The ad choice view is 48x48 px and is left out of the clickable list, so it does
                // not count as an ad click.
                container.addView(adChoice, new LinearLayout.LayoutParams(48, 48));
                // The container is attached to the screen only after the ad has loaded and, when
                // there is an auction, won it; a losing ad never reaches this line.
                addContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // Registration hands the SDK the whole container for the impression and the title,
                // media and CTA views for clicks, and the shown and clicked callbacks go to
                // adListener.
                nativeAd[0].registerViewForInteraction(container, Arrays.asList(title, image, cta), adListener);
            }

            @Override
            public void onLoadFailed(CTAdError error) {
                System.out.println("native [" + placementId + "]: onLoadFailed " + error.getErrorCode() + " " + error.getErrorMsg());
            }
        });
        nativeAd[0].loadAd();
        // The container is returned empty; it gets its four children only when onLoaded runs, so
        // callers have to wait for its child count to change.
        return container;
    }

    /** Opens an interactive ad page from the given activity (the app passes itself), printing every callback. */
    public void showInteractive(Activity activity, String placementId) {
        // Unlike the other formats, no request or load step comes first: the placement id is
        // passed straight to showAd.
        CTInteractive interactive = new CTInteractive();
        interactive.setInteractiveAdListener(new CTInteractiveAdListener() {
            @Override
            public void onAdOpen() {
                System.out.println("interactive [" + placementId + "]: onAdOpen");
            }

            @Override
            public void onAdOpenFailed(CTAdError error) {
                System.out.println("interactive [" + placementId + "]: onAdOpenFailed " + error.getErrorCode() + " " + error.getErrorMsg());
            }

            @Override
            public void onAdClosed() {
                System.out.println("interactive [" + placementId + "]: onAdClosed");
            }
        });
        // The activity passed in is used as given, so a null or the wrong activity reaches the SDK
        // unchanged, and the result comes back through onAdOpen or onAdOpenFailed.
        interactive.showAd(activity, placementId);
    }
}
