/*
 * Turns its JSON snapshot into a string in the background, then on the UI thread passes the string
 * and timestamp to each registered session whose id is in its set. It does not compare or store
 * the snapshot.
 */
package com.iab.omid.library.cartyio.walking.async;

import java.util.HashSet;

import org.json.JSONObject;

public class e extends com.iab.omid.library.cartyio.walking.async.a {
   public e(b.b_2 jsonProvider, HashSet<String> adSessionIds, JSONObject json, long timestamp) {
      super(jsonProvider, adSessionIds, json, timestamp);
   }

   private void b(String s) {
      com.iab.omid.library.cartyio.internal.c registry = com.iab.omid.library.cartyio.internal.c.c();
      if (registry != null) {
         for (com.iab.omid.library.cartyio.adsession.a session : registry.b()) {
            if (this.c_2.contains(session.c())) {
               session.d().a(s, this.e);
            }
         }
      }
   }

   @Override
   public String doInBackground(Object... params) {
      return this.d.toString();
   }

   @Override
   public void onPostExecute(String s) {
      // Delivering before the base call means a queue only moves on after sessions got the string.
      this.b(s);
      super.onPostExecute(s);
   }
}
