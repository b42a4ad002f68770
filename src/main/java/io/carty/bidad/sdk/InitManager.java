/*
 * Keeps the SDK's initialization state in one lazily created shared instance: a started flag, an
 * initialized flag, the last failure error and a list of listeners waiting for the result. On
 * failure the initialized flag is flipped exactly once. Every queued listener gets the error, then
 * the list is emptied so no listener hears twice.
 */
package io.carty.bidad.sdk;

import android.util.Log;

import io.carty.bidad.sdk.openapi.CTAdError;
import io.carty.bidad.sdk.openapi.CTAdSdk;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 初始化状态管理类（双重检查锁单例）
 */
public final class InitManager {
    /**
     * Volatile so the double-checked locking in getInstance never publishes a partly constructed
     * object.
     */
    public static volatile InitManager instance;

    public long initTime;
    public CTAdError error;
    public AtomicBoolean succeeded;
    public final AtomicBoolean started = new AtomicBoolean(false);
    public final AtomicBoolean initialized = new AtomicBoolean(false);
    public final CopyOnWriteArrayList initListeners = new CopyOnWriteArrayList<>();


    public static InitManager getInstance() {
        if (instance == null) {
            synchronized (InitManager.class) {
                if (instance == null) {
                    instance = new InitManager();
                }
            }
        }
        return instance;
    }

    public final void notifyInitFailed(int errorCode, String errorMsg) {
        Log.i("AcmeSDK","init failed, errorCode: " + errorCode + ", errorMsg: " + errorMsg);
        succeeded = new AtomicBoolean(false);
        // The error is replaced on every call, even after initialization has completed; only the
        // first call reaches listeners.
        error = new CTAdError(errorCode,errorMsg);
        // 标记为初始化完成
        if (initialized.compareAndSet(false, true)) {
            // 通知所有等待中的监听器
            for (CTAdSdk.CTInitListener listener : (CopyOnWriteArrayList<CTAdSdk.CTInitListener>) initListeners) {
                if (listener != null) {
                    listener.onInitFailed(error);
                }
            }
            //移除初始化监听
            initListeners.clear();
        }
    }
}
