/*
 * Serves as the common base of pop-up menu tags and of the menu item objects they produce. genJS
 * here returns null and subclasses replace it. toJSON gives an empty object when scene logging is
 * off, or one holding the business-scene data captured by attachBizSceneTagInfo when it is on.
 */
package com.solvovex.framework.taglib.sgrid;

import com.solvovex.framework.bizscene.BizSceneLoggerConstant;
import com.solvovex.framework.bizscene.BizSceneUtil;
import com.solvovex.framework.exception.AppException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.TagSupport;

import org.json.JSONObject;

public class GridPopMenuI extends BodyTagSupport
{
    private static final long serialVersionUID = 1L;

    public GridPopMenuI()
    {
    }
    
    public String genJS() throws JspException
    {
        return null;
    }
    
    public String toJSON() throws Exception
    {
        JSONObject jsonObject = new JSONObject();
        if(BizSceneLoggerConstant.BIZ_SCENE_LOG_ENABLE){
    		jsonObject.put("bizSceneTagName", bizSceneTagName);
    		jsonObject.put("bizSceneTagAttrs", bizSceneTagAttrs);
    		jsonObject.put("bizSceneDataRefreshType", bizSceneDataRefreshType);
    	}
        return jsonObject.toString();
    }
    private JSONObject bizSceneTagAttrs = new JSONObject();
	private String bizSceneTagName;
	private String bizSceneDataRefreshType;
	/**
	 * An AppException from any of the three lookups is printed and swallowed, so that value and
	 * the later ones keep their previous values.
	 */
	public void attachBizSceneTagInfo(TagSupport tag) {
		try {
			bizSceneTagAttrs = BizSceneUtil.genBizsceneTagAttrsByTagInstance(tag);
			bizSceneTagName = BizSceneUtil.genBizSceneTagNameByTagInstance(tag);
			bizSceneDataRefreshType = BizSceneUtil.genBizSceneTagDataRefreshTypeByTagInstance(tag);
		} catch (AppException e) {
			e.printStackTrace();
		}
	}
}
