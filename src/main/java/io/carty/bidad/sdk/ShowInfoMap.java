/*
 * Wraps the raw HashMap that BaseAd.showAd fills with AdShowInfo, keyed by ad key.
 */
package io.carty.bidad.sdk;

import java.util.HashMap;

public final class ShowInfoMap {

    public final HashMap map = new HashMap<>(2);

}
