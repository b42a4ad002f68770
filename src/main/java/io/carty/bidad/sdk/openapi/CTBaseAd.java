/*
 * Plain holder for one loaded ad's placement id, request id, native content and eCPM. The values
 * are exposed both as public fields and through getters and setters that read and write those same
 * fields.
 */
package io.carty.bidad.sdk.openapi;

import io.carty.bidad.sdk.openapi.interfaces.ICTNativeInfo;

public class CTBaseAd {

    public String placementId;

    public String requestId;

    public ICTNativeInfo nativeInfo;

    public double ecpm;

    public String getPlacementId () {
        return placementId;
    }

    public void setPlacementId (String pid) {
        this.placementId = pid;
    }

    public String getRequestId () {
        return requestId;
    }

    public void setRequestId (String requestId) {
        this.requestId = requestId;
    }

    public ICTNativeInfo getNativeInfo () {
        return nativeInfo;
    }

    public void setNativeInfo (ICTNativeInfo nativeInfo) {
        this.nativeInfo = nativeInfo;
    }

    public double getEcpm () {
        return ecpm;
    }

    public void setEcpm (double ecpm) {
        this.ecpm = ecpm;
    }
}
