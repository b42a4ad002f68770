/*
 * Serves cached asset files from a DiskLruCache kept in a carty_internal_resource folder under the
 * resolved cache directory. The singleton fixes that directory when it is first constructed.
 * openCachedFile opens the cache lazily, keeps it in the map under key 1, and returns the first
 * stream of the entry for a given key.
 */
package io.carty.bidad.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.concurrent.ConcurrentHashMap;

import com.jakewharton.disklrucache.DiskLruCache;

/**
 * 磁盘缓存管理器。
 * <p>
 * 在缓存目录下的内部资源目录中通过 DiskLruCache 读取缓存的素材文件。
 * 单例模式，通过 ConcurrentHashMap 保存 DiskLruCache 实例
 */
public final class DiskCacheManager {

    /**
     * 日志标签
     */
    public final String tag;

    /**
     * DiskLruCache 实例，键固定为 1
     */
    public final ConcurrentHashMap<Integer, DiskLruCache> diskCaches;

    /**
     * 缓存根目录
     */
    public final File cacheDir;

    /**
     * 获取单例实例，线程安全（同步锁保护）。
     *
     * @return 全局唯一的 DiskCacheManager 实例
     */
    public static synchronized DiskCacheManager getInstance(Context context) {
        // Because the method is synchronized, only one instance is built. The context matters only
        // on the first call and is ignored afterwards.
        if (instance == null) {
            instance = new DiskCacheManager(context);
        }
        return instance;
    }

    /**
     * 构造方法，初始化日志标签、缓存映射和缓存根目录。
     *
     * @param context 应用上下文
     */
    public DiskCacheManager(Context context) {
        this.tag = DiskCacheManager.class.getSimpleName();
        this.diskCaches = new ConcurrentHashMap<>();
        Context applicationContext = context.getApplicationContext();
        this.cacheDir = StorageDirResolver.resolveCacheDir(applicationContext);
    }

    /**
     * 单例实例
     */
    public static DiskCacheManager instance;

    /**
     * 打开指定键对应的缓存文件输入流；DiskLruCache 尚未创建时先以 100MB 上限创建。
     *
     * @param key 缓存键名
     * @return 缓存文件输入流，不存在或出错时返回 null
     */
    public final FileInputStream openCachedFile(String key) {
        String baseResPath = new File(cacheDir, "carty_internal_resource").getAbsolutePath();
        if (TextUtils.isEmpty(baseResPath)) {
            return null;
        }
        File baseDir = new File(baseResPath);
        if (!baseDir.exists()) {
            baseDir.mkdirs();
        }
        DiskLruCache cache = openDiskCache(baseDir);
        if (cache != null) {
            try {
                DiskLruCache.Snapshot snapshot = cache.get(key);
                if (snapshot == null) {
                    return null;
                }
                // Index 0 is the entry's first value, and the cast expects a FileInputStream. A
                // ClassCastException would be caught below and yield null. The caller receives an
                // open stream and is responsible for closing it.
                InputStream inputStream = snapshot.getInputStream(0);
                if (inputStream == null) {
                    return null;
                }
                return (FileInputStream) inputStream;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * The cache at key 1, opened in the folder on first use. Synchronized, so that reads and
     * downloads at once (a preload beside a load) open it once between them: two opens of one
     * folder break each other's journal.
     */
    public final synchronized DiskLruCache openDiskCache(File baseDir) {
        DiskLruCache cache = diskCaches.get(1);
        if (cache == null) {
            try {
                // 104857600 bytes is 100 * 1024 * 1024, the 100 MB limit. If opening fails nothing
                // is stored, so this call returns null and the next call tries to open again.
                cache = DiskLruCache.open(baseDir, 1, 1, 104857600L);
                this.diskCaches.put(1, cache);
            } catch (Throwable th) {
                Log.e(this.tag, "Create DiskCache error.");
                th.printStackTrace();
            }
        }
        return cache;
    }
}
