/*
 * Weak reference to a View, so holding it does not keep the view alive.
 */
package com.iab.omid.library.cartyio.weakreference;

import android.view.View;

import java.lang.ref.WeakReference;

public class a extends WeakReference<View>
{
    public a(final View view) {
        super(view);
    }
}
