package com.solvovex.framework.taglib;

/**
 * 标签库客户端启动参数
 *
 */
public class STagNames
{
    /*
     * 是否支持输出物料的id限制属性
     */
    public static boolean PDID_MATERIAL_SUPPORTED = true;

    /*
     * 默认显示日期选择按钮
     */
    public static boolean DEFAULT_SHOW_DATE_PICBTN = false;

}
