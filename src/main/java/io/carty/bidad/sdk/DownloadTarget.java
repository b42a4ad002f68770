/*
 * Abstract base of a download callback: the url fixed at construction, plus what DownloadTask
 * calls with the result.
 */
package io.carty.bidad.sdk;

import java.io.InputStream;

/**
 * 下载结果的接收方基类。
 */
public abstract class DownloadTarget {

    /**
     * 下载地址
     */
    public final String url;

    /**
     * 创建下载结果的接收方。
     *
     * @param url 下载地址
     */
    public DownloadTarget(String url) {
        this.url = url;
    }

    /**
     * Stores the downloaded body; false when it could not be saved.
     */
    public abstract boolean writeToCache(InputStream inputStream);

    public abstract void loadBitmap();

    public abstract void notifyFailure(int errorCode, String errorMessage);

}
