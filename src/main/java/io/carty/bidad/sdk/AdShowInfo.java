package io.carty.bidad.sdk;

import com.google.gson.JsonObject;

import io.carty.bidad.sdk.internal.network.api.bean.CTAdConfInfo;
import io.carty.bidad.sdk.internal.network.api.bean.CTPayloadInfo;
import io.carty.bidad.sdk.openapi.CTAdRequest;

/**
 * Carries one ad's show state; AbstractAd.showAd fills it and stores it in RegistryHolder.registry
 * under the ad key.
 */
public final class AdShowInfo {

    public CTAdRequest request;
    public boolean htmlAd;
    public CTPayloadInfo.SeatBid.Bid bid;
    public AdEventTracker eventTracker;
    public boolean muted;
    public int adType;
    public CTAdConfInfo confInfo;
    public JsonObject context;
    public AdCallbackDispatcher adCallback;
    public VastConfig vastConfig;
}
