/*
 * Task that clears the provider's stored JSON by passing null on the background thread and yields
 * no result.
 */
package com.iab.omid.library.cartyio.walking.async;

public class d extends b
{
    public d(final b.b_2 jsonProvider) {
        super(jsonProvider);
    }
    
    @Override
    public String doInBackground(final Object... array) {
        this.b.a(null);
        return null;
    }
}
