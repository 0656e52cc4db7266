/*
 * Workflow step handlers that create a background-task row and later poll it. initBTSTM reads the
 * caller's ids and the target class, method, app id and label from process variables. It inserts a
 * waiting row into bpzone.btlist plus a matching bpzone.btlocker row, and stores the new id in
 * _process_btid. waitBTWatchdog reads that id back and turns the row's btflag into a path key for
 * the next step.
 */
package com.solvovex.apps.process.component.bt.doBTProcess;

import com.solvovex.apps.process.component.bt.btEngine.BTConstants;
import com.solvovex.apps.process.engine.WorkflowAPI;
import com.solvovex.apps.process.util.ProcessUtil;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DBUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.PRBean;
import com.solvovex.framework.workFlow.WSO;

public class DoBTWSO extends WSO
{
    /**
     * Neither data hook supplies anything here; both return null.
     */
    @Override
    public DataObject getWSData(DataObject para) throws Exception
    {
        return null;
    }

    @Override
    public DataObject getProcessVarFromWS(DataObject para) throws Exception
    {
        return null;
    }

public PRBean initBTSTM(DataObject para) throws AppException
{
    String eid=para.getString("eid");
    String _process_btcaller_piid=(String) ProcessUtil.getEVarByEid(eid,"_process_btcaller_piid");//调BT的piid
    String _process_btcaller_eid=(String) ProcessUtil.getEVarByEid(eid,"_process_btcaller_eid");//调BT的eid
    String _process_btcaller_poid=(String) ProcessUtil.getEVarByEid(eid,"_process_btcaller_poid");//调BT的poid
    String _process_bt_bkoclass=(String) ProcessUtil.getEVarByEid(eid,"_process_bt_bkoclass");
    String _process_bt_bkomethodname=(String) ProcessUtil.getEVarByEid(eid,"_process_bt_bkomethod");
    String _process_bt_bkoappid=(String)ProcessUtil.getEVarByEid(eid,"_process_bt_bkoappid");
    String _process_bt_btlabel=(String) ProcessUtil.getEVarByEid(eid,"_process_bt_btlabel");

    StringBuffer sb=new StringBuffer();
    sb.append(" select t.btid ");
    sb.append(" from bpzone.btlist t ");
    sb.append(" where t.eid=? and t.isterminate = '0' ");
    sql.setSql(sb.toString());
    sql.setString(1,_process_btcaller_eid);
    DataStore vdsBT=sql.executeQuery();
    // If the calling eid already has a row with isterminate '0', no second row is inserted,
    // success is still reported, and _process_btid is left unchanged.
    if(vdsBT!=null && vdsBT.rowCount()>0)
    {
        return setReport(PRBean.ALLDONE,"初始化后台任务成功");
    }

    // The id comes from the sequence bpzone.btid_seq and is used for both inserted rows. New rows
    // start with btflag "0", isterminate '0', an empty report and the DB time as createtime.
    int btid=Integer.parseInt(DBUtil.getSequence("bpzone.btid_seq"));
    sb=new StringBuffer();
    sb.append("insert into bpzone.btlist (BTID, POID, BKOCLASS, BKOMETHOD, BKOAPPID, BTLABEL, PIID, EID, BTFLAG, BTREPORTTEXT, ISTERMINATE, CREATETIME)");
    sb.append("values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
    sql.setSql(sb.toString());
    sql.setInt(1,btid);
    sql.setString(2,_process_btcaller_poid);
    sql.setString(3,_process_bt_bkoclass);
    sql.setString(4,_process_bt_bkomethodname);
    sql.setString(5,_process_bt_bkoappid);
    sql.setString(6,_process_bt_btlabel);
    sql.setString(7,_process_btcaller_piid);
    sql.setString(8,_process_btcaller_eid);
    sql.setString(9,"0");
    sql.setString(10,"");
    sql.setString(11,"0");
    sql.setDateTime(12, DateUtil.getDBTime());
    sql.executeUpdate();

    sb.setLength(0);
    sb.append(" insert into bpzone.btlocker(btid) values(?) ");
    sql.setSql(sb.toString());
    sql.setInt(1,btid);
    sql.executeUpdate();

    //设置eid的主PO
    if((_process_btcaller_poid!=null)&&(!"".equals(_process_btcaller_poid)))
    {
    ProcessUtil.setMainPO(eid,_process_btcaller_poid);
    }
    // Storing btid as _process_btid is how waitBTWatchdog and the DoBTUTO operations find this row
    // from the eid.
    WorkflowAPI wfAPI=WorkflowAPI.getDefaultWorkflowAPI();
    wfAPI.setEVarByEid(eid,"_process_btid",btid);
    return setReport(PRBean.ALLDONE,"初始化后台任务成功");
}

    /**
     * Returns pathkey "cg" for ALLDONE, "sb" for the aborted, NOTHINGDONE, exception and
     * cancel-required flags, and an empty pathkey for waiting or doing; a missing row raises
     * AppException.
     */
    public DataObject waitBTWatchdog(DataObject para) throws AppException
    {
        String pathkey="";
        String eid=para.getString("eid");
        int btid=(Integer) ProcessUtil.getEVarByEid(eid,"_process_btid");

        StringBuffer sb=new StringBuffer();
        sb.append(" select t.btflag ");
        sb.append(" from bpzone.btlist t ");
        sb.append(" where t.btid=? ");
        sql.setSql(sb.toString());
        sql.setInt(1,btid);
        DataStore vdsBT=sql.executeQuery();
        if(vdsBT==null || vdsBT.rowCount()==0)
        {
            throw new AppException("DoBTWSO.waitBTWatchdog出错：不存在btid为["+btid+"]的后台任务信息。");
        }
        String btflag=vdsBT.getString(0,"btflag");
        if(BTConstants.BTFLAG_ALLDONE.equals(btflag))
        {
            //后台任务执行成功
            pathkey="cg";
        } else if(BTConstants.BTFLAG_ABORTED.equals(btflag) || BTConstants.BTFLAG_FAILED_BY_BKOREPORT_NOTHINGDONE.equals(btflag) || BTConstants.BTFLAG_FAILED_BY_BKOEXCEPTION.equals(btflag) || BTConstants.BTFLAG_FAILED_BY_CANCEL_REQUIRED.equals(btflag))
        {
            //后台任务执行失败
            pathkey="sb";
        } else if(BTConstants.BTFLAG_WAITING.equals(btflag) || BTConstants.BTFLAG_DOING.equals(btflag))
        {
            //后台任务未开始执行,或后台任务执行中，需继续等待
            pathkey="";
        } else
        {
            //出现异常错误。设置后台任务状态为4。
            pathkey="sb";
            // Besides the new flag, a fixed report text and isterminate '0' are written, and
            // pathkey is "sb".
            sb=new StringBuffer();
            sb.append(" update bpzone.btlist  ");
            sb.append(" set BTFLAG=?, BTREPORTTEXT=?, ISTERMINATE=? ");
            sb.append(" where btid=? ");
            sql.setSql(sb.toString());
            sql.setString(1,"4");
            sql.setString(2,"后台任务状态异常");
            sql.setString(3,"0");
            sql.setInt(4,btid);
            sql.executeUpdate();
        }
        DataObject result=new DataObject();
        result.put("pathkey",pathkey);
        return result;
    }

}
