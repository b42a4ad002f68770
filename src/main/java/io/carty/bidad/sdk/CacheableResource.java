package io.carty.bidad.sdk;

import android.app.Activity;

import java.lang.ref.SoftReference;

/**
 * 持有软引用的资源抽象类。
 */
public abstract class CacheableResource {

    /**
     * Activity 类名
     */
    public String activityClassName;

    /**
     * 对资源数据的软引用
     */
    public SoftReference<Activity> reference = null;

    /**
     * 销毁当前资源，由子类实现具体清理逻辑。
     */
    public abstract void destroy();

    /**
     * Called by ActivityLifecycleTracker when an activity of the class named by activityClassName resumes.
     * A resource with nothing to reload keeps this empty default.
     */
    public void load() {
    }
}
