/*
 * Turns raw touch events into a single click. It records every touch position and consumes
 * ACTION_DOWN. It fires the wrapped listener on the first MOVE, UP or CANCEL after that, then
 * turns itself off. NativeAdProxy shares one instance across its views and reads lastAction and
 * the coordinates once the click has fired.
 */
package io.carty.bidad.sdk;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public final class TouchClickListener implements View.OnTouchListener {

    public final View.OnClickListener clickListener;

    /**
     * After the first click this stays false, so DOWN and MOVE return false and UP or CANCEL
     * return true without clicking again.
     */
    public boolean clickable = true;

    public int lastAction;

    public float touchX;

    public float touchY;

    public TouchClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The coordinates update on every event, including ones that do not fire a click.
        touchX = event.getX();
        touchY = event.getY();

        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (!clickable) {
                    return false;
                }
                // Returning true for DOWN is what makes the view keep sending this listener the
                // rest of the gesture.
                if (MotionEvent.ACTION_DOWN == action) {
                    if (CartyLogger.isLogEnabled()) {
                        Log.d("CTOnTouchListener", "ACTION_DOWN");
                    }
                    // wait for the next move
                    return true;
                }
                // After logging, MOVE falls through into the UP/CANCEL branch, so a drag fires the
                // click at once.
                if (MotionEvent.ACTION_MOVE == action) {
                    if (CartyLogger.isLogEnabled()) {
                        Log.d("CTOnTouchListener", "ACTION_MOVE");
                    }
                }
                // on click
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (MotionEvent.ACTION_CANCEL == action || MotionEvent.ACTION_UP == action) {
                    if (CartyLogger.isLogEnabled()) {
                        Log.d("CTOnTouchListener", "ACTION_CANCEL OR ACTION_UP");
                    }
                    // UP and CANCEL also detach this listener from the view, while MOVE leaves it
                    // attached.
                    view.setOnTouchListener(null);
                }
                if (clickable) {
                    clickable = false;
                    lastAction = action;
                    if (CartyLogger.isLogEnabled()) {
                        Log.d("CTOnTouchListener", "onClick action:" + action);
                    }
                    if (this.clickListener != null) {
                        this.clickListener.onClick(view);
                    }
                }
                return true;
            default:
                return false;
        }
    }

}
