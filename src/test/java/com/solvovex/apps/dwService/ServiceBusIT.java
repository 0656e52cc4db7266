package com.solvovex.apps.dwService;

import com.solvovex.Db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;

import com.solvovex.WebApp;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.workFlow.WSO;

/** Calls from other systems reach this application's SIOs through the service bus (LocalServiceClient). */
public class ServiceBusIT
{
    private static final String EMPTY_XML = "<?xml version=\"1.0\" encoding=\"GBK\"?><p></p>";

    private static String failure(String service, String operation, Object... nameValues) throws Exception
    {
        try
        {
            WebApp.callService(service, operation, nameValues);
        } catch (InvocationTargetException e)
        {
            return e.getCause().getClass().getSimpleName() + ": " + e.getCause().getMessage();
        }
        fail(service + "." + operation + " should fail");
        return null;
    }

    @Test
    public void afsServiceIsReachedUnderTheAppIdAndChecksItsArguments() throws Exception
    {
        String msg = failure("SEF_AFSService", "get_bpvar_from_wso", "piid", "1");
        assertTrue(msg, msg.contains("AppException") && msg.contains("缺少参数wsoFullName"));
        msg = failure("SEF_AFSService", "doSTM", "wsoFullName", "x", "wsoMethodName", "m", "eid", "1", "piid", "1");
        assertTrue(msg, msg.contains("缺少参数tid"));
        msg = failure("SEF_AFSService", "ws_bookkeeping", "bkoFullName", "com.solvovex.NoSuchBKO", "bkoMethodName", "m",
                "piid", "1", "eid", "1", "tid", "1");
        assertTrue(msg, msg.contains("NoSuchBKO"));
    }

    /** A WSO of the host application that labels its business objects. */
    public static class LabelWSO extends WSO
    {
        public DataObject getWSData(DataObject para)
        {
            return null;
        }

        public DataObject getProcessVarFromWS(DataObject para)
        {
            return null;
        }

        public String getPolabel(String poid)
        {
            return "标签" + poid;
        }
    }

    @Test
    public void polabelIsAskedOfTheNamedWSO() throws Exception
    {
        assertEquals("标签42", WebApp.callService("SEF_AFSService", "getPolabel", "wsoFullName", LabelWSO.class.getName(),
                "poid", "42").get("polabel"));
    }

    @Test
    public void unknownServiceOrOperationIsRefused() throws Exception
    {
        assertTrue(failure("OTHER_AFSService", "getWorklist").contains("LESBException"));
        assertTrue(failure("SEF_AFSService", "noSuchOperation").contains("noSuchOperation"));
    }

    @Test
    public void dukeyIsImportedOnceThenFoundAndAnEmptyIdIsRefused() throws Exception
    {
        String id = "it-" + UUID.randomUUID();
        String insert = "insert into sep.dukey_info(dukeyid, filesize) values ('" + id + "', '1024')";
        try
        {
            Map<String, Object> first = WebApp.callService("DUKeyService", "importDUKeyToSep", "dukeyid", id, "dukimpsql", insert);
            assertEquals("2", first.get("impflag"));
            Map<String, Object> again = WebApp.callService("DUKeyService", "importDUKeyToSep", "dukeyid", id, "dukimpsql", insert);
            assertEquals("1", again.get("impflag"));
        } finally
        {
            Class.forName("org.postgresql.Driver");
            try (Connection c = Db.connect();
                    PreparedStatement ps = c.prepareStatement("delete from sep.dukey_info where dukeyid = ?"))
            {
                ps.setString(1, id);
                ps.executeUpdate();
            }
        }
        assertTrue(failure("DUKeyService", "importDUKeyToSep", "dukeyid", " ", "dukimpsql", "x").contains("DUKEYID为空"));
    }

    @Test
    public void debugServicesAnswerAMissingClassAsExceptionInfo() throws Exception
    {
        Map<String, Object> aso = WebApp.callService("ASODebugService", "dASOMethod", "asofullname", "com.solvovex.NoSuchASO",
                "inparado", EMPTY_XML);
        assertTrue(String.valueOf(aso.get("exceptioninfo")), String.valueOf(aso.get("exceptioninfo")).contains("NoSuchASO"));
        assertEquals("", aso.get("outparado"));
        Map<String, Object> saco = WebApp.callService("SACODebugService", "dSACOMethod", "asofullname", "com.solvovex.NoSuchSACO",
                "inparado", EMPTY_XML);
        assertTrue(String.valueOf(saco.get("exceptioninfo")), String.valueOf(saco.get("exceptioninfo")).contains("NoSuchSACO"));
        Map<String, Object> sapo = WebApp.callService("SAPODebugService", "dSAPOMethod", "asofullname", "com.solvovex.NoSuchSAPO",
                "inparado", EMPTY_XML);
        assertTrue(String.valueOf(sapo.get("exceptioninfo")), String.valueOf(sapo.get("exceptioninfo")).contains("Exception"));
    }
}
