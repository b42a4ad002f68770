/*
 * Pushes pending events, then reposts timer.uploader on the timer's handler after
 * getUploadInterval(), which keeps uploads on a repeating schedule.
 */
package io.carty.bidad.sdk;

public final class PeriodicUploadTask implements Runnable {
    public final EventUploadTimer timer;

    public PeriodicUploadTask(EventUploadTimer timer) {
        this.timer = timer;
    }

    @Override
    public final void run() {
        EventManager.getInstance().pushEvents();
        this.timer.handler.postDelayed(this.timer.uploader, this.timer.getUploadInterval());
    }
}
