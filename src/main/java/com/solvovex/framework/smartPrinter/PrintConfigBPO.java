/*
 * Reads and saves printer settings for print types. Template lookups map a template name to its
 * print type, and a code table lists every print type. Printer choices are stored per computer in
 * sep.printconfig, keyed by a prefixed BIOS id, the application name and the print type. Rows
 * keyed only by machine id, with a null BIOS id, are claimed by writing the BIOS id onto them,
 * both on save and on read. Every query goes through the inherited sql object, setting the SQL
 * first and then binding parameters by position.
 */
package com.solvovex.framework.smartPrinter;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.workFlow.BPO;

public class PrintConfigBPO extends BPO {
    //根据模板名称读取打印类型
    public DataObject getDylx(DataObject para) throws AppException {
        String mbmc = para.getString("mbmc");
        if(mbmc == null || mbmc.isEmpty()){
            throw new AppException("获取解析的模板名称为空");
        }
        DataObject vdo = new DataObject();
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        sqlBF.append(" select dylx                ");
        sqlBF.append("  from sep.printingtemplate ");
        sqlBF.append(" where mbmc = ?             ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, mbmc);
        DataStore vds = sql.executeQuery();
        // An unconfigured template name is an error rather than an empty result.
        if(vds.rowCount() == 0){
            throw new AppException("名称为" + mbmc + "的打印模板未配置打印类型");
        }
        // The caller gets the first row's dylx at top level plus the full result under "vds", in
        // case several rows match.
        vdo = vds.getRow(0);
        vdo.put("vds", vds);
        return vdo;
    }

    //获取所有打印类型
    public DataObject getAllDylx(DataObject para) throws AppException {
        DataObject vdo = new DataObject();
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        // Aliasing code as dylx lets callers read this list with the same column name that getDylx
        // returns.
        sqlBF.append(" select code dylx          ");
        sqlBF.append("  from sep.syscode ");
        sqlBF.append(" where dmbh= 'DYLX'             ");
        sql.setSql(sqlBF.toString());
        DataStore vds = sql.executeQuery();
        vdo.put("vds", vds);
        return vdo;
    }

    //将打印配置保存至数据库
    public DataObject savePrintConfigToDB(DataObject para) throws AppException {
        String jqid = para.getString("jqid");
        if(jqid == null || jqid.isEmpty()){
            throw new AppException("获取到的机器ID为空");
        }
        String biosid = para.getString("biosid");
        if(biosid == null || biosid.isEmpty()){
            throw new AppException("获取到的biosid为空");
        }
        // The prefix must match the one in getPrintConfigFromDB, or saved rows are never found;
        // "ABC" is stored as "biosid_ABC".
        biosid = "biosid_" + biosid;

        String appname = GlobalNames.WEB_APP;
        if(appname == null || appname.isEmpty()){
            throw new AppException("当前运行系统未配置系统名称");
        }
        // Drops the first character of the application name, so a value such as "/demo" is stored
        // as "demo" in systemtype.
        appname = appname.substring(1, appname.length());

        DataStore vds_config = para.getDataStore("gridPrintConfig");
        // Each grid row is one print type with its chosen printer model; an empty grid writes
        // nothing.
        for(int i = 0; i < vds_config.rowCount(); i++){
            String dylx = vds_config.getString(i, "dylx");
            String dyjxh = vds_config.getString(i, "dyjxh");
            DataStore ds = null;
            StringBuffer sqlBF = new StringBuffer();
            sqlBF.setLength(0);
            sqlBF.append(" select 1 from sep.printconfig a \t");
            sqlBF.append("  where a.biosid = ?              \t");
            sqlBF.append("    and a.systemtype = ?        \t");
            sqlBF.append("\t  and a.dylx = ? \t\t\t\t");
            sql.setSql(sqlBF.toString());
            sql.setString(1, biosid);
            sql.setString(2, appname);
            sql.setString(3, dylx);
            ds = sql.executeQuery();
            // Three cases per print type, tried in order. First, a row already keyed by this BIOS
            // id is updated in place, including its machine id.
            if(ds.rowCount() > 0){
                //update
                sqlBF.setLength(0);
                sqlBF.append(" update sep.printconfig set dyjxh = ?, jqid = ? \t");
                sqlBF.append("  where biosid = ?\t\t\t\t\t\t\t\t\t");
                sqlBF.append("    and systemtype = ?        \t\t\t\t\t\t");
                sqlBF.append("\t  and dylx = ? \t\t\t\t\t\t\t\t\t\t");
                sql.setSql(sqlBF.toString());
                sql.setString(1, dyjxh);
                sql.setString(2, jqid);
                sql.setString(3, biosid);
                sql.setString(4, appname);
                sql.setString(5, dylx);
                sql.executeUpdate();
            }else{
                // Second, with no BIOS-keyed row, look for a row saved under this machine id whose
                // BIOS id is still null.
                sqlBF.setLength(0);
                sqlBF.append(" select 1 from sep.printconfig a \t");
                sqlBF.append("  where a.biosid is null         \t");
                sqlBF.append("    and a.systemtype = ?        \t");
                sqlBF.append("\t  and a.dylx = ? \t\t\t\t");
                sqlBF.append("\t  and a.jqid = ? \t\t\t\t");
                sql.setSql(sqlBF.toString());
                sql.setString(1, appname);
                sql.setString(2, dylx);
                sql.setString(3, jqid);
                ds = sql.executeQuery();
                if(ds.rowCount() > 0){
                    sqlBF.setLength(0);
                    // Updating that row with the BIOS id claims it, so the next save or read
                    // matches it through the first query.
                    sqlBF.append(" update sep.printconfig set dyjxh = ? ,biosid = ?\t");
                    sqlBF.append("  where jqid = ?              \t\t\t\t\t");
                    sqlBF.append("\t  and biosid is null\t\t\t\t\t\t\t");
                    sqlBF.append("    and systemtype = ?        \t\t\t\t\t");
                    sqlBF.append("\t  and dylx = ? \t\t\t\t\t\t\t\t\t");
                    sql.setSql(sqlBF.toString());
                    sql.setString(1, dyjxh);
                    sql.setString(2, biosid);
                    sql.setString(3, jqid);
                    sql.setString(4, appname);
                    sql.setString(5, dylx);
                    sql.executeUpdate();
                }else{
                    // Third, when nothing matched either way, a new row is inserted carrying both
                    // ids.
                    sqlBF.setLength(0);
                    sqlBF.append(" insert into sep.printconfig    \t\t\t");
                    sqlBF.append("   (jqid,biosid,dylx,dyjxh,systemtype) \t");
                    sqlBF.append(" values                         \t\t\t");
                    sqlBF.append("   (?, ?, ?, ?, ?)                \t\t");
                    sql.setSql(sqlBF.toString());
                    sql.setString(1, jqid);
                    sql.setString(2, biosid);
                    sql.setString(3, dylx);
                    sql.setString(4, dyjxh);
                    sql.setString(5, appname);
                    sql.executeUpdate();
                }
            }
        }
        // Every path ends here with null; callers learn of failure only through the AppException
        // thrown by the checks above.
        return null;
    }

    //获取打印配置
    public DataObject getPrintConfigFromDB(DataObject para) throws AppException {
        String jqid = para.getString("jqid");
        if(jqid == null || jqid.isEmpty()){
            throw new AppException("入参jqid为空");
        }
        String biosid = para.getString("biosid");
        if(biosid == null || biosid.isEmpty()){
            throw new AppException("入参biosid为空");
        }
        // Uses the same prefix and application-name trimming as savePrintConfigToDB, so both
        // methods address the same rows.
        biosid = "biosid_" + biosid;

        String dylx = para.getString("dylx");
        if(dylx == null || dylx.isEmpty()){
            throw new AppException("入参dylx为空");
        }
        String appname = GlobalNames.WEB_APP;
        if(appname == null || appname.isEmpty()){
            throw new AppException("当前运行系统未配置系统名称");
        }
        appname = appname.substring(1, appname.length());
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        sqlBF.append(" select a.dyjxh     \t\t\t");
        sqlBF.append("   from sep.printconfig a  \t");
        sqlBF.append("  where a.biosid = ?       \t");
        sqlBF.append("    and a.systemtype = ?   \t");
        sqlBF.append("\t  and a.dylx = ?\t\t\t");
        sql.setSql(sqlBF.toString());
        sql.setString(1, biosid);
        sql.setString(2, appname);
        sql.setString(3, dylx);
        DataStore vds = sql.executeQuery();
        // A row keyed by BIOS id wins over one keyed by machine id.
        if(vds.rowCount() > 0){
            return vds.getRow(0);
        }else{
            sqlBF.setLength(0);
            sqlBF.append(" select a.dyjxh     \t\t\t");
            sqlBF.append("   from sep.printconfig a  \t");
            sqlBF.append("  where a.jqid = ?         \t");
            sqlBF.append("\t  and a.biosid is null\t\t");
            sqlBF.append("    and a.systemtype = ?   \t");
            sqlBF.append("\t  and a.dylx = ?\t\t\t");
            sql.setSql(sqlBF.toString());
            sql.setString(1, jqid);
            sql.setString(2, appname);
            sql.setString(3, dylx);
            vds = sql.executeQuery();
            if(vds.rowCount() > 0){
                sqlBF.setLength(0);
                sqlBF.append(" update sep.printconfig set biosid = ?  \t");
                sqlBF.append("  where jqid = ?         \t");
                sqlBF.append("\t  and biosid is null\t\t");
                sqlBF.append("    and systemtype = ?   \t");
                sqlBF.append("\t  and dylx = ?\t\t\t");
                sql.setSql(sqlBF.toString());
                sql.setString(1, biosid);
                sql.setString(2, jqid);
                sql.setString(3, appname);
                sql.setString(4, dylx);
                // Stamps the BIOS id onto the machine-keyed row, so later reads for this computer
                // take the first branch. The row returned was read before the update, and its
                // dyjxh is unchanged by it.
                sql.executeUpdate();
                return vds.getRow(0);
            }else{
                DataObject vdo = new DataObject();
                // With no configuration, the caller gets an empty dyjxh string rather than null.
                vdo.put("dyjxh" ,"");
                return vdo;
            }
        }
    }
}
