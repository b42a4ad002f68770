/*
 * Holds one process-wide raw ArrayDeque shared by all callers, with no locking.
 */
package io.carty.bidad.sdk;

import java.util.ArrayDeque;

public abstract class PendingQueueHolder {

    public static final ArrayDeque queue = new ArrayDeque<>();


}
