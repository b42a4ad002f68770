/*
 * Immutable holder pairing an ImageCacheManager slot with an enabled flag and a width and height, all
 * fixed at construction.
 */
package io.carty.bidad.sdk;

public final class SlotConfig {
    public final boolean enabled;
    public final int width;
    public final int height;
    public final ImageCacheManager slot;
    public SlotConfig(ImageCacheManager slot,
               boolean enabled,
               int width,
               int height) {
        this.slot = slot;
        this.enabled = enabled;
        this.width = width;
        this.height = height;
    }
}
