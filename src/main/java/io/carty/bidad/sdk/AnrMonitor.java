/*
 * Watchdog thread that checks every five seconds whether the main looper is still running its
 * queue. Each cycle sets a flag, posts a task that clears it on the main thread, sleeps, and
 * reports an exception carrying the main thread's stack trace if the flag is still set.
 */
package io.carty.bidad.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

public final class AnrMonitor extends Thread {

    public final AtomicBoolean waiting = new AtomicBoolean(false);
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Runnable resetRunnable = () -> waiting.set(false);

    public AnrMonitor() {
        super("|CartySDK-ANR-Monitor|");
    }

    @Override
    public final void run() {
        while (!isInterrupted()) {
            waiting.set(true);
            mainHandler.post(resetRunnable);
            try {
                Thread.sleep(5000L);
            } catch (InterruptedException unused) {
                // Restores the interrupt flag so code that checks it later still sees it, then
                // exits the loop.
                Thread.currentThread().interrupt();
                return;
            }
            // The main thread did not run the reset task within the interval
            if (waiting.get()) {
                Exception exc = new Exception("ANR on Main Thread");
                exc.setStackTrace(Looper.getMainLooper().getThread().getStackTrace());
                CrashManager.getInstance().getClass();
                CrashManager.reportCrash(exc);
            }
        }
    }
}
