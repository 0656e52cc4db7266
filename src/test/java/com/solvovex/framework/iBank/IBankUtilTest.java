/*
 * Tests the online-bank utility at version 2.0. Each test first sets the shared static
 * iBankNames.iBankVersion, and the @After method clears it again. Orders come from generateOrder,
 * whose returned head supplies the order id and check code (getJym) that later queries and
 * transfers must pass back. The tests check three things: a new order reads as state "1", a wrong
 * amount or check code is refused with an exception, and an unsupported version is rejected with
 * its value named.
 */
package com.solvovex.framework.iBank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Test;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;

/** Online bank, version 2.0 through the service bus (the bank is a billing stand-in that never reports payment). */
public class IBankUtilTest
{
    /**
     * Clears the static version after every test, so that a test leaving "3.0" or "2.0" behind
     * cannot change the outcome of the next one.
     */
    @After
    public void unset()
    {
        iBankNames.iBankVersion = null;
    }

    @Test
    public void newOrderIsUnpaidAndAQueryWithAnotherAmountIsRefused() throws Exception
    {
        iBankNames.iBankVersion = "2.0";
        // The amount goes in as the string "1999" and comes back from getJfjeFen as the int 1999.
        ShopOrderHeadBean head = iBankUtil.generateOrder("SEF", "d1", "jg1", "yw1", "1999", "1", "c1", "客户", "说明");
        ShopOrderBean order = iBankUtil.queryOrderState(head.getOrderid(), head.getJym(), "SEF", 1999);
        assertEquals("1", order.getStatecode());
        assertEquals(1999, order.getJfjeFen());
        try
        {
            // The order holds 1999 and this query passes 2000, so an AppException carrying the
            // mismatch text is expected.
            iBankUtil.queryOrderStateLightly(head.getOrderid(), head.getJym(), "SEF", 2000);
            fail("amount differs");
        } catch (AppException e)
        {
            assertTrue(e.getMessage(), e.getMessage().contains("金额不一致"));
        }
    }

    @Test
    public void bankRefusalOfAWrongCheckCodeReachesTheCaller() throws Exception
    {
        iBankNames.iBankVersion = "2.0";
        ShopOrderHeadBean head = iBankUtil.generateOrder("SEF", "d2", "jg1", "yw1", "100", "1", "c1", "客户", "说明");
        try
        {
            // "wrong" is not the head's check code; the refusal message must name the order id so
            // the caller can tell which order failed.
            iBankUtil.queryOrderState(head.getOrderid(), "wrong", "SEF", 100);
            fail("wrong check code");
        } catch (AppException e)
        {
            assertTrue(e.getMessage(), e.getMessage().contains(head.getOrderid()));
        }
    }

    @Test
    public void bankRefusalOfAnOrderTransferReachesTheCaller() throws Exception
    {
        iBankNames.iBankVersion = "2.0";
        ShopOrderHeadBean head = iBankUtil.generateOrder("SEF", "d4", "jg1", "yw1", "100", "1", "c1", "客户", "说明");
        try
        {
            iBankUtil.rollUnilateralAccountToNewOrder("SEF", head.getOrderid(), "wrong", "n4", "j4");
            fail("wrong check code");
        } catch (AppException e)
        {
            assertTrue(e.getMessage(), e.getMessage().contains(head.getOrderid()));
        }
    }

    @Test
    public void orderArgumentsAndVersionAreChecked() throws Exception
    {
        iBankNames.iBankVersion = "2.0";
        // Both a fractional amount ("12.50") and zero must fail with a BusinessException whose
        // message starts with the order-initialisation prefix.
        for (String jfje : new String[] { "12.50", "0" })
        {
            try
            {
                iBankUtil.generateOrder("SEF", "d3", "jg1", "yw1", jfje, "1", "c1", "客户", "说明");
                fail(jfje);
            } catch (BusinessException e)
            {
                assertTrue(e.getMessage().startsWith("初始化订单异常"));
            }
        }
        // An unsupported version makes getIBankVersion throw, and the message repeats the value
        // inside 【】 brackets.
        iBankNames.iBankVersion = "3.0";
        try
        {
            iBankUtil.getIBankVersion();
            fail("3.0");
        } catch (AppException e)
        {
            assertTrue(e.getMessage().contains("【3.0】"));
        }
    }
}
