/*
 * One stored crash report, keyed by id.
 */
package io.carty.bidad.sdk;

import java.io.Serializable;

public final class CrashRecord implements Serializable {

    public String id;

    /**
     * Set to the creation time; readRow replaces it with the stored value.
     */
    public long createTime = System.currentTimeMillis();

    public String content;
}
