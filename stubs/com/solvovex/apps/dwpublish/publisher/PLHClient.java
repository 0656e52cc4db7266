/*
 * Stand-in for the message-publishing client (PLH) that hands SMS requests to the outside SMS gateway.
 * No gateway can be had here: a published message is written to the log and kept in the in-process
 * outbox, in the order published; nothing is sent to a phone.
 */
package com.solvovex.apps.dwpublish.publisher;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.solvovex.framework.util.DataObject;

public class PLHClient
{
    private static Log log = LogFactory.getLog(PLHClient.class);

    /** published messages: appid, topic, action and a copy of the content */
    static final List<Object[]> OUTBOX = new ArrayList<Object[]>();

    public static void publishNews(String appid, String topic, String action, DataObject news) throws Exception
    {
        if (topic == null || "".equals(topic) || action == null || "".equals(action))
        {
            throw new Exception("发布消息时主题或动作为空！");
        }
        DataObject copy = new DataObject();
        copy.putAll(news);
        synchronized (OUTBOX)
        {
            OUTBOX.add(new Object[] { appid, topic, action, copy });
        }
        log.info("PLH stand-in: " + appid + " -> " + topic + "." + action + " " + copy);
    }
}
