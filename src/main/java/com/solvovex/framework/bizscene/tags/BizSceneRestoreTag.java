/*
 * JSP tag that rebuilds a recorded page from a JSON tree found in the request attribute
 * "bizScene". Each JSON node names a tag class in "bizSceneTagName" and carries "bizSceneTagAttrs"
 * and "bizSceneChildren", plus an optional "bizSceneDataRefreshType". initBizScene creates the tag
 * for a node and fills its annotated fields. It then runs the tag's start, recurses into the
 * children with the tag as their parent, and finally runs afterBody and end. Any failure becomes a
 * JspException, and this tag's own body is then included.
 */
package com.solvovex.framework.bizscene.tags;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.taglib.body.BodyTag;
import com.solvovex.framework.taglib.sform.widgets.PicButtonTag;
import com.solvovex.framework.taglib.sform.widgets.TitleButtonsTag;
import com.solvovex.framework.taglib.sprinter.SPrinterTag;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.TagSupport;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * "业务场景还原"HTML对应的场景重现
 */
public class BizSceneRestoreTag extends BodyTagSupport {
	private static final long serialVersionUID = 1L;
	private String bizSceneJson;
	
	@Override
	public int doStartTag() throws JspException {
		HttpServletRequest request = (HttpServletRequest)pageContext.getRequest(); 
		bizSceneJson = (String)request.getAttribute("bizScene");
		
		try {
			// The BodyTag is opened before the whole tree and closed after it, and it is the
			// parent of the top-level restored tag.
			BodyTag bodyTag = new BodyTag();
			bodyTag.setPageContext(pageContext);
			bodyTag.doStartTag();
			
			initBizScene(bodyTag, new JSONObject(bizSceneJson));
			
			bodyTag.doEndTag();
		} catch (Exception e) {
			throw new JspException(e);
		}
		return EVAL_BODY_INCLUDE;
	}

	private void initBizScene(TagSupport parent, JSONObject jsonObject) throws AppException, JSONException, NoSuchFieldException, SecurityException, IllegalArgumentException, IllegalAccessException, JspException {
		// A node with an absent or null tag name is skipped together with all of its children.
		if(jsonObject.isNull("bizSceneTagName")){
			return;
		}
		
		// 弄个标签实例
		String bizSceneTagName = jsonObject.getString("bizSceneTagName");
		TagSupport bizSceneTag = genTagInstanceByTagName(bizSceneTagName);
		if(bizSceneTag == null){
			return;
		}
		
		// 设置参数
		JSONObject bizSceneTagAttrs = jsonObject.getJSONObject("bizSceneTagAttrs");
		Class<?> clazz = bizSceneTag.getClass();
		// The loop walks the class and each superclass up to Object, so inherited annotated fields
		// are filled too. A field is matched to the JSON key with the same name, and an absent or
		// null key leaves the field untouched. The raw JSON value is stored as is, so the field's
		// type must accept it.
		while(clazz != Object.class ){
			Field[] fields = clazz.getDeclaredFields();
			for(int i=0; i<fields.length; i++){
				Field field = fields[i];
				// setAccessible lets the loop write private fields.
				field.setAccessible(true);
				Annotation[] annotations = field.getDeclaredAnnotations();
				for(int j=0; j<annotations.length; j++){
					Annotation annotation = annotations[j];
					if(annotation instanceof BizSceneTagAttr){
						if(!bizSceneTagAttrs.isNull(field.getName())){
							field.set(bizSceneTag, bizSceneTagAttrs.get(field.getName()));
						}
					}
				}
			}
			clazz = clazz.getSuperclass();
		}
		// 重置数据源
		if(!jsonObject.isNull("bizSceneDataRefreshType")){
			String bizSceneDataRefreshType = jsonObject.getString("bizSceneDataRefreshType");
			// For "dataSource", the node's "name" attribute is lower-cased and written to a field
			// "dataSource" declared on the concrete class itself; superclasses are not searched.
			// For example, "OrderList" becomes "orderlist".
			if(bizSceneDataRefreshType.equals("dataSource")){
				String name = bizSceneTagAttrs.getString("name");
				Field field = bizSceneTag.getClass().getDeclaredField("dataSource");
				field.setAccessible(true);
				field.set(bizSceneTag, name.toLowerCase());
			}
		}
		
		// 开启标签
		bizSceneTag.setPageContext(pageContext);
		bizSceneTag.setParent(parent);
		bizSceneTag.doStartTag();
		
		// 子标签处理
		JSONArray children = jsonObject.getJSONArray("bizSceneChildren");
		if(children == null ||children.length() < 1){
			// 结束标签
			bizSceneTag.doAfterBody();
			bizSceneTag.doEndTag();
		}else{
			// Children are restored depth-first between this tag's start and end, so their output
			// lands inside it.
			for(int i=0; i<children.length(); i++){
				initBizScene(bizSceneTag,  children.getJSONObject(i));
			}
			// 结束标签
			bizSceneTag.doAfterBody();
			bizSceneTag.doEndTag();
			// Because of this return, the print-button step below runs only for tags without
			// children.
			return;
		}
		
		// 特殊标签补充 -  SPrinterTag补充打印标签
		if(bizSceneTag instanceof SPrinterTag){
			String name = bizSceneTagAttrs.getString("name");
			pageContext.setAttribute("sprinterName", name);
			TitleButtonsTag buttons = new TitleButtonsTag();
			buttons.setPageContext(pageContext);
			buttons.setParent(parent);
			buttons.doStartTag();
			
			PicButtonTag p = new PicButtonTag();
			p.setPageContext(pageContext);
			p.setParent(buttons);
			p.setIconId("wf_dy");
			p.setTitle("打印");
			p.setOnclick("bizSceneRestorePrint()");
			
			p.doStartTag();
			p.doEndTag();
			
			buttons.doEndTag();
		}
	}
	
	
	/**
	 * The name is a fully qualified class name loaded without initialization. The class needs an
	 * accessible no-argument constructor, and any failure to load or construct it is wrapped in an
	 * AppException.
	 */
	private TagSupport genTagInstanceByTagName(String bizSceneTagName) throws AppException{
		// sheet 标签不做还原
		if(bizSceneTagName.equals("sheet")){
			// Returning null skips a "sheet" node and its whole subtree.
			return null;
		}
		
		Class<?> tagClass;
		try {
			tagClass = Class.forName(bizSceneTagName, false, BizSceneRestoreTag.class.getClassLoader());
		} catch (Exception e) {
			throw new AppException(e);
		}
		if(!TagSupport.class.isAssignableFrom(tagClass)){
			throw new AppException("业务场景还原的标签类[" + bizSceneTagName + "]不是TagSupport的子类。");
		}
		
		try {
			return (TagSupport)tagClass.newInstance();
		} catch (Exception e) {
			throw new AppException(e);
		}
	}
}
