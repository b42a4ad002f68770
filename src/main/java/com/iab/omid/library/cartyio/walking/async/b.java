/*
 * Async task base that holds a JSON provider for subclasses and, after the background step,
 * reports itself to one optional completion listener on the UI thread.
 */
package com.iab.omid.library.cartyio.walking.async;

import android.os.AsyncTask;

import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;

public abstract class b extends AsyncTask<Object, Void, String>
{
    protected final b_2 b;
    private a a;
    
    public b(final b_2 provider) {
        this.b = provider;
    }
    
    public void a(final a listener) {
        this.a = listener;
    }
    
    public void a(final ThreadPoolExecutor threadPoolExecutor) {
        // Runs doInBackground on the given pool; like any AsyncTask, one instance can be executed
        // only once.
        this.executeOnExecutor(threadPoolExecutor, new Object[0]);
    }
    
    @Override
    public void onPostExecute(final String s) {
        final a listener = this.a;
        if (listener != null) {
            listener.a(this);
        }
    }
    
    public interface b_2
    {
        JSONObject a();
        
        void a(final JSONObject json);
    }
    
    public interface a
    {
        void a(final b task);
    }
}
