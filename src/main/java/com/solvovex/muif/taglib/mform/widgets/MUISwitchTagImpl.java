/*
 * Renders a form switch as HTML and as a client-side constructor call, using values the switch tag
 * copied in. genHTML builds a label block and a checkbox widget whose suffix holds the HTML of the
 * nested children, then wraps them in a one-column table when there is no label, or a two-column
 * table otherwise. genJS emits new MUISwitch(json, childJS...), where the JSON is the inherited
 * properties plus the boolean value from toJSON. calculateElementHeight reports the vertical space
 * the element takes for layout.
 */
package com.solvovex.muif.taglib.mform.widgets;

import com.solvovex.framework.exception.AppException;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.mform.MUIFormElementImplI;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开关组件。
 */
public class MUISwitchTagImpl extends MUITextElement implements MUIFormElementImplI
{

    /**
     * Switch state; it reaches the page only through the value key in toJSON.
     */
    private boolean value;

    /**
     * Left empty: all setup comes from the setters the tag calls.
     */
    public void init() throws JspException
    {
        // 无需实现方法

    }

    public void setValue(boolean value)
    {
        this.value = value;
    }

    public String genHTML() throws JspException
    {
        // 计算LabelFontSize
        int labelFontSize = 14;
        try
        {
            // 14 is only the fallback type; any AppException from the base calculation is rethrown
            // as a JspException rather than using it.
            labelFontSize = calculLabelFontSize();
        }
        catch (AppException e)
        {
            throw new JspException(e);
        }

        // 构造标题HTML
        StringBuffer sbLabel = new StringBuffer();
        sbLabel.append("<div class=\"dw-mui-mform-switch-label\" style=\"font-size:" + labelFontSize + "px;\">" + this.labelValue + "</div>");

        // 构造开关HTML
        StringBuffer sbContent = new StringBuffer();
        sbContent.append("<div class=\"dw-mui-mform-switch-widget-container\">");
        sbContent.append("<div class=\"dw-mui-mform-switch-widget-container-value\">");
        sbContent.append("<label class=\"dw-mui-mform-switch-widget\" >");
        sbContent.append("<input type=\"checkbox\" />");
        sbContent.append("<i></i>");
        sbContent.append("</label>");
        sbContent.append("</div>");
        // Children's HTML is placed in this suffix block in the order they were added, to the
        // right of the switch.
        sbContent.append("<div class=\"dw-mui-mform-switch-widgets-suffix\">");
        // 添加开关右边的子标签
        for (int i = 0; i < this.getChildren().size(); i++)
        {
            MUISImpl childTag = this.getChildren().get(i);
            sbContent.append(childTag.genHTML());
        }
        sbContent.append("</div>");
        sbContent.append("</div>");

        StringBuffer sb = new StringBuffer();
        // A:没有lable
        if (this.labelValue == null)
        {
            // No-label layout: a single cell holding only the widget.
            sb.append("<div class=\"dw-mui-mform-switch\"" + " id=\"" + this.domID + "\" name=\"" + this.name + "\">");
            sb.append("<table class=\"dw-mui-mform-switch-table\" id=\"" + this.domID + "\">");
            // TBODY
            sb.append("<tbody>");
            sb.append("<tr>");
            sb.append("<td>");
            sb.append(sbContent.toString());
            sb.append("</td>");
            sb.append("</tr>");
            sb.append("</tbody>");
            sb.append("</table>");
            sb.append("</div>");
        }
        else
        // B:有LabelValue和Widget
        {
            // Label layout: the header row sets the column widths for the label and value cells
            // below it.
            sb.append("<div class=\"dw-mui-mform-switch\"" + " id=\"" + this.domID + "\" name=\"" + this.name + "\">");
            sb.append("<table class=\"dw-mui-mform-switch-table\" id=\"" + this.domID + "\">");
            // THEAD
            sb.append("<thead>");
            sb.append("<tr>");

            // The width strings go into CSS as is, so they must carry their unit, for example 30%
            // and 70%.
            sb.append("<th" + " class=\"dw-mui-mform-widgets-lable-th\"" + " style=\"width:" + this.getLabelWidthScale() + ";" + "\"" + "></th>");
            sb.append("<th" + " class=\"dw-mui-mform-widgets-value-th\"" + " style=\"width:" + this.getValueWidthScale() + ";" + "\"" + "></th>");

            sb.append("</tr>");
            sb.append("</thead>");
            // TBODY
            sb.append("<tbody>");
            sb.append("<tr>");
            sb.append("<td class=\"dw-mui-mform-switch-lable-td\">");
            sb.append(sbLabel.toString());
            sb.append("</td>");
            sb.append("<td class=\"dw-mui-mform-switch-value-td\">");
            sb.append(sbContent.toString());
            sb.append("</td>");
            sb.append("</tr>");
            sb.append("</tbody>");
            sb.append("</table>");
            sb.append("</div>");

        }
        return sb.toString();
    }

    public String genJS() throws JspException
    {
        try
        {
            StringBuffer sb = new StringBuffer();
            // Output shape is new MUISwitch({...},childA,childB); children whose JS is null or
            // empty are skipped so no empty argument appears.
            sb.append("new MUISwitch(");
            // 生成MUISwitch JSON数据
            sb.append(this.toJSON());
            // 追加子标签的JS代码
            for (int i = 0; i < this.getChildren().size(); i++)
            {
                MUISImpl tag = this.getChildren().get(i);
                String tagJS = tag.genJS();
                if (tagJS == null || ("").equals(tagJS))
                {
                    continue;
                }
                sb.append("," + tag.genJS());
            }

            sb.append(")");
            return sb.toString();
        }
        catch (Exception e)
        {
            // Any failure, including one from a child's genJS, is reported with this switch's
            // name.
            throw new JspException("生成标签【MUISwitch:" + this.name + "】属性JSON数据时出错！", e);
        }
    }

    public String toJSON() throws JspException
    {
        // Builds on the inherited JSON; put replaces any value key the parent already wrote.
        try
        {
            // 取得父类JSON属性值
            JSONObject jsonObject = new JSONObject(super.toJSON());

            // 添加自己的属性
            jsonObject.put("value", value);

            return jsonObject.toString();
        }
        catch (JSONException e)
        {
            throw new JspException(e);
        }
    }

    public int calculateElementHeight(int width) throws JspException
    {
        // A non-positive width or a hidden switch takes no space.
        if (width <= 0)
        {
            return 0;
        }

        // 如果隐藏，返回0
        if (this.isHidden())
        {
            return 0;
        }

        // 得到LabelValue高度
        int labelHeight = 0;
        try
        {
            labelHeight = calculLabelHieght();
        }
        catch (AppException e)
        {
            throw new JspException(e);
        }

        // Example: label height 20 and box height 40 give 40, plus margins 5 and 5, no padding and
        // a border of 1, for 51.
        return (labelHeight > this.getBoxHeight() ? labelHeight : this.getBoxHeight()) + this.getMarginTop()
                + this.getMarginBottom() + this.getPaddingBottom() + this.getPaddingTop() + this.getBorderBottom();
    }

    /**
     * These width fields are inherited; the tag does not set them, so they hold whatever the
     * layout code assigns.
     */
    public void setLabelWidthScale(String width)
    {
        this.labelWidthScale = width;

    }

    public String getLabelWidthScale()
    {
        return this.labelWidthScale;
    }

    public void setValueWidthScale(String width)
    {
        this.valueWidthScale = width;

    }

    public String getValueWidthScale()
    {
        return this.valueWidthScale;
    }

    public String getName()
    {
        return this.name;
    }
}
