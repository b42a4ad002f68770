/*
 * Checks whether a URL uses the omid-native scheme and, if so, passes the parsed Uri to j.b; also
 * installs a wrapping client so such URLs are routed there first.
 */
package com.iab.omid.library.cartyio.webviewclient;

import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import com.iab.omid.library.cartyio.attestation.c;
import com.iab.omid.library.cartyio.internal.g;
import com.iab.omid.library.cartyio.internal.j;

public class a {
   public static boolean a(String url) {
      if (url != null && url.startsWith("omid-native")) {
         try {
            Uri uri = Uri.parse(url);
            // The prefix test also matches e.g. "omid-native-x:...", so the parsed scheme must
            // match exactly.
            if (!"omid-native".equals(uri.getScheme())) {
               return false;
            } else {
               j.b(uri);
               return true;
            }
         } catch (Exception e) {
            return false;
         }
      } else {
         return false;
      }
   }

   public static void a(@NonNull WebView webView) {
      // getWebViewClient exists only from API 26, so older WebViews are left as they are.
      if (Build.VERSION.SDK_INT >= 26) {
         if (c.a(g.b().a()).b()) {
            WebViewClient client = webView.getWebViewClient();
            webView.setWebViewClient(new b(client));
         }
      }
   }
}
