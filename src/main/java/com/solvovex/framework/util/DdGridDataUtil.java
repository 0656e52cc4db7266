/*
 * Builds the stored table data for one named grid data source and one task order number. It reads
 * the source's definition row, runs that row's initial query with the number, and replaces coded
 * cell values using the row's grid definition. The result is saved as JSON together with its MD5
 * and row count. The definition lookup must succeed first, because it supplies both the query text
 * and the code mappings.
 */
package com.solvovex.framework.util;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.database.Transaction;
import com.solvovex.framework.util.database.TransactionManager;

import java.io.UnsupportedEncodingException;

/**
 * <br>Function:表格数据设置
 */
public class DdGridDataUtil {

    /**  * <br>Function:根据名称和任务令号更新一条DdGriddata数据
     * <br>Input:patentid:任务令号
     *            ddGridDataName:表格数据名称
     * <br> * @throws AppException
     * <br> * @throws UnsupportedEncodingException
     */
    public static void setDdgridData(String ddGridDataName, String patentId) throws AppException, UnsupportedEncodingException {
        if ("".equalsIgnoreCase(ddGridDataName) || ddGridDataName == null) {
            throw new AppException("DdGridDataUtil.setDdgridData的入参【" + ddGridDataName + "】不可为空,请检查!");
        }
        if ("".equalsIgnoreCase(patentId) || patentId == null) {
            throw new AppException("DdGridDataUtil.setDdgridData的入参【" + patentId + "】不可为空,请检查!");
        }
        Sql dsSql = new Sql();
        dsSql.setSql("select * from sep.ddgrid_data_info where ddgriddataname = ?");
        dsSql.setString(1,ddGridDataName);
        DataStore ds = dsSql.executeQuery();
        // Only the first matching definition row (row 0) is used below; no match aborts with an
        // AppException before anything is written.
        if(ds.size()<=0){
            throw new AppException("数据库中不存在名称为【"+ddGridDataName+"】的数据源,请检查!");
        }
        // A null initsql CLOB leaves the query text empty.
        String initSql = "";
        if(ds.getClobAsString(0,"initsql")!=null){
            initSql = ds.getClobAsString(0,"initsql");
        }
        Sql sql1 = new Sql();
        sql1.setSql(initSql);
        // The task order number is bound to the initial query's first placeholder; no parameter is
        // bound when the text is empty.
        if (!"".equalsIgnoreCase(initSql)) {
                sql1.setString(1,patentId);
        }
        DataStore data = sql1.executeQuery();
        Sql sql2 = new Sql();
        sql2.setSql("select * from sep.ddgrid_data where ddgriddataname = ? and patentid = ?");
        sql2.setString(1,ddGridDataName);
        sql2.setString(2,patentId);
        DataStore vds = sql2.executeQuery();
            DataStore gridDefine = new DataStore();
            // griddefine is parsed from JSON into rows that each hold a colname and a
            // comma-separated code list; a null value leaves an empty store, so no mapping
            // happens.
            if(ds.getClobAsString(0,"griddefine")!=null){
                gridDefine = DataStoreUtil.parseJSON(ds.getClobAsString(0,"griddefine"));
            }
            for(int i=0;i<gridDefine.rowCount();i++){
                String[] codes = gridDefine.getString(i,"code").split(",");
                String colname = gridDefine.getString(i,"colname");
                for(int l=0;l<codes.length;l++){
                    // An empty entry ends the scan of this column's codes, so any codes after it
                    // are ignored.
                    if("".equalsIgnoreCase(codes[l])){
                        break;
                    }
                    for(int j=0;j<data.rowCount();j++){
                        // Each code has the form raw:shown; every cell in colname that equals the
                        // raw part, ignoring case, is replaced by the shown part, e.g. code
                        // "1:Yes" turns a cell "1" into "Yes".
                        if(codes[l].split(":")[0].equalsIgnoreCase(data.getString(j,colname))){
                            data.put(j,colname,codes[l].split(":")[1]);
                        }
                    }
                }
            }
        // An existing row for this name and number is updated, otherwise one is inserted; in both
        // cases the MD5 is taken over the UTF-8 bytes of the stored JSON, and datarowcount is the
        // mapped result's row count.
        if(vds.rowCount()>0){
            Transaction transaction = TransactionManager.getTransaction();
            transaction.begin();
            Sql sql = new Sql();
            sql.setSql("update sep.ddgrid_data set ddgriddata = ?, md5 = ?, datarowcount = ? where ddgriddataname = ? and patentid = ?");
            sql.setBlob(1,data.toJSON());
            sql.setString(2,Md5Util.hex_md5(data.toJSON().getBytes("UTF-8")));
            sql.setInt(3,data.size());
            sql.setString(4, ddGridDataName);
            sql.setString(5, patentId);
            sql.executeUpdate();
            transaction.commit();
        }else {
            Transaction transaction = TransactionManager.getTransaction();
            transaction.begin();
            Sql sql = new Sql();
            sql.setSql("insert into  sep.ddgrid_data(ddgriddataname, patentid, ddgriddata, md5, datarowcount) values(?,?,?,?,?)");
            sql.setString(1,ddGridDataName);
            sql.setString(2, patentId);
            sql.setBlob(3,data.toJSON());
            sql.setString(4,Md5Util.hex_md5(data.toJSON().getBytes("UTF-8")));
            sql.setInt(5,data.size());
            sql.executeUpdate();
            transaction.commit();
        }
    }

}
