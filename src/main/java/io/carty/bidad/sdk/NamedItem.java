/*
 * Abstract base of a download callback: the url fixed at construction, plus what DownloadTask
 * calls with the result.
 */
package io.carty.bidad.sdk;

import java.io.InputStream;

/**
 * 带名称的数据项基类。
 */
public abstract class NamedItem {

    /**
     * 数据项名称
     */
    public final String url;

    /**
     * 创建带名称的数据项。
     *
     * @param key 数据项名称
     */
    public NamedItem(String key) {
        this.url = key;
    }

    /**
     * Stores the downloaded body; false when it could not be saved.
     */
    public abstract boolean writeToCache(InputStream inputStream);

    public abstract void loadBitmap();

    public abstract void notifyFailure(int errorCode, String errorMessage);

}
