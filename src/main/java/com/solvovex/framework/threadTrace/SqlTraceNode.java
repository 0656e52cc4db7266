/*
 * Adds the SQL text, its parameters as one string, and a row count to the generic trace node; the
 * tracer fills in the row count when the statement ends.
 */
package com.solvovex.framework.threadTrace;

import org.json.JSONException;
import org.json.JSONObject;

public class SqlTraceNode extends AbstractTraceNode
{
	private String sqlString;
	private String sqlParams;
	private long sqlRows;

	public SqlTraceNode(String sqlString, String sqlParams)
    {
        super();
        this.sqlString = sqlString;
        this.sqlParams = sqlParams;
    }

    public String getSqlString()
    {
        return sqlString;
    }

    public void setSqlString(String sqlString)
    {
        this.sqlString = sqlString;
    }


    public String getSqlParams()
    {
        return sqlParams;
    }

    public void setSqlParams(String sqlParams)
    {
        this.sqlParams = sqlParams;
    }


    public long getSqlRows()
    {
        return sqlRows;
    }


    public void setSqlRows(long sqlRows)
    {
        this.sqlRows = sqlRows;
    }


    @Override
    public JSONObject toJSON()
	{
		try
        {
            // Starts from the base node's fields and adds the three SQL keys to the same object,
            // so one record holds timing, state and statement data. sqlRows stays 0 if it is never
            // set.
            JSONObject json = super.toJSON();
            json.put("sqlString", sqlString);
            json.put("sqlParams", sqlParams);
            json.put("sqlRows", sqlRows);
            return json;
        }
        catch (JSONException e)
        {
            throw new RuntimeException(e);
        }
	}
}
