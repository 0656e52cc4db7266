package com.solvovex.apps.process.component.iPay;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述：银行编号和代码映射表
 *
 */
public class BankCodeMap {

    /**
     * Keys are two-digit bank numbers as strings. Several numbers share one code, e.g. "01", "08",
     * "19" and "20" all give "ABC". A number not listed, such as "18", gives null.
     */
    public final static Map<String, String> bankCodeMap = new HashMap<>();
    //银行编号
    //代码
    //银行名称
    static {
        bankCodeMap.put("01", "ABC");    //农行
        bankCodeMap.put("02", "CCB");    //建行
        bankCodeMap.put("03", "ICBC");   //工行
        bankCodeMap.put("04", "CUP");    //中国银联
        bankCodeMap.put("05", "BOC");    //中行
        bankCodeMap.put("06", "PSBC");   //邮政储蓄
        bankCodeMap.put("07", "CUP"); //中国银联快捷支付
        bankCodeMap.put("08", "ABC");    //农行
        bankCodeMap.put("09", "CITIC");   //中信银行
        bankCodeMap.put("10", "CMBC");    //民生银行
        bankCodeMap.put("11", "BCM");     //交通银行
        bankCodeMap.put("12", "ALIPAY"); //支付宝
        bankCodeMap.put("13", "ICBC");     //工行
        bankCodeMap.put("15", "CCB");     //建行
        bankCodeMap.put("16", "BOC");     //中行
        bankCodeMap.put("17", "ALIPAY");  //支付宝
        bankCodeMap.put("19", "ABC");     //农行
        bankCodeMap.put("20", "ABC");     //农行
        bankCodeMap.put("14", "WX");     //微信支付
    }
}
