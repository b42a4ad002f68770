/*
 * Names four kinds of ad creative resource as enum constants.
 */
package io.carty.bidad.sdk;

public enum AdResourceType {
    HTML_RESOURCE,
    STATIC_RESOURCE,
    IFRAME_RESOURCE,
    BLURRED_LAST_FRAME;
}
