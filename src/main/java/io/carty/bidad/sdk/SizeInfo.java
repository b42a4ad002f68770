/*
 * Mutable holder of width, height and density as ints, all zero by default.
 */
package io.carty.bidad.sdk;

public final class SizeInfo {

    public int width;

    public int height;

    public int density;
}
