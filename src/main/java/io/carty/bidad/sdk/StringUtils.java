/*
 * Appends two strings to a caller-supplied builder, which keeps the appended text, and returns the
 * builder's whole contents.
 */
package io.carty.bidad.sdk;

/**
 * 字符串拼接工具类。
 */
public abstract class StringUtils {

    /**
     * 将两个字符串依次追加到给定的 StringBuilder 并返回结果。
     *
     * @param sb 目标 StringBuilder
     * @param s1 第一个字符串
     * @param s2 第二个字符串
     * @return 追加后的完整字符串
     */
    public static String joinStrings(StringBuilder sb, String s1, String s2) {
        return sb.append(s1).append(s2).toString();
    }
}
