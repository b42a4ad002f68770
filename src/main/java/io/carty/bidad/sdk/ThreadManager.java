/*
 * Process-wide holder of three executors and a main-thread Handler, reached through a lazily
 * created singleton.
 */
package io.carty.bidad.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 全局线程调度：主线程直接执行或通过 Handler 投递；后台任务使用各线程池。
 */
public final class ThreadManager {

    public static volatile ThreadManager instance;

    /**
     * Double-checked locking creates the instance only once; the volatile field makes other
     * threads see it fully built.
     */
    public static ThreadManager getInstance() {
        if (instance == null) {
            synchronized (ThreadManager.class) {
                if (instance == null) {
                    instance = new ThreadManager();
                }
            }
        }
        return instance;
    }

    /**
     * An unbounded pool that grows with demand, so long blocking tasks such as redirect resolution
     * do not queue behind each other.
     */
    public final ExecutorService cachedPool = Executors.newCachedThreadPool();
    /** 固定 2 线程。 */
    public final ExecutorService executor = Executors.newFixedThreadPool(2);
    /** 固定 4 线程。 */
    public final ExecutorService taskPool = Executors.newFixedThreadPool(4);
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The same main-thread Handler, under the name the delayed tasks use. */
    public final Handler handler = mainHandler;

    /** 主线程执行：原本就在主线程则直接 run，否则 post 到主线程。 */
    public final void runOnMainThread(Runnable task) {
        if (task == null) return;
        // Compares the main looper with the caller's looper. A main-thread caller runs the task
        // synchronously before this returns, and any other caller has it queued.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }
}
