/*
 * Keeps a set of duty-position log tables in step with a workflow engine's task lifecycle. When a
 * task is created, listenerWhenTaskCreated first closes the branch's previous pi_dp_list row and
 * its ze50 record and copies that ze50 into ze50his. It then opens a new ze50 and pi_dp_list row,
 * points ei_addition.current_did at the new task and, if the position changed, updates ae02 and
 * appends an ae06 entry. listenerBeforeTaskComplete stamps the handler on the open row, and
 * recordDPFirstClaimInfo records the first claim and distributes the ze50 record.
 * listenerWhenProcessCompleted closes every open row and marks ae02 finished or voided inside its
 * own transaction, and all statements share the one Sql field.
 */
package com.solvovex.apps.process.component.dplog;

import com.solvovex.apps.process.engine.WorkflowAPI;
import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.apps.process.util.ProcessTool;
import com.solvovex.apps.process.util.WorkdayUtil;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.po.POHandler;
import com.solvovex.framework.util.DBUtil;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.Transaction;
import com.solvovex.framework.util.database.TransactionManager;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Date;

/**
 * 记录DP执行日志的监听器。
 * 监听任务创建，结束上一岗位的任务信息，并记录当前任务信息。
 * 监听任务完成前，记录任务处理人。
 * 监听流程结束，记录任务结束时间和处理人，以及业务日志结束信息。
 * 记录岗位首次签领信息。
 */
public class RecordDPLogForSZ
{
  /**
   * Single statement object reused by every method and helper: each setSql replaces the previous
   * statement, so any result needed later is read into locals before the next query, or a helper
   * call, prepares a new one.
   */
  private Sql sql = new Sql();

  public RecordDPLogForSZ()
  {
    super();
  }

  /**
   * Called when a task is created on branch eid; empty tid, eid, piid, dptdid or pdid are rejected
   * before anything is read. Order matters: the previous task is closed and archived before the
   * new ze50 and pi_dp_list rows are written, and current_did is switched to tid only after both
   * exist, so the next call finds this task as its predecessor.
   */
  public void listenerWhenTaskCreated(String tid, String eid, String piid, String dptdid, String pdid,String atoFullName,String bljgid)
    throws AppException, BusinessException
  {
    // check
    if (tid == null || "".equals(tid))
                throw new AppException("创建任务记录DP执行日志时出错：tid不能为空。");
    if (eid == null || "".equals(eid))
                throw new AppException("创建任务记录DP执行日志时出错：eid不能为空。");
    if (piid == null || "".equals(piid))
                throw new AppException("创建任务记录DP执行日志时出错：piid不能为空。");
    if (dptdid == null || "".equals(dptdid)) throw new AppException("cha：dptdid不能为空。");
    if (pdid == null || "".equals(pdid)) throw new AppException("创建任务记录DP执行日志时出错：pdid不能为空。");



    //获得分支当前任务id（即上一个id）和原始业务日志id
    StringBuffer sqlBF = new StringBuffer();
    // ei_addition holds, per branch, the did of its current task and the ae02 id of its business
    // log; a missing branch row aborts before anything is written.
    sqlBF.setLength(0);
    sqlBF.append("select t.current_did, t.wd_ae02_id   ");
    sqlBF.append("from bpzone.ei_addition t  ");
    sqlBF.append("where t.eid=?  ");
    this.sql.setSql(sqlBF.toString());
    this.sql.setString(1, eid);
    DataStore eids = this.sql.executeQuery();
    if (eids == null || eids.rowCount() == 0)
      throw new AppException("创建任务记录DP执行日志时出错：不存在eid为[" + eid + "]的分支信息。");
    // current_did may be empty for a branch's first task; the predecessor query then returns no
    // row and the whole closing block is skipped.
    String current_did = eids.getString(0, "current_did");
    BigDecimal ae02_id=eids.getBigDecimal(0, "wd_ae02_id");

    //获得上一组当前任务信息
    sqlBF.setLength(0);
    // Looks up the predecessor task's position, handler and ze50 record by the did stored in
    // current_did.
    sqlBF.append("select dptdid,userid, wd_ze50_id ");
    sqlBF.append("from bpzone.pi_dp_list t ");
    sqlBF.append("WHERE t.did=?  ");
    this.sql.setSql(sqlBF.toString());
    this.sql.setString(1, current_did);
    DataStore dpDS = this.sql.executeQuery();

    // Status texts are built in two parts: a prefix for the finished position, only when there is
    // a predecessor, and a suffix for the pending position appended later. Example: previous label
    // A and current label B give the ze50 text 已完成【A】,待处理【B】 and the ae02 text 完成【A】待【B】; with no
    // predecessor only 待处理【B】 and 待【B】 remain.
    String ywblzt_ze50 = "";
    String ywblzt_ae02 = "";
    String pre_dptdlabel="";
    String userid="";
    ProcessTool ptool=new ProcessTool();
    boolean is_other_dp=false;
    String pre_orgno="";
    String pre_orgname="";
    String pre_username="";
    // The ae06 id is drawn up front so one value can go into pi_dp_list.wd_ae06_id through
    // updatePIDPListToEnd and later key the ae06 row in insertAE06; a sequence value is consumed
    // even when the method returns early below.
    BigDecimal ae06_id=new BigDecimal(DBUtil.getSequence(ProcessConstants.getWDSequenceName("seq_ae06_baz220")));
    String pre_dptdid="";
    if (dpDS != null && dpDS.rowCount() > 0)
    {
      // If the predecessor's dptdid equals the new one, the method returns without closing
      // anything or writing new rows, so consecutive tasks on one position share one pi_dp_list
      // row and ze50 record, and current_did keeps pointing at the earlier task.
      pre_dptdid = dpDS.getString(0, "dptdid");
      //只有自然岗位变化时才会记录
      if (dptdid.equals(pre_dptdid))
        return;  
      
      // Marks a real position change; only then are ae02 and ae06 touched at the end of the
      // method.
      is_other_dp=true;

      userid = dpDS.getString(0, "userid");
      BigDecimal ze50_id=dpDS.getBigDecimal(0, "wd_ze50_id");


      pre_dptdlabel=ptool.getDpLabel(pdid, pre_dptdid);

      ywblzt_ze50 = "已完成【" + pre_dptdlabel + "】,";
      ywblzt_ae02 = "完成【"+pre_dptdlabel+"】";
      
      //把上一个ze50和业务日志数据写入历史表
      //先获取姓名，机构信息
      sqlBF.setLength(0);
      // Resolves the previous handler's name and organisation by joining the employee view to the
      // organisation it belongs to; with an empty or unmatched userid the three values stay empty
      // and insertAE06 later substitutes its defaults.
      sqlBF.append("select c.empname username, b.orgno, b.orgname  ");
      sqlBF.append("from  odsv.orginfor_view b, odsv.empinfor_view c  ");
      sqlBF.append("where b.orgno = c.hrbelong ");
      sqlBF.append("     and c.empno = ?   ");
      this.sql.setSql(sqlBF.toString());
      this.sql.setString(1, userid);
      DataStore orgds = this.sql.executeQuery();
      // After this lookup the previous pi_dp_list row gets its end time, the previous ze50 gets
      // handler, time and done flag, and only then is ze50 copied into ze50his, so the history row
      // carries those closing values.
      if (orgds != null && orgds.rowCount() != 0)
      {
        pre_orgno = orgds.getString(0, "orgno");
        pre_orgname = orgds.getString(0, "orgname");
        pre_username=orgds.getString(0, "username");
      }
    
      //更新上一组当前任务结束时间及处理人信息
      updatePIDPListToEnd(current_did,ae06_id);
      //更新服务当前任务结束时间及处理人信息
      updateZE50ToEnd(ze50_id,userid, pre_orgno, pre_orgname);
      
      //把上一个ze50写入历史表
      insertZE50his(ze50_id);
    }

    //创建当前任务占位信息-1/2
    sqlBF.setLength(0);
    // Fetches the new position's node id and label; nid selects the time-limit configuration in
    // insertZE50. A missing position throws here after the previous task's rows have already been
    // updated in this call.
    sqlBF.append(" select t.nid,t.dptdid,t.dptdlabel ");
    sqlBF.append(" from bpzone.dutyposition_task t ");
    sqlBF.append(" where t.dptdid=?  ");
    sqlBF.append("       and t.pdid=? ");
    this.sql.setSql(sqlBF.toString());
    this.sql.setString(1, dptdid);
    this.sql.setString(2, pdid);
    DataStore vdsDP = this.sql.executeQuery();

    if (vdsDP == null || vdsDP.rowCount() == 0)
      throw new AppException("获取岗位信息时出错：不存在pdid为[" + pdid + "],dptdid为[" + dptdid + "]的岗位信息");

    String current_dptdid=vdsDP.getString(0, "dptdid");//获得当前岗位信息
    String current_dplabel = vdsDP.getString(0, "dptdlabel");
    BigDecimal nid=vdsDP.getBigDecimal(0, "nid");

    ywblzt_ze50 += "待处理【" + current_dplabel + "】";   
    ywblzt_ae02 +="待【"+ current_dplabel +"】";

    //从数据库获取ze50的ID。Ze50里主键为id。
    BigDecimal ze50_id=new BigDecimal(DBUtil.getSequence(ProcessConstants.getWDSequenceName("seq_ze50_bzz001")));

    // insertZE50 and inserPIDPList share ze50_id, which links the new pi_dp_list row, keyed by the
    // task id tid, to its ze50 record.
    insertZE50(ze50_id,ywblzt_ze50, pdid, dptdid, piid, eid, current_dplabel,nid,bljgid);
    
    //创建当前任务占位信息-2/2
    inserPIDPList(tid, eid, piid, pdid, dptdid, ze50_id, bljgid);
    
    //更新分支当前任务ID
    sqlBF.setLength(0);
    // Moves the branch pointer to the new task; without it the next task creation would treat an
    // older task as its predecessor.
    sqlBF.append("update bpzone.ei_addition  ");
    sqlBF.append("set current_did=?  ");
    sqlBF.append("where eid = ? ");
    this.sql.setSql(sqlBF.toString());
    this.sql.setString(1, tid);
    this.sql.setString(2, eid);
    this.sql.executeUpdate();
    
    // ae02 and ae06 are updated only when a predecessor with a different position existed, so the
    // first task of a branch writes no business-log entry.
    if(is_other_dp)
    {
      //更新分支业务日志当前任务信息
      updateAE02Info(ae02_id, eid, ywblzt_ae02, pre_dptdlabel, current_dplabel, pre_dptdid, current_dptdid);
      
      //记录业务日志
      insertAE06(ae06_id,ae02_id, userid, pre_username, pre_orgno, pre_orgname, ywblzt_ae02, pre_dptdlabel, pre_dptdid);      
    }

  }

  /**
   * Opens a pi_dp_list row for task did with begintime now, an empty userid and a null endtime;
   * the null endtime is how the other methods recognise the open row of a branch or process.
   */
  private void inserPIDPList(String did, String eid, String piid, String pdid, String dptdid, BigDecimal ze50_id,String bljgid)
    throws AppException
  {
    StringBuffer sqlBF = new StringBuffer();
    sqlBF.setLength(0);
    sqlBF.append("INSERT INTO bpzone.pi_dp_list  ");
    sqlBF.append("(did, eid, piid, pdid, dptdid, userid, begintime, endtime, wd_ze50_id, bljgid)  ");
    sqlBF.append("VALUES ");
    sqlBF.append("(?, ?, ?, ?, ?, '', ?, NULL, ?, ? ) ");

    this.sql.setSql(sqlBF.toString());
    this.sql.setString(1, did);
    this.sql.setString(2, eid);
    this.sql.setString(3, piid);
    this.sql.setString(4, pdid);
    this.sql.setString(5, dptdid);
    // Times in this class come from DateUtil.getDBTime, so begin, end and claim stamps share one
    // clock.
    this.sql.setDateTime(6, DateUtil.getDBTime());
    this.sql.setBigDecimal(7, ze50_id);
    this.sql.setString(8, bljgid);

    this.sql.executeUpdate();
  }

  /**
   * Closes a pi_dp_list row by did, stamping the end time and the ae06 id that records this step
   * in the business log.
   */
  private void updatePIDPListToEnd(String did, BigDecimal ae06_id) throws AppException
  {
    StringBuffer sqlBF = new StringBuffer();
    sqlBF.setLength(0);
    sqlBF.append("UPDATE bpzone.pi_dp_list   ");
    sqlBF.append("SET endtime=?,  ");
    sqlBF.append("    wd_ae06_id=? ");
    sqlBF.append("WHERE did=? ");
    this.sql.setSql(sqlBF.toString());
    this.sql.setDateTime(1, DateUtil.getDBTime());
    this.sql.setBigDecimal(2, ae06_id);
    this.sql.setString(3, did);
    this.sql.executeUpdate();
  }

  //记录任务信息  
  private void insertZE50(BigDecimal ze50_id,String ywblzt, String pdid, String dptdid, String piid, String eid, String dptdlabel,BigDecimal nid,String bljgid)
    throws AppException, BusinessException
  {
    // Builds and inserts the ze50 record for the new position. Values come from pi_addition (start
    // user, source, create time, ae02 id), wd_ae02 (party fields), act_node (time limit),
    // dutyposition_task (menu id), the org closure (tcqbm) and getWDBljg (handling org); handler
    // and closing fields are left empty for updateZE50ToEnd to fill.
    StringBuffer sqlBF = new StringBuffer();
    sqlBF.setLength(0);
    sqlBF.append("select a.PDID, ");
    sqlBF.append("       a.POID, ");
    sqlBF.append("       a.PIID, ");
    sqlBF.append("       a.POLABEL, ");
    sqlBF.append("       a.PI_START_USER_ID, ");
    sqlBF.append("       a.PI_START_USER_NAME, ");
    sqlBF.append("       a.BIZ_FROM, ");
    sqlBF.append("       a.CREATETIME, ");
    sqlBF.append("       to_char(a.wd_ae02_id) wd_ae02_id, ");
    sqlBF.append("       a.wd_piid ");
    sqlBF.append("  from bpzone.pi_addition a ");
    sqlBF.append(" where a.PIID = ? ");

    this.sql.setSql(sqlBF.toString());
    this.sql.setString(1, piid);
    DataStore pids = this.sql.executeQuery();

    // A process without a pi_addition row aborts, since start user, create time and ae02 id are
    // all needed below.
    if (pids == null || pids.rowCount() == 0)
      throw new AppException("初始化任务池失败：不存在业务流水号为[" + piid + "]的业务信息。");

    String dsrlx="";
    String dsrid="";
    String xm="";
    String zzmc="";
    
    String poid=pids.getString(0, "POID");
    Date createtime=pids.getDate(0, "CREATETIME");
    String wd_ae02_id=pids.getString(0, "wd_ae02_id");
    
    // Party fields are optional: with no wd_ae02 row the four values stay empty strings.
    this.sql.setSql(" select a.dsrlb,to_char(a.dsrid) dsrid,a.xm,a.zzmc from bpzone.wd_ae02 a where a.ywrzid = ? ");
    this.sql.setBigDecimal(1, wd_ae02_id);
    DataStore pods = this.sql.executeQuery();
    if(pods != null && pods.rowCount() != 0)
    {
      dsrlx=pods.getString(0, "dsrlb");
      dsrid=pods.getString(0, "dsrid");
      xm=pods.getString(0, "xm");
      zzmc=pods.getString(0, "zzmc");
    }
    
    //获得受限制时间、结果警告单位
    sqlBF.setLength(0);
    sqlBF.append(" select ywblsx, sxjldw");
    sqlBF.append(" from "+ProcessConstants.getWDTableName("act_node")+" ");
    sqlBF.append(" where nid=? ");
    this.sql.setSql(sqlBF.toString());
    this.sql.setBigDecimal(1, nid);
    DataStore act_node_ds = this.sql.executeQuery();

    int ywblsx=0;
    String sxjldw="";
    int menuid=0;
    int jzrq=0;
    boolean ywblsxFlag=false;
    
    // A time limit applies only when act_node has a row for nid with a non-null ywblsx; otherwise
    // ywblsx and jzrq are written as null and sxjldw as an empty string.
    if(act_node_ds != null && act_node_ds.rowCount() > 0 && act_node_ds.getString(0, "ywblsx") != null)
    {
      ywblsx=act_node_ds.getInt(0, "ywblsx");
      sxjldw=act_node_ds.getString(0, "sxjldw");
      
      Date endtime;
      // sxjldw "1" counts calendar days and any other value counts working days through
      // WorkdayUtil. Example: ywblsx 5 with sxjldw "1" adds five days to the process create time;
      // the resulting date is formatted yyyyMMdd and parsed into the eight-digit integer jzrq.
      if ("1".equals(sxjldw))  //自然日
      {
        endtime = DateUtil.addDay(createtime,ywblsx);
      }
      else //工作日
      {
        try
        {
          endtime=WorkdayUtil.addWorkday(createtime, ywblsx);
        }
        catch (ParseException e)
        {
          // A working-day conversion failure surfaces as AppException, matching the exceptions
          // this method declares.
          throw new AppException("记录业务办理日志时出错：工作日转化失败。");
        }
      }
    
      jzrq=Integer.parseInt(DateUtil.dateToString(endtime,"yyyyMMdd"));
      ywblsxFlag=true;
    }
    //查询wd_menuid
    sqlBF.setLength(0);
    sqlBF.append("select b.TOCDMBH, b.wd_menuid ");
    sqlBF.append("  from bpzone.dutyposition_task b ");
    sqlBF.append(" where b.DPTDID = ? ");
    sqlBF.append("   and b.PDID = ? ");
    this.sql.setSql(sqlBF.toString());
    this.sql.setString(1, dptdid);
    this.sql.setString(2, pdid);
    DataStore  dpds = this.sql.executeQuery();

    // At least one dutyposition_task row must exist for dptdid and pdid.
    if (dpds == null || dpds.rowCount() == 0)
      throw new AppException("记录业务办理日志时出错：不存在pdid为[" + pdid + "],dptdid为[" + dptdid + "]的岗位信息。");

    //如果定义了一个岗位就取其定义
    //如果多个岗位，按照toccode对应表校验，找不到就报错，否则以第一个作为menuid
    if(dpds.rowCount() == 1)
    {
      // With exactly one row, a non-empty wd_menuid is parsed; an empty one leaves menuid at 0,
      // which is later written as null.
      String menuidstr=dpds.getString(0, "wd_menuid");
      if (menuidstr != null && !"".equals(menuidstr))
      {
        menuid=Integer.parseInt(menuidstr);
      }    
    }
    else
    {
      // With several rows, the first row's TOCDMBH is required; it is prefixed with _process_ and
      // lower-cased to match the name of a process variable whose text must map, through
      // wd_menuid_toccode, to a menu configured on this position. Example: TOCDMBH Abc becomes
      // _process_abc.
      String tocdmbhTem =dpds.getString(0, "TOCDMBH");
      if(tocdmbhTem == null || "".equals(tocdmbhTem))
      {
        throw new AppException("记录业务办理日志时出错：流程["+pdid+"]下的岗位["+dptdid+"]上未配置toccode。");
      }
      String tocdmbh="_process_"+tocdmbhTem;
      
      sqlBF.setLength(0);
      sqlBF.append("select b.wd_menuid ");
      sqlBF.append("  from dwact.act_hi_varinst a, bpzone.wd_menuid_toccode b ");
      sqlBF.append(" where a.text_ = b.toccode ");
      sqlBF.append("   and a.proc_inst_id_ = ? ");
      sqlBF.append("   and a.name_ = ? ");
      sqlBF.append("   and exists (select 1 ");
      sqlBF.append("          from bpzone.dutyposition_task c ");
      sqlBF.append("         where c.wd_menuid = b.wd_menuid ");
      sqlBF.append("           and c.DPTDID = ? ");
      sqlBF.append("           and c.PDID = ?) ");
      
      this.sql.setSql(sqlBF.toString());
      this.sql.setString(1, piid);
      this.sql.setString(2, tocdmbh.toLowerCase());
      this.sql.setString(3, dptdid);
      this.sql.setString(4, pdid);
      DataStore menuds = this.sql.executeQuery();
      
      // No matching variable and mapping for this process aborts the insert.
      if (menuds == null || menuds.rowCount() == 0)
        throw new AppException("记录业务办理日志时出错：未piid为["+piid+"]，tocdmbh为["+tocdmbh+"]的toccode信息。");
      
      menuid=Integer.parseInt(dpds.getString(0, "wd_menuid"));
    }
    
    //处理机构编码
    String tcqbm="";
    //首先根据是否是统筹区找到其上级
    sqlBF.setLength(0);
    // tcqbm is the ORGNO of the first ancestor of bljgid in the org closure whose type is one of
    // the two listed domain types; an org with no such ancestor aborts the insert.
    sqlBF.append("select b.ORGNO ");
    sqlBF.append("  from odssu.ir_org_closure a, odssu.orginfor b ");
    sqlBF.append(" where a.BELONGORGNO = b.ORGNO ");
    sqlBF.append("   and b.ORGTYPE in ('HSDOMAIN_DSRSJ', 'HSDOMAIN_QXRSJ') ");
    sqlBF.append("   and a.ORGNO = ? ");
    this.sql.setSql(sqlBF.toString());
    this.sql.setString(1, bljgid);
    DataStore orgds = this.sql.executeQuery();
    if (orgds != null && orgds.rowCount() != 0)
    {
      tcqbm= orgds.getString(0,"ORGNO");
    }else
    {
      throw new AppException("获取统筹区编码时出错：未获取到orgno为["+bljgid+"]的机构");
    }
    
    // The stored handling org may differ from bljgid; getWDBljg maps it and may override it.
    String wd_bljgid=getWDBljg(piid, pdid, dptdid, bljgid);
    
    sqlBF.setLength(0);
    sqlBF.append(" insert into "+ProcessConstants.getWDTableName("ze50")+" ");
    sqlBF.append("( id , ");
    sqlBF.append("  dsrid, ");
    sqlBF.append("  dsrlb, ");
    sqlBF.append("  xm, ");
    sqlBF.append("  zzmc, ");
    sqlBF.append("  slrid, ");
    sqlBF.append("  ksrq, ");
    sqlBF.append("  ywblsx, ");
    sqlBF.append("  sxjldw, ");
    sqlBF.append("  jzrq, ");
    sqlBF.append("  ywly, ");
    sqlBF.append("  ywblzt, ");
    sqlBF.append("  yxbz, ");
    sqlBF.append("  tcqbm, ");
    sqlBF.append("  bz, ");
    sqlBF.append("  blrid, ");
    sqlBF.append("  bljgid, ");
    sqlBF.append("  jbjgmc, ");
    sqlBF.append("  fpsj, ");
    sqlBF.append("  clsj, ");
    sqlBF.append("  fpbz, ");
    sqlBF.append("  fpfs, ");
    sqlBF.append("  clbz, ");
    sqlBF.append("  ywlxbh, ");
    sqlBF.append("  piid, ");
    sqlBF.append("  slsj, ");
    sqlBF.append("  dqhj, ");
    sqlBF.append("  lcdyid, ");
    sqlBF.append("  lcslid, ");   
    sqlBF.append("  rwid, ");
    sqlBF.append("  rwmc, ");
    sqlBF.append("  ywrzid, ");
    sqlBF.append("  sjid, ");  
    sqlBF.append("  cjzxt, ");
    sqlBF.append("  menuid, ");
    sqlBF.append("  grsbdnh, ");
    sqlBF.append("  zzsbdnh) ");    
    sqlBF.append("  values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? , ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?  )  ");

    // Parameters bind in column order, 37 placeholders for 37 columns: ksrq is the create time as
    // a yyyyMMdd integer, yxbz is fixed to "1", clbz to "0", bz and dqhj are empty, ywlxbh holds
    // pdid, lcslid is "dw" followed by eid, and rwmc holds the position label.
    this.sql.setSql(sqlBF.toString());
    this.sql.setBigDecimal(1, ze50_id);
    this.sql.setString(2, dsrid);
    this.sql.setString(3, dsrlx);
    this.sql.setString(4, xm);
    this.sql.setString(5, zzmc);
    this.sql.setString(6, pids.getString(0,"pi_start_user_id"));
    this.sql.setInt(7, pids.getDateToInteger(0, "createtime", "yyyyMMdd"));
    // ywblsx and jzrq are bound only when a time limit was found above; otherwise setInt receives
    // null.
    if(ywblsxFlag)
    {
      this.sql.setInt(8, ywblsx);
    }
    else
    {
      this.sql.setInt(8, null);
    }  
    this.sql.setString(9, sxjldw);
    if(ywblsxFlag)
    {
      this.sql.setInt(10, jzrq);
    }
    else
    {
      this.sql.setInt(10,null);
    }
    this.sql.setString(11, pids.getString(0,"biz_from"));
    this.sql.setString(12, ywblzt);
    this.sql.setString(13, "1");
    this.sql.setString(14, tcqbm);
    this.sql.setString(15, "");
    this.sql.setString(16, ""); //经办人和机构在其他地方更新
    this.sql.setString(17, wd_bljgid);
    this.sql.setString(18, "");
    this.sql.setString(19, null);
    this.sql.setString(20, null);
    this.sql.setString(21, "");
    this.sql.setString(22, "");
    this.sql.setString(23, "0");
    this.sql.setString(24, pdid);
    this.sql.setString(25, pids.getString(0,"wd_piid"));
    this.sql.setDateTime(26, pids.getDate(0,"createtime"));
    this.sql.setString(27, "");
    this.sql.setString(28, ""); 
    this.sql.setString(29, "dw"+eid);
    this.sql.setString(30, "");
    this.sql.setString(31, dptdlabel);  //自然岗位用岗位名称代替
    this.sql.setString(32, pids.getString(0,"wd_ae02_id"));
    this.sql.setString(33, "");
    this.sql.setString(34, "10001"); 
    // A menuid of 0 means none was resolved and is stored as null.
    if (menuid == 0)
    {
      this.sql.setInt(35, null);
    }
    else
    {
      this.sql.setInt(35, menuid);
    }
    // The last two columns are derived from the process object poid by POHandler.
    this.sql.setString(36, POHandler.getGrsbdnh(poid));
    this.sql.setString(37, POHandler.getZzsbdnh(poid));

    this.sql.executeUpdate();
  }

  /**
   * 获取办理机构ID
   * @param piid
   * @param pdid
   * @param dptdid
   * @param dwBljg 流程中直接获取的办理机构ID
   * @return 办理机构ID
   * @throws AppException
   */
  private String getWDBljg(String piid, String pdid, String dptdid, String dwBljg) throws AppException
  {
    // First maps the process-side org dwBljg through dw_wd_jbjg_dzb; without a mapping dwBljg
    // itself is used. Example: if dw_jbjg_id X maps to wd_jbjg_id 123, wd_bljgid becomes "123",
    // and that value is the fallback for every branch below.
    StringBuffer sqlBF = new StringBuffer();
    String wd_bljgid="";
    sqlBF.setLength(0);
    sqlBF.append("select t.wd_jbjg_id   ");
    sqlBF.append("from odssu.dw_wd_jbjg_dzb t  ");
    sqlBF.append("where t.dw_jbjg_id=? ");
    this.sql.setSql(sqlBF.toString());
    this.sql.setString(1, dwBljg);
    DataStore jgds=this.sql.executeQuery();
    if(jgds != null && jgds.rowCount()>0)
    {
      wd_bljgid=jgds.getBigDecimalAsString(0, "wd_jbjg_id");
    }
    else
    {
      wd_bljgid=dwBljg;
    }
    //看是否开启与WD联网功能，如果没有或者是false，直接返回办理机构ID
    sqlBF.setLength(0);
    // The run_with_wd parameter gates the overrides below: a missing row or a null, empty or
    // "false" value returns the mapped org at once, and any other value enables them.
    sqlBF.append("select a.CONFIG_VALUE from bpzone.syspara a where a.CONFIG_NAME = 'run_with_wd' ");
    this.sql.setSql(sqlBF.toString());
    DataStore syspsrs = this.sql.executeQuery();
    if(syspsrs != null && syspsrs.rowCount()!= 0 && syspsrs.getString(0,"CONFIG_VALUE") != null 
        && !syspsrs.getString(0,"CONFIG_VALUE").equals("") && !syspsrs.getString(0,"CONFIG_VALUE").equals("false"))
    {
      //首先找流程开始人
      sqlBF.setLength(0);
      // Matches only when dptdid is the FIRSTDPTDID of this process's definition, so the start
      // user's org is considered just for the first position.
      sqlBF.append("select a.PI_START_USER_ID ");
      sqlBF.append("  from bpzone.pi_addition a, bpzone.process_define_in_activiti b ");
      sqlBF.append(" where a.PIID = ? ");
      sqlBF.append("   and a.PDAID = b.PDAID ");
      sqlBF.append("   and b.FIRSTDPTDID = ? ");
      this.sql.setSql(sqlBF.toString());
      this.sql.setString(1, piid);
      this.sql.setString(2, dptdid);

      DataStore startuser_vds = this.sql.executeQuery();
      if (startuser_vds != null && startuser_vds.rowCount() != 0)
      { 
        String piStartUserID = startuser_vds.getString(0,"PI_START_USER_ID");
        if (piStartUserID != null && !piStartUserID.equals(""))
        {
          //如果有开始人，就以开始人的经办机构为准
          sqlBF.setLength(0);
          // The start user's ORGAN_CODE wins when non-empty; a missing user row or empty code
          // falls back to the mapped org.
          sqlBF.append("select a.ORGAN_CODE from "+ProcessConstants.getWDTableName("v_userandorgan")+" a where a.USERID = ? ");
          this.sql.setSql(sqlBF.toString());
          this.sql.setString(1, piStartUserID);
          DataStore vdstmp = this.sql.executeQuery();
          if(vdstmp != null && vdstmp.rowCount() != 0)
          {
            String ORGAN_CODE = vdstmp.getString(0, "ORGAN_CODE");
            if(ORGAN_CODE != null && !ORGAN_CODE.equals(""))
            { 
              return ORGAN_CODE; 
            }
            else
            {
              return wd_bljgid;
            }
          }
          else
          {
            return wd_bljgid;
          }           
        }
        else
        {
          return wd_bljgid;
        }
      }
      else
      {
        //岗位配置了zcslz时，取业务历史中受理组对应的机构
        sqlBF.setLength(0);
        // For other positions, a zcslz of "1" takes the org from this process's ze50his rows whose
        // bljgid is a registered wd_slz group. Only the first returned row is used, and with
        // several distinct groups and no ORDER BY the pick follows the database's row order.
        sqlBF.append("select a.zcslz ");
        sqlBF.append("  from bpzone.dutyposition_task a ");
        sqlBF.append(" where a.DPTDID = ? ");
        sqlBF.append("   and a.PDID = ? ");
        this.sql.setSql(sqlBF.toString());
        this.sql.setString(1, dptdid);
        this.sql.setString(2, pdid);
        DataStore dpvds = this.sql.executeQuery();
        // A position missing from dutyposition_task aborts here.
        if (dpvds == null || dpvds.rowCount() == 0)
          throw new AppException("生成任务的办理机构时未获取到流程【pdid】的岗位【dptdid】数据。");
        else if(dpvds.rowCount() != 0)
        {
          String zcslz=dpvds.getString(0, "zcslz");
          if(zcslz != null && zcslz.equals("1"))
          {
            //获取历史中属于受理组的办理机构ID
            sqlBF.setLength(0);
            sqlBF.append("select distinct a.bljgid ");
            sqlBF.append("     from "+ProcessConstants.getWDTableName("ze50his")+" a, bpzone.pi_dp_list b ");
            sqlBF.append("    where a.id = b.wd_ze50_id ");
            sqlBF.append("      and b.PIID = ? ");
            sqlBF.append("      and exists ");
            sqlBF.append("    (select 1 from odssu.wd_slz c where a.bljgid = c.wd_slz_id) ");
            this.sql.setSql(sqlBF.toString());
            this.sql.setString(1, piid);
            DataStore slzvds = this.sql.executeQuery();
            if(slzvds != null && slzvds.rowCount() != 0)
            {
              String slzid = slzvds.getString(0,"bljgid");
              if(slzid != null && !slzid.equals(""))
              { 
                return slzid; 
              }
              else
              {
                return wd_bljgid;
              }
            }
            else
            {
              return wd_bljgid;
            }           
          }
          else
          {
            return wd_bljgid;
          }
        }
      }
    }
    else
    {
      return wd_bljgid;
    }
    return wd_bljgid;
  }
  
  /**
   * Closes a ze50 record by id, writing handler, processing time, org name and clbz "1"; it must
   * run before insertZE50his so the history copy includes these values.
   */
  private void updateZE50ToEnd(BigDecimal ze50_id,String userid, String orgno, String orgname)
    throws AppException
  {
    StringBuffer sqlBF = new StringBuffer();
    sqlBF.setLength(0);
    sqlBF.append("update "+ProcessConstants.getWDTableName("ze50")+" a ");
    sqlBF.append("   set a.blrid  = ?, ");
    sqlBF.append("       a.clsj   = ?, ");
    sqlBF.append("       a.jbjgmc = ?, ");
    sqlBF.append("       a.clbz   = ? ");
    sqlBF.append(" where a.id = ? ");

    this.sql.setSql(sqlBF.toString());
    this.sql.setString(1, userid);
    this.sql.setDate(2, DateUtil.getDBTime());
    this.sql.setString(3, orgname);
    this.sql.setString(4, "1");
    this.sql.setBigDecimal(5, ze50_id);

    this.sql.executeUpdate();
  }
  
  /**
   * Appends an ae06 step for ae02_id. The step number ywhj is the existing count plus one: with 2
   * rows already logged it becomes "3", and the first entry gets 0 + 1 = "1". Because a count
   * query returns a row even when nothing matches, the literal "1" branch is reached only when no
   * DataStore comes back.
   */
  private void insertAE06(BigDecimal ae06_id, BigDecimal ae02_id,String userid,String username,String orgno,String orgname,String ywzt, String wcrwmc,String wcrwkey) throws AppException
  {    
    StringBuffer sqlBF = new StringBuffer();
    sqlBF.setLength(0);
    sqlBF.append(" select count(t.id) ae06count ");
    sqlBF.append(" from "+ProcessConstants.getWDTableName("ae06")+" t  ");
    sqlBF.append(" where t.ywrzid= ? ");
    this.sql.setSql(sqlBF.toString());
    this.sql.setBigDecimal(1, ae02_id);
    DataStore ae06ds = this.sql.executeQuery();
    String ywhj="";
    if(ae06ds != null && ae06ds.rowCount() != 0)
    {
      ywhj = ae06ds.getInt(0, "ae06count")+1+"";
    }
    else
    {
      ywhj="1";
    }
    
    // Null or empty handler and org values are replaced by fixed defaults, so the row never
    // carries blank handler fields; jbrssxzq reuses the possibly defaulted orgno.
    if(userid == null || userid.equals(""))userid="anonymous";
    
    if(username==null || username.equals(""))username="anonymous";
    
    if(orgno == null || orgno.equals(""))orgno="4403";
    
    if(orgname == null || orgname.equals(""))orgname="深圳";
    
    sqlBF.setLength(0);
    sqlBF.append("insert into "+ProcessConstants.getWDTableName("ae06")+" ");
    sqlBF.append("  (id, ");
    sqlBF.append("   ywrzid, ");
    sqlBF.append("   ywhj, ");
    sqlBF.append("   ywzt, ");
    sqlBF.append("   blrid, ");
    sqlBF.append("   jbrxm, ");
    sqlBF.append("   jbsj, ");
    sqlBF.append("   jbjgbm, ");
    sqlBF.append("   jbjgmc, ");
    sqlBF.append("   jbrsstcq, ");
    sqlBF.append("   jbrssxzq, ");
    sqlBF.append("   bz, ");
    sqlBF.append("   glshbz, ");
    sqlBF.append("   zxdxid, ");
    sqlBF.append("   wcrwid, ");
    sqlBF.append("   wcrwkey, ");
    sqlBF.append("   wcrwmc, ");
    sqlBF.append("   cxbz, ");
    sqlBF.append("   cxrid, ");
    sqlBF.append("   cxrxm, ");
    sqlBF.append("   cxsj, ");
    sqlBF.append("   htxs) ");
    sqlBF.append("values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
    this.sql.setSql(sqlBF.toString());

    // wcrwkey and wcrwmc carry the finished position's id and label from the caller; the remaining
    // undo and note fields are fixed values or empty.
    this.sql.setBigDecimal(1, ae06_id);
    this.sql.setBigDecimal(2, ae02_id);
    this.sql.setString(3, ywhj);
    this.sql.setString(4, ywzt);
    this.sql.setString(5, userid);
    this.sql.setString(6, username);
    this.sql.setDateTime(7, DateUtil.getDBTime());      
    this.sql.setString(8, orgno);
    this.sql.setString(9, orgname);
    this.sql.setString(10, "440300");                 //jbrsstcq
    this.sql.setString(11, orgno);                  //jbrssxzq 
    this.sql.setString(12, "");       //bz
    this.sql.setString(13, "0");       //glshbz
    this.sql.setString(14, "");       //zxdxid
    this.sql.setString(15, "");             //wcrwid
    this.sql.setString(16, wcrwkey);
    this.sql.setString(17, wcrwmc);
    this.sql.setString(18, "0");       //cxbz
    this.sql.setString(19, "");       //cxrid
    this.sql.setString(20, "");       //cxrxm
    this.sql.setDate(21, null);       //cxsj
    this.sql.setString(22, "");       //htxs
    

    this.sql.executeUpdate();

  }
  
  //更新原始业务日志信息
  private void updateAE02Info(BigDecimal ae02_id, String eid, String ywzt, String dqwcrwmc, String dzxrwmc,String dqwcrwkey,String dzxrwkey) throws AppException
  {
    //取到审批人信息
    WorkflowAPI wfapi = WorkflowAPI.getDefaultWorkflowAPI();
    // Approver data come from the branch variables _process_approve_userid and
    // _process_approve_username; when the user id variable is absent, empty strings and a null
    // time are written, clearing any earlier approver.
    Object approve_userid_obj = wfapi.getEVarByEid(eid, "_process_approve_userid");
    String approve_userid="";
    String approve_username="";
    Date approve_date=null;
    if (approve_userid_obj != null)
    {
      approve_userid=(String) approve_userid_obj;          
      Object approve_username_obj = wfapi.getEVarByEid(eid, "_process_approve_username");          
      approve_username=(String) approve_username_obj;
      approve_date=DateUtil.getDBTime();
    }
    StringBuffer sqlBF = new StringBuffer();

    // Moves ae02 on to the new position: status text, finished and pending labels and their keys
    // are replaced together in one update.
    sqlBF.setLength(0);
    sqlBF.append("update "+ProcessConstants.getWDTableName("ae02")+" t  ");
    sqlBF.append("set t.dqsprid=? , ");
    sqlBF.append("    t.dqsprxm=? , ");
    sqlBF.append("    t.dqspsj=?,  ");
    sqlBF.append("    t.ywzt=?,  ");
    sqlBF.append("    t.dqwcrwmc=?,  ");
    sqlBF.append("    t.dzxrwmc=? , ");
    // dqhj is stored as text and incremented numerically on each position change, for example "4"
    // becomes "5".
    sqlBF.append("    t.dqhj= to_char(to_number(t.dqhj)+1), ");
    sqlBF.append("    t.dqwcrwkey= ?, ");
    sqlBF.append("    t.dzxrwkey= ? ");
    sqlBF.append("where t.ywrzid=? ");
   
    this.sql.setSql(sqlBF.toString());
    this.sql.setString(1, approve_userid);
    this.sql.setString(2, approve_username);
    this.sql.setDateTime(3, approve_date);
    this.sql.setString(4, ywzt);
    this.sql.setString(5, dqwcrwmc);
    this.sql.setString(6, dzxrwmc);
    this.sql.setString(7, dqwcrwkey);
    this.sql.setString(8, dzxrwkey);
    this.sql.setBigDecimal(9, ae02_id);

    this.sql.executeUpdate();
  }

  /**
   * Before a task completes, stamps userid on the branch's open pi_dp_list row for dptdid. A null
   * or empty userid skips the update without error, leaving the row's userid empty for the closing
   * steps.
   */
  public void listenerBeforeTaskComplete(String tid, String eid, String dptdid,String userid)
    throws AppException
  {
    //校验参数
    if (tid == null || "".equals(tid))
      throw new AppException("结束任务记录DP执行日志时出错：tid不能为空。");
    if (eid == null || "".equals(eid))
      throw new AppException("结束任务记录DP执行日志时出错：eid不能为空。");
    if (dptdid == null || "".equals(dptdid))
                throw new AppException("结束任务记录DP执行日志时出错：dptdid不能为空。");

    StringBuffer sqlBF = new StringBuffer();

    if(userid != null && !"".equals(userid))
    {
      sqlBF.setLength(0);
      sqlBF.append("UPDATE bpzone.pi_dp_list   ");
      sqlBF.append("SET userid=? ");
      sqlBF.append("WHERE eid=? ");
      sqlBF.append("      AND dptdid=? ");
      // endtime IS NULL restricts the update to the open row, so closed rows of the same position
      // on this branch keep their handler.
      sqlBF.append("      AND endtime IS NULL ");
      this.sql.setSql(sqlBF.toString());
      this.sql.setString(1, userid);
      this.sql.setString(2, eid);
      this.sql.setString(3, dptdid);
      this.sql.executeUpdate();
    }
  }

  /**
   * Closes every still-open task of process piid and finalises ae02; zfbz true marks the process
   * voided with bjbz "2", false marks it finished with bjbz "1".
   */
  public void listenerWhenProcessCompleted(String piid, boolean zfbz) throws AppException, BusinessException
  {
    if (piid == null || "".equals(piid))
      throw new AppException("结束流程记录DP执行日志时出错：piid不能为空。");

    // This method owns the transaction only when begin() returns 1: it then commits after all
    // writes, and the finally block rolls back on an exception or on either early return. Any
    // other flag leaves commit and rollback to the enclosing transaction.
    Transaction tm=TransactionManager.getTransaction();
    int tmflag=tm.begin();
    boolean committed=false;
    try
    {
    //判断当前piid是否已结束
    StringBuffer sqlBF = new StringBuffer();

    sqlBF.setLength(0);
    sqlBF.append("select t.DID, t.EID, t.wd_ze50_id, t.DPTDID, t.USERID, t.pdid   ");
    sqlBF.append("from bpzone.pi_dp_list t  ");
    sqlBF.append("where t.PIID=?  ");
    sqlBF.append("      and t.ENDTIME is null ");
    this.sql.setSql(sqlBF.toString());
    this.sql.setString(1, piid);
    DataStore dids = this.sql.executeQuery();
    // No open rows means the process was already closed, so the call returns quietly and repeated
    // completion events do nothing.
    if (dids == null || dids.rowCount() == 0)
    {
      return;//流程已结束时，不抛出异常。
    }
    else
    {
      
      //原始业务日志信息
      BigDecimal ae02_id;
      
      sqlBF.setLength(0);
      sqlBF.append("select a.wd_ae02_id from bpzone.pi_addition a where a.PIID = ? ");
      this.sql.setSql(sqlBF.toString());
      this.sql.setString(1, piid);
      DataStore pids = this.sql.executeQuery();
      // A process without a pi_addition row also returns without error.
      if (pids == null || pids.rowCount() == 0)
      {
        return;//不存在业务信息时，不抛出异常。
      }  
      else
      {
        ae02_id=pids.getBigDecimal(0, "wd_ae02_id");
      }        
      
      ProcessTool ptool=new ProcessTool();
      
      String pre_dptdlabel="";
      String ywzt_ae02 = "";
      if(zfbz)
      {
        ywzt_ae02 +="【已作废】";
      }else
      {
        ywzt_ae02 +="【已办结】";  
      }
      String dptdid="";
      //结束上一组当前岗位
      for(int i=0;i<dids.rowCount();i++)
      {
        // Each open row is closed like a position change: end time and ae06 id on pi_dp_list,
        // handler on ze50, history copy, then an ae06 entry. ywzt_ae02 is prefixed with each row's
        // label in turn, so labels A then B with zfbz false give A【已办结】 and then BA【已办结】; dptdid
        // and pre_dptdlabel end up holding the last row's values, which go into ae02.
        String did=dids.getString(i, "did");
        BigDecimal ze50_id=dids.getBigDecimal(i, "wd_ze50_id");
        String userid=dids.getString(i, "userid");
        dptdid=dids.getString(i, "dptdid");//结束时间为空的岗位，即当前岗位
        String pdid=dids.getString(i, "pdid");
        
        pre_dptdlabel=ptool.getDpLabel(pdid, dptdid);
        ywzt_ae02=pre_dptdlabel+ywzt_ae02;
                
        // A fresh ae06 id per row keys both pi_dp_list.wd_ae06_id and the matching ae06 record.
        BigDecimal ae06_id=new BigDecimal(DBUtil.getSequence(ProcessConstants.getWDSequenceName("seq_ae06_baz220")));
        
        //更新上一组当前岗位信息
        sqlBF.setLength(0);
        sqlBF.append("UPDATE bpzone.pi_dp_list  ");
        sqlBF.append("SET endtime=?,  ");
        sqlBF.append("    wd_ae06_id=?   ");
        sqlBF.append("WHERE did=? ");
        this.sql.setSql(sqlBF.toString());
        this.sql.setDateTime(1, DateUtil.getDBTime());
        this.sql.setBigDecimal(2, ae06_id);
        this.sql.setString(3, did);
        this.sql.executeUpdate();
        
        String orgno="";
        String orgname="";
        String username="";
        
        //获取处理人姓名及机构信息
        sqlBF.setLength(0);
        sqlBF.append("select c.empname username, b.orgno, b.orgname  ");
        sqlBF.append("from  odsv.orginfor_view b, odsv.empinfor_view c  ");
        sqlBF.append("where b.orgno = c.hrbelong ");
        sqlBF.append("     and c.empno = ?   ");
        this.sql.setSql(sqlBF.toString());
        this.sql.setString(1, userid);
        DataStore orgds = this.sql.executeQuery();
        if (orgds != null && orgds.rowCount() != 0)
        {
            orgno = orgds.getString(0, "orgno");
            orgname = orgds.getString(0, "orgname");
            username=orgds.getString(0, "username");
        }
        //记录任务结束信息
        updateZE50ToEnd(ze50_id, userid, orgno, orgname);
        
        //记录ze50历史数据
        insertZE50his(ze50_id);
        
        //记录业务办理日志
        insertAE06(ae06_id,ae02_id, userid, username, orgno, orgname, ywzt_ae02, pre_dptdlabel,dptdid);
      }

      if(zfbz)
      {
        //记录原始业务日志结束信息   
        updateAE02ToAbortEnd(ae02_id, piid, ywzt_ae02, pre_dptdlabel, dptdid);
      }else
      {
        updateAE02ToEnd(ae02_id, piid, ywzt_ae02, pre_dptdlabel, dptdid);
      }      
      
      if(tmflag == 1)
        tm.commitWithoutStart();
      committed=true;
      return;
    }
    }
    finally
    {
      if(tmflag == 1 && !committed)
        tm.rollbackWithoutStart();
    }
  }


  /**
   * Marks ae02 finished: bjbz "1", final status text and last finished position, with the pending
   * position name and key cleared.
   */
  private void updateAE02ToEnd(BigDecimal ae02_id, String piid, String ywzt, String dqwcrwmc, String dqwcrwkey) throws AppException
  {
    StringBuffer sqlBF = new StringBuffer();
    sqlBF.setLength(0);
    sqlBF.append("update "+ProcessConstants.getWDTableName("ae02")+" a set a.ywzt = ?, a.bjbz = ?, a.dqwcrwmc=?, a.dzxrwmc=null, a.dqwcrwkey = ?, a.dzxrwkey = null where a.ywrzid = ? ");
    this.sql.setSql(sqlBF.toString());
    this.sql.setString(1, ywzt);
    this.sql.setString(2, "1");
    this.sql.setString(3, dqwcrwmc);
    this.sql.setString(4, dqwcrwkey);
    this.sql.setBigDecimal(5, ae02_id);
    this.sql.executeUpdate();
  }
  
  /**
   * Same update as the finished case but with bjbz "2", used when the process is voided.
   */
  private void updateAE02ToAbortEnd(BigDecimal ae02_id, String piid, String ywzt, String dqwcrwmc, String dqwcrwkey) throws AppException
  {
    StringBuffer sqlBF = new StringBuffer();
    sqlBF.setLength(0);
    sqlBF.append("update "+ProcessConstants.getWDTableName("ae02")+" a set a.ywzt = ?, a.bjbz = ?, a.dqwcrwmc=?, a.dzxrwmc=null, a.dqwcrwkey = ?, a.dzxrwkey = null where a.ywrzid = ? ");
    this.sql.setSql(sqlBF.toString());
    this.sql.setString(1, ywzt);
    this.sql.setString(2, "2");
    this.sql.setString(3, dqwcrwmc);
    this.sql.setString(4, dqwcrwkey);
    this.sql.setBigDecimal(5, ae02_id);
    this.sql.executeUpdate();
  }
  
  /**
   * Records a position's first claim by userid and, if the branch's current ze50 is not yet
   * distributed, distributes it to that user. Later claims find first_claim_time already set and
   * change nothing; a tid absent from ti_addition is ignored without error.
   */
  public void recordDPFirstClaimInfo(String tid,String userid) throws AppException
  {
    //校验参数
    if (tid == null || "".equals(tid))
                throw new AppException("记录岗位首次签领信息时报错：入参tid为空。");
    if (userid == null || "".equals(userid))
                throw new AppException("记录岗位首次签领信息时报错：入参userid为空。");
    StringBuffer sqlBF=new StringBuffer();
    DataStore vds=new DataStore();
    
    sqlBF.setLength(0);
    sqlBF.append("select a.eid, d.dptdid   ");
    sqlBF.append("from bpzone.ti_addition a, ");
    sqlBF.append("     bpzone.task_point d ");
    sqlBF.append("where a.tpid=d.tpid  ");
    sqlBF.append("      and a.tid=? ");
    this.sql.setSql(sqlBF.toString());
    this.sql.setString(1, tid);
    vds = this.sql.executeQuery();
    if (vds != null && vds.rowCount() != 0)
    {
      String eid=vds.getString(0, "eid");
      String dptdid=vds.getString(0, "dptdid");
      
      //获取分支信息。只有第一次签领的时候当前任务信息还是空的，才记录首次签领时间。
      sqlBF.setLength(0);
      // The select repeats the update's conditions so the distribution step below runs only on the
      // first claim.
      sqlBF.append("select 1   ");
      sqlBF.append("from bpzone.pi_dp_list a    ");
      sqlBF.append("where a.eid=?  ");
      sqlBF.append("      and a.dptdid=?  ");
      sqlBF.append("      and a.endtime is null  ");
      sqlBF.append("      and a.first_claim_time is null ");
      this.sql.setSql(sqlBF.toString());
      this.sql.setString(1, eid);
      this.sql.setString(2, dptdid);
      vds=this.sql.executeQuery();
      if(vds != null && vds.rowCount() != 0)
      {
        sqlBF.setLength(0);
        sqlBF.append("update bpzone.pi_dp_list   ");
        sqlBF.append("set first_claim_time=?, ");
        sqlBF.append("    first_claim_userid=?  ");
        sqlBF.append("where eid=?  ");
        sqlBF.append("      and dptdid=? ");
        sqlBF.append("      and endtime is null  ");
        sqlBF.append("      and first_claim_time is null  ");
        this.sql.setSql(sqlBF.toString());
        this.sql.setDateTime(1, DateUtil.getDBTime());
        this.sql.setString(2, userid);
        this.sql.setString(3, eid);
        this.sql.setString(4, dptdid);
        this.sql.executeUpdate();
        
        //判断是否需要派发
        sqlBF.setLength(0);
        // The current ze50 is found through the branch pointer current_did; a branch whose pointer
        // matches no pi_dp_list row aborts.
        sqlBF.append("select b.wd_ze50_id   ");
        sqlBF.append("from bpzone.ei_addition a , ");
        sqlBF.append("     bpzone.pi_dp_list b ");
        sqlBF.append("where a.current_did = b.DID  ");
        sqlBF.append("      and a.EID=?  ");
        this.sql.setSql(sqlBF.toString());
        this.sql.setString(1, eid);
        DataStore dids = this.sql.executeQuery();
        if(dids != null && dids.rowCount()!= 0)
        {
          //获取ze50中的派发标志
          sqlBF.setLength(0);
          // fpwdrw sets fpbz to '1', so this check keeps distribution from being recorded twice
          // for one ze50 record.
          sqlBF.append("select 1  ");
          sqlBF.append("from "+ProcessConstants.getWDTableName("ze50")+" t  ");
          sqlBF.append("where t.id=?  ");
          sqlBF.append("      and t.fpbz='1'  ");
          
          this.sql.setSql(sqlBF.toString());
          this.sql.setBigDecimal(1, dids.getBigDecimal(0, "wd_ze50_id"));
            
          DataStore ze50ds=this.sql.executeQuery();
          if(ze50ds == null || ze50ds.rowCount()==0)
          {
            fpwdrw(eid,dids.getBigDecimal(0, "wd_ze50_id"),userid);
          }          
        }
        else
        {
          throw new AppException("准备处理任务数据时出错：eid为["+eid+"]的岗位信息不完整。");
        }
      }
    }
  }
  
  /**
   * Sets the ze50 record's fpbz and fpfs to "1" with distribution time now, then inserts a ze53
   * row naming the claiming user and their org; name and org stay empty when the user is not found
   * in the employee view.
   */
  private void fpwdrw(String eid, BigDecimal ze50_id, String userid) throws AppException
  {
    StringBuffer sqlBF=new StringBuffer();
        
    sqlBF.setLength(0);
    sqlBF.append("update "+ProcessConstants.getWDTableName("ze50")+" t  ");
    sqlBF.append("set t.fpbz='1',  ");
    sqlBF.append("    t.fpfs='1', ");
    sqlBF.append("    t.fpsj=?  ");
    sqlBF.append("where t.id=? ");
    this.sql.setSql(sqlBF.toString());
    this.sql.setDateTime(1,DateUtil.getDBTime());
    this.sql.setBigDecimal(2, ze50_id);
    this.sql.executeUpdate();
    
    String orgno="";
    String orgname="";
    String username="";

    sqlBF.setLength(0);
    sqlBF.append("select c.empname username, b.orgno, b.orgname  ");
    sqlBF.append("from  odsv.orginfor_view b, odsv.empinfor_view c  ");
    sqlBF.append("where b.orgno = c.hrbelong ");
    sqlBF.append("     and c.empno = ?   ");
    this.sql.setSql(sqlBF.toString());
    this.sql.setString(1, userid);
    DataStore orgds = this.sql.executeQuery();
    if (orgds != null && orgds.rowCount() != 0)
    {
        orgno = orgds.getString(0, "orgno");
        orgname = orgds.getString(0, "orgname");
        username=orgds.getString(0, "username");
    }
    
    sqlBF.setLength(0);
    sqlBF.append("insert into  "+ProcessConstants.getWDTableName("ze53")+"   ");
    sqlBF.append("(id, rwblid, fplx, fpgzid, fprid, fprxm, jbjgbm, jbjgmc, fpsj, yxbz ) values  ");
    sqlBF.append("(?,  ?,      ?,    ?,      ?,     ?,     ?,      ?,      ?,    ?  )  ");
    this.sql.setSql(sqlBF.toString());
    
    // The ze53 id comes from its own sequence; rwblid links back to the ze50 record, and fplx,
    // fpgzid and yxbz are fixed values.
    this.sql.setBigDecimal(1, new BigDecimal(DBUtil.getSequence(ProcessConstants.getWDSequenceName("seq_ze53_bzz005")))); //ID  
    this.sql.setBigDecimal(2, ze50_id);                                                  //rwblid
    this.sql.setString(3, "1");                                                  //fplx             
    this.sql.setInt(4, 1);                                                               //fpgzid
    this.sql.setString(5, userid);                                                    //fprid
    this.sql.setString(6, username);                                                    //fprxm
    this.sql.setString(7, orgno);                                                  //jbjgbm
    this.sql.setString(8, orgname);                                                  //jbjgmc
    this.sql.setDateTime(9, DateUtil.getDBTime()); //fpsj
    this.sql.setString(10, "1");  
    this.sql.executeUpdate();
  }
  
  /**
   * Copies one ze50 record by id into ze50his, column for column over the same 37 columns
   * insertZE50 writes; a missing record aborts. Callers close the record with updateZE50ToEnd
   * first, so the copy holds the handler and processing time.
   */
  private void insertZE50his(BigDecimal ze50_id) throws AppException, BusinessException
  {
    
    StringBuffer sqlBF = new StringBuffer();
    sqlBF.setLength(0);
    sqlBF.append("select * from "+ProcessConstants.getWDTableName("ze50")+" a where a.id = ? ");

    this.sql.setSql(sqlBF.toString());
    this.sql.setBigDecimal(1, ze50_id);
    DataStore ze50ds = this.sql.executeQuery();

    if (ze50ds == null || ze50ds.rowCount() == 0)
    {
      throw new AppException("记录业务办理历史失败，业务办理日志中不存在id为["+ze50_id+"]的日志信息。");
    }

    
    sqlBF.setLength(0);
    sqlBF.append(" insert into "+ProcessConstants.getWDTableName("ze50his")+" ");
    sqlBF.append("( id , ");
    sqlBF.append("  dsrid, ");
    sqlBF.append("  dsrlb, ");
    sqlBF.append("  xm, ");
    sqlBF.append("  zzmc, ");
    sqlBF.append("  slrid, ");
    sqlBF.append("  ksrq, ");
    sqlBF.append("  ywblsx, ");
    sqlBF.append("  sxjldw, ");
    sqlBF.append("  jzrq, ");
    sqlBF.append("  ywly, ");
    sqlBF.append("  ywblzt, ");
    sqlBF.append("  yxbz, ");
    sqlBF.append("  tcqbm, ");
    sqlBF.append("  bz, ");
    sqlBF.append("  blrid, ");
    sqlBF.append("  bljgid, ");
    sqlBF.append("  jbjgmc, ");
    sqlBF.append("  fpsj, ");
    sqlBF.append("  clsj, ");
    sqlBF.append("  fpbz, ");
    sqlBF.append("  fpfs, ");
    sqlBF.append("  clbz, ");
    sqlBF.append("  ywlxbh, ");
    sqlBF.append("  piid, ");
    sqlBF.append("  slsj, ");
    sqlBF.append("  dqhj, ");
    sqlBF.append("  lcdyid, ");
    sqlBF.append("  lcslid, ");   
    sqlBF.append("  rwid, ");
    sqlBF.append("  rwmc, ");
    sqlBF.append("  ywrzid, ");
    sqlBF.append("  sjid, ");  
    sqlBF.append("  cjzxt, ");
    sqlBF.append("  menuid, ");
    sqlBF.append("  grsbdnh, ");
    sqlBF.append("  zzsbdnh) ");    
    sqlBF.append("  values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? , ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?  )  ");

    this.sql.setSql(sqlBF.toString());
    // Every value is read from the single selected row and bound in the insert's column order,
    // numeric columns as BigDecimal and dates as Date.
    this.sql.setBigDecimal(1, ze50ds.getBigDecimal(0, "id")); 
    this.sql.setBigDecimal(2, ze50ds.getBigDecimal(0, "dsrid"));
    this.sql.setString(3, ze50ds.getString(0, "dsrlb"));
    this.sql.setString(4, ze50ds.getString(0, "xm"));
    this.sql.setString(5, ze50ds.getString(0, "zzmc"));
    this.sql.setString(6, ze50ds.getString(0, "slrid"));
    this.sql.setBigDecimal(7, ze50ds.getBigDecimal(0, "ksrq"));    
    this.sql.setBigDecimal(8, ze50ds.getBigDecimal(0, "ywblsx"));
    this.sql.setString(9, ze50ds.getString(0, "sxjldw"));
    this.sql.setBigDecimal(10, ze50ds.getBigDecimal(0, "jzrq"));
    this.sql.setString(11, ze50ds.getString(0, "ywly"));
    this.sql.setString(12, ze50ds.getString(0, "ywblzt"));
    this.sql.setString(13, ze50ds.getString(0, "yxbz"));
    this.sql.setString(14, ze50ds.getString(0, "tcqbm"));
    this.sql.setString(15, ze50ds.getString(0, "bz"));
    this.sql.setString(16, ze50ds.getString(0, "blrid"));
    this.sql.setString(17, ze50ds.getString(0, "bljgid"));
    this.sql.setString(18, ze50ds.getString(0, "jbjgmc"));
    this.sql.setDate(19, ze50ds.getDate(0, "fpsj"));
    this.sql.setDate(20, ze50ds.getDate(0, "clsj"));
    this.sql.setString(21, ze50ds.getString(0, "fpbz"));
    this.sql.setString(22, ze50ds.getString(0, "fpfs"));
    this.sql.setString(23, ze50ds.getString(0, "clbz"));
    this.sql.setString(24, ze50ds.getString(0, "ywlxbh"));
    this.sql.setString(25, ze50ds.getString(0, "piid"));
    this.sql.setDateTime(26, ze50ds.getDate(0, "slsj"));
    this.sql.setString(27, ze50ds.getString(0, "dqhj")); 
    this.sql.setString(28, ze50ds.getString(0, "lcdyid"));
    this.sql.setString(29, ze50ds.getString(0, "lcslid"));
    this.sql.setString(30, ze50ds.getString(0, "rwid"));
    this.sql.setString(31, ze50ds.getString(0, "rwmc"));
    this.sql.setBigDecimal(32, ze50ds.getBigDecimal(0, "ywrzid"));
    this.sql.setBigDecimal(33, ze50ds.getBigDecimal(0, "sjid"));
    this.sql.setString(34, ze50ds.getString(0, "cjzxt"));
    this.sql.setBigDecimal(35, ze50ds.getBigDecimal(0, "menuid"));
    this.sql.setString(36, ze50ds.getString(0, "grsbdnh"));
    this.sql.setString(37, ze50ds.getString(0, "zzsbdnh"));
    
    this.sql.executeUpdate();
  }
}
