/*
 * Serialisable description of one progress column, filled in by its tag handler and later rendered
 * as client script. genJS wraps the toJSON output in a GridProgress constructor call and appends
 * the pop menus collected through addPopMenu. toJSON extends the parent's JSON with the
 * progress-specific settings. The getters serve the GridColumnI contract used by the enclosing
 * columns tag.
 */
package com.solvovex.framework.taglib.sgrid;

import java.util.ArrayList;

import javax.servlet.jsp.JspException;

import org.json.JSONObject;

public class GridProgressTagImpl extends GridColumnElement implements GridColumnI
{

    private static final long serialVersionUID = 1L;

    private boolean hidden;

    private String width;

    private boolean widthFixed;

    private String positiveColor;

    private String negativeColor;

    private String mask;

    private String onclick;

    public String genJS() throws JspException
    {
        try
        {
            StringBuffer sb = new StringBuffer();
            sb.append("new GridProgress(" + toJSON());
            // The list is created with the object and is not set to null here, so this branch runs
            // on each call; with no menus, the ColMenu call gets no arguments. With menus m1 and
            // m2, the text reads new GridProgress({...}, new ColMenu(m1, m2)) with tabs in
            // between.
            if (gridPopMenu != null)
            {
                sb.append("\t\t, new ColMenu( \t");
                for (int i = 0; i < gridPopMenu.size(); i++)
                {
                    if (i == 0) sb.append(gridPopMenu.get(i).genJS());
                    else sb.append("\t\t," + gridPopMenu.get(i).genJS());
                }
                sb.append("\t\t)\t\t");
            }
            sb.append(")");
            return sb.toString();
        }
        catch (Exception ex)
        {
            // Any failure, including a JSON error from toJSON or from a menu's genJS, surfaces as
            // a JspException that carries the original cause.
            throw new JspException(ex.getMessage(), ex);
        }

    }

    public String toJSON() throws Exception
    {

        // Starting from the parent's JSON keeps the shared column keys and lets these puts add or
        // override the progress keys. org.json drops a key whose value is null, so an unset
        // onclick or mask is simply absent.
        String jsonStr = super.toJSON();
        JSONObject jsonObject = new JSONObject(jsonStr);
        jsonObject.put("hidden", hidden);
        jsonObject.put("width", width);
        jsonObject.put("widthFixed", widthFixed);
        jsonObject.put("positiveColor", positiveColor);
        jsonObject.put("negativeColor", negativeColor);
        jsonObject.put("mask", mask);
        jsonObject.put("onclick", onclick);
        return jsonObject.toString();
    }

    private ArrayList<GridPopMenuI> gridPopMenu = new ArrayList<GridPopMenuI>();

    public void addPopMenu(GridPopMenuI popMenu)
    {
        gridPopMenu.add(popMenu);
    }

    public boolean isHidden()
    {
        return hidden;
    }

    public void setHidden(boolean hidden)
    {
        this.hidden = hidden;
    }

    /**
     * width holds the raw attribute text. A value that is not a plain integer, such as "160px",
     * makes parseInt throw NumberFormatException.
     */
    public int getWidth()
    {
        return Integer.parseInt(width);
    }

    public void setWidth(String width)
    {
        this.width = width;
    }

    public boolean isWidthFixed()
    {
        return widthFixed;
    }

    public void setWidthFixed(boolean widthFixed)
    {
        this.widthFixed = widthFixed;
    }

    public String getHead() throws JspException
    {
        return head;
    }

    public String getName() throws JspException
    {
        return name;
    }

    /**
     * Progress columns are never reported as required.
     */
    public boolean getRequired() throws JspException
    {
        return false;
    }

    public void setPositiveColor(String positiveColor)
    {
        this.positiveColor = positiveColor;
    }

    public void setNegativeColor(String negativeColor)
    {
        this.negativeColor = negativeColor;
    }

    public void setMask(String mask)
    {
        this.mask = mask;
    }

    public void setOnclick(String onclick)
    {
        this.onclick = onclick;
    }

}
