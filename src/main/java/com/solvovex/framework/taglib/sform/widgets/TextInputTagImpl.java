/*
 * Renders a form text input as an HTML fragment and as a JavaScript call that builds a client-side
 * STextInput, with the layout chosen by the global ThemeNames.THEME_TYPE ("default" or "ext"). Tag
 * attributes arrive through the setters, toJSON adds them to the parent's JSON, and genJS passes
 * that JSON to the constructor. genHTML and calculateElementHeight both split the row between
 * label and value, using colspan in the default theme and widthScale in the ext theme. In the ext
 * theme, child tags are rendered as extra button cells and their JS is appended as extra
 * constructor arguments. Any other theme value gives empty HTML and JS and a height of 0.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.sform.FormElementImplI;
import com.solvovex.framework.taglib.sform.FormUtil;
import com.solvovex.framework.taglib.theme.ThemeNames;
import com.solvovex.framework.util.StringUtil;

import java.util.ArrayList;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class TextInputTagImpl extends TextElement implements FormElementImplI
{
    /**
     * Compared case-insensitively with "date": it enables the date-picker icon (together with
     * showDatePicBtn), and in the ext theme it suppresses the reset button.
     */
    private String dataType;
    /**
     * A mask containing "%" adds a 15px trailing cell that shows a percent sign, and in the ext
     * theme it suppresses the reset button.
     */
    private String mask;
    private boolean zeroDisplayAs0;

    private String sourceType;
    /**
     * Stays 0 when the attribute is never set, and is serialized as is.
     */
    private int maxLength;
    private String sourceMask;
    private String tabFn;
    /**
     * Has no effect unless dataType is "date".
     */
    private boolean showDatePicBtn;

    private String onmouseover;
    private String onmouseout;

    private String invalideMessage;

    /**
     * Ratio of label columns to value columns written as "label:value", for example "1:3". In the
     * ext theme it is parsed whenever labelValue is non-null, so a null value, a missing colon or
     * a non-numeric side throws at render time.
     */
    private String widthScale;
    /**
     * Only forwarded to the client through toJSON.
     */
    private String formWidthScale;

    private String onkeyup;
    /**
     * Used only by the ext theme, which overlays a read-only input that shows this text.
     */
    private String placeHolder;

    /**
     * No setup is needed, because genHTML, genJS and toJSON read the fields directly at render
     * time.
     */
    @Override
    public void init() throws JspException
    {
    }

    @Override
    public String genHTML() throws JspException
    {
        // Collects the outer table. It stays empty when the theme is neither "default" nor "ext".
        StringBuffer sb=new StringBuffer();

        if(ThemeNames.THEME_TYPE.equalsIgnoreCase("default"))
        {	
            // Built up front but used only in the labelled branch below.
            StringBuffer sbLabel=new StringBuffer();
            sbLabel.append("<div class=\"dw-sform-textinput-label\">");
            sbLabel.append(this.labelValue);
            sbLabel.append("</div>");


            StringBuffer sbContent=new StringBuffer();
            sbContent.append("<div style=\"position:relative; width:100%;\">    			");
            sbContent.append("<table style=\"width:100%;\">");
            sbContent.append("		<tbody>");
            sbContent.append("				<tr>");
            sbContent.append("						<td>");
            // tabIndex=-1 takes the input out of the keyboard tab order. The inline style mirrors
            // the bold, underline, oblique and colour flags, a null backgroundColor becomes an
            // empty value, and a hidden widget gets display:none.
            sbContent.append("							<input name=\""+this.name+"\" type=\"text\" tabIndex=-1 class=\"dw-sform-textinput-widget\"" +
                    "style=\"font-weight:"+(this.bold?"bold":"normal")+";text-decoration:"+(this.underline?"underline":"none")+";font-style:"+(this.oblique?"oblique":"normal")+";background-color:"+(this.backgroundColor!=null?this.backgroundColor:"")+";text-align:"+this.align+";color:"+this.fontColor+";"+(!this.isHidden()?"":"display:none;")+"\"/>");
            
            // The icon id is domID plus "_laydate_icon", so a domID of "dw_a1" gives the id
            // "dw_a1_laydate_icon".
            if(dataType!=null && "date".equalsIgnoreCase(dataType) && this.showDatePicBtn){
                sbContent.append("<span class=\"dw-sform-textinput-datePicBtn\" id=\""+domID+"_laydate_icon\"></span>");
            }
            sbContent.append("						</td>");
            // indexOf("%")>-1 means the mask contains a percent sign anywhere, for example
            // "#0.00%".
            if(this.mask!=null && this.mask.indexOf("%")>-1){
                sbContent.append("						<td style=\"width:15px;\">");
                sbContent.append("								<div class=\"dw-sform-textinput-percentage\">%</div>");
                sbContent.append("						</td>");
            }
            sbContent.append("				</tr>");
            sbContent.append("		</tbody>");
            sbContent.append("</table>");
            // Both the read-only overlay and the required star are always emitted and are only
            // hidden by style, so both states are present in the markup.
            sbContent.append("<label class=\"dw-sform-widget-readonlyMask\"style=\"font-weight:"+(this.bold?"bold":"normal")+";text-decoration:"+(this.underline?"underline":"none")+";font-style:"+(this.oblique?"oblique":"normal")+";background-color:"+(this.backgroundColor!=null?this.backgroundColor:"")+";text-align:"+this.align+";color:"+this.fontColor+";"+(this.readonly?"":"display:none;")+"\"></label>");
            sbContent.append("<span class=\"dw-sform-widget-required\"style=\""+(this.required?"":"display:none;")+"\">*</span>");
            sbContent.append("</div>								");

            // Without a label, the content sits alone in a single-cell wrapper table.
            if(this.labelValue==null){
                sb.append("		<table class=\"dw-sform-textinput\" id=\""+this.domID+"\">	");
                sb.append("			<tbody>													");
                sb.append("				<tr>												");
                sb.append("					<td>											");
                sb.append(sbContent.toString());
                sb.append("					</td>											");
                sb.append("				</tr>												");
                sb.append("			</tbody>												");
                sb.append("		</table>													");
            }else{
                sb.append("		<table class=\"dw-sform-textinput\" id=\""+this.domID+"\"> 	");
                sb.append("			<thead> 												");
                sb.append("				<tr> 												");

                // One empty header cell per column fixes the grid. The label takes 1 column and
                // the value takes colspan-1, so colspan 4 gives 4 header cells, a label cell of 1
                // and a value cell of 3.
                for(int i=1;i<=this.colspan;i++){
                    sb.append("				<th></th>										");
                }
                sb.append("				</tr> 												");
                sb.append("			</thead>												");
                sb.append("			<tbody>													");
                sb.append("				<tr>												");
                sb.append("					<td colspan=\"1\">								");
                sb.append(sbLabel.toString());
                sb.append("					</td>											");
                sb.append("					<td colspan=\""+(this.colspan-1)+"\">				");

                sb.append(sbContent.toString());
                sb.append("					</td>											");
                sb.append("				</tr>												");
                sb.append("			</tbody>												");
                sb.append("		</table>													");

            }
        }else if(ThemeNames.THEME_TYPE.equalsIgnoreCase("ext"))
        {
            // The label text span is left empty here. In this theme labelValue reaches the client
            // only through toJSON.
            StringBuffer sbLabel=new StringBuffer();
            sbLabel.append("<div class=\"dw-sform-textinput-label-ext\">");
            sbLabel.append("<span class=\"dw-sform-textinput-label-text-ext\">");
            sbLabel.append("</span>");

            // When required, the star sits in the label. Otherwise an empty hidden span keeps the
            // same structure.
            if(this.required){
                sbLabel.append("<span class=\"dw-sform-widget-required-ext\">*</span>");
            }
            else
            {
                sbLabel.append("<span class=\"dw-sform-widget-required-ext\" style=\"display:none;\"></span>");
            }
            sbLabel.append("</div>");


            StringBuffer sbContent=new StringBuffer();
            sbContent.append("<div style=\"position:relative; width:100%;\">    			");

            // With no label, the required star moves into the content area, offset up and to the
            // left of the input.
            if(this.labelValue==null)
            {
                if(this.required){
                    sbContent.append("<span class=\"dw-sform-widget-requiredWithoutLabel-ext\" style=\"left:-6px;top:-2px; \">*</span>");
                }
                else
                {
                    sbContent.append("<span class=\"dw-sform-widget-requiredWithoutLabel-ext\" style=\"display:none;left:-6px;top:-2px; \"></span>");
                }
            }

            sbContent.append("<table style=\"width:100%;\">");
            sbContent.append("		<tbody>");
            sbContent.append("				<tr>");
            sbContent.append("						<td>");
            // A fixed 26px wrapper holds the input, the placeholder overlay, the date icon and the
            // reset button.
            sbContent.append("                         <div style='height:26px;width:100%;' class='dw-sform-textinput-resetDiv-ext'>");
            sbContent.append("							<input name=\""+this.name+"\" type=\"text\" tabIndex=-1 class=\"dw-sform-textinput-widget-ext\"" +
                    "style=\"font-weight:"+(this.bold?"bold":"normal")+";text-decoration:"+(this.underline?"underline":"none")+";font-style:"+(this.oblique?"oblique":"normal")+";background-color:"+(this.backgroundColor!=null?this.backgroundColor:"")+";text-align:"+this.align+";color:"+this.fontColor+";"+(!this.isHidden()?"":"display:none;")+"\"/>");
            // The placeholder is drawn as a second, read-only input whose value is the placeholder
            // text. Its title falls back to the placeholder when title is null, and it is hidden
            // when the widget already has a non-empty value or is hidden.
            if(placeHolder!=null && !"".equals(placeHolder))
            {
                sbContent.append("							<input type=\"text\" class=\"dw-sform-textinput-widget-placeholder-ext\" readonly=\"readonly\" ");
                sbContent.append("								 value=\"" + placeHolder + "\" title=\"" + (title == null ? placeHolder : title) + "\" ");
                sbContent.append("style=\"" + ((this.value != null && !"".equals(this.value)) ? "display:none;" : "") + ((this.isHidden()) ? "display:none;" : "") + "text-align:" + this.align + ";\"");
                sbContent.append("							 />");
            }
            
            if(dataType!=null && "date".equalsIgnoreCase(dataType) && this.showDatePicBtn){
                sbContent.append("<span class=\"dw-sform-textinput-datePicBtn-ext\" id=\""+domID+"_laydate_icon\"></span>");
            }

            // The reset button appears only for inputs that are neither dates nor percentages, so
            // dataType "date" or mask "0%" gets no reset button.
            if((dataType==null||!"date".equalsIgnoreCase(dataType)) && (this.mask==null || this.mask.indexOf("%")<=-1))
            {
                sbContent.append("				     <span class=\"dw-sform-resetBtn-ext \"></span>");
            }

            sbContent.append("                       </div>");
            sbContent.append("						</td>");
            if(this.mask!=null && this.mask.indexOf("%")>-1){
                sbContent.append("						<td style=\"width:15px;\">");
                sbContent.append("								<div class=\"dw-sform-textinput-percentage-ext\">%</div>");
                sbContent.append("						</td>");
            }

            //激活按钮
            for (int i = 0; i < getChildren().size(); i++)
            {
                // Children that produce non-empty HTML are cast to ButtonTagImpl to size their
                // cell at the label width of the button's value plus 32px. Each such cell starts
                // hidden, and a child of another type with non-empty HTML throws
                // ClassCastException.
                String html = getChildren().get(i).genHTML();
                if (html != null && !"".equals(html)){
                    sbContent.append("						<td style=\"width:"+(FormUtil.getLabelNeedWidth(((ButtonTagImpl)getChildren().get(i)).getValue())+32)+"px;display:none;\" class=\"dw-textInput-button\">");
                    sbContent.append(html);
                    sbContent.append("						</td>");
                }
            }
            sbContent.append("				</tr>");
            sbContent.append("		</tbody>");
            sbContent.append("</table>");
            // Same read-only overlay as in the default theme, shown only when readonly is set.
            sbContent.append("<label class=\"dw-sform-widget-readonlyMask-ext\"style=\"font-weight:" + (this.bold ? "bold" : "normal") + ";text-decoration:" + (this.underline ? "underline" : "none") + ";font-style:" + (this.oblique ? "oblique" : "normal") + ";background-color:" + (this.backgroundColor != null ? this.backgroundColor : "") + ";text-align:" + this.align + ";color:" + this.fontColor + ";" + (this.readonly ? "" : "display:none;") + "\"></label>");

            sbContent.append("</div>								");

            if(this.labelValue==null){
                sb.append("		<table class=\"dw-sform-textinput-ext\" id=\""+this.domID+"\">	");
                sb.append("			<tbody>													");
                sb.append("				<tr>												");
                sb.append("					<td>											");
                sb.append(sbContent.toString());
                sb.append("					</td>											");
                sb.append("				</tr>												");
                sb.append("			</tbody>												");
                sb.append("		</table>													");
            }else{
                // For example, widthScale "1:3" gives a label colspan of 1 and a value colspan of
                // 3 under 4 header cells.
                int labelColspan=Integer.parseInt(StringUtil.trim(this.widthScale.split(":")[0]));
                int valueColspan=Integer.parseInt(StringUtil.trim(this.widthScale.split(":")[1]));
                sb.append("		<table class=\"dw-sform-textinput-ext\" id=\""+this.domID+"\"> 	");
                sb.append("			<thead> 												");
                sb.append("				<tr> 												");

                for(int i=1;i<=(labelColspan+valueColspan);i++){
                    sb.append("				<th></th>										");
                }
                sb.append("				</tr> 												");
                sb.append("			</thead>												");
                sb.append("			<tbody>													");
                sb.append("				<tr>												");
                sb.append("					<td colspan=\""+labelColspan+"\">								");
                sb.append(sbLabel.toString());
                sb.append("					</td>											");
                sb.append("					<td colspan=\""+(valueColspan)+"\">				");

                sb.append(sbContent.toString());
                sb.append("					</td>											");
                sb.append("				</tr>												");
                sb.append("			</tbody>												");
                sb.append("		</table>													");

            }
        }

        return sb.toString();
    }
    
    @Override
    public String genJS() throws JspException {
        try {
            StringBuffer sb = new StringBuffer();

            // The default theme produces a bare "new STextInput({...})" expression.
            if (ThemeNames.THEME_TYPE.equalsIgnoreCase("default")) {
                sb.append("new STextInput(");
                sb.append(toJSON());
                sb.append(")");
            } else if (ThemeNames.THEME_TYPE.equalsIgnoreCase("ext")) {
                // The cast requires getChildren to return an ArrayList.
                ArrayList<SImpl> childTagList = (ArrayList<SImpl>) this.getChildren();
                //重新整合整个js代码
                sb.append("(function(){");
                // The expression is wrapped in an immediately invoked function that returns the
                // widget, giving for example "(function(){return new STextInput({...},<child
                // js>);}())", where each non-empty child script becomes a further argument.
                sb.append("return new STextInput(");
                try {
                    sb.append(toJSON());
                    for (int i = 0; i < childTagList.size(); i++) {
                        String tagJS = childTagList.get(i).genJS();
                        if (tagJS != null && !"".equals(tagJS)) {
                            sb.append("," + tagJS);
                        }
                    }
                } catch (Exception e) {
                    throw new JspException("生成标签【lovInput:" + this.name + "】属性JSON数据时出错！", e);
                }
                sb.append("		);");
                sb.append("}())");
            }

            return sb.toString();

        } catch (Exception e) {
            // Any failure, including the JspException thrown by the inner catch, is wrapped once
            // more.
            throw new JspException("生成标签【textinput:" + this.name + "】属性JSON数据时出错！", e);
        }
    }
    
    @Override
    public String toJSON() throws JspException
    {
        try
        {
            // Starts from the parent's JSON and layers this widget's fields on top. org.json's put
            // with a null value removes the key, so unset string attributes are absent and do not
            // appear as null.
            JSONObject jsonObject = new JSONObject(super.toJSON());
            jsonObject.put("dataType", this.dataType);
            jsonObject.put("mask", this.mask);
            jsonObject.put("zeroDisplayAs0", this.zeroDisplayAs0);
            jsonObject.put("sourceType", this.sourceType);
            jsonObject.put("maxLength", this.maxLength);
            jsonObject.put("sourceMask", this.sourceMask);
            jsonObject.put("mask", this.mask);

            jsonObject.put("tabFn", this.tabFn);

            jsonObject.put("onmouseover", this.onmouseover);
            jsonObject.put("onmouseout", this.onmouseout);

            jsonObject.put("invalideMessage", this.invalideMessage);
            jsonObject.put("widthScale", this.widthScale);
            jsonObject.put("formWidthScale", this.formWidthScale);

            jsonObject.put("labelValue", this.labelValue);
            // colspan and labelValue are sent as well, so the client sees the same layout inputs
            // that genHTML used.
            jsonObject.put("colspan", colspan);

            jsonObject.put("onkeyup", this.onkeyup);
            
            jsonObject.put("placeHolder", this.placeHolder);

            return jsonObject.toString();
        }
        catch (JSONException e)
        {
            throw new JspException(e);
        }
    }

    /**
     * Returns the same colspan value that setItemColspan writes.
     */
    @Override
    public int getItemColspan(){
        return this.colspan;
    }

    @Override
    public boolean getNextFollowed()
    {
        return this.nextTagFollowed;
    }

    @Override
    public String getName(){
        return this.name;
    }

    public void setDataType(String dataType)
    {
        this.dataType = dataType;
    }

    public void setMask(String mask)
    {
        this.mask = mask;
    }

    public void setZeroDisplayAs0(boolean zeroDisplayAs0)
    {
        this.zeroDisplayAs0 = zeroDisplayAs0;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setSourceMask(String sourceMask) {
        this.sourceMask = sourceMask;
    }

    public void setShowDatePicBtn(boolean showDatePicBtn)
    {
        this.showDatePicBtn = showDatePicBtn;
    }

    public String getOnmouseover() {
        return onmouseover;
    }

    public void setOnmouseover(String onmouseover) {
        this.onmouseover = onmouseover;
    }

    public String getOnmouseout() {
        return onmouseout;
    }

    public void setOnmouseout(String onmouseout) {
        this.onmouseout = onmouseout;
    }


    public String getWidthScale()
    {
        return this.widthScale;
    }

    public void setWidthScale(String widthScale)
    {
        this.widthScale = widthScale;
    }

    @Override
    public void setItemColspan(int colspan)
    {
        this.colspan = colspan;
    }

    public String getFormWidthScale() {
        return this.formWidthScale;
    }

    public void setFormWidthScale(String formWidthScale) {
        this.formWidthScale = formWidthScale;
    }

    @Override
    public int calculateElementHeight(int width) throws JspException
    {
        // A non-positive width returns 0 before any division by colspan or by the widthScale sum.
        if(width<=0)
        {
            return 0;
        }


        int finalHeight=0;
        if(ThemeNames.THEME_TYPE.equalsIgnoreCase("default"))
        {
            int widgetHeight=FORM_TEXTINPUT_HEIGHT;//文本框高度一律为25像素
            int labelPaddingLeft=6;
            int labelPaddingRight=6;
            int labelPaddingTop=9;
            int labelPaddingBottom=9;
            int labelBorderWidth=1;
            // Label text width is the per-column share minus 12px of padding. For example, width
            // 400 and colspan 4 give 100-12=88, and the result is the larger of the widget and
            // label heights plus 20px of padding and border. A colspan of 0 would divide by zero.
            int labelContentWidth=width/this.colspan-labelPaddingLeft-labelPaddingRight;
            int labelHeight=FormUtil.calcTextContentHeight(this.labelValue,labelContentWidth);
            finalHeight=(widgetHeight>labelHeight?widgetHeight:labelHeight)+labelPaddingTop+labelPaddingBottom+labelBorderWidth+labelBorderWidth;
        }else if(ThemeNames.THEME_TYPE.equalsIgnoreCase("ext"))
        {
            int widgetHeight=FORM_WIDGET_ROW_HEIGHT;//文本框高度一律为38像素
            int labelPaddingLeft=10;
            int labelPaddingRight=10;
            int labelPaddingTop=5;
            int labelPaddingBottom=5;
            int labelHeight=0;

            if(this.labelValue!=null)
            {
                // Parsed the same way as in genHTML, so the same widthScale rules apply.
                int labelColspan=Integer.parseInt(StringUtil.trim(this.widthScale.split(":")[0]));
                int valueColspan=Integer.parseInt(StringUtil.trim(this.widthScale.split(":")[1]));

                // For example, width 400 and widthScale "1:3" give 400*1/4-20=80px of label text
                // width.
                int labelContentWidth=width*labelColspan/(labelColspan+valueColspan)-labelPaddingLeft-labelPaddingRight;
                String labelvalue=this.labelValue;
                // A "*" is prepended so that the star's width is counted when the label wraps.
                if(this.required)
                {
                    labelvalue="*"+labelvalue;
                }
                labelHeight=FormUtil.calcTextContentHeight(labelvalue,labelContentWidth)+labelPaddingTop+labelPaddingBottom;
            }

            //重新设置textinput组件的高度(如果有按钮组件)
            for(int i=0;i<getChildren().size();i++)
            {
                // Any ButtonTagImpl child raises the widget row height to 42px. The loop stops at
                // the first one found.
                if(getChildren().get(i) instanceof  ButtonTagImpl)
                {
                    widgetHeight=42;
                    break;
                }
            }

            // The row is as tall as the taller of the widget and the padded label.
            finalHeight=widgetHeight>labelHeight?widgetHeight:labelHeight;

            return finalHeight;
        }

        // Reached in the default theme, and with 0 for any unknown theme.
        return finalHeight;
    }

    /**
     * Only forwarded to the client through toJSON.
     */
    public void setTabFn(String tabFn) {
        this.tabFn = tabFn;
    }

    public void setInvalideMessage(String invalideMessage) {
        this.invalideMessage = invalideMessage;
    }

    public void setOnkeyup(String onkeyup) {
        this.onkeyup = onkeyup;
    }
    
    /**
     * An empty string is treated the same as null, so no overlay is rendered.
     */
    public void setPlaceHolder(String placeHolder){
        this.placeHolder = placeHolder;
    }
}
