package com.solvovex.framework.mobileTaglib;

/**
 * 移动主题类型常量
 * 
 */
public class MobileThemeConstants {

	//蓝色盒子
	public static final String BLUE_BOX = "blueBox";
	//蓝色边条
	public static final String BLUE_LINE = "blueLine";
	//蓝色边条（全灰字）
	public static final String BLUE_LINE1 = "blueLine1";
	//红色盒子
	public static final String RED_BOX = "redBox";
	//红色边条
	public static final String RED_LINE = "redLine";

	
}
