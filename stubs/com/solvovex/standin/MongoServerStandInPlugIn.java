/*
 * Stand-in for the MongoDB server that business-scene capture (BizSceneLoggerPlugIn) writes to: an
 * in-memory MongoDB server (de.bwaldvogel mongo-java-server, MemoryBackend) started inside this
 * application at the address bizSceneLoggerPlugin.xml names in MONGODB_ADDR, when that address is
 * this machine. Its data lasts as long as the application runs. Listed in frameAppPlugin.xml after
 * bizSceneLogger, which reads MONGODB_ADDR.
 */
package com.solvovex.standin;

import javax.servlet.ServletContextEvent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.solvovex.framework.bizscene.BizSceneLoggerConstant;
import com.solvovex.framework.plugin.AppPlugIn;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

public class MongoServerStandInPlugIn extends AppPlugIn
{
    private static Log logger = LogFactory.getLog(MongoServerStandInPlugIn.class);

    private static MongoServer server;

    @Override
    public void addContent(ServletContextEvent sce, String name)
    {
        String addr = BizSceneLoggerConstant.MONGODB_ADDR;
        String[] hostPort = addr == null ? new String[0] : addr.trim().split(":");
        if (hostPort.length != 2 || !("127.0.0.1".equals(hostPort[0]) || "localhost".equals(hostPort[0])))
        {
            logger.info("MongoDB stand-in not started: MONGODB_ADDR [" + addr + "] is not one address on this machine");
            return;
        }
        synchronized (MongoServerStandInPlugIn.class)
        {
            if (server != null)
            {
                return;
            }
            MongoServer s = new MongoServer(new MemoryBackend());
            try
            {
                s.bind("127.0.0.1", Integer.parseInt(hostPort[1]));
                server = s;
                logger.info("MongoDB stand-in (in memory) listening on 127.0.0.1:" + hostPort[1]);
            } catch (RuntimeException e)
            {
                s.shutdownNow();
                logger.warn("MongoDB stand-in not started on 127.0.0.1:" + hostPort[1] + ": " + e.getMessage());
            }
        }
    }
}
