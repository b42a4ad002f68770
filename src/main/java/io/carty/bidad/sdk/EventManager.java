/*
 * Queues event work on one worker thread. postEvent schedules saveEvent, which serializes an
 * EventReport into an EventRecord and inserts it through the store's EventDao. pushEvents
 * schedules an EventUploader run, guarded by the pushing flag that EventPushCallback clears.
 * Because both use the same executor, a push starts only after the saves submitted before it have
 * finished.
 */
package io.carty.bidad.sdk;

import com.google.gson.Gson;

import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * 事件管理器。
 * <p>
 * 管理广告事件的本地存储与推送。
 * 事件在单线程池中写入本地存储，推送由 EventUploader 执行。
 */
public final class EventManager {

    /**
     * 推送状态标志，通过 CAS 保证同一时间只有一个推送任务在执行
     */
    public final AtomicBoolean pushing = new AtomicBoolean(false);

    /**
     * 单例实例，volatile 确保多线程安全
     */
    public static volatile EventManager instance;

    /**
     * 构造方法，创建单线程池，事件按顺序处理。
     */
    public EventManager() {
        // With one thread and an unbounded queue, tasks run strictly in submission order and never
        // in parallel, and no submission is rejected for capacity.
        this.executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue());
    }

    /**
     * 获取事件管理器的单例实例，双重检查锁定确保线程安全。
     *
     * @return 全局唯一的 EventManager 实例
     */
    public static EventManager getInstance() {
        if (instance == null) {
            synchronized (EventManager.class) {
                if (instance == null) {
                    instance = new EventManager();
                }
            }
        }
        return instance;
    }

    /**
     * 单线程执行器
     */
    public final ThreadPoolExecutor executor;

    /**
     * 将事件保存到本地存储。
     * <p>
     * 将事件序列化为 JSON 字符串并持久化，等待后续推送
     *
     * @param eventReport 事件数据
     */
    public static void saveEvent(EventReport eventReport) {
        // Nothing is stored when the store is not initialised or the report is null.
        if (SdkStore.dataStore != null && eventReport != null) {
            // 生成事件记录并插入
            EventRecord record = new EventRecord();
            record.eventId = UUID.randomUUID().toString();
            String content;
            try {
                // JSONObject 直接转为字符串
                if ((Object) eventReport instanceof JSONObject) {
                    content = eventReport.toString();
                } else {
                    // 其他对象用 Gson 序列化为 JSON 字符串
                    Gson gson = SdkStore.gson;
                    // If Gson is missing or serialization fails, the record is still stored, with
                    // empty content, instead of being dropped.
                    if (gson== null){
                        content = "";
                    }else {
                        content = gson.toJson(eventReport);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
                content = "";
            }
            record.content = content;
            StoreManager dataStore = SdkStore.dataStore;
            // The EventDao is created on the first save and reused afterwards; postEvent keeps
            // this lazy setup on the single worker thread.
            if (dataStore.eventDao == null) {
                dataStore.eventDao = new EventDao(dataStore.database);
            }
            dataStore.eventDao.insertAll(new EventRecord[]{record});
        }
    }

    /**
     * 在单线程池中将事件保存到本地存储，等待后续推送。
     *
     * @param clientEvent 事件数据
     */
    public final void postEvent(EventReport clientEvent) {
        this.executor.execute(() -> saveEvent(clientEvent));
    }

    /**
     * 发起事件推送，通过 CAS 确保同一时间只有一个推送任务在执行。
     */
    public final void pushEvents() {
        // Only the caller that flips the flag from false to true schedules an upload. Concurrent
        // callers just log until EventPushCallback resets the flag.
        if (this.pushing.compareAndSet(false, true)) {
            this.executor.execute(() -> new EventUploader().pushEvents(new EventPushCallback(this)));
            return;
        }
        CartyLogger.debug("event is pushing");
    }
}
