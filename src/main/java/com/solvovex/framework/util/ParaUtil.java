/*
 * Reads optional numeric parameters from a DataObject by name, using a default when the value is
 * absent or empty, and adds a trailing percent sign to a key.
 */
package com.solvovex.framework.util;

import com.solvovex.framework.exception.AppException;

public class ParaUtil
{
    public static double getDoubleParaWithZero(DataObject para, String name) throws AppException {
        return getDoubleParaWithZero(para, name, 0.0);
    }

    public static double getDoubleParaWithZero(DataObject para, String name, double defaultDouble) throws AppException {
        // Passing null as getString's default means an absent name and an empty value both end up
        // returning defaultDouble; any other text is parsed by StringUtil.
        String numberString = para.getString(name, null);
        if (numberString != null && !numberString.equalsIgnoreCase(""))
            return StringUtil.stringToDouble(numberString);
        else
            return defaultDouble;
    }

    public static int getIntParaWithZero(DataObject para, String name) throws AppException {
        // Same rule as the double version: absent or empty gives 0, anything else goes to
        // StringUtil.stringToInt.
        return getIntParaWithZero(para, name, 0);
    }

    public static int getIntParaWithZero(DataObject para, String name, int defaultInt) throws AppException {
        String numberString = para.getString(name, null);
        if (numberString != null && !numberString.equalsIgnoreCase(""))
            return StringUtil.stringToInt(numberString);
        else
            return defaultInt;
    }

    public static String addParaWithPercent(String key) {
        // "ab" becomes "ab%" and "" becomes "%"; a null key throws NullPointerException.
        if (key.equalsIgnoreCase(""))
            key = "%";
        else
            key = key + "%";
        return key;
    }
}
