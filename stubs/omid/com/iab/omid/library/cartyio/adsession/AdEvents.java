/*
 * Stand-in for the Open Measurement SDK (partner build "cartyio"), which no public repository
 * serves. Only the members that the SDK calls; it keeps the session state (activation, registered
 * view, obstructions, started, finished, events sent) and measures nothing.
 */
package com.iab.omid.library.cartyio.adsession;

import com.iab.omid.library.cartyio.adsession.media.VastProperties;

public final class AdEvents {

    private final AdSession adSession;
    boolean loaded;
    boolean impressionSent;

    private AdEvents(AdSession adSession) {
        this.adSession = adSession;
    }

    public static AdEvents createAdEvents(AdSession adSession) {
        if (adSession == null) {
            throw new IllegalArgumentException("AdSession is null");
        }
        adSession.adEvents = new AdEvents(adSession);
        return adSession.adEvents;
    }

    public void loaded() {
        if (adSession.started && !adSession.finished) {
            loaded = true;
        }
    }

    public void loaded(VastProperties vastProperties) {
        if (vastProperties == null) {
            throw new IllegalArgumentException("VastProperties is null");
        }
        loaded();
    }

    public void impressionOccurred() {
        if (adSession.started && !adSession.finished) {
            impressionSent = true;
        }
    }
}
