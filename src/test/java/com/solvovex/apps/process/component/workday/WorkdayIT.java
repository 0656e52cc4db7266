package com.solvovex.apps.process.component.workday;

import static com.solvovex.Db.exec;
import static org.junit.Assert.assertEquals;

import com.solvovex.Db;
import com.solvovex.framework.util.database.DatabaseSessionUtil;

import java.text.SimpleDateFormat;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Work days: weekends are skipped, a workday_type row makes a Saturday a work day, hours count within the working day. */
public class WorkdayIT
{
    private static final SimpleDateFormat F = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    @BeforeClass
    public static void setUp() throws Exception
    {
        new DatabaseSessionUtil().setDataSource(Db.dataSource());
        exec("delete from bpzone.workday_type where commonday = '2027-01-16';"
                + " insert into bpzone.workday_type (commonday, workdayflag) values ('2027-01-16', '1')");
    }

    @AfterClass
    public static void tearDown() throws Exception
    {
        exec("delete from bpzone.workday_type where commonday = '2027-01-16'");
    }

    @Test
    public void weekendsAreSkippedUnlessMadeWorkDays() throws Exception
    {
        Workday wd = new Workday();
        // Friday 2027-01-08 plus one work day is Monday; Friday 2027-01-15 plus one is the Saturday made a work day
        assertEquals("2027-01-11 10:30", F.format(wd.addWorkday(F.parse("2027-01-08 10:30"), 1)));
        assertEquals("2027-01-16 10:30", F.format(wd.addWorkday(F.parse("2027-01-15 10:30"), 1)));
        // half a day (4 hours) from 10:30 crosses the lunch break: 15:30
        assertEquals("2027-01-11 15:30", F.format(wd.addWorkday(F.parse("2027-01-11 10:30"), 0.5f)));
        assertEquals(1f, wd.workdayBetween(F.parse("2027-01-11 10:30"), F.parse("2027-01-08 10:30")), 0.001f);
    }
}
