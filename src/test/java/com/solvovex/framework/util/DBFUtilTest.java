/*
 * Writes a one-field, one-record DBF file into memory with javadbf, with the record's value left
 * null, and reads it back through both of DBFUtil's readers. The read must give 0 as a double or
 * an int and an empty string as text.
 */
package com.solvovex.framework.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

import com.linuxense.javadbf.DBFField;
import com.linuxense.javadbf.DBFWriter;

/**
 * Reading DBF files into a DataStore.
 */
public class DBFUtilTest
{
    @Test
    public void aBlankNumericFieldReadsAsZeroOrEmptyText() throws Exception
    {
        DBFField amt = new DBFField();
        amt.setName("AMT");
        amt.setDataType((byte) 78);
        amt.setFieldLength(10);
        amt.setDecimalCount(2);
        DBFWriter writer = new DBFWriter();
        writer.setFields(new DBFField[] { amt });
        // The single record holds null, so the field is blank in the written file.
        writer.addRecord(new Object[] { null });
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writer.write(out);
        byte[] dbf = out.toByteArray();

        // The mapping lists target:source:type triples, so the one AMT field fills three columns,
        // d, i and s, each read with its own type.
        DataStore ds = DBFUtil.importToDS(new ByteArrayInputStream(dbf), "d:AMT:double,i:AMT:int,s:AMT:string");
        assertEquals(0, ds.getDouble(0, "d"), 0);
        assertEquals(0, ds.getInt(0, "i"));
        assertEquals("", ds.getString(0, "s"));
        // info describes the columns one per row; row 0 maps AMT to a string column.
        DataStore info = new DataStore();
        info.put(0, "columnName", "AMT");
        info.put(0, "type", "string");
        assertEquals("", DBFUtil.getDataStoreFromDBF(new ByteArrayInputStream(dbf), 0, info).getString(0, "AMT"));
    }
}
