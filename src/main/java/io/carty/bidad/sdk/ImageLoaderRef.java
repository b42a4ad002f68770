/*
 * Immutable holder that carries one ImageLoader instance, fixed at construction.
 */
package io.carty.bidad.sdk;

/**
 * 持有 ImageLoader 的引用。
 */
public final class ImageLoaderRef {

    public final ImageLoader loader;

    public ImageLoaderRef(ImageLoader loader) {
        this.loader = loader;
    }
}
