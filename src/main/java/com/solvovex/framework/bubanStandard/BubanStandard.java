package com.solvovex.framework.bubanStandard;

/**
 * 布版标准化改造特殊标记字段
 *
 */
public class BubanStandard {
	/**
	 * 是否开启了布版标准化
	 */
	public static boolean BUBAN_STANDARD = false;
}
