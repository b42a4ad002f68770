/*
 * Immutable wrapper around a single String, which may be null.
 */
package io.carty.bidad.sdk;

public final class ValueHolder {
    public final String value;

    public ValueHolder(String value) {
        this.value = value;
    }
}
