/*
 * Publishes a JSON snapshot only when it differs from the provider's stored one: the background
 * step compares and stores it, and the UI-thread step sends its string and timestamp to each
 * registered session in the id set.
 */
package com.iab.omid.library.cartyio.walking.async;

import android.text.TextUtils;

import java.util.HashSet;

import org.json.JSONObject;

public class f extends com.iab.omid.library.cartyio.walking.async.a {
   public f(b.b_2 jsonProvider, HashSet<String> adSessionIds, JSONObject json, long timestamp) {
      super(jsonProvider, adSessionIds, json, timestamp);
   }

   private void b(String s) {
      com.iab.omid.library.cartyio.internal.c registry = com.iab.omid.library.cartyio.internal.c.c();
      if (registry != null) {
         for (com.iab.omid.library.cartyio.adsession.a session : registry.b()) {
            if (this.c_2.contains(session.c())) {
               session.d().b(s, this.e);
            }
         }
      }
   }

   @Override
   public String doInBackground(Object... params) {
      // Skip publishing when the JSON is unchanged from the last stored one
      if (com.iab.omid.library.cartyio.utils.c.h(this.d, this.b.a())) {
         return null;
      }
      // Stored so the next task compares against this snapshot.
      this.b.a(this.d);
      return this.d.toString();
   }

   @Override
   public void onPostExecute(String s) {
      // A null result means unchanged, so no session is called, yet completion is still signalled.
      if (!TextUtils.isEmpty(s)) {
         this.b(s);
      }

      super.onPostExecute(s);
   }
}
