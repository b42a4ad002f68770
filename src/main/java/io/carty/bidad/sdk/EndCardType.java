package io.carty.bidad.sdk;

/**
 * Lists the kinds of end card that can be shown.
 */
public enum EndCardType {
    HTML_RESOURCE,
    STATIC_RESOURCE,
    IFRAME_RESOURCE,
    BLURRED_LAST_FRAME;
}
