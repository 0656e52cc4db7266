/*
 * Server-side model of a form label that turns the attributes copied in by LabelTag into page
 * output. genHTML writes an empty placeholder div whose text and styles come from a client-side
 * data-bind expression. genJS writes a script call that passes the label's state, as JSON, to an
 * SLabel constructor. calculateElementHeight lets the form layout size the label from its text and
 * box spacing. Colspan, name, domID, margins and padding are inherited from
 * AdjustableColspanSimpleElement, not declared here.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.taglib.sform.FormElementImplI;
import com.solvovex.framework.taglib.sform.FormUtil;
import com.solvovex.framework.taglib.theme.ThemeNames;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class LabelTagImpl extends AdjustableColspanSimpleElement implements FormElementImplI {
    /**
     * Label-only styling state; everything else in the JSON and the layout comes from the
     * superclass.
     */
    private String  align;
    private String  fontColor;
    private String  backgroundColor;
    private String  value;
    private boolean  bold;
    private boolean  underline;
    private boolean  oblique;


    public LabelTagImpl() {

    }

    public void init() throws JspException {
        // Nothing.
    }

    /**
     * The div stays empty on the server, and the client fills its content and style from the
     * bindings. The two themes differ only in the CSS class, and any other theme yields an empty
     * string.
     */
    public String genHTML() throws JspException {
        StringBuffer sb = new StringBuffer();
        if (ThemeNames.THEME_TYPE.equalsIgnoreCase("default")) {
                sb.append("<div "
                    + "class=\"dw-sform-label\""
                    + "id=\"" + domID + "\"" 
                    + " name=\"" + name + "\""
                    + " data-bind=" + "\"html: value," 
                    + " attr:{" + "title" + ":" + "title" + "}" + ","
                    + "style: {" 
                    + "   fontWeight: bold() ? 'bold' : 'normal'," 
                    + "    color: fontColor()," 
                    + "    textDecoration: underline() ? 'underline' : ''," 
                    + "    backgroundColor: backgroundColor()," 
                    + "    textAlign: align() ? align : 'right',"
                    + "    fontStyle: oblique() ? 'oblique' : ''"
                    + " }" + "\"" + ">" + "</div>");
            } else if (ThemeNames.THEME_TYPE.equalsIgnoreCase("ext")) {
                sb.append("<div "
                    + "class=\"dw-sform-label-ext\""
                    + "id=\"" + domID + "\"" + " name=\"" + name + "\""
                    + " data-bind=" + "\"html: value," + " attr:{" + "title" + ":" + "title" + "}" + ","
                    + "style: {"
                    + "   fontWeight: bold() ? 'bold' : 'normal'," 
                    + "    color: fontColor()," 
                    + "    textDecoration: underline() ? 'underline' : ''," 
                    + "    backgroundColor: backgroundColor()," 
                    + "    textAlign: align() ? align : 'right',"
                    + "    fontStyle: oblique() ? 'oblique' : ''"
                    + " }" 
                    + "\"" + ">" + "</div>");
            }
        return sb.toString();
    }

 /**
  * Produces a call of the form new SLabel({...}) using the merged JSON. Any failure, including one
  * raised inside toJSON, is rethrown with the label's name in the message.
  */
 public String genJS() throws JspException {
        try {
            StringBuffer sb = new StringBuffer();
            sb.append("new SLabel(");
            sb.append(toJSON());
            sb.append(")");
            return sb.toString();
        } catch (Exception e) {
            throw new JspException("生成标签【label：" + name + "】属性JSON数据时出错！", e);
        }
    }

    /**
     * Parses the superclass JSON and adds the seven style fields, replacing any keys with the same
     * names. org.json's put removes a key when it is given null, so an unset colour or alignment
     * is left out.
     */
    public String toJSON() throws JspException {
        try {
            String jsonStr = super.toJSON();
            JSONObject jsonObject = new JSONObject(jsonStr);
            jsonObject.put("align", align);
            jsonObject.put("fontColor", fontColor);
            jsonObject.put("backgroundColor", backgroundColor);
            jsonObject.put("value", value);
            jsonObject.put("bold", bold);
            jsonObject.put("underline", underline);
            jsonObject.put("oblique", oblique);
            return jsonObject.toString();
        } catch (JSONException e) {
            throw new JspException(e);
        }
    }
    /**
     * Expose the inherited colspan and nextTagFollowed fields under item-specific names.
     */
    public int getItemColspan(){ return colspan;}

    public boolean getNextFollowed(){return nextTagFollowed;}

    public String getName(){
        return name;
    }
    public void setValue(String value){
        this.value = value;
    }

    public void setAlign(String align) {
        this.align = align;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    public void setOblique(boolean oblique) {
        this.oblique = oblique;
    }

    /**
     * Writes the same inherited colspan that LabelTag fills through setColspan.
     */
    public void setItemColspan(int colspan) {
        this.colspan = colspan;
    }

    /**
     * Takes the horizontal margins, borders and padding off the given box width, measures the
     * wrapped text in what is left, and adds the vertical margins, borders and padding back on.
     */
    @Override
    public int calculateElementHeight(int boxWidth) throws JspException {
        int totalHeight=0;
        int contentHeight = 0;
        //该元素的width由外部调用者计算得来
        int contentWidth=boxWidth-getMarginLeft()-getBorderLeft()-getPaddingLeft()-getPaddingRight()
        -getBorderRight()-getMarginRight();
        // If spacing uses up the whole box, the label reports zero height and never calls the text
        // measurement with a non-positive width.
        if (contentWidth<=0){
            return 0;
        }
        // Example in the ext theme with boxWidth 200 and zero side margins and borders:
        // contentWidth is 200-10-10=180. The measured text height then gets 5+5 of vertical margin
        // added, plus any vertical padding and borders.
        contentHeight= FormUtil.calcTextContentHeight(value, contentWidth);
        totalHeight=contentHeight+getMarginTop()+getBorderTop()+getPaddingTop()
        +getPaddingBottom()+getBorderBottom()+getMarginBottom();
        return totalHeight;
    }

}
