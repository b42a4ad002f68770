/*
 * Mutable holder of a view's four edges and its size, in ints.
 */
package io.carty.bidad.sdk;

public final class ViewMetrics {
    public int left;
    public int top;
    public int right;
    public int bottom;
    public int width;
    public int height;
}
