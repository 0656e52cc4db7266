/*
 * Scans a returned DataObject and logs, at info level, each entry whose value is a DataStore with
 * size at or above SESSION_DATASTORE_THRESHOLD, tagged with the caller's class and method. The
 * workflow classes call it on each result they get by reflection.
 */
package com.solvovex.framework.util.session;

import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;

import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SessionDataStoreSizeLogger {

    /**
     * Global switch read on every call; while it is false, log returns at once and scans nothing.
     */
    public static boolean ENBALE_SESSION_DATASTORE_LOG = false;
    public static int SESSION_DATASTORE_THRESHOLD = 20000;
    private static final Log logger = LogFactory.getLog(SessionDataStoreSizeLogger.class);

    public static void log(String className, String methodName, DataObject result) {
        try {
            if (!ENBALE_SESSION_DATASTORE_LOG) {
                return;
            }
            if (result == null || result.isEmpty()) {
                return;
            }
            Set<String> keys = result.keySet();
            for(String key : keys) {
                Object value = result.get(key);
                if(value == null || !(value instanceof DataStore)) {
                    continue;
                }
                // The bound is inclusive: with the default 20000, a DataStore of size 20000 is
                // logged and one of 19999 is not.
                if (((DataStore)value).size() >= SESSION_DATASTORE_THRESHOLD) {
                    logger.info(className + "." +methodName+"() : ["+key+":"+((DataStore)value).size()+"]");
                }
            }
        } catch (Exception e) {
            // Exceptions during the scan are logged and swallowed, so callers still get their
            // result.
            logger.error(">>>>> SessionFilterUtil.filterDataStoreBySize()运行异常！  ", e);
        }

    }
}
