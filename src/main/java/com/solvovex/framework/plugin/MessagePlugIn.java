/*
 * Loads message texts into LocalValueCache at startup. It reads messages.properties first. If
 * GlobalNames.local is non-empty, it then reads messages_<local>.properties, whose keys overwrite
 * the base ones. CONFIGINWAR picks the source: the classpath when it is "true", otherwise the
 * "dwconf" plus WEB_APP directory. Each value is re-decoded from ISO-8859-1 bytes as GBK before it
 * is cached.
 */
package com.solvovex.framework.plugin;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.util.PathUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.ServletContextEvent;

/**
 * Title: 加载用户配置的多语言
 */
public class MessagePlugIn extends AppPlugIn{
	
	public void addContent(ServletContextEvent sce, String name) {

		String localString = GlobalNames.local;
		String messagePre = "messages";
		String messagefix = "properties";
		String messageFileName = "";
		String key = null;
		String value = null;
		Enumeration<?> keySet = null;
		
		// The cache is cleared first, so a reload drops keys that no longer exist in the files.
		LocalValueCache.clear();  
		
		messageFileName = messagePre + "." + messagefix;	
		Properties properties = new Properties();
		try{
			// CONFIGINWAR must be non-null here, which means FramePlugIn has to run before this
			// plugin.
			if (GlobalNames.CONFIGINWAR.equalsIgnoreCase("true")) {
				InputStream in = MessagePlugIn.class.getClassLoader().getResourceAsStream(messageFileName);
				try {
					properties.load(in);
				} finally {
					if (in != null) {
						in.close();
					}
				}
			}else{
                File file = new File("dwconf" + GlobalNames.WEB_APP + PathUtil.WEBPATHSEPARATOR + messageFileName);
				InputStream fin = new FileInputStream(file);
				try {
					properties.load(fin);
				} finally {
					fin.close();
				}
			}
		}catch (IOException e) {
			// An I/O error is only printed. The loop below then caches whatever was read, possibly
			// nothing.
			e.printStackTrace();
		}
		
        keySet = properties.propertyNames();
    	while(keySet.hasMoreElements()){
	 		key = keySet.nextElement().toString();
	 		try {
				// Properties.load reads bytes as ISO-8859-1, so getBytes("ISO-8859-1") gets back
				// the raw file bytes, which are then decoded as GBK. For example, a Chinese
				// character stored as two GBK bytes loads as two Latin-1 characters and is rebuilt
				// into one.
				value = new String(properties.getProperty(key).getBytes("ISO-8859-1"),"GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			LocalValueCache.addLocalValue(key, value);
    	}
    	
    	if(!"".equalsIgnoreCase(localString)){
    		
    		// For example, a local of "zh_CN" gives "messages_zh_CN.properties".
    		messageFileName = messagePre + "_" + localString + "." + messagefix;	
    		properties = new Properties();
    		try{
    			if (GlobalNames.CONFIGINWAR.equalsIgnoreCase("true")) {
    				InputStream in = MessagePlugIn.class.getClassLoader().getResourceAsStream(messageFileName);
    				// A missing locale resource on the classpath is skipped quietly, and the base
    				// texts stay in place.
    				if (in != null) {
    					try {
    						properties.load(in);
    					} finally {
    						in.close();
    					}
    				}
    			}else{
                    File file = new File("dwconf" + GlobalNames.WEB_APP + PathUtil.WEBPATHSEPARATOR + messageFileName);
    				// In file mode a missing locale file raises FileNotFoundException, which is
    				// caught and printed below.
    				InputStream fin = new FileInputStream(file);
    				try {
    					properties.load(fin);
    				} finally {
    					fin.close();
    				}
    			}
    		}catch (IOException e) {
    			e.printStackTrace();
    		}
    		
            keySet = properties.propertyNames();
        	while(keySet.hasMoreElements()){
    	 		key = keySet.nextElement().toString();
    	 		try {
    				value = new String(properties.getProperty(key).getBytes("ISO-8859-1"),"GBK");
    			} catch (UnsupportedEncodingException e) {
    				e.printStackTrace();
    			}
    			// Locale values overwrite base values that have the same key.
    			LocalValueCache.addLocalValue(key, value);
        	}
    		
    	}

	}
}
