/*
 * Holds only the platform order number and check code, the same two fields that open
 * ShopOrderBean, with plain getters and setters.
 */
package com.solvovex.framework.iBank;

/**
 * 缴费地址头部，所有的都一样的内容
 *
 */
public class ShopOrderHeadBean {
    private String orderid;//平台订单号
    private String jym;//校验码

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
}
