/*
 * Base for a resource kept in a soft reference under a cache key, with subclass load and destroy
 * hooks.
 */
package io.carty.bidad.sdk;

import java.lang.ref.SoftReference;

public abstract class CachedResource {
    public SoftReference cachedRef = null;
    public String cacheKey;

    public abstract void load();

    public abstract void destroy();
}
