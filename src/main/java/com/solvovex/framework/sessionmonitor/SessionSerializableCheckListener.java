/*
 * Detects session attributes that cannot survive Java serialization. Session lifecycle and
 * attribute events all go to checkObject, which round-trips each value through an in-memory object
 * stream. When that fails, it appends a line to a log file and descends into Map and List values
 * to find the failing entries, recording a key path for each.
 */
package com.solvovex.framework.sessionmonitor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionAttributeListener;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

public class SessionSerializableCheckListener implements HttpSessionListener,HttpSessionAttributeListener {


    public void sessionCreated(HttpSessionEvent event) {		
		HttpSession session = event.getSession();		
		Enumeration es = session.getAttributeNames();		
		while(es.hasMoreElements())
		{
			String key = (String) es.nextElement();
			Object ob = session.getAttribute(key);
			checkObject("SESSION_CREATED",key,ob);
		}
	}

	public void sessionDestroyed(HttpSessionEvent event) {	
		HttpSession session = event.getSession();		
		Enumeration es = session.getAttributeNames();		
		while(es.hasMoreElements())
		{
			String key = (String) es.nextElement();
			Object o = session.getAttribute(key);
			checkObject("SESSION_DESTROYED",key,o);
		}
	}

	@Override
	public void attributeAdded(HttpSessionBindingEvent event) {
		checkObject("SESSION_ATTR_ADDED",event.getName(),event.getValue());
	}

	@Override
	public void attributeRemoved(HttpSessionBindingEvent event) {	
		checkObject("SESSION_ATTR_REMOVED",event.getName(),event.getValue());
	}

	@Override
	public void attributeReplaced(HttpSessionBindingEvent event) {	
		// For a replacement, the servlet event carries the old value, so the outgoing object is
		// the one checked here.
		checkObject("SESSION_ATTR_REPLACED",event.getName(),event.getValue());
	}

	private String checkObject(String title, String key, Object obj)
	{
		String msg = "";
		if(key==null||obj==null)
			return "";
		msg = check(title,key,obj);
		// Containers are searched only when the whole object fails, so a serializable Map or List
		// costs one round trip and no per-entry checks.
		if(msg.equals("")==true)
			return "";
		if(obj instanceof Map)
		{
			Map mp = (Map)obj;
			Set setkey = mp.keySet();
			Iterator iterator = setkey.iterator();
			while(iterator.hasNext()) {  
				// Map keys of any type are labelled by their string form.
				Object mapkey = iterator.next();  
				Object valueObj = mp.get(mapkey);
				// Nested paths join names with commas, so entry "b" of the map attribute "cart" is
				// logged under the key "cart,b".
				msg = checkObject(title,key+","+mapkey,valueObj);
				}  
		}
		else if(obj instanceof List)
		{
			List lsto = (List)obj;
			for(int i=0;i<lsto.size();i++)
			{
				// List elements are labelled by class rather than index, e.g. "items,class
				// java.util.Date"; a null element gives "items,null" and is then skipped by the
				// null check.
				msg = checkObject(title, key+","+(lsto.get(i)==null?null:lsto.get(i).getClass()), lsto.get(i));
			}
		}

		return msg;
	}


	private String check(String title, String key, Object o)
	{
		String msg = "";
		try{
			if(key==null||o==null)
				return "";
			// Round trip through an in-memory buffer owned by this check alone.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(o);
			out.flush();
			out.close();
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
			// Reading the bytes back also catches objects that can be written but not rebuilt, for
			// example one whose readObject throws.
			in.readObject();
			in.close();
		}
		catch(Exception e)
		{
			// Any exception on write or read counts as a failure.
			msg=e.toString();
			// A non-empty message tells callers the object failed; the log line names the event
			// title, the key path and the object's class.
			error("【"+title+"】"+":SESSION中key为【"+key+"】的对象【"+o.getClass().getName()+"】不能序列化!");
		}

		return msg;
	}

	private void error(String log)
	{
		FileOutputStream fileout = null;
		log+="\r\n";
		try{
		    // Opens the file in append mode, so lines from every failed check build up; write
		    // errors are only printed and never reach the session event.
		    fileout = new FileOutputStream("d:/checkfile.error",true);
		    fileout.write(log.getBytes());
		    fileout.flush();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally{
			if(fileout!=null)
			{
			try {
				fileout.close();
			} catch (IOException e) {
				e.printStackTrace();
			}}
		}
	}
}
