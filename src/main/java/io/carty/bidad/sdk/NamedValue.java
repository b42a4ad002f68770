/*
 * Holds one string, fixed at construction, for subclasses to carry.
 */
package io.carty.bidad.sdk;

public abstract class NamedValue {
    public final String value;

    public NamedValue(String value) {
        this.value = value;
    }
}
