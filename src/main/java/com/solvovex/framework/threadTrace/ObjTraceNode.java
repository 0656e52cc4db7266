package com.solvovex.framework.threadTrace;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Trace node for one business-object method call (class and method name, with its input and
 * output parameters as text).
 */
public class ObjTraceNode extends AbstractTraceNode
{
	private String className;
	private String methodName;
	private String paramsIn;
	private String paramsOut;

	public ObjTraceNode(String className, String methodName, String paramsIn)
	{
		super();
		this.className = className;
		this.methodName = methodName;
		this.paramsIn = paramsIn;
	}

	public void setParamsOut(String paramsOut)
	{
		this.paramsOut = paramsOut;
	}

	@Override
	public JSONObject toJSON()
	{
		try
		{
			JSONObject json = super.toJSON();
			json.put("className", className);
			json.put("methodName", methodName);
			json.put("paramsIn", paramsIn);
			json.put("paramsOut", paramsOut);
			return json;
		}
		catch (JSONException e)
		{
			throw new RuntimeException(e);
		}
	}
}
