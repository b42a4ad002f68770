/*
 * One event-log row matching EventDao's columns; createTime is stamped with the current wall-clock
 * milliseconds at construction.
 */
package io.carty.bidad.sdk;

import java.io.Serializable;

/**
 * Event log record
 */
public final class EventRecord implements Serializable {

    public String eventId;
    public long createTime;
    public String content;
    public String extra;

    {
        createTime = System.currentTimeMillis();
    }
}
