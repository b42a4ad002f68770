package io.carty.bidad.sdk;

/**
 * The advertising id and its limit-ad-tracking flag as read from the id service.
 */
public final class AdvertisingIdInfo {
    public final String id;
    public final boolean limitAdTracking;

    public AdvertisingIdInfo(String id, boolean limitAdTracking) {
        this.id = id;
        this.limitAdTracking = limitAdTracking;
    }
}
