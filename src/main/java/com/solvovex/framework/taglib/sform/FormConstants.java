/*
 * Holds sform constants: the prefix for generated form DOM ids, the yyyyMMddHHmmss pattern used to
 * send dates as JSON, and a dropdown item limit.
 */
package com.solvovex.framework.taglib.sform;

public class FormConstants
{
    // 列表标签的domID属性值的前缀
    public final static String DOMID_PREFIX = "__dw_sform_";

    // sform标志日期转换时候的标准时间格式
    public final static String STANDARD_DATETIME_TRANSFORM_FORMAT = "yyyyMMddHHmmss";
    
    
    // 标识下拉列表中记录项最大项数
            public final static int DROPDOWN_ITEM_MAX_NUMS=100;

}
