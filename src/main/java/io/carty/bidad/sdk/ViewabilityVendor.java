/*
 * Immutable, serializable snapshot of a viewability vendor built from a ViewabilityVendorBuilder.
 * The constructor validates the URL string and parses it once, and equals, hashCode and toString
 * read the four resulting fields. A null or empty URL string is rejected, so verificationUrl is
 * never null in a constructed instance.
 */
package io.carty.bidad.sdk;

import android.text.TextUtils;

import java.io.Serializable;
import java.net.URL;
import java.security.InvalidParameterException;
import java.util.Objects;

/**
 * 可视化验证厂商配置类。
 * <p>
 * 描述第三方验证厂商的配置信息，包括验证 URL、参数和关联的 API 框架。
 * 通过 ViewabilityVendorBuilder 构建。
 */
public final class ViewabilityVendor implements Serializable {

    /**
     * 厂商唯一标识，用于区分不同验证厂商
     */
    public final String vendorKey;

    /**
     * 验证脚本的地址
     */
    public final URL verificationUrl;

    /**
     * 验证脚本所需的参数字符串
     */
    public final String verificationParams;

    /**
     * 验证关联的 API 框架标识
     */
    public final String apiFramework;

    /**
     * 通过构建器构造可视化验证厂商实例。
     *
     * @param builder 厂商配置构建器
     */
    public ViewabilityVendor(ViewabilityVendorBuilder builder) {
        try {
            // TextUtils.isEmpty covers both null and empty, so either one raises
            // InvalidParameterException.
            if (!TextUtils.isEmpty(builder.verificationUrl)) {
                this.vendorKey = builder.vendorKey;
                // An unparseable string makes the URL constructor throw the checked
                // MalformedURLException, which the catch below passes on unchanged.
                this.verificationUrl = new URL(builder.verificationUrl);
                this.verificationParams = builder.verificationParams;
                this.apiFramework = builder.apiFramework;
            } else {
                throw new InvalidParameterException("ViewabilityVendor cannot be created.");
            }
        } catch (Throwable undeclared) {
            // This is written as throw rethrow(...) so the compiler sees the constructor ending
            // abruptly and accepts the final fields as unassigned on this path.
            throw rethrow(undeclared);
        }
    }

    /**
     * 判断两个验证厂商配置是否相等，逐字段比较。
     *
     * @param viewabilityVendor 待比较的对象
     * @return 所有字段相等时返回 true
     */
    @Override
    public final boolean equals(Object viewabilityVendor) {
        if (this == viewabilityVendor) {
            return true;
        }
        if (!(viewabilityVendor instanceof ViewabilityVendor)) {
            return false;
        }
        ViewabilityVendor other = (ViewabilityVendor) viewabilityVendor;
        // Objects.equals is null-safe, so two null fields count as equal.
        if (!Objects.equals(this.vendorKey, other.vendorKey)) {
            return false;
        }
        if (!Objects.equals(this.verificationUrl, other.verificationUrl)) {
            return false;
        }
        if (!Objects.equals(this.verificationParams, other.verificationParams)) {
            return false;
        }
        return Objects.equals(this.apiFramework, other.apiFramework);
    }

    /**
     * 计算哈希值，基于所有字段。
     *
     * @return 哈希值
     */
    @Override
    public final int hashCode() {
        int keyHash = (this.vendorKey != null ? this.vendorKey.hashCode() : 0);
        // verificationUrl is used without a null check because the constructor guarantees it, and
        // null strings contribute 0. With all three strings null, the result is the URL's hash
        // times 961 (31*31).
        int urlHash = (keyHash * 31) + this.verificationUrl.hashCode();
        int paramsHash = (urlHash * 31) + (this.verificationParams != null ? this.verificationParams.hashCode() : 0);
        return (paramsHash * 31) + (this.apiFramework != null ? this.apiFramework.hashCode() : 0);
    }

    /**
     * 转为字符串表示，包含厂商标识、URL 和参数信息。
     *
     * @return 格式化的厂商配置字符串
     */
    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        // Null fields print as "null", and apiFramework is not part of the text.
        sb.append(this.vendorKey);
        sb.append("\n");
        sb.append(this.verificationUrl);
        sb.append("\n");
        sb.append(this.verificationParams);
        sb.append("\n");
        return sb.toString();
    }

    /**
     * 以非受检方式重新抛出任意异常。
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original Throwable, checked or not, is thrown as is. The
        // RuntimeException return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
