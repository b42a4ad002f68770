package io.carty.bidad.sdk.internal.adverts.ui.widgets;

/**
 * Playback callbacks; onQuartile receives only 25, 50 or 75 from MediaProgressHandler.
 */
public interface MediaProgressListener {
    void onStart();

    void onComplete();

    /**
     * @param mediaPosition
     *            The current media time
     * @param mediaDuration
     *            The duration of the media
     */
    void onProgress(int mediaPosition, int mediaDuration);

    void onPause();

    void onResume();

    /**
     * @param quartile
     *            The percentage of playback reached
     */
    void onQuartile(int quartile);

    void onSkip();

    void onClose();
}
