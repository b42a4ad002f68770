/*
 * Mutable input for ViewabilityVendor: the constructor fixes verificationUrl, while vendorKey,
 * verificationParams and apiFramework are assigned directly before the builder is passed on.
 */
package io.carty.bidad.sdk;

/**
 * ViewabilityVendor 的构建器，用于配置可视化验证厂商参数。
 */
public final class ViewabilityVendorBuilder {

    /**
     * 厂商唯一标识
     */
    public String vendorKey;

    /**
     * 验证脚本地址
     */
    public final String verificationUrl;

    /**
     * 验证参数
     */
    public String verificationParams;

    /**
     * 关联的 API 框架标识
     */
    public String apiFramework;

    /**
     * 构造方法，初始化验证 URL。
     *
     * @param verificationUrl 验证脚本地址
     */
    public ViewabilityVendorBuilder(String verificationUrl) {
        this.verificationUrl = verificationUrl;
    }
}
