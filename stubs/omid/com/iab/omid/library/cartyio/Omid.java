/*
 * Stand-in for the Open Measurement SDK (partner build "cartyio"), which no public repository
 * serves. Only the members that the SDK calls; it keeps the session state (activation, registered
 * view, obstructions, started, finished, events sent) and measures nothing.
 */
package com.iab.omid.library.cartyio;

import android.content.Context;

public final class Omid {

    private static boolean active;

    private Omid() {
    }

    public static boolean activate(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Application Context cannot be null");
        }
        active = true;
        return true;
    }

    public static boolean isActive() {
        return active;
    }
}
