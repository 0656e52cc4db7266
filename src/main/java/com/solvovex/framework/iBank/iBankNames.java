/*
 * Static settings shared process-wide: IBankPlugin fills SFXSQBYH, FLXSYH and FKGLTS at startup,
 * and the three comma-separated flxsyh constants list bank codes by display group.
 */
package com.solvovex.framework.iBank;

public class iBankNames {
	public static String iBankVersion=null;
	//授权的来源系统
	public static String iBankAuthSourceApp = null;
	//机构ID
	public static String jgid=null;
	/**
	 * 是否请求绑定银行，0:不请求绑定
	 */
	public static String SFXSQBYH=null;
	/**
	 * 是否分类显示银行
	 */
	public static boolean FLXSYH=false;
	/**
	 * 是否分卡管理(名称为:银行分卡管理提示)
	 */
	public static boolean FKGLTS=false;
	/**
	 * 分类显示的银行
	 */
	public static final String flxsyh_bh = "01,02,03,05,06,08,09,10,11,13,16,19,22";
	public static final String flxsyh_kh = "04,07,15,18,20,21,24";
	public static final String flxsyh_qt = "12,14,17,23,25";//其他银行
}
