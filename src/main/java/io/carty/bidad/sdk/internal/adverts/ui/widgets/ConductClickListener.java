package io.carty.bidad.sdk.internal.adverts.ui.widgets;

/**
 * Receives clicks on the CTA strip (CTConductView) with the id of the clicked part.
 */
public interface ConductClickListener {
    void onConductClick(String modId);
}
