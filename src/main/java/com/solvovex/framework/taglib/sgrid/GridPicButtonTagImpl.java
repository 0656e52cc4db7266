/*
 * Holds the settings of one picture button and renders it as a GridPicButton JavaScript
 * constructor call. Unlike the column objects it is not a tag, and its JSON is built from scratch.
 * The business-scene data captured from the owning tag by attachBizSceneTagInfo is added only
 * while scene logging is enabled.
 */
package com.solvovex.framework.taglib.sgrid;

import com.solvovex.framework.bizscene.BizSceneLoggerConstant;
import com.solvovex.framework.bizscene.BizSceneUtil;
import com.solvovex.framework.exception.AppException;

import javax.servlet.jsp.tagext.TagSupport;

import org.json.JSONException;
import org.json.JSONObject;

public class GridPicButtonTagImpl
{
	protected String onclick;//按钮功能，填函数 
    private String iconCls; //定义样式表
    private String iconPath; //按钮图标地址
    private String iconId;

    protected boolean disabled;
    private String title;
    
    public String genJS() throws JSONException
    {
        StringBuffer sb = new StringBuffer();
         
        // With only onclick "save" set, the output is two tabs, then new GridPicButton holding an
        // object with onclick "save" and disabled false. Null fields are dropped by org.json's
        // put.
        sb.append("\t\tnew GridPicButton("+toJSON()+")");
            
        return sb.toString();
    }
    
    public String toJSON() throws JSONException
    {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("onclick", onclick);
        jsonObject.put("iconCls", iconCls);
        jsonObject.put("disabled", disabled);
        jsonObject.put("iconPath", iconPath);
        jsonObject.put("iconId", iconId);
        jsonObject.put("title", title);
        // The flag is read on each call, so the scene fields appear or vanish with the current
        // setting.
        if(BizSceneLoggerConstant.BIZ_SCENE_LOG_ENABLE){
    		jsonObject.put("bizSceneTagName", bizSceneTagName);
    		jsonObject.put("bizSceneTagAttrs", bizSceneTagAttrs);
    		jsonObject.put("bizSceneDataRefreshType", bizSceneDataRefreshType);
    	}
        return jsonObject.toString();
    }
    
    public void addTitleButton()
    {
    }

    public void setOnclick(String onclick)
    {
        this.onclick = onclick;
    }

    public void setIconCls(String iconCls)
    {
        this.iconCls = iconCls;
    }

    public void setIconPath(String iconPath)
    {
        this.iconPath = iconPath;
    }    
    
    public void setDisabled(boolean disabled)
    {
        this.disabled = disabled;
    }

	public String getIconId() {
		return iconId;
	}

	public void setIconId(String iconId) {
		this.iconId = iconId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * Stays an empty object until attachBizSceneTagInfo succeeds.
	 */
	private JSONObject bizSceneTagAttrs = new JSONObject();
	private String bizSceneTagName;
	private String bizSceneDataRefreshType;
	/**
	 * The three values are computed in order. If one throws AppException, the exception is
	 * printed, and that value and any later ones keep their earlier values.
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
