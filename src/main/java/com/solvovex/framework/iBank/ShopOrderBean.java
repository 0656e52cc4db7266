/*
 * Carries one payment order as a plain bean: platform order number and check code, the caller's
 * own order number, institution and business type, the amount in fen, customer identity, payment
 * state and bank. Setters store values as given with no checks, and getters return them unchanged.
 */
package com.solvovex.framework.iBank;

public class ShopOrderBean {
	private String orderid;//平台订单号
	private String jym;//校验码
	private String appid;//appid
	private String dsforderid;//调用方订单号
	private String jgid;//机构ID
	private String ywlxid;//业务类型ID
	/**
	 * Held as an int count of fen, so 12.50 yuan is 1250 and the largest value, 2147483647, is
	 * 21474836.47 yuan.
	 */
	private int jfje_fen;//缴费金额（分）
	private String customtype;//个人用户的证件类型
	private String customid;//个人用户的证件号码或者企业客户编号
	private String customname;//个人用户的姓名
	private String description;//描述
	/**
	 * Free text, not checked against any set of codes here.
	 */
	private String statecode;//缴费状态
	private String statecontent;//详细说明
	/**
	 * Stored as a plain string, with no date format enforced here.
	 */
	private String jfdzsj;//缴费到账时间
	private String yhid;//银行ID
	
	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getJym() {
		return jym;
	}

	public void setJym(String jym) {
		this.jym = jym;
	}
	
	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}
	
	public String getDsforderid() {
		return dsforderid;
	}

	public void setDsforderid(String dsforderid) {
		this.dsforderid = dsforderid;
	}

	public String getJgid() {
		return jgid;
	}

	public void setJgid(String jgid) {
		this.jgid = jgid;
	}

	public String getYwlxid() {
		return ywlxid;
	}

	public void setYwlxid(String ywlxid) {
		this.ywlxid = ywlxid;
	}

	/**
	 * The accessor pair is named JfjeFen, so bean tools see a property called jfjeFen rather than
	 * the field name jfje_fen.
	 */
	public int getJfjeFen() {
		return jfje_fen;
	}

	public void setJfjeFen(int jfje_fen) {
		this.jfje_fen = jfje_fen;
	}

	public String getCustomtype() {
		return customtype;
	}

	public void setCustomtype(String customtype) {
		this.customtype = customtype;
	}

	public String getCustomid() {
		return customid;
	}

	public void setCustomid(String customid) {
		this.customid = customid;
	}

	public String getCustomname() {
		return customname;
	}

	public void setCustomname(String customname) {
		this.customname = customname;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getStatecode() {
		return statecode;
	}

	public void setStatecode(String statecode) {
		this.statecode = statecode;
	}

	public String getStatecontent() {
		return statecontent;
	}

	public void setStatecontent(String statecontent) {
		this.statecontent = statecontent;
	}

	public String getJfdzsj() {
		return jfdzsj;
	}

	public void setJfdzsj(String jfdzsj) {
		this.jfdzsj = jfdzsj;
	}

	public String getYhid() {
		return yhid;
	}

	public void setYhid(String yhid) {
		this.yhid = yhid;
	}
}
