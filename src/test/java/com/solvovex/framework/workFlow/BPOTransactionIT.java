/*
 * Checks that BPO.doMethod runs a business method in a transaction against a real database.
 * CounterBPO inserts a row into sep.syspara and counts it, optionally throwing an AppException
 * after the insert. The tests count matching rows over a separate connection to see what was
 * committed. The data source is set once before the tests, and keys built from System.nanoTime
 * keep each test's rows apart. FailingASO checks that an application service's failure reaches the
 * caller wrapped in an AppException.
 */
package com.solvovex.framework.workFlow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.BeforeClass;
import org.junit.Test;

import com.solvovex.Db;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.DatabaseSessionUtil;
import com.solvovex.framework.util.database.TransactionManager;

/**
 * BPO.doMethod runs a business method in one transaction: it commits on success, rolls back on an
 * AppException, and leaves an enclosing call's transaction to that call.
 */
public class BPOTransactionIT
{
    /** A business object as the application writes them. */
    public static class CounterBPO extends BPO
    {
        /**
         * The count runs inside the same transaction, so it sees the insert just made; the throw
         * comes after the insert, so a rollback has a row to undo.
         */
        public DataObject add(DataObject para) throws AppException
        {
            Sql sql = new Sql();
            sql.setSql("insert into sep.syspara (csbh, csz) values (?, ?)");
            sql.setString(1, para.getString("csbh"));
            sql.setString(2, "1");
            sql.executeUpdate();
            sql.setSql("select count(*) n from sep.syspara where csbh = ?");
            sql.setString(1, para.getString("csbh"));
            DataStore ds = sql.executeQuery();
            DataObject result = new DataObject();
            result.put("n", ds.getInt(0, "n"));
            if (para.getBoolean("fail", false))
            {
                throw new AppException("失败");
            }
            return result;
        }

        /**
         * Calls add twice through doMethod while this method's own doMethod transaction is open;
         * the second call fails, and the test expects both inserts to be undone.
         */
        public DataObject addTwiceInner(DataObject para) throws Exception
        {
            CounterBPO inner = new CounterBPO();
            inner.doMethod("", "add", para, getUser());
            DataObject second = new DataObject();
            // The second key extends the first, so the prefix count in rows covers both inserts.
            second.put("csbh", para.getString("csbh") + "_2");
            second.put("fail", true);
            return inner.doMethod("", "add", second, getUser());
        }
    }

    /** An application service whose entry fails. */
    public static class FailingASO extends ASO
    {
        public DataObject entry(DataObject para) throws AppException
        {
            throw new AppException("失败");
        }
    }

    @BeforeClass
    public static void dataSource() throws Exception
    {
        // Gives the database session layer the test data source before any BPO runs.
        new DatabaseSessionUtil().setDataSource(Db.dataSource());
    }

    private static int rows(String csbhPrefix) throws Exception
    {
        // Counts over its own connection, so it sees only what the business method committed.
        try (Connection c = Db.connect(); Statement st = c.createStatement();
                ResultSet rs = st.executeQuery("select count(*) from sep.syspara where csbh like '" + csbhPrefix + "%'"))
        {
            rs.next();
            return rs.getInt(1);
        }
    }

    private static DataObject para(String csbh, boolean fail) throws Exception
    {
        DataObject para = new DataObject();
        para.put("csbh", csbh);
        para.put("fail", fail);
        return para;
    }

    @Test
    public void commitsOnSuccessAndRollsBackOnAppException() throws Exception
    {
        String key = "T_" + System.nanoTime();
        DataObject result = new CounterBPO().doMethod("", "add", para(key, false), new CurrentUser());
        assertEquals(1, result.getInt("n"));
        // A count of 1 shows the insert was committed.
        assertEquals(1, rows(key));

        String failing = "T_" + System.nanoTime();
        try
        {
            new CounterBPO().doMethod("", "add", para(failing, true), new CurrentUser());
            fail("the AppException must reach the caller");
        } catch (AppException e)
        {
            // getClientDesc returns the message the AppException was created with.
            assertEquals("失败", e.getClientDesc());
        }
        // A count of 0 shows the insert made before the throw was rolled back.
        assertEquals(0, rows(failing));
        try (Connection c = Db.connect(); Statement st = c.createStatement())
        {
            // Only the committed row needs removing; the failed one was never stored.
            st.executeUpdate("delete from sep.syspara where csbh = '" + key + "'");
        }
    }

    @Test
    public void anInnerCallDoesNotCommitTheOuterTransaction() throws Exception
    {
        String key = "T_" + System.nanoTime();
        try
        {
            new CounterBPO().doMethod("", "addTwiceInner", para(key, false), new CurrentUser());
            fail("the inner AppException must reach the caller");
        } catch (AppException e)
        {
            // the first inner insert belongs to the outer transaction, which rolls back
        }
        // Zero rows for the prefix covers both the key and key_2.
        assertEquals(0, rows(key));
    }

    @Test
    public void anASOCalledOutsideATransactionPassesOnItsFailure() throws Exception
    {
        try
        {
            new FailingASO().doEntry(new DataObject());
            fail("the AppException must reach the caller");
        } catch (AppException e)
        {
            // The service's own exception arrives as the cause of the AppException the caller
            // catches.
            assertTrue(e.getCause() instanceof AppException);
            assertEquals("失败", ((AppException) e.getCause()).getClientDesc());
        } finally
        {
            // Rolls back whatever the failed entry left in the transaction; being in finally, it
            // runs whatever the assertions find.
            TransactionManager.getTransaction().rollbackWithoutStart();
        }
    }
}
