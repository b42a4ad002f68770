/*
 * Stand-in for the Open Measurement SDK (partner build "cartyio"), which no public repository
 * serves. Only the members that the SDK calls; it keeps the session state (activation, registered
 * view, obstructions, started, finished, events sent) and measures nothing.
 */
package com.iab.omid.library.cartyio.adsession;

public enum ImpressionType {
    BEGIN_TO_RENDER
}
