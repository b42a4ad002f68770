/*
 * Stand-in for the Open Measurement SDK (partner build "cartyio"), which no public repository
 * serves. Only the members that the SDK calls; it keeps the session state (activation, registered
 * view, obstructions, started, finished, events sent) and measures nothing.
 */
package com.iab.omid.library.cartyio.adsession;

public final class AdSessionConfiguration {

    final CreativeType creativeType;
    final ImpressionType impressionType;
    final Owner impressionOwner;
    final Owner mediaEventsOwner;
    final boolean isolateVerificationScripts;

    private AdSessionConfiguration(CreativeType creativeType, ImpressionType impressionType, Owner impressionOwner,
                                   Owner mediaEventsOwner, boolean isolateVerificationScripts) {
        this.creativeType = creativeType;
        this.impressionType = impressionType;
        this.impressionOwner = impressionOwner;
        this.mediaEventsOwner = mediaEventsOwner;
        this.isolateVerificationScripts = isolateVerificationScripts;
    }

    public static AdSessionConfiguration createAdSessionConfiguration(CreativeType creativeType, ImpressionType impressionType,
                                                                      Owner impressionOwner, Owner mediaEventsOwner,
                                                                      boolean isolateVerificationScripts) {
        if (creativeType == null || impressionType == null || impressionOwner == null || impressionOwner == Owner.NONE) {
            throw new IllegalArgumentException("Creative type, impression type and a native impression owner are required");
        }
        return new AdSessionConfiguration(creativeType, impressionType, impressionOwner,
                mediaEventsOwner == null ? Owner.NONE : mediaEventsOwner, isolateVerificationScripts);
    }
}
