/*
 * Maps the integer keys 0 to 4 to fixed bean names in one shared static map, which is filled once
 * when the class loads and can still be changed afterwards.
 */
package com.solvovex.apps.process.util;

import java.util.HashMap;
import java.util.Map;

public class CacheMapNameConfig
{
    public static final Map<Integer, String> MAP_NAME = new HashMap<Integer, String>();

    static
    {
        MAP_NAME.put(0, "adbean");
        MAP_NAME.put(1, "dpbean");
        MAP_NAME.put(2, "pdabean");
        MAP_NAME.put(3, "pdbean");
        MAP_NAME.put(4, "tdbean");
    }
}
