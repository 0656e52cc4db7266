/*
 * A process-wide static cache in two levels: an institution maps to a zjm-to-khhm map. Both levels
 * keep insertion order. clear empties every institution at once.
 */
package com.solvovex.framework.plugin;

import java.util.LinkedHashMap;
import java.util.Map;

public class CustomizationCache {
    /**
     * The outer map starts with capacity 809.
     */
    private static LinkedHashMap<String, LinkedHashMap<String,String>> customizationList = new LinkedHashMap<String, LinkedHashMap<String,String>>(809);

    public CustomizationCache() {
    }

    //清空
    public static void clear(){
        customizationList.clear();
    }

    //添加
    public static void addCustomization(String pBizInstitution,String zjm,String khhm){
        LinkedHashMap<String,String> list = null;
        if(customizationList.get(pBizInstitution) == null){
            list = new LinkedHashMap<String,String>();
        }else{
            list = customizationList.get(pBizInstitution);
        }
        list.put(zjm, khhm);
        customizationList.put(pBizInstitution, list);
    }

     //先查询机构，再根据机构和zjm在缓存中查到khhm

    /**
     * 根据pBizInstitution、zjm在customizationList中查到相应的khhm
     * @param pBizInstitution
     * @param zjm
     * @return
     */
    public static String getCustomization(String pBizInstitution,String zjm) {
        Map<String, String> map = getCustomizationMap(pBizInstitution);
        if(map == null){
        	return null;
        }
        if(map.get(zjm) == null){
        	return null;
        }else{
        	return map.get(zjm);
        }
    }

	/**
	 * The stored inner map itself is returned, so any change the caller makes to it changes the
	 * cache.
	 */
	public static Map<String,String> getCustomizationMap(String pBizInstitution){
        if(pBizInstitution == null || "".equals(pBizInstitution)){
        	return null;
        }
        return customizationList.get(pBizInstitution);
    }
}
