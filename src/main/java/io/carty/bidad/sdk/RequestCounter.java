/*
 * Process-wide count of the bid requests still pending per placement id. BaseAdManager
 * increments and decrements the counts while holding this instance's monitor.
 */
package io.carty.bidad.sdk;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class RequestCounter {

    public static volatile RequestCounter instance;

    public static RequestCounter getInstance() {
        if (instance == null) {
            synchronized (RequestCounter.class) {
                if (instance == null) {
                    instance = new RequestCounter();
                }
            }
        }
        return instance;
    }

    public final Map<String, AtomicInteger> requestCounts = new ConcurrentHashMap<>();
}
