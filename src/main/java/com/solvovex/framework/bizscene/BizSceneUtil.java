/*
 * Reads scene data from a JSP tag instance by reflection: the values of annotated fields, the
 * tag's class name, and the way its data is refreshed. Both field scans walk from the tag's own
 * class up through each superclass to Object, so fields declared in parent tag classes count too.
 */
package com.solvovex.framework.bizscene;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.exception.AppException;

import java.lang.reflect.Field;

import javax.servlet.jsp.tagext.TagSupport;

import org.json.JSONObject;

/**
 * 业务场景还原：由标签实例收集场景化信息（标签属性、标签名称、数据刷新方式）
 */
public class BizSceneUtil {

	/**
	 * 收集标签中标注了@BizSceneTagAttr的属性值（null值不收集），须在标签release()之前调用
	 */
	public static JSONObject genBizsceneTagAttrsByTagInstance(TagSupport tag) throws AppException {
		JSONObject bizSceneTagAttrs = new JSONObject();
		Class<?> clazz = tag.getClass();
		while (clazz != Object.class) {
			Field[] fields = clazz.getDeclaredFields();
			for (int i = 0; i < fields.length; i++) {
				Field field = fields[i];
				if (field.getAnnotation(BizSceneTagAttr.class) == null) {
					continue;
				}
				// setAccessible lets private fields be read; when a subclass and a superclass
				// declare fields with the same name, the superclass value is kept, because the
				// later put replaces the earlier one.
				field.setAccessible(true);
				try {
					bizSceneTagAttrs.put(field.getName(), field.get(tag));
				} catch (Exception e) {
					// 读取失败的属性不收集，其余属性照常收集
					e.printStackTrace();
				}
			}
			clazz = clazz.getSuperclass();
		}
		return bizSceneTagAttrs;
	}

	/**
	 * 标签场景化名称：标签类的全名
	 */
	public static String genBizSceneTagNameByTagInstance(TagSupport tag) throws AppException {
		return tag.getClass().getName();
	}

	/**
	 * 标签数据的刷新方式：标签类（含父类）有dataSource属性时为dataSource，否则为setBizSceneData
	 */
	public static String genBizSceneTagDataRefreshTypeByTagInstance(TagSupport tag) throws AppException {
		Class<?> clazz = tag.getClass();
		while (clazz != Object.class) {
			Field[] fields = clazz.getDeclaredFields();
			for (int i = 0; i < fields.length; i++) {
				// Only the field name is compared, whatever its type or annotations; the first
				// match at any level returns at once.
				if (fields[i].getName().trim().equals("dataSource")) {
					return BizSceneLoggerConstant.BIZ_SCENE_DATA_REFRESH_DATASOURCE;
				}
			}
			clazz = clazz.getSuperclass();
		}
		return BizSceneLoggerConstant.BIZ_SCENE_DATA_REFRESH_SETBIZSCENEDATA;
	}
}
