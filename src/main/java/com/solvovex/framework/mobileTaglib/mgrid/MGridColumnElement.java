/*
 * Base for grid column tags and their impls. It holds head and tail text, styling flags and a DOM
 * id, and serialises them to the JSON that column scripts start from. Subclasses extend toJSON and
 * call release to restore these defaults.
 */
package com.solvovex.framework.mobileTaglib.mgrid;

import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.StringUtil;

import javax.servlet.jsp.tagext.BodyTagSupport;

import org.json.JSONObject;

public class MGridColumnElement extends BodyTagSupport
{
	private static final long	serialVersionUID	= 1L;
	protected String			head				= null;
	protected String			name				= null;
	protected boolean			headBold			= true;
	protected boolean			headOblique			= false;
	protected String			headFontColor		= null;
	protected String			tail				= null;
	protected String			tailAlign			= null;
	protected boolean			tailBold			= false;
	protected boolean			tailOblique			= false;
	protected String			tailFontColor		= null;
	/**
	 * Each instance draws its own UUID at construction, so an impl built by a tag has a different
	 * id from the tag itself.
	 */
	protected String			domID				= StringUtil.getUUID();

	@Override
	public void release()
	{
		head = null;
		name = null;
		headBold = true;
		headOblique = false;
		headFontColor = null;
		tail = null;
		tailAlign = null;
		tailBold = false;
		tailOblique = false;
		tailFontColor = null;
		// A fresh id after reset keeps a reused tag instance from repeating the previous column's
		// id.
		domID = StringUtil.getUUID();
		super.release();
	}

	public String toJSON() throws Exception
	{
		JSONObject jsonObject = new JSONObject();

		jsonObject.put("head", LabelValueUtil.getLabelValue(head));
		// name must be set before this runs, since a null name makes toLowerCase throw; the JSON
		// carries only the lowercase form.
		jsonObject.put("name", name.toLowerCase());
		jsonObject.put("headBold", headBold);
		jsonObject.put("headOblique", headOblique);
		// org.json drops a key whose value is null, so unset colour, tail and alignment strings
		// are left out of the JSON rather than written as null.
		jsonObject.put("headFontColor", headFontColor);
		jsonObject.put("tailBold", tailBold);
		jsonObject.put("tailOblique", tailOblique);
		jsonObject.put("tailFontColor", tailFontColor);
		jsonObject.put("tail", tail);
		jsonObject.put("tailAlign", tailAlign);
		jsonObject.put("domID", domID);
		return jsonObject.toString();
	}

	public void setHead(String head)
	{
		this.head = head;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setTail(String tail)
	{
		this.tail = tail;
	}

	public void setTailAlign(String tailAlign)
	{
		this.tailAlign = tailAlign;
	}

	public String getTail()
	{
		return tail;
	}

	public void setHeadBold(boolean headBold)
	{
		this.headBold = headBold;
	}

	public void setHeadOblique(boolean headOblique)
	{
		this.headOblique = headOblique;
	}

	public void setHeadFontColor(String headFontColor)
	{
		this.headFontColor = headFontColor;
	}
	
	public void setTailBold(boolean tailBold)
	{
		this.tailBold = tailBold;
	}

	public void setTailOblique(boolean tailOblique)
	{
		this.tailOblique = tailOblique;
	}

	public void setTailFontColor(String tailFontColor)
	{
		this.tailFontColor = tailFontColor;
	}
}
