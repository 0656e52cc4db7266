/*
 * Builds the markup and client script for a badge group from its child components. Title children
 * are rendered first, then badge children in document order as equal-width list items, up to the
 * number that fits in the allowed rows and columns. When there are more badges than that, the last
 * slot becomes a "more" badge whose click opens a popup listing the hidden ones. Columns come from
 * the content width and maxColSpan, rows from the badge count capped by maxRowSpan, and
 * calculateHeight uses the same figures. genHTML configures moreBadgeImpl, which genJS then reads,
 * so genHTML has to run first.
 */
package com.solvovex.muif.taglib.badge;

import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;

import java.util.List;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MUIBadgeGroupTagImpl extends MUISImpl
{
    /**
     * 屏幕宽度的下限-如设备宽度小于该值，徽章组件每行展示三个徽章单元
     */
    public static final int SCREEN_WIDTH_LOWER = 300;
    /**
     * 屏幕宽度的上限-如设备宽度不小于该值，徽章组件每行展示五个徽章单元
     */
    public static final int SCREEN_WIDTH_UPPER = 400;
    /**
     * 徽章标题高度
     */
    private static final int BADGE_TITLE_HEIGHT = 40;
    /**
     * 徽章高度
     */
    private static final int BADGE_HEIGHT = 80;
    /**
     * 用户定制组件属性 组件NAME
     */
    private String name;
    /**
     * 用户定制组件属性 隐藏属性
     */
    private boolean hidden;
    /**
     * 用户定制组件属性 最大行跨度
     */
    private int maxRowSpan;
    /**
     * 用户定制组件属性 最大列跨度
     */
    private int maxColSpan;
    /**
     * 用户定制组件属性 更多按钮的图标ID
     */
    private String moreBtnIconId;
    /**
     * 用户定制组件属性 组件DOMID
     */
    private String domID;

    /**
     * 其余徽章单元标签实现类实例
     */
    private MUIBadgeTagImpl moreBadgeImpl;

    /**
     * <pre>描述：初始化方法在生成标签的HTML、JS前被调用
     * init()
     * @throws JspException
     * </pre>
     */
    @Override
    public void init() throws JspException
    {
        // Gives moreBadgeImpl a non-null instance before any rendering; genHTML replaces it with a
        // configured one when a more badge is needed.
        this.moreBadgeImpl = new MUIBadgeTagImpl();
    }

    /**
     * <pre>描述：生成标签的HTML片段
     * genHTML()
     * </pre>
     */
    @Override
    public String genHTML() throws JspException
    {
        StringBuffer sb = new StringBuffer();
        sb.append("<div class=\"dw-mui-badgeGroup\" id=\"" + this.domID + "\" name=\"" + this.name + "\">");
        // Titles are written before the badge list wherever they appear among the children, and
        // genJS passes their scripts in the same relative order.
        List<MUISImpl> childs = getChildren();
        //生成子标签标题
        for(MUISImpl child : childs)
        {
            if(child instanceof MUIBadgeTitleTagImpl)
            {
                sb.append(child.genHTML());
            }
        }
        //生成徽章
        int badgeTagWidth = genBadgeTagWidth();
        // Only the first displayBadgeNum badges, in child order, are rendered; the loop below
        // counts this down so later badges are skipped and left for the more popup.
        int displayBadgeNum = genDisplayBadgeNum();
        sb.append("<div class=\"dw-mui-badgeGroup-badges\">");
        sb.append("<ul class=\"dw-mui-badgeGroup-badges-ul\">");
        for(MUISImpl child : childs)
        {
            if(child instanceof MUIBadgeTagImpl && displayBadgeNum > 0 )
            {
                // Every item gets the same pixel width from genBadgeTagWidth, which is rounded
                // down, so genBadgeColSpan items together never exceed the content width.
                sb.append("<li class=\"dw-mui-badgeGroup-badges-ul-li\" style=\"width: " + badgeTagWidth + "px\" >");
                sb.append(child.genHTML());
                sb.append("</li>");
                displayBadgeNum--;
            }
        }
        //判断是否需要生成-更多图标
        if(this.genDisplayBadgeNum() < this.genBadgeNum())
        {
            //生成更多图标的HTML片段，初始化一个新的MUIBadgeTagImpl实例
            this.moreBadgeImpl = new MUIBadgeTagImpl();
            // A fresh id is drawn each time genHTML runs and genJS reuses this same instance, so
            // script and markup match only when genJS follows the genHTML call that produced them.
            String domID = "dw_mui_badge_" + StringUtil.getUUID();
            this.moreBadgeImpl.setDomID(domID);
            this.moreBadgeImpl.setName("dw_mui_badge_more");
            this.moreBadgeImpl.setValue("\u66f4\u591a");
            this.moreBadgeImpl.setIconId(moreBtnIconId);
            // The click handler lists the badges that did not fit, built by genMoreBadgeOnclickJs.
            this.moreBadgeImpl.setOnclick(genMoreBadgeOnclickJs());
            sb.append("<li class=\"dw-mui-badgeGroup-badges-ul-li\" style=\"width: " + badgeTagWidth + "px\" >");
            sb.append(this.moreBadgeImpl.genHTML());
            sb.append("</li>");
        }
        sb.append("</ul>");
        sb.append("</div>");//end of class="dw-mui-badgeGroup-badges"
        sb.append("</div>");
        return sb.toString();
    }

    /**
     * <pre>描述：生成标签的JS脚本
     * genJS()
     * </pre>
     */
    @Override
    public String genJS() throws JspException
    {
        StringBuffer sb = new StringBuffer();

        sb.append("(function(){");
        sb.append("		return new MUIBadgeGroup(");
        // The property JSON is the first constructor argument; each non-empty child script follows
        // after a comma: titles first, then the displayed badges, then the more badge.
        sb.append(toJSON());
        //子标签标题JS片段
        for (int i = 0; i < getChildren().size(); i++)
        {
            MUISImpl child = getChildren().get(i);
            if (child instanceof MUIBadgeTitleTagImpl)
            {
                String tagJS = child.genJS();
                if (tagJS != null && !"".equals(tagJS))
                {
                    sb.append("," + tagJS);
                }
            }
        }
        int displayBadgeNum = this.genDisplayBadgeNum();
        //徽章JS片段
        for(MUISImpl child : getChildren())
        {
            // Uses the same countdown as genHTML, so scripts are emitted for exactly the badges
            // that were rendered.
            if(child instanceof MUIBadgeTagImpl && displayBadgeNum > 0 )
            {
                String tagJS = child.genJS();
                if (tagJS != null && !"".equals(tagJS))
                {
                    sb.append("," + tagJS);
                }
                displayBadgeNum--;
            }
        }
        //判断是否需要生成-更多图标的JS片段
        if(this.genDisplayBadgeNum() < this.genBadgeNum())
        {
            // Reads the moreBadgeImpl configured by genHTML; if genHTML has not run, this is the
            // bare instance from init.
            sb.append("," + this.moreBadgeImpl.genJS());
        }

        sb.append("		);");

        sb.append("}())");

        return sb.toString();
    }

    /**
     * <pre>描述：获取标签的JSON对象（属性）
     * toJSON()
     * </pre>
     */
    @Override
    public String toJSON() throws JspException
    {
        JSONObject jsonObject = null;
        try
        {
            jsonObject = new JSONObject(super.toJSON());
            jsonObject.put("name", name);
            jsonObject.put("hidden", hidden);
            jsonObject.put("maxRowSpan", maxRowSpan);
            jsonObject.put("maxColSpan", maxColSpan);
            jsonObject.put("moreBtnIconId", moreBtnIconId);
            jsonObject.put("domID", domID);
        }
        catch (JSONException e)
        {
            throw new JspException(e);
        }
        return jsonObject.toString();
    }

    @Override
    public void addAfterInitJS(String afterInitJS) throws JspException
    {
        MUISImpl parent = getParent();
        if(parent != null)
        {
            parent.addAfterInitJS(afterInitJS);
        }
        else
        {
            throw new JspException("\u89e3\u6790\u3010MenuBarTagImpl\u3011\u65f6\uff0c\u627e\u4e0d\u5230\u7236\u5143\u7d20\u3002");
        }
    }

    @Override
    public int calculateHeight() throws JspException
    {
        int badgeGroupTagHeight = 0;
        List<MUISImpl> childs = getChildren();
        //子标签标题高度
        for(MUISImpl child : childs)
        {
            if(child instanceof MUIBadgeTitleTagImpl)
            {
                badgeGroupTagHeight += MUIBadgeGroupTagImpl.BADGE_TITLE_HEIGHT;
            }
        }
        //徽章高度
        int badgeNum = this.genBadgeNum();
        int badgeColSpan = this.genBadgeColSpan();
        // Rows are the ceiling of badges over columns, then capped by maxRowSpan. For example, 1
        // title, 10 badges, 4 columns and maxRowSpan 2 give 3 rows, capped to 2, so the height is
        // 40 + 2 * 80 = 200.
        int badgeRowSpan = badgeNum % badgeColSpan == 0 ? badgeNum / badgeColSpan : (badgeNum / badgeColSpan + 1);
        badgeRowSpan = badgeRowSpan > maxRowSpan ? maxRowSpan : badgeRowSpan;
        badgeGroupTagHeight += badgeRowSpan * MUIBadgeGroupTagImpl.BADGE_HEIGHT;

        return badgeGroupTagHeight;
    }

    @Override
    public int calculateWidth() throws JspException
    {
        // Width is the box width minus left and right margins and paddings, e.g. 360 - 8 - 8 - 4 -
        // 4 = 336.
        return this.getBoxWidth() - this.getMarginLeft() - this.getMarginRight() - this.getPaddingLeft() - this.getPaddingRight();
    }

    /**
     * <pre>描述：生成徽章的宽度（根据组件内容宽度计算每个徽章单元的列宽度）
     * genBadgeTagWidth
     * @throws JspException 
     * </pre>
     */
    private int genBadgeTagWidth() throws JspException
    {
        int badgeGroupTagWidth = this.getContentWidth();
        // Integer division drops the remainder: a content width of 350 with 4 columns gives 87 px
        // per badge.
        return badgeGroupTagWidth / this.genBadgeColSpan();
    }

    /**
     * <pre>描述：计算每行单元格个数的策略
     * genBadgeColSpan()
     * </pre>
     */
    private int genBadgeColSpan()
    {
        int badgeGroupTagWidth = this.getContentWidth();
        int badgeColSpan = 0;
        // Below 300 px three columns, from 300 to 399 four, from 400 up five; the result is then
        // capped by maxColSpan, e.g. width 450 with maxColSpan 3 gives 3. maxColSpan must be at
        // least 1, since callers divide by this result.
        if(badgeGroupTagWidth < MUIBadgeGroupTagImpl.SCREEN_WIDTH_LOWER)
        {
            badgeColSpan = 3;
        }
        else if (badgeGroupTagWidth < MUIBadgeGroupTagImpl.SCREEN_WIDTH_UPPER)
        {
            badgeColSpan = 4;
        }
        else
        {
            badgeColSpan = 5;
        }
        return badgeColSpan < maxColSpan ? badgeColSpan : maxColSpan;
    }

    /**
     * <pre>描述：获取需要展示的徽章个数-其余徽章被隐藏到更多徽章图标下
     * genDisplayBadgeNum
     * @throws JspException 
     * </pre>
     */
    private int genDisplayBadgeNum() throws JspException
    {
        List<MUISImpl> childs = getChildren();
        int displayBadgeNum = 0;
        int badgeColSpan = this.genBadgeColSpan();
        for(MUISImpl child : childs)
        {
            if(child instanceof MUIBadgeTagImpl)
            {
                displayBadgeNum ++;
            }
        }
        // When badges exceed columns times maxRowSpan, one slot is held back for the more badge.
        // Example: 4 columns and maxRowSpan 2 give 8 slots; 10 badges show 7 plus the more badge,
        // while exactly 8 badges all show and no more badge appears.
        return displayBadgeNum > (badgeColSpan * maxRowSpan) ? badgeColSpan * maxRowSpan - 1 : displayBadgeNum;
    }

    /**
     * <pre>描述：获取徽章单元个数
     * genBadgeNum
     * @throws JspException 
     * </pre>
     */
    private int genBadgeNum() throws JspException
    {
        List<MUISImpl> childs = getChildren();
        int badgeNum = 0;
        for(MUISImpl child : childs)
        {
            if(child instanceof MUIBadgeTagImpl)
            {
                badgeNum ++;
            }
        }
        return badgeNum;
    }

    /**
     * <pre>描述：生成-当徽章单元过多时的更多徽章图标的OnCLick事件JS片段
     * genMoreBadgeOnclickJs
     * @throws JspException 
     * </pre>
     */
    private String genMoreBadgeOnclickJs() throws JspException
    {
        StringBuffer sb = new StringBuffer();
        sb.append("	showPopMenu([");

        // The hidden badges are the last ones in child order, the ones genHTML skipped, so the
        // loop walks the children backwards and stops taking badges once this count reaches zero.
        int hidenBadgeNum = this.genBadgeNum() - this.genDisplayBadgeNum();
        String latticesJson = "";
        for(int i = getChildren().size()-1 ; i > -1 ; i--)
        {
            MUISImpl child = getChildren().get(i);
            if(child instanceof MUIBadgeTagImpl && hidenBadgeNum > 0)
            {
                String value = ((MUIBadgeTagImpl)child).getValue();
                String onclickEvent = ((MUIBadgeTagImpl)child).getOnclick();
                String iconId = ((MUIBadgeTagImpl)child).getIconId();
                int cornerTip = ((MUIBadgeTagImpl)child).getCornerTip();
                StringBuffer latticeJson = new StringBuffer();
                if (iconId==null)
                {
                    iconId=" ";
                }
                latticeJson.append("{");
                latticeJson.append("iconId:\"" + iconId + "\",");
                latticeJson.append("value:\"" + value + "\",");
                latticeJson.append("cornerTip:" + cornerTip + ",");//角标显示
                if(onclickEvent != null && !onclickEvent.equalsIgnoreCase(""))
                {
                    // A non-empty onclick string becomes the body of an action function; otherwise
                    // action is null.
                    latticeJson.append("action:function()" + "{" + onclickEvent + ";}");
                }
                else
                {
                    latticeJson.append("action:null");
                }
                latticeJson.append("}");
                hidenBadgeNum --;
                // Each entry is prepended so the array keeps document order, and a comma goes
                // before it unless it is the earliest hidden badge. With hidden B8, B9, B10: B10
                // gives ",{B10}", B9 gives ",{B9},{B10}", and B8 brings the count to 0 and gives
                // "{B8},{B9},{B10}".
                latticesJson = latticeJson.toString() + latticesJson;
                if(hidenBadgeNum != 0)
                {
                    latticesJson = "," + latticesJson;
                }
            }
        }
        sb.append(latticesJson);
        sb.append("]);");
        return sb.toString();
    }

    /**
     * 为name属性添加setter方法
     */
    public void setName(String name)
    {
        this.name = name;
    }
    /**
     * 为hidden属性添加setter方法
     */
    @Override
    public void setHidden(boolean hidden)
    {
        this.hidden = hidden;
    }
    /**
     * 为maxRowSpan属性添加setter方法
     */
    public void setMaxRowSpan(int maxRowSpan)
    {
        this.maxRowSpan = maxRowSpan;
    }
    /**
     * 为maxColSpan属性添加setter方法
     */
    public void setMaxColSpan(int maxColSpan)
    {
        this.maxColSpan = maxColSpan;
    }
    /**
     * 为moreBtnIconId属性添加setter方法
     */
    public void setMoreBtnIconId(String moreBtnIconId)
    {
        this.moreBtnIconId = moreBtnIconId;
    }
    /**
     * 为domID属性添加setter方法
     */
    public void setDomID(String domID)
    {
        this.domID = domID;
    }
}
