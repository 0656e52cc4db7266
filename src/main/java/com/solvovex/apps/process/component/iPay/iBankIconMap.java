/*
 * A fixed lookup from two-digit bank numbers to icon image paths under the theme directory, filled
 * once when the class loads. Its keys follow the same numbering as BankCodeMap. However, 13, 15
 * and 17 appear in BankCodeMap but have no icon here, so a lookup for them returns null.
 */
package com.solvovex.apps.process.component.iPay;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述：<br/>
 * 银行编号和银行ICON映射表<br/>
 *
 */
public class iBankIconMap {

    /**
     * Keys are strings, so "1" does not match "01". Any unknown number yields null from get.
     */
    public final static Map<String, String> iconPath = new HashMap<>();
    //银行编号
    //银行icon图片
    //银行名称
    static {
        iconPath.put("01", "themes/default/images/bcp/bankimage/abc.jpg");    //农行
        iconPath.put("02", "themes/default/images/bcp/bankimage/ccb.jpg");    //建行
        iconPath.put("03", "themes/default/images/bcp/bankimage/icbc.jpg");   //工行
        iconPath.put("04", "themes/default/images/bcp/bankimage/zgyl.jpg");    //中国银联
        iconPath.put("05", "themes/default/images/bcp/bankimage/boc.jpg");    //中行
        iconPath.put("06", "themes/default/images/bcp/bankimage/psbc.jpg");   //邮政储蓄
        iconPath.put("07", "themes/default/images/bcp/bankimage/cupacp.png"); //中国银联快捷支付
        iconPath.put("08", "themes/default/images/bcp/bankimage/abc.jpg");    //农行
        iconPath.put("09", "themes/default/images/bcp/bankimage/citic1.jpg");   //中信银行
        iconPath.put("10", "themes/default/images/bcp/bankimage/cmbc.jpg");    //民生银行
        iconPath.put("11", "themes/default/images/bcp/bankimage/bcm.jpg");     //交通银行
        iconPath.put("12", "themes/default/images/bcp/bankimage/ALIPAYDIRECT.png"); //支付宝
        iconPath.put("16", "themes/default/images/bcp/bankimage/boc.jpg");     //中行
        iconPath.put("19", "themes/default/images/bcp/bankimage/abc.jpg");     //农行
        // Number 20 uses its own image, while 01, 08 and 19 share abc.jpg.
        iconPath.put("20", "themes/default/images/bcp/bankimage/abcu.jpg");     //农行
        iconPath.put("14", "themes/default/images/bcp/bankimage/wxbank.jpg");//微信支付
    }
}
