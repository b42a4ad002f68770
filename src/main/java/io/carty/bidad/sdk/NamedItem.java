/*
 * Abstract base that fixes one name at construction for subclasses to read.
 */
package io.carty.bidad.sdk;

/**
 * 带名称的数据项基类。
 */
public abstract class NamedItem {

    /**
     * 数据项名称
     */
    public final String name;

    /**
     * 创建带名称的数据项。
     *
     * @param key 数据项名称
     */
    public NamedItem(String key) {
        this.name = key;
    }

}
