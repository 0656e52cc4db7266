/*
 * Builds the JavaScript constructor call for a grid's column set. genJS writes "new GridColumns("
 * and this object's JSON options, then appends the genJS output of each column collected by
 * addColumn, comma-separated and in the order the columns were added. The bizScene values come
 * from attachBizSceneTagInfo and go into the JSON only while the global bizScene logging flag is
 * on.
 */
package com.solvovex.framework.taglib.sgrid;

import com.solvovex.framework.bizscene.BizSceneLoggerConstant;
import com.solvovex.framework.bizscene.BizSceneUtil;
import com.solvovex.framework.exception.AppException;

import java.util.ArrayList;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.json.JSONException;
import org.json.JSONObject;

public class GridColumnsTagImpl
{

	/**
	 * With two columns the result is "\t\tnew GridColumns({...},col1JS,col2JS)". A JSONException
	 * from toJSON is rethrown as a JspException.
	 */
	public String genJS() throws JspException
	{
		try
		{
			StringBuffer sb = new StringBuffer();

			sb.append("\t\tnew GridColumns(");
			sb.append(toJSON());

			if (gridColumnArr != null)
			{
				for (int i = 0; i < gridColumnArr.size(); i++)
				{
					sb.append(","+gridColumnArr.get(i).genJS());
				}
			}

			sb.append(")");
			return sb.toString();

		} catch (JSONException e)
		{
			throw new JspException(e);
		}

	}

	public String toJSON() throws JSONException
	{
		JSONObject jsonObject = new JSONObject();

		// org.json's put with a null value leaves the key out, so an unset frozenToColumn or
		// widthConfig does not appear in the output.
		jsonObject.put("frozenToColumn", frozenToColumn);
		jsonObject.put("widthConfig", widthConfig);
		// When the flag is off, the three bizScene keys are left out even if attachBizSceneTagInfo
		// filled them.
		if (BizSceneLoggerConstant.BIZ_SCENE_LOG_ENABLE)
		{
			jsonObject.put("bizSceneTagName", bizSceneTagName);
			jsonObject.put("bizSceneTagAttrs",bizSceneTagAttrs);
			jsonObject.put("bizSceneDataRefreshType", bizSceneDataRefreshType);
		}
		return jsonObject.toString();
	}

	public ArrayList<GridColumnI> getGridColumnArr()
	{
		return gridColumnArr;
	}

	public void addColumn(GridColumnI tag)
	{
		gridColumnArr.add(tag);
	}

	private String frozenToColumn;

	private String widthConfig;

	private ArrayList<GridColumnI> gridColumnArr = new ArrayList<GridColumnI>();

	public void setFrozenToColumn(String frozenToColumn)
	{
		this.frozenToColumn = frozenToColumn;
	}

	public void setWidthConfig(String widthConfig)
	{
		this.widthConfig = widthConfig;
	}

	private JSONObject bizSceneTagAttrs=new JSONObject();
	private String bizSceneTagName;
	private String bizSceneDataRefreshType;
	//表格的挂载bizScene
	public void attachBizSceneTagInfo(TagSupport tag){
		try
		{
			// A failure in any lookup is printed and swallowed. Fields assigned before the failure
			// keep their new values, and the later ones keep their previous ones. bizSceneTagAttrs
			// starts as an empty JSONObject, so it is never null here.
			bizSceneTagAttrs=BizSceneUtil.genBizsceneTagAttrsByTagInstance(tag);
			bizSceneTagName=BizSceneUtil.genBizSceneTagNameByTagInstance(tag);
			bizSceneDataRefreshType=BizSceneUtil.genBizSceneTagDataRefreshTypeByTagInstance(tag);
		} catch (AppException e)
		{
			e.printStackTrace();
		}
	}
}
