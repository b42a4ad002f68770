package io.carty.bidad.sdk;

import java.lang.ref.SoftReference;

/**
 * 持有软引用的资源抽象类。
 */
public abstract class CacheableResource {

    /**
     * 缓存键
     */
    public String cacheKey;

    /**
     * 对资源数据的软引用
     */
    public SoftReference reference = null;

    /**
     * 销毁当前资源，由子类实现具体清理逻辑。
     */
    public abstract void destroy();
}
