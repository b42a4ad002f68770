/*
 * Listener of a FeedbackPopup: the chosen feedback text, or a tap on its privacy entry.
 */
package io.carty.bidad.sdk;

public interface FeedbackPopupListener {

    void onFeedback(String feedback);

    void onPrivacyClicked();
}
