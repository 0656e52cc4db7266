/*
 * Tag handler for a picture button. doStartTag creates an MPicButtonTagImpl and a unique id, and
 * the id becomes the name when none is given. doEndTag copies the attributes into the impl and
 * registers it with the enclosing MTagI parent. When functionId is set, the button is registered
 * only if the session user has that function; otherwise it is left out without any error. State is
 * cleared after each use.
 */
package com.solvovex.framework.mobileTaglib.mform.widgets;

import com.solvovex.framework.exception.JspExceptionHandler;
import com.solvovex.framework.mobileTaglib.MImpl;
import com.solvovex.framework.mobileTaglib.MTagI;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.SessionUtil;
import com.solvovex.framework.util.StringUtil;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MPicButtonTag extends BodyTagSupport implements MTagI
{
    private static final long serialVersionUID = 1L;
    private boolean           disabled;
    private String            onclick;
    private String            title;
    private String            functionId;
    private int               width;
    private String            name          = null;
    private String            domID         = null;
    private String            iconId        = null;
    private MPicButtonTagImpl impl          = null;

    public MPicButtonTag()
    {
    }

    public int doStartTag() throws JspException
    {
        domID = "dw_mpicButton_" + StringUtil.getUUID();
        impl = new MPicButtonTagImpl();
        // A blank name falls back to the generated id, so each rendered button has a non-empty
        // name.
        if (name == null || "".equals(name))
        {
            name = domID;
        }
        return EVAL_BODY_INCLUDE;
    }

    public int doEndTag() throws JspException
    {
        try
        {
            // The permission check runs before the impl is filled; a user without the function
            // gets no button, and the rest of the page is still evaluated.
            if (functionId != null && !"".equals(functionId))
            {
                HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
                CurrentUser user = SessionUtil.getUser(request);
                if (!user.hasFunction(functionId))
                {
                    // This early return skips the release call at the end of the method, so
                    // release must run here as well.
                    release();
                    return EVAL_PAGE;
                }
            }
            impl.setDisabled(disabled);
            impl.setDomID(domID);
            impl.setName(name);
            impl.setOnclick(onclick);
            impl.setTitle(title);
            impl.setWidth(width);
            impl.setIconId(iconId);

            MTagI parent = (MTagI) getParent();
            if (parent == null)
            {
                throw new JspException("JSP页面中缺少body标签，body标签必须作为" + "JSP页面中的顶级标签，请检查。");
            }
            parent.addChild(impl);

        }
        catch (Exception e)
        {
            // Any error here, including a missing parent tag, goes to the page error handler and
            // is rethrown as a JspException.
            JspExceptionHandler.HandleJspException(pageContext, e);
            throw new JspException(e);
        }
        release();

        return super.doEndTag();
    }

    /**
     * Resets each field and drops the impl, so a reused handler carries nothing into its next tag.
     */
    public void release()
    {
        super.release();
        this.impl = null;
        this.disabled = false;
        this.onclick = null;
        this.title = null;
        this.functionId = null;
        this.width = 0;
        this.name = null;
        this.domID = null;
        this.iconId = null;
    }

    /**
     * Leaf tag: nested widgets are ignored, and getChildren reports none.
     */
    public void addChild(MImpl impl) throws JspException
    {
        return;
    }

    public List<MImpl> getChildren() throws JspException
    {
        return null;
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

    public void setDomID(String domID)
    {
        this.domID = domID;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setIconId(String iconId)
    {
        this.iconId = iconId;
    }
}
