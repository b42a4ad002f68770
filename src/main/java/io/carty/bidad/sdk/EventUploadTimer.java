/*
 * Works out the delay between event uploads and owns a dedicated background looper on which upload
 * work can be posted. The base interval comes from the server config response. Each recorded
 * upload failure doubles it until the doubled value would pass two minutes, and then the failure
 * count is reset to zero.
 */
package io.carty.bidad.sdk;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import io.carty.bidad.sdk.internal.network.api.CTOpenResponse;

public final class EventUploadTimer {
    /**
     * Read and sometimes reset by getUploadInterval; a count of n multiplies the base interval by
     * 2^n.
     */
    public int uploadFailedCount = 0;

    public final PeriodicUploadTask uploader = new PeriodicUploadTask(this);
    public final Handler handler;
    public static volatile EventUploadTimer instance;

    public EventUploadTimer() {
        HandlerThread thread = new HandlerThread("acme-event-thread-" + System.currentTimeMillis());
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static EventUploadTimer getInstance() {
        if (instance == null) {
            synchronized (EventUploadTimer.class) {
                if (instance == null) {
                    instance = new EventUploadTimer();
                }
            }
        }
        return instance;
    }

    public final long getUploadInterval() {
        CTOpenResponse response = CTOpenManager.getInstance().response;
        int uploadInterval;
        if (response == null) {
            uploadInterval = 10000;
        } else {
            uploadInterval = response.getEvent_pushtime() * 1000; // 单位是s
            // Pushtime is in seconds: 30 gives 30000 ms; 2 gives 2000, which is raised to the 5000
            // floor; zero or a negative value falls back to 10000.
            uploadInterval = Math.max(5000, uploadInterval <= 0 ? 10000 : uploadInterval);
            uploadInterval = Math.min(uploadInterval, 10000000);
        }
        if (CartyLogger.isLogEnabled()) {
            Log.d("CTEventTimer", "getUploadInterval config uploadInterval:" + uploadInterval + " mUploadEventFailedCount:" + uploadFailedCount);
        }
        if (uploadFailedCount == 0) {
            return uploadInterval;
        } else {
            long interval = uploadInterval * (long) Math.pow(2, uploadFailedCount);
            if (CartyLogger.isLogEnabled()) {
                Log.d("CTEventTimer", "getUploadInterval after fail interval:" + interval);
            }
            // With the default 10000 ms, counts 1 to 3 return 20000, 40000 and 80000; count 4
            // gives 160000, so the count is reset and 10000 is returned.
            if (interval > 120000) {
                if (CartyLogger.isLogEnabled()) {
                    Log.d("CTEventTimer", "resetUploadEventFailedCount");
                }
                uploadFailedCount = 0; // 达到2分钟后重置失败次数
                return uploadInterval; //还原为单倍的间隔
            } else {
                return interval;
            }
        }
    }
}
