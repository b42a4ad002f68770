/*
 * Serializable holder for one stored key, value and type.
 */
package io.carty.bidad.sdk;

import java.io.Serializable;

public final class KvEntry implements Serializable {
    public String value;
    public String type;
    public String key;
}
