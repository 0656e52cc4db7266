/*
 * Shared constants for the mobile form tags: DOM id prefix, JSON date pattern and dropdown page
 * size.
 */
package com.solvovex.framework.mobileTaglib.mform;

public class MFormConstants {
	public static final String DOMID_PREFIX = "__dw_mform_";
	public final static String STANDARD_DATETIME_TRANSFORM_FORMAT = "yyyyMMddHHmmss";
	public final static int DROPDOWN_ITEM_MAX_NUMS = 100;// 下拉下单列表，单页展示最大条数
}
