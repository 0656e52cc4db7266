package com.solvovex.framework.plugin;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 代码(字典)缓存。
 * 按字典名称(大写)存放有序的"代码值->代码内容"，由应用的插件在启动时调用addCode装入。
 */
public class CodeCache {
    /**
     * Keyed by the upper-cased dictionary name; each value keeps its codes in insertion order.
     */
    private static LinkedHashMap<String, LinkedHashMap<String, String>> codeList = new LinkedHashMap<String, LinkedHashMap<String, String>>();

    public CodeCache() {
    }

    //添加
    public static synchronized void addCode(String codeName, String value, String content) {
        String name = codeName.toUpperCase();
        LinkedHashMap<String, String> map = codeList.get(name);
        if (map == null) {
            map = new LinkedHashMap<String, String>();
            codeList.put(name, map);
        }
        map.put(value, content);
    }

    /**
     * 取字典
     * @param codeName 字典名称(不区分大小写)
     * @return 字典(LinkedHashMap，按装入顺序)；字典不存在时返回空的LinkedHashMap，不返回null
     */
    public static synchronized Map<String, String> getCodeMap(String codeName) {
        LinkedHashMap<String, String> map = codeName == null ? null : codeList.get(codeName.toUpperCase());
        if (map == null) {
            return new LinkedHashMap<String, String>();
        }
        return map;
    }

    /**
     * 取某个代码值的内容
     * @param codeName 字典名称(不区分大小写)
     * @param value 代码值
     * @return 内容；字典或代码值不存在时返回null
     */
    public static synchronized String getCodeContent(String codeName, String value) {
        return getCodeMap(codeName).get(value);
    }
}
