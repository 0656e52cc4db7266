/*
 * Estimates text sizes in pixels for form layout and escapes text for HTML; calcTextContentHeight
 * builds on getLabelNeedWidth, and the line height it uses depends on the theme type.
 */
package com.solvovex.framework.taglib.sform;

import com.solvovex.framework.taglib.sform.widgets.FormElement;
import com.solvovex.framework.taglib.theme.ThemeNames;

/**
 * 表单标签的公用方法：文字宽度、高度估算及HTML字符转义
 */
public class FormUtil
{
    // 单个汉字（全角字符）的显示宽度，单位是像素
    public static final int WIDE_CHAR_WIDTH = 14;

    // 单个半角字符的显示宽度，单位是像素
    public static final int NARROW_CHAR_WIDTH = 8;

    /**
     * 计算一段文字在一行内显示需要的宽度，null按空串计算
     */
    public static int getLabelNeedWidth(String text)
    {
        if (text == null)
            return 0;
        int width = 0;
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            // Each char above 0xff counts as wide, so "ab中" needs 8 + 8 + 14 = 30 pixels.
            width += (c > 0xff) ? WIDE_CHAR_WIDTH : NARROW_CHAR_WIDTH;
        }
        return width;
    }

    /**
     * 计算一段文字在给定内容宽度下折行显示需要的高度；空文字按一行计算
     */
    public static int calcTextContentHeight(String text, int contentWidth)
    {
        // The ext theme, matched case-insensitively, uses its own per-line height.
        int lineHeight = ThemeNames.THEME_TYPE.equalsIgnoreCase("ext") ? FormElement.FORM_LABELVALUE_HEIGHT_PER_LINE_EXT
                : FormElement.FORM_LABELVALUE_HEIGHT_PER_LINE;
        int needWidth = getLabelNeedWidth(text);
        if (needWidth == 0 || contentWidth <= 0)
            return lineHeight;
        // This is ceiling division: 30 pixels of text in a 20-pixel width gives (30 + 19) / 20 = 2
        // lines.
        int lines = (needWidth + contentWidth - 1) / contentWidth;
        return lines * lineHeight;
    }

    /**
     * 把 &amp; &lt; &gt; &quot; &#39; 转为HTML字符实体
     */
    public static String escapeHTMLCharacterEntities(String text)
    {
        // Null stays null rather than becoming an empty string.
        if (text == null)
            return null;
        StringBuffer sb = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            // Each character is replaced at most once in a single pass, so an existing entity such
            // as "&lt;" becomes "&amp;lt;".
            switch (c)
            {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&#39;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }
}
