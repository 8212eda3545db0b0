// Stand-in for the maker's common library (com.lormelio.common), which can't be had: only what gcf calls.
package com.lormelio.common.msg;

import org.apache.commons.lang3.StringUtils;

/**
 * 字符串工具
 */
public class Strings {

    /**
     * null 或 "" 为空
     */
    public static boolean isEmpty(String str) {
        return StringUtils.isEmpty(str);
    }

    /**
     * 非空且全为数字
     */
    public static boolean isDigit(String str) {
        return StringUtils.isNumeric(str);
    }

    /**
     * 右对齐，左边以 padChar 补足 size 位
     */
    public static String alignRight(String str, int size, char padChar) {
        return StringUtils.leftPad(str, size, padChar);
    }
}
