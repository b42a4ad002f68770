/*
 * Holds a single static, untyped ArrayDeque that is created when the class loads and shared across
 * the process.
 */
package io.carty.bidad.sdk;

import java.util.ArrayDeque;

public abstract class PendingTaskQueue {
    public static final ArrayDeque pendingQueue;

    static {
        ArrayDeque arrayDeque = new ArrayDeque();
        pendingQueue = arrayDeque;
    }
}
