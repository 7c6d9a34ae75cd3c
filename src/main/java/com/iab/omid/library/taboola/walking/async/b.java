/*
 * Abstract AsyncTask base producing a String. It keeps a delegate for subclasses and an optional
 * completion listener, which onPostExecute calls on the main thread with this task.
 */
package com.iab.omid.library.taboola.walking.async;

import android.os.AsyncTask;

import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;

public abstract class b extends AsyncTask<Object, Void, String> {
    protected final b_2 b;
    private a_2 a;

    public b(b_2 delegate) {
        this.b = delegate;
    }

    public void a(a_2 listener) {
        this.a = listener;
    }

    @Override
    protected void onPostExecute(String s) {
        if (a != null) {
            a.a(this);
        }
    }

    /**
     * Runs on the given executor rather than the default one; an AsyncTask may execute only once,
     * so a second call throws.
     */
    public void a(ThreadPoolExecutor executor) {
        executeOnExecutor(executor);
    }

    public interface a_2 {
        void a(b task);
    }

    public interface b_2 {
        void a(JSONObject data);
        JSONObject a();
    }
}
