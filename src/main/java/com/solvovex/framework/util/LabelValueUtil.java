/*
 * Resolves display labels through LocalValueCache, returning the input itself when no cached text
 * exists.
 */
package com.solvovex.framework.util;

import com.solvovex.framework.plugin.LocalValueCache;

public class LabelValueUtil {
	public LabelValueUtil() {
	}
	
	public static String getLabelValue(String labelValue) {
		if(labelValue == null || "".equals(labelValue)) {
			return null;
		}
		String result = "";
		String key = "";
		String localValue = "";
		if(labelValue.indexOf("@message:") == -1) {
			result = labelValue;
		}else {
			// "@message:" is 9 characters long, so the key is whatever follows the marker;
			// "Title@message:app.name" looks up app.name.
			key = labelValue.substring(labelValue.indexOf("@message:")+9);
			localValue = (LocalValueCache.getLocalValue(key));
			if(localValue != null) {
				result = localValue;
			}else {
				result = labelValue;
			}
		}
		return result;
	}
	
	/**
	 * Falls back to the key itself when the cache has no entry.
	 */
	public static String getLocalValue(String key) {
		String localValue = LocalValueCache.getLocalValue(key);
		if (localValue != null) {
			return localValue;
		}
		return key;
	}
}
