/*
 * Stand-in for the Open Measurement SDK (partner build "cartyio"), which no public repository
 * serves. Only the members that the SDK calls; it keeps the session state (activation, registered
 * view, obstructions, started, finished, events sent) and measures nothing.
 */
package com.iab.omid.library.cartyio.adsession;

public final class Partner {

    final String name;
    final String version;

    private Partner(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public static Partner createPartner(String name, String version) {
        if (name == null || name.trim().isEmpty() || version == null || version.trim().isEmpty()) {
            throw new IllegalArgumentException("Partner name and version must not be empty");
        }
        return new Partner(name, version);
    }
}
