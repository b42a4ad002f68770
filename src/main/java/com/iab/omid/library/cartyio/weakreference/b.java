/*
 * Weak reference to a WebView, so holding it does not keep the WebView alive.
 */
package com.iab.omid.library.cartyio.weakreference;

import android.webkit.WebView;

import java.lang.ref.WeakReference;

public class b extends WeakReference<WebView>
{
    public b(final WebView webView) {
        super(webView);
    }
}
