/*
 * Stand-in for the online bank (iBank 2.0 service, "IBank20Service" on the service bus), a billing
 * service: it keeps the orders it is asked to create (in memory, for as long as the application
 * runs) and always answers that an order is not paid (statecode 1, "waiting"): no payment is ever
 * taken or confirmed here. An unknown order, or a wrong check code, is answered with errcode -1.
 */
package com.solvovex.standin;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.lesb.workFlow.SIO;

public class IBank20Service extends SIO
{
    private static final Map<String, DataObject> orders = new ConcurrentHashMap<String, DataObject>();

    public DataObject generateOrder(DataObject para) throws Exception
    {
        DataObject order = new DataObject();
        for (String key : new String[] { "appid", "jgid", "ywlxid", "jfje", "dsforderid", "customtype", "customid",
                "customname", "description" })
        {
            order.put(key, para.getString(key, ""));
        }
        order.put("orderid", UUID.randomUUID().toString().replace("-", ""));
        order.put("jym", UUID.randomUUID().toString().substring(0, 8));
        order.put("yhid", "");
        orders.put(order.getString("orderid"), order);
        DataObject result = new DataObject();
        result.put("orderid", order.getString("orderid"));
        result.put("jym", order.getString("jym"));
        return result;
    }

    public DataObject appQueryOrder(DataObject para) throws Exception
    {
        DataObject order = find(para);
        if (order == null)
        {
            return refusal(para);
        }
        DataObject result = new DataObject();
        result.putAll(order);
        result.put("statecode", "1");
        result.put("statecontent", "waiting");
        result.put("jfdzsj", "");
        return result;
    }

    public DataObject appQueryOrderLightly(DataObject para) throws Exception
    {
        return appQueryOrder(para);
    }

    public DataObject appQueryOrderHeavy(DataObject para) throws Exception
    {
        return appQueryOrder(para);
    }

    public DataObject appRequestRebirthOrder(DataObject para) throws Exception
    {
        DataObject order = orders.get(para.getString("oldorderid", ""));
        if (order == null || !order.getString("jym").equals(para.getString("oldjym", "")))
        {
            return error("订单【" + para.getString("oldorderid", "") + "】不存在或校验码不符");
        }
        return new DataObject();
    }

    public DataObject getOrderOptionalBanks(DataObject para) throws Exception
    {
        if (find(para) == null)
        {
            return refusal(para);
        }
        DataObject result = new DataObject();
        result.put("yhidvds", new DataStore());
        return result;
    }

    public DataObject setSelectedBank(DataObject para) throws Exception
    {
        DataObject order = find(para);
        if (order == null)
        {
            return refusal(para);
        }
        order.put("yhid", para.getString("yhid", ""));
        return new DataObject();
    }

    private static DataObject find(DataObject para) throws Exception
    {
        DataObject order = orders.get(para.getString("orderid", ""));
        return order != null && order.getString("jym").equals(para.getString("jym", "")) ? order : null;
    }

    private static DataObject refusal(DataObject para) throws Exception
    {
        return error("订单【" + para.getString("orderid", "") + "】不存在或校验码不符");
    }

    private static DataObject error(String text) throws Exception
    {
        DataObject result = new DataObject();
        result.put("errcode", "-1");
        result.put("errtext", text);
        return result;
    }
}
