/*
 * Converts between a string array and one string joined by the ~n separator, reading the joined
 * form from a database Blob as GBK text.
 */
package com.solvovex.framework.dwPrint;

import com.solvovex.framework.exception.BusinessException;

import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.SQLException;

public class PrintUtil
{
    public static String stringArrayToString(String[] vreport)
    {
        StringBuffer bf = new StringBuffer();
        int count = vreport.length;
        for (int vi = 0; vi < count; vi++)
        {
            // The separator goes only between entries, e.g. {a, b, c} gives a~nb~nc; an empty
            // array gives an empty string.
            if (vi < count - 1)
            {
                bf.append(vreport[vi] + "~n");
            } else
            {
                bf.append(vreport[vi]);
            }
        }
        return new String(bf);
    }

    public static String[] BlobToStringArray(Blob blob) throws Exception
    {
        try
        {
            int zbnrLen = new BigDecimal(blob.length()).intValue();
            // JDBC Blob positions start at 1, so this reads the whole Blob; String.split then
            // drops trailing empty entries.
            byte[] vbyte = blob.getBytes(1L, zbnrLen);
            return new String(vbyte, "GBK").split("~n");
        } catch (SQLException e)
        {
            throw new BusinessException("读取模板内容时出错");
        }
    }
}
