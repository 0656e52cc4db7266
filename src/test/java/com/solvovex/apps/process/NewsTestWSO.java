package com.solvovex.apps.process;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.workFlow.WSO;

/** The WSO of the test process newsdemo: it makes the 受理 message (news type 2) of its step and a 执行通知 (type 10). */
public class NewsTestWSO extends WSO
{
    public DataObject getWSData(DataObject para)
    {
        return new DataObject();
    }

    public DataObject getProcessVarFromWS(DataObject para)
    {
        return new DataObject();
    }

    public DataObject xzxksl(String tid, String eid, String piid) throws AppException
    {
        DataObject news = new DataObject();
        news.put("AcceptMan", "测试受理人");
        news.put("Promisevalue", "5");
        news.put("Promisetype", "1");
        news.put("PromiseEtime", "2026-12-31 17:00:00");
        return news;
    }

    public DataObject xzjfzx(String tid, String eid, String piid) throws AppException
    {
        return new DataObject();
    }
}
