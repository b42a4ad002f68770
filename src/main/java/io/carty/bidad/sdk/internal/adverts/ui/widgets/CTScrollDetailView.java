/*
 * Adds no behavior to ScrollView; the two constructors pass the context, and for layout inflation
 * the XML attributes, straight through.
 */
package io.carty.bidad.sdk.internal.adverts.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Scrolling area of the app-detail end card (CTAppDetailView).
 */
public class CTScrollDetailView extends ScrollView {

    public CTScrollDetailView(Context context) {
        super(context);
    }

    public CTScrollDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
