/*
 * A JSP tag handler that collects a text button's attributes and creates the implementation object
 * at the start tag, so nested menu tags can add children to it. At the end tag it copies the
 * attributes onto that object and hands it to the parent tag. Subclasses give the domID prefix and
 * the implementation class. When functionId is set and the current user lacks that function, the
 * button is left out of the page together with any children it collected.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagI;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.SessionUtil;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * 文字按钮标签（button、smallerButton）的共同部分，子类只给出domID前缀和实现类。
 * 设置了functionId时，只有拥有该功能权限的用户才显示该按钮。
 */
public abstract class AbstractTextButtonTag extends BodyTagSupport implements STagI
{
    private static final long serialVersionUID = 1L;

    /**
     * 按钮上显示的文字
     */
    @BizSceneTagAttr
    private String value;

    /**
     * 是否禁用
     */
    @BizSceneTagAttr
    private boolean disabled;

    /**
     * 点击事件执行函数
     */
    @BizSceneTagAttr
    private String onclick;

    /**
     * 鼠标悬停提示
     */
    @BizSceneTagAttr
    private String title;

    /**
     * 权限检查调用的标识符
     */
    @BizSceneTagAttr
    private String functionId;

    /**
     * 按钮宽度
     */
    @BizSceneTagAttr
    private int width;

    /**
     * 标签名称
     */
    @BizSceneTagAttr
    private String name = null;

    private String domID = null;

    private AbstractTextButtonImpl impl = null;

    public AbstractTextButtonTag()
    {
        super();
    }

    /**
     * domID的前缀，后接UUID
     */
    protected abstract String getDomIDPrefix();

    /**
     * 新建本标签的实现类
     */
    protected abstract AbstractTextButtonImpl createImpl();

    public int doStartTag() throws JspException
    {
        // The prefix plus a UUID gives each button a distinct id; with no name attribute, the id
        // is also used as the name.
        domID = getDomIDPrefix() + StringUtil.getUUID();
        impl = createImpl();
        if (name == null || "".equals(name))
        {
            name = domID;
        }
        // EVAL_BODY_INCLUDE runs the nested tags, whose addChild and getChildren calls go to the
        // impl created just above.
        return EVAL_BODY_INCLUDE;
    }

    public int doEndTag() throws JspException
    {
        try
        {
            //先判断权限
            if (functionId != null && !"".equals(functionId))
            {
                HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
                CurrentUser user = SessionUtil.getUser(request);
                // Returning before addChild means the built impl is dropped, so neither the button
                // nor its menus are rendered.
                if (user.hasFunction(functionId) == false)
                {
                    release();
                    return EVAL_PAGE;
                }
            }

            impl.setValue(value);
            impl.setDisabled(disabled);
            impl.setDomID(domID);
            impl.setName(name);
            impl.setOnclick(onclick);
            impl.setTitle(title);
            impl.setWidth(width);
            impl.setFunctionId(functionId);

            // The parent must implement STagI; a missing parent means the page has no enclosing
            // body tag.
            STagI parent = (STagI) getParent();
            if (parent == null)
            {
                throw new JspException("JSP页面中缺少body标签，body标签必须作为JSP页面中的顶级标签，请检查。");
            }
            parent.addChild(impl);
        }
        catch (Exception e)
        {
            // The page-level handler runs first, and the exception is still rethrown so tag
            // processing stops.
            JspExceptionHandler.HandleJspException(pageContext, e);
            throw new JspException(e);
        }

        impl.attachBizSceneTagInfo(this);
        // Clears every attribute after use, since a container can reuse a pooled tag handler
        // instance for a later tag, which would otherwise carry old values over.
        release();
        return EVAL_PAGE;
    }

    public void release()
    {
        super.release();
        impl = null;
        value = null;
        disabled = false;
        onclick = null;
        title = null;
        functionId = null;
        width = 0;
        name = null;
        domID = null;
    }

    /**
     * 弹出菜单（popMenu、popMenuLine）加入本按钮
     */
    public void addChild(SImpl child) throws JspException
    {
        // Only valid between doStartTag and release, while impl is set.
        this.impl.addChild(child);
    }

    public List<SImpl> getChildren() throws JspException
    {
        return this.impl.getChildren();
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public void setDisabled(boolean disabled)
    {
        this.disabled = disabled;
    }

    public void setOnclick(String onclick)
    {
        this.onclick = onclick;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setFunctionId(String functionId)
    {
        this.functionId = functionId;
    }

    public void setWidth(int width)
    {
        this.width = width;
    }

    public void setName(String name)
    {
        this.name = name;
    }
}
