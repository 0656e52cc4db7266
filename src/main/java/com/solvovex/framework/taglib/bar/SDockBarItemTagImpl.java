/*
 * Holds one dock bar item's attributes and turns them into a client-side constructor call: genJS
 * wraps toJSON in a self-invoking function that returns new SDockBarItem(...).
 * attachBizSceneTagInfo reflects over the owning tag to gather its annotated attribute values, its
 * class name and its data refresh type. toJSON adds these three values only when scene logging is
 * enabled. The tag must call attachBizSceneTagInfo while its fields still hold values, because the
 * method reads them directly by reflection.
 */
package com.solvovex.framework.taglib.bar;

import com.solvovex.framework.bizscene.BizSceneLoggerConstant;
import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.taglib.sform.widgets.ButtonTag;
import com.solvovex.framework.taglib.sform.widgets.CheckboxListTag;
import com.solvovex.framework.taglib.sform.widgets.CheckboxTag;
import com.solvovex.framework.taglib.sform.widgets.CollapsibleBlockTag;
import com.solvovex.framework.taglib.sform.widgets.DropdownTag;
import com.solvovex.framework.taglib.sform.widgets.FileSelectorTag;
import com.solvovex.framework.taglib.sform.widgets.LovInputTag;
import com.solvovex.framework.taglib.sform.widgets.MultiLineTextTag;
import com.solvovex.framework.taglib.sform.widgets.MultiSelectTag;
import com.solvovex.framework.taglib.sform.widgets.PasswordTag;
import com.solvovex.framework.taglib.sform.widgets.PicButtonTag;
import com.solvovex.framework.taglib.sform.widgets.PopMenuTag;
import com.solvovex.framework.taglib.sform.widgets.RadioTag;
import com.solvovex.framework.taglib.sform.widgets.SmallerButtonTag;
import com.solvovex.framework.taglib.sform.widgets.TextInputTag;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 停靠条实现对象 <br>
 *
 */

public class SDockBarItemTagImpl {
	// 名称
	private String name;
	// 标题
	private String title;
	// 链接
	private String url;
	// DOM在页面中唯一标识
	private String domID;
	// 选中事件函数名称
	private String onSelect;
	// 取消选中事件函数名称
	private String onUnSelect;
	// 是否可关闭
	private boolean closeable;



	public String genHTML(){
		return null;
	}

	public String genJS() throws JspException{
		StringBuffer sb = new StringBuffer();
		sb.append("(function(){");
		// For an item named tab1 this yields text such as (function(){ return new
		// SDockBarItem({"name":"tab1",...}); }()), an expression that evaluates to the item object
		// wherever it is embedded.
		sb.append("\t\treturn new SDockBarItem(" + toJSON() +"); ");
		sb.append("}())");

		return sb.toString();
	}

	/**
	 * 生成属性JSON
	 * @return JSON
	 * @throws JspException
	 */
	public String toJSON() throws JspException{
		try{
			JSONObject jsonObject = new JSONObject();
			// With org.json, putting a null value removes the key, so unset attributes such as a
			// null url are absent from the output; closeable always appears as a boolean.
			jsonObject.put("name", name);
			jsonObject.put("title", title);
			jsonObject.put("url", url);
			jsonObject.put("domID", domID);
			jsonObject.put("onSelect", onSelect);
			jsonObject.put("onUnSelect", onUnSelect);
			jsonObject.put("closeable", closeable);
			/**场景化标签：生成标签属性、标签名称和数据刷新方式JSON数据。**/
			if(BizSceneLoggerConstant.BIZ_SCENE_LOG_ENABLE){
				jsonObject.put("bizSceneTagName", bizSceneTagName);
				jsonObject.put("bizSceneTagAttrs", bizSceneTagAttrs);
				jsonObject.put("bizSceneDataRefreshType",bizSceneDataRefreshType);
			}
			return jsonObject.toString();
		}catch(Exception e){
			throw new JspException("解析DockBar标签【"+name+"】的属性时出错，请检查！", e);
		}

	}

	/**
	 * 设置名称
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * 设置标题
	 * @param title
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * 设置链接地址
	 * @param url
	 */
	public void setUrl(String url) {
		this.url = url;
	}
	/**
	 * 设置dom id
	 * @param domID
	 */
	public void setDomID(String domID) {
		this.domID = domID;
	}
	/**
	 * 设置当此元素得到焦点时的事件
	 * @param onSelect
	 */
	public void setOnSelect(String onSelect) {
		this.onSelect = onSelect;
	}
	/**
	 * 设置当此元素失去焦点时的事件
	 * @param onUnSelect
	 */
	public void setOnUnSelect(String onUnSelect) {
		this.onUnSelect = onUnSelect;
	}
	/**
	 * 设置是否可关闭
	 * @param closeable
	 */
	public void setCloseable(boolean closeable) {
		this.closeable = closeable;
	}



	/**
	 * 场景化标签：收集标签属性信息、生成标签场景化名称 。
	 * @param tag
	 */
	private JSONObject bizSceneTagAttrs=new JSONObject();
	private String bizSceneTagName;
	private String bizSceneDataRefreshType;
	public void attachBizSceneTagInfo(BodyTagSupport tag) {
		//①收集标签属性信息
		Class<?> clazz = tag.getClass();
		// Walks from the concrete tag class up to, but not including, Object, so annotated fields
		// declared in superclasses are collected too. A superclass field with the same name as a
		// subclass field overwrites it, because the superclass is visited later.
		while(clazz != Object.class){
			Field[] fields = clazz.getDeclaredFields();
			for(int i = 0; i < fields.length; i ++){
				Field field = fields[i];
				// Needed because the tag attributes are private; without it field.get throws, and
				// that attribute is skipped after the stack trace is printed.
				field.setAccessible(true);
				Annotation[] annotations = field.getDeclaredAnnotations();
				for (int j = 0; j < annotations.length; j++) {
					Annotation annotation = annotations[j];
					if(annotation instanceof BizSceneTagAttr){
						String attrName=field.getName();
						try {
							Object attrValue=field.get(tag);
							// A null attribute value adds no key, since org.json removes the key
							// on null.
							bizSceneTagAttrs.put(attrName, attrValue);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

			}
			clazz = clazz.getSuperclass();
		}
		//②生成标签名称
		bizSceneTagName=genBizSceneTagNameByTagInstance(tag);
		//③收集标签场景化属性数据获取方式
		bizSceneDataRefreshType=genBizSceneTagDataRefreshTypeByTagInstance(tag);
		//④对不需要进行数据收集的属性赋值。
		try {
			// Runs last so that its fixed values replace whatever was collected for the same
			// attribute names.
			bizSceneTagEventsDisable(tag);//不需收集的事件
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private void bizSceneTagEventsDisable(BodyTagSupport tag) throws JSONException {
		// Only the first matching instanceof branch applies, so order matters when one widget
		// class extends another; a tag matching no branch keeps its collected attributes
		// unchanged.
		if (tag instanceof CollapsibleBlockTag) {
			//折叠面板
			bizSceneTagAttrs.put("onExpand", "");
			bizSceneTagAttrs.put("onCollapse", "");
		}else if (tag instanceof CheckboxTag) {
			//checkbox
			bizSceneTagAttrs.put("readonly", true);
		}else if (tag instanceof FileSelectorTag) {
			//file
			bizSceneTagAttrs.put("readonly", true);
		}else if (tag instanceof MultiLineTextTag) {
			//textArea
			bizSceneTagAttrs.put("readonly", true);
		}else if (tag instanceof PasswordTag) {
			//password
			bizSceneTagAttrs.put("readonly", true);
		}else if (tag instanceof RadioTag) {
			//radio
			bizSceneTagAttrs.put("readonly", true);
		}else if (tag instanceof CheckboxListTag) {
			//checkboxList
			bizSceneTagAttrs.put("readonly", true);
		}else if (tag instanceof DropdownTag) {
			//dropdown
			bizSceneTagAttrs.put("readonly", true);
		}else if (tag instanceof MultiSelectTag) {
			//multiSelect
			bizSceneTagAttrs.put("readonly", true);
		}else if (tag instanceof TextInputTag) {
			//input
			bizSceneTagAttrs.put("readonly", true);
		}else if (tag instanceof LovInputTag) {
			//inputLov
			bizSceneTagAttrs.put("readonly", true);
		}else if (tag instanceof ButtonTag) {
			//button
			bizSceneTagAttrs.put("onclick", "");
		}else if (tag instanceof PicButtonTag) {
			//picButton
			bizSceneTagAttrs.put("onclick", "");
		}else if (tag instanceof PopMenuTag) {
			//popMenu
			bizSceneTagAttrs.put("href", "");
		}else if (tag instanceof SmallerButtonTag) {
			//smallerButton
			bizSceneTagAttrs.put("onclick", "");
		}
	}

	/**
	 * 生成标签数据的刷新方式<br>
	 * dataSource或setBizSceneData
	 */
	private String genBizSceneTagDataRefreshTypeByTagInstance(BodyTagSupport tag) {
		Class<?> clazz = tag.getClass();
		while(clazz != Object.class){
			Field[] fields = clazz.getDeclaredFields();
			for(int i = 0; i < fields.length; i ++){
				Field field = fields[i];
				field.setAccessible(true);
				// Matches any declared field named dataSource, annotated or not, anywhere in the
				// hierarchy; the first match returns at once.
				if(field.getName().trim().equals("dataSource")){
					return "dataSource";
				}
			}
			clazz = clazz.getSuperclass();
		}
		// Reached only when no class below Object declares such a field.
		return "setBizSceneData";
	}

	/**
	 * 根据标签类型实例，拼凑标签场景化名称
	 */
	private String genBizSceneTagNameByTagInstance(BodyTagSupport tag) {
		// Fully qualified class name, e.g. "com.solvovex.framework.taglib.bar.SDockBarItemTag".
		return tag.getClass().getName();
	}
}
