/*
 * Runs AsyncTasks on a shared executor that is chosen once at class load by platform version, and
 * requires that tasks start from the main thread.
 */
package io.carty.bidad.sdk;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public abstract class AsyncTaskExecutor {
    /**
     * On Honeycomb and later this is the framework's AsyncTask thread pool, which execute passes
     * to each task.
     */
    public static Executor executor;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            executor = AsyncTask.THREAD_POOL_EXECUTOR;
        } else {
            executor = Executors.newSingleThreadExecutor();
        }
    }

    public static void execute(AsyncTask task, Object... arguments) {
        // A background thread with no looper gets null from myLooper, which never equals the main
        // looper, so that caller also gets the exception.
        if (Looper.getMainLooper().equals(Looper.myLooper())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(executor, arguments);
            } else {
                task.execute(arguments);
            }
        } else {
            throw new IllegalStateException("AsyncTask must be executed on the main thread");
        }
    }
}
