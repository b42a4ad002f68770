/*
 * Three resource kinds, with NONE meaning there is no resource.
 */
package io.carty.bidad.sdk;

public enum ResourceKind {
    NONE,
    IMAGE,
    JAVASCRIPT;
}
