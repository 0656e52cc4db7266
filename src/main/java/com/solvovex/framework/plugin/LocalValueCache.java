/*
 * Static map from message key to text, filled by MessagePlugIn and read through getLocalValue.
 * Keys keep insertion order.
 */
package com.solvovex.framework.plugin;

import java.util.LinkedHashMap;

public class LocalValueCache {
    private static LinkedHashMap<String, String> localValueList = new LinkedHashMap<String, String>();

    public LocalValueCache() {
    }
    
    //清空
    public static void clear(){
        localValueList.clear();
    }

    //添加
    public static void addLocalValue(String valueName,String value){
        // A key that is already present is replaced. This is how locale-specific texts override
        // the base ones.
        localValueList.put(valueName, value);
    }

    /**
     * 根据valueName在localValueList中查到对应的value
     * @param valueName
     * @return
     */
    public static String getLocalValue(String valueName) {
        // This returns null for a blank name, an unknown name, or a name stored with a null value.
        if(valueName == null || "".equals(valueName)){
        	return null;
        }
        if(localValueList.containsKey(valueName)){
        	return localValueList.get(valueName);
        }else{
        	return null;
        }
    }
}
