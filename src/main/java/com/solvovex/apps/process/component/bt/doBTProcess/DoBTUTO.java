/*
 * Business operations behind DoBTController, each keyed by the workflow element eid. Each one
 * resolves the task id from the process variable _process_btid, and several also resolve the
 * object id from _process_objectid. They then read or update bpzone.btlist through the inherited
 * sql helper. Rows counted as open are those with btflag "0" or "1", and "later" means a greater
 * btid on the same poid.
 */
package com.solvovex.apps.process.component.bt.doBTProcess;

import com.solvovex.apps.process.util.ProcessUtil;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.workFlow.UTO;

public class DoBTUTO extends UTO
{
    /**
     * Throws AppException when no row matches. executetime is the task's starttime formatted with
     * the pattern yyyy-MM-dd HH:mm, so seconds are dropped.
     */
    public DataObject fwBTControllerUTC(DataObject para) throws AppException
    {
        String eid=para.getString("eid");
        int btid=(Integer) ProcessUtil.getEVarByEid(eid,"_process_btid");

        StringBuffer sb=new StringBuffer();
        sb.append(" select t.btflag, t.btreporttext, t.starttime executetime, t.bkoclass, t.bkomethod ");
        sb.append(" from bpzone.btlist t ");
        sb.append(" where t.btid=? ");
        sql.setSql(sb.toString());
        sql.setInt(1,btid);
        DataStore vdsBT=sql.executeQuery();
        if(vdsBT==null || vdsBT.rowCount()==0)
        {
            throw new AppException("不存在btid为["+btid+"]的后台任务信息。");
        }
        String btflag=vdsBT.getString(0,"btflag");
        String btreporttext=vdsBT.getString(0,"btreporttext");
        String executetime=vdsBT.getDateToString(0,"executetime","yyyy-MM-dd HH:mm");
        String bkoclass=vdsBT.getString(0,"bkoclass");
        String bkomethod=vdsBT.getString(0,"bkomethod");

        DataObject result=new DataObject();
        result.put("btflag",btflag);
        result.put("btreporttext",btreporttext);
        result.put("executetime",executetime);
        result.put("bkoclass",bkoclass);
        result.put("bkomethod",bkomethod);
        return result;
    }

    /**
     * If any later open task exists for the same object, openres is "1" and nothing changes;
     * otherwise this task is set to btflag "6" with isterminate '1', and openres stays "0". For
     * example, with current btid 10, a row 11 with btflag "1" gives "1", while a lone row 9 with
     * btflag "0" gives "0" and updates row 10.
     */
    public DataObject checkBTCountByPoid(DataObject para) throws Exception
    {
        String eid=para.getString("eid");
        String poid=(String) ProcessUtil.getEVarByEid(eid,"_process_objectid");
        int btid=(Integer) ProcessUtil.getEVarByEid(eid,"_process_btid");

        StringBuffer sb=new StringBuffer();
        sb.append(" select t.btid ");
        sb.append(" from bpzone.btlist t  ");
        sb.append(" where t.poid=? ");
        sb.append("       and (t.btflag=? or t.btflag=?) ");
        sb.append("       and t.btid>? ");
        sb.append(" order by t.btid asc ");
        sql.setSql(sb.toString());
        sql.setString(1,poid);
        sql.setString(2,"0");
        sql.setString(3,"1");
        sql.setInt(4,btid);
        DataStore vdsBT=sql.executeQuery();
        String openres="0";
        DataObject result=new DataObject();
        if(vdsBT!=null && vdsBT.rowCount()>0)
        {
            openres="1";
            result.put("openres",openres);
            return result;
        } else
        {
            //设置后台任务状态为6并终止
            sb=new StringBuffer();
            sb.append(" update bpzone.btlist  ");
            sb.append(" set btflag=?, ");
            sb.append("     isterminate = '1' ");
            sb.append(" where btid=? ");
            sql.setSql(sb.toString());
            sql.setString(1,"6");
            sql.setInt(2,btid);
            sql.executeUpdate();
            result.put("openres",openres);
            return result;
        }
    }

    public DataObject fwSelectCancelBTRES(DataObject para) throws AppException
    {
        String eid=para.getString("eid");
        int btid=(Integer) ProcessUtil.getEVarByEid(eid,"_process_btid");
        String poid=(String) ProcessUtil.getEVarByEid(eid,"_process_objectid");

        StringBuffer sb=new StringBuffer();
        sb.append(" select t.btid, t.poid, t.btlabel, t.piid, t.createtime, t.btflag, ");
        // The CASE labels rows with btflag "0" and "1" using the two status texts; the where
        // clause admits only those two flags, so the CASE never yields null here.
        sb.append(" \t   (case when t.btflag=? then ?  when  t.btflag=? then ?  end) as btflagtext ");
        sb.append(" from bpzone.btlist t ");
        sb.append(" where (t.btflag=? or t.btflag=?) ");
        sb.append("       and t.poid=?  ");
        sb.append("       and t.btid>? ");
        sql.setSql(sb.toString());
        sql.setString(1,"0");
        sql.setString(2,"等待执行");
        sql.setString(3,"1");
        sql.setString(4,"执行中");
        sql.setString(5,"0");
        sql.setString(6,"1");
        sql.setString(7,poid);
        sql.setInt(8,btid);
        DataStore btVds=sql.executeQuery();
        DataObject result=new DataObject();
        result.put("btlist",btVds);
        return result;
    }

    /**
     * Always terminates the current task first. The rows chosen on the selection page then arrive
     * in the "btgrid" DataStore, and a missing or empty grid ends the method after that first
     * update.
     */
    public DataObject cancelSelectedBT(DataObject para) throws AppException
    {
        String eid=para.getString("eid");
        int btid=(Integer) ProcessUtil.getEVarByEid(eid,"_process_btid");

        //设置后台任务状态为6并终止
        StringBuffer sb=new StringBuffer();
        sb.append(" update bpzone.btlist  ");
        sb.append(" set btflag=?, ");
        sb.append("  isterminate = '1' ");
        sb.append(" where btid=? ");
        sql.setSql(sb.toString());
        sql.setString(1,"6");
        sql.setInt(2,btid);
        sql.executeUpdate();

        DataStore vdsBT=para.getDataStore("btgrid");
        if(vdsBT==null || vdsBT.rowCount()==0)
        {
            return null;
        }
        String poid=(String) ProcessUtil.getEVarByEid(eid,"_process_objectid");
        String userid=getUser().getUserid();
        // Each selected row gets btflag "5", a report text naming the acting user id, and the
        // current DB time as starttime. The poid condition leaves rows of other objects untouched
        // even if their btid is posted, and the btid variable is reused for each grid row.
        for(int i=0;i<vdsBT.rowCount();i++)
        {
            btid=vdsBT.getInt(i,"btid");
            sb=new StringBuffer();
            sb.append(" update bpzone.btlist  ");
            sb.append(" set btflag=?, btreporttext=?, starttime=? ");
            sb.append(" where btid=? and poid=? ");
            sql.setSql(sb.toString());
            sql.setString(1,"5");
            sql.setString(2,"被用户"+userid+"取消执行");
            sql.setDateTime(3, DateUtil.getDBTime());
            sql.setInt(4,btid);
            sql.setString(5,poid);
            sql.executeUpdate();
        }
        return null;
    }

    /**
     * Only btflag is reset to "0", which is the state ExecuteClass requires before it marks a task
     * as started; isterminate, the report text and the times are left unchanged.
     */
    public DataObject redoBT(DataObject para) throws AppException
    {
        String eid=para.getString("eid");
        int btid=(Integer) ProcessUtil.getEVarByEid(eid,"_process_btid");

        StringBuffer sb=new StringBuffer();
        sb.append(" update bpzone.btlist  ");
        sb.append(" set btflag=? ");
        sb.append(" where btid=? ");
        sql.setSql(sb.toString());
        sql.setString(1,"0");
        sql.setInt(2,btid);
        sql.executeUpdate();

        return null;
    }
}
