/*
 * Runnable on EventScheduler's handler that flushes events through EventPusher and then reposts
 * itself after getUploadInterval, so each run schedules the next.
 */
package io.carty.bidad.sdk;

public final class UploadTimerTask implements Runnable {
    public final EventScheduler owner;

    public UploadTimerTask(EventScheduler owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        EventPusher.getInstance().flushEvents();

        // Schedule the next upload
        EventScheduler owner = this.owner;
        owner.handler.postDelayed(owner.uploadTask, owner.getUploadInterval());
    }
}
