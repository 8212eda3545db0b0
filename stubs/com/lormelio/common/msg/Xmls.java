// Stand-in for the maker's common library (com.lormelio.common), which can't be had: only what gcf calls.
package com.lormelio.common.msg;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 简单XML文本工具
 */
public class Xmls {

    /**
     * 第一个 &lt;node&gt; 与其 &lt;/node&gt; 之间的文本，没有时返回 null
     */
    public static String subNodeStringValue(String text, String node) {
        if (null == text) {
            return null;
        }
        String open = "<" + node + ">";
        int start = text.indexOf(open);
        if (start < 0) {
            return null;
        }
        start += open.length();
        int end = text.indexOf("</" + node + ">", start);
        if (end < 0) {
            return null;
        }
        return text.substring(start, end);
    }

    /**
     * 按顺序返回文本中每个 &lt;tag ... /&gt; 元素
     */
    public static List<String> subAttributes(String text, String tag) {
        List<String> elements = new ArrayList<String>();
        Matcher matcher = Pattern.compile("<" + Pattern.quote(tag) + "(\\s[^>]*)?/>").matcher(text);
        while (matcher.find()) {
            elements.add(matcher.group());
        }
        return elements;
    }

    /**
     * 元素中属性 name="..." 的值，没有时返回 null
     */
    public static String subAttributeValue(String element, String name) {
        Matcher matcher = Pattern.compile("\\s" + Pattern.quote(name) + "=\"([^\"]*)\"").matcher(element);
        return matcher.find() ? matcher.group(1) : null;
    }
}
