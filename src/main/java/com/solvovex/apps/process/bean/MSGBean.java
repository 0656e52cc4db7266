/*
 * Holds a result code, a message text and a detail text, set through setters, and turns them into
 * a JSON object string with the keys code, msg_text and msg_detail.
 */
package com.solvovex.apps.process.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class MSGBean
{
	private String	code;
	private String	msg_text;
	private String	msg_detail;

	public String getCode()
	{
		return code;
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	public String getMsg_text()
	{
		return msg_text;
	}

	public void setMsg_text(String msg_text)
	{
		this.msg_text = msg_text;
	}

	public String getMsg_detail()
	{
		return msg_detail;
	}

	public void setMsg_detail(String msg_detail)
	{
		this.msg_detail = msg_detail;
	}

	/**
	 * @return 返回加工处理拼装好的JSONString
	 * @throws JSONException 
	 */
	public String toJSOString() throws JSONException
	{
		// org.json drops a key whose value is null, so an unset field is left out of the string
		// rather than written as null.
		JSONObject jobj=new JSONObject();
		jobj.put("code", code);
		jobj.put("msg_text", msg_text);
		jobj.put("msg_detail", msg_detail);
		return jobj.toString();
	}
}
