/*
 * Holds the shared style attributes of business-list item tags and of the impl objects those tags
 * hand to their parent list: icon, font color, bold, underline, oblique and DOM id. The
 * constructor and release set the same defaults, so a reused tag instance starts with "#3a3a3a"
 * text, no icon and no styling. toJSON turns those attributes into the JSON object that a
 * client-side item constructor receives. attachBizSceneTagInfo copies annotated attribute values
 * from a tag onto this object by reflection. Call it before toJSON: the three scene fields it
 * fills are written to the JSON only when scene logging is enabled.
 */
package com.solvovex.apps.process.taglib.businessQuery;

import com.solvovex.framework.bizscene.BizSceneLoggerConstant;
import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.util.StringUtil;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

import javax.servlet.jsp.tagext.BodyTagSupport;

import org.json.JSONObject;

/** 该类为业务提醒的类型(异常、进行中、完成)的基类 */

public class AlarmTypeElement extends BodyTagSupport {
	private static final long serialVersionUID = 1L;
	/** 异常、进行中、完成分别对应的图标ID */
	@BizSceneTagAttr
	protected String iconId;
	/** 异常、进行中、完成项的字体颜色 */
	@BizSceneTagAttr
	protected String fontColor;
	/** 字体是否加粗 */
	@BizSceneTagAttr
	protected boolean bold;
	/** 字体是否带下划线 */
	@BizSceneTagAttr
	protected boolean underline;
	/** 字体是否斜体 */
	@BizSceneTagAttr
	protected boolean oblique;
	/** dom标签ID */
	protected String domID;

	/** 构造方法，初始化属性默认值 */
	public AlarmTypeElement() {
		this.iconId = null;
		this.fontColor = "#3a3a3a";
		this.bold = false;
		this.underline = false;
		this.oblique = false;
		// A fresh UUID per instance keeps DOM ids distinct when the page sets none; subclasses may
		// overwrite it in doStartTag.
		this.domID = StringUtil.getUUID();
	}

	/** 标签体释放空间方法 */
	public void release() {
		// Restores the constructor defaults so that a container which reuses this tag does not
		// carry one use's attributes into the next.
		this.iconId = null;
		this.fontColor = "#3a3a3a";
		this.bold = false;
		this.underline = false;
		this.oblique = false;
		this.domID = StringUtil.getUUID();
		super.release();
	}

	/** 标签体属性序列化JSON方法
	 * @throws Exception */
	public String toJSON() throws Exception {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("iconId", this.iconId);
		jsonObject.put("fontColor", this.fontColor);
		jsonObject.put("bold", this.bold);
		jsonObject.put("underline", this.underline);
		jsonObject.put("oblique", this.oblique);
		jsonObject.put("domID", this.domID);
		
		// Without an earlier attachBizSceneTagInfo call, the name and refresh type written here
		// are null and the attribute map is empty.
		if (BizSceneLoggerConstant.BIZ_SCENE_LOG_ENABLE) {
			jsonObject.put("bizSceneTagName", this.bizSceneTagName);
			jsonObject.put("bizSceneTagAttrs", this.bizSceneTagAttrs);
			jsonObject.put("bizSceneDataRefreshType", this.bizSceneDataRefreshType);
		}
		
		return jsonObject.toString();
	}

	/** 字体颜色赋值
	 * @param fontColor 字体颜色 */
	public void setFontColor(String fontColor) {
		this.fontColor = fontColor;
	}

	/** 图标ID赋值
	 * @param iconId 图标ID */
	public void setIconId(String iconId) {
		this.iconId = iconId;
	}

	/** 字体是否加粗赋值
	 * @param bold 字体是否加粗 */
	public void setBold(boolean bold) {
		this.bold = bold;
	}

	/** 字体是否带下滑线赋值
	 * @param underline 字体是带下滑线 */
	public void setUnderline(boolean underline) {
		this.underline = underline;
	}

	/** 字体是否斜体赋值
	 * @param oblique 字体是是否斜体 */
	public void setOblique(boolean oblique) {
		this.oblique = oblique;
	}

	// 业务场景相关属性
	private JSONObject bizSceneTagAttrs = new JSONObject();
	private String bizSceneTagName;
	private String bizSceneDataRefreshType;

	public void attachBizSceneTagInfo(BodyTagSupport tag) {
		/** 将标签类名和带BizSceneTagAttr注解的属性值通过反射附加到本对象上 */
		for (Class<?> clazz = tag.getClass(); clazz != Object.class;) {
			Field[] fields = clazz.getDeclaredFields();
			for (int i = 0; i < fields.length; i++) {
				Field field = fields[i];
				// Needed because annotated fields may be private; ListTitleTag, for example,
				// declares its own annotated fields private.
				field.setAccessible(true);
				Annotation[] annotations = field.getDeclaredAnnotations();
				for (int j = 0; j < annotations.length; j++) {
					Annotation annotation = annotations[j];
					if (annotation instanceof BizSceneTagAttr) {
						String attrName = field.getName();
						try {
							Object attrValue = field.get(tag);
							bizSceneTagAttrs.put(attrName, attrValue);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			clazz = clazz.getSuperclass();
		}
		bizSceneTagName = genBizSceneTagNameByTagInstance(tag);
		bizSceneDataRefreshType = genBizSceneTagDataRefreshTypeByTagInstance(tag);
	}
	
	/**
	 * Returns "dataSource" as soon as any class in the tag's hierarchy declares a field with
	 * exactly that name after trimming; otherwise it returns "setBizSceneData".
	 */
	private String genBizSceneTagDataRefreshTypeByTagInstance(BodyTagSupport tag) {
		for (Class<?> clazz = tag.getClass(); clazz != Object.class;) {
			Field[] fields = clazz.getDeclaredFields();
			for (int i = 0; i < fields.length; i++) {
				Field field = fields[i];
				field.setAccessible(true);
				if (field.getName().trim().equals("dataSource")) {
					return "dataSource"; // 标签含有dataSource属性
				}
			}
			clazz = clazz.getSuperclass();
		}
		return "setBizSceneData"; // 标签不含dataSource属性
	}

	/**
	 * Uses the fully qualified class name, so a ListTitleTag gives
	 * "com.solvovex.apps.process.taglib.businessQuery.ListTitleTag".
	 */
	private String genBizSceneTagNameByTagInstance(BodyTagSupport tag) {
		return tag.getClass().getName();
	}

}
