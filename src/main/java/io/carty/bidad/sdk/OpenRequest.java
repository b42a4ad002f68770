package io.carty.bidad.sdk;

/**
 * Adds nothing to HttpCallbackDispatcher; it serves as the callbacks object of the open request.
 */
public final class OpenRequest
        extends HttpCallbackDispatcher {
}
