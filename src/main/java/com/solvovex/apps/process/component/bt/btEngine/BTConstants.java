/*
 * String codes for a background task's state in bpzone.btlist. btflag values run from "0" to "6",
 * each with a display text, and isterminate uses "0"/"1". Codes 3 and 4 share the same display
 * text, so the text alone cannot tell them apart.
 */
package com.solvovex.apps.process.component.bt.btEngine;

public class BTConstants {
	
	public final static String BTFLAG_WAITING = "0";//等待执行
	public final static String BTFLAG_DOING = "1";//执行中
	public final static String BTFLAG_ALLDONE = "2";//执行成功
	public final static String BTFLAG_FAILED_BY_BKOREPORT_NOTHINGDONE = "3";//因为什么也没做失败（根据bkoreport.nothingdone判断）
	public final static String BTFLAG_FAILED_BY_BKOEXCEPTION = "4";//因为后台逻辑抛异常失败
	public final static String BTFLAG_FAILED_BY_CANCEL_REQUIRED = "5";//因为业务取消失败
	public final static String BTFLAG_ABORTED = "6";//被废弃

	public final static String BTFLAG_WAITING_TEXT = "等待执行";
	public final static String BTFLAG_DOING_TEXT = "执行中";
	public final static String BTFLAG_ALLDONE_TEXT = "执行成功";
	public final static String BTFLAG_FAILED_BY_BKOREPORT_NOTHINGDONE_TEXT = "执行失败";
	public final static String BTFLAG_FAILED_BY_BKOEXCEPTION_TEXT = "执行失败";
	public final static String BTFLAG_FAILED_BY_CANCEL_REQUIRED_TEXT = "被取消执行";
	public final static String BTFLAG_ABORTED_TEXT = "放弃执行";
	
	/**
	 * BTService and DealBTThread query only rows with isterminate "0".
	 */
	public final static String BT_ISTERMINATE_YES = "1";//BT已经处理完结，不能进行后续处理
	public final static String BT_ISTERMINATE_NO = "0";//BT未处理完结，能进行后续处理
}
