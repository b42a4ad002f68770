/*
 * Lists the asset kinds that can be named, including NONE.
 */
package io.carty.bidad.sdk;

public enum AssetType {
    NONE,
    IMAGE,
    JAVASCRIPT;
}
