/*
 * Holds the single static ShowInfoMap that BaseAd.showAd writes ad show info into.
 */
package io.carty.bidad.sdk;

public abstract class RegistryHolder {
    public static final ShowInfoMap registry = new ShowInfoMap();
}
