/*
 * Column model for a text-input grid column that serializes its settings to JSON and to a
 * JavaScript constructor call, and answers the column queries of MGridColumnI. The tag handler
 * fills it through the setters. toJSON extends the JSON of MGridTextElement with the text-input
 * fields, and genJS wraps that object in new MGridTextInput(...).
 */
package com.solvovex.framework.mobileTaglib.mgrid;

import javax.servlet.jsp.JspException;

import org.json.JSONObject;

public class MGridTextInputTagImpl extends MGridTextElement implements
        MGridColumnI
{
    private static final long serialVersionUID=1L;
    private String dataType;
    private String mask;
    private boolean zeroDisplayAs0;
    private String sourceType;
    private String sourceMask;
    /**
     * Changes only through setSum; until then it is 0.0 and is serialized as such.
     */
    private double sum;
    private String tabFn;


    public MGridTextInputTagImpl()
    {
        super();
    }

    public String genJS() throws JspException
    {
        try
        {
            StringBuffer sb=new StringBuffer();
            // The JSON text is also a valid JavaScript object literal, giving for example new
            // MGridTextInput({"dataType":"number",...}).
            sb.append("new MGridTextInput("+toJSON());
            sb.append(")");
            return sb.toString();
        }
        catch(Exception ex)
        {
            // Any failure, including a JSONException from parsing the parent JSON, is rethrown as
            // a JspException that keeps the cause.
            throw new JspException(ex.getMessage(), ex);
        }

    }

    public String toJSON() throws Exception
    {
        // The parent's JSON is parsed again so these keys are added to the same object; org.json
        // drops a key whose value is null, so a null mask produces no "mask" entry.
        String jsonStr=super.toJSON();
        JSONObject jsonObject=new JSONObject(jsonStr);
        jsonObject.put("dataType",dataType);
        jsonObject.put("mask",mask);
        jsonObject.put("zeroDisplayAs0",zeroDisplayAs0);
        jsonObject.put("sourceType",sourceType);
        jsonObject.put("sourceMask",sourceMask);
        jsonObject.put("sum",sum);
        jsonObject.put("tabFn",tabFn);
        return jsonObject.toString();
    }
    public void setDataType(String dataType)
    {
        this.dataType=dataType;
    }

    public void setMask(String mask)
    {
        this.mask=mask;
    }

    public void setZeroDisplayAs0(boolean zeroDisplayAs0)
    {
        this.zeroDisplayAs0=zeroDisplayAs0;
    }

    public void setSourceType(String sourceType)
    {
        this.sourceType=sourceType;
    }

    public void setSourceMask(String sourceMask)
    {
        this.sourceMask=sourceMask;
    }

    public String getHead() throws JspException
    {
        return head;
    }

    public String getName() throws JspException
    {
        return name;
    }

    public int getWidth() throws JspException
    {
        // The width string is parsed as an integer; a null or non-numeric value such as "100px"
        // throws NumberFormatException rather than JspException.
        return Integer.parseInt(width);
    }

    public void setSum(double sum)
    {
        this.sum=sum;
    }

    public String getDataType()
    {
        return dataType;
    }

    public String getMask()
    {
        return mask;
    }

    public boolean hasSum()
    {
        // This is a case-insensitive substring test: a tail of "Total: SUM" returns true, and a
        // null tail returns false.
        if(tail !=null && tail.toLowerCase().indexOf("sum")!=-1)
            return true;
        return false;
    }

    public boolean getRequired() throws JspException
    {
        return required;
    }

    public String getSourceMask()
    {
        return sourceMask;
    }

    public String getTabFn(){
        return tabFn;
    }

    public void setTabFn(String tabFn){
        this.tabFn=tabFn;
    }
}
