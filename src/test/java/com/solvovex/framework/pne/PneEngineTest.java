/*
 * Tests PneEngine in debug mode, which is switched on through public static fields of PneConfig.
 * debugMode sets the camp and station site ids and their addresses, and the @After method clears
 * only PNE_DEBUG. Every debug test calls debugMode first, so values changed by an earlier test,
 * such as a blanked camp address, are rewritten.
 */
package com.solvovex.framework.pne;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataObject;

/** PNE debug mode: calls go to the configured station/camp as the configured site only. */
public class PneEngineTest
{
    @After
    public void reset()
    {
        PneConfig.PNE_DEBUG = null;
    }

    private static void debugMode()
    {
        PneConfig.PNE_DEBUG = true;
        PneConfig.PNE_DEBUG_CAMP_SITE_ID = "CAMP1";
        PneConfig.PNE_DEBUG_STATION_SITE_ID = "ST1";
        // Both addresses point at the same local application.
        PneConfig.PNE_DEBUG_CAMP_APPURL = "http://localhost/sef/";
        PneConfig.PNE_DEBUG_STATION_APPURL = "http://localhost/sef/";
    }

    @Test
    public void debugCallFillsTheCampSiteAndReachesTheService() throws Exception
    {
        debugMode();
        DataObject para = new DataObject();
        para.put("userid", "demo");
        para.put("password", "demo");
        // The caller's DataObject is modified: camp_site_id is filled in from the configured camp
        // before the call.
        DataObject result = PneEngine.callStation("ST1", "ODSSUService", "dEmpAuth", para);
        assertTrue(result.getBoolean("deal_result"));
        assertEquals("CAMP1", para.getString("camp_site_id"));
    }

    @Test(expected = BusinessException.class)
    public void debugCallAsAnotherCampIsRefused() throws Exception
    {
        debugMode();
        DataObject para = new DataObject();
        // CAMP2 differs from the configured CAMP1, so the call is refused with a
        // BusinessException.
        para.put("camp_site_id", "CAMP2");
        PneEngine.callStation("ST1", "ODSSUService", "dEmpAuth", para);
    }

    @Test(expected = BusinessException.class)
    public void debugCallToACampWithoutItsAddressIsRefused() throws Exception
    {
        debugMode();
        PneConfig.PNE_DEBUG_CAMP_APPURL = "";
        PneEngine.callCamp("CAMP1", "ODSSUService", "dEmpAuth", new DataObject());
    }

    @Test(expected = AppException.class)
    public void withoutConfigurationNoCallIsMade() throws Exception
    {
        // This test never calls debugMode, so PNE_DEBUG stays unset and the call fails with an
        // AppException.
        PneEngine.callStation("ST1", "ODSSUService", "dEmpAuth", new DataObject());
    }
}
