/*
 * Finds the process instances that belong to one business object and one standard process
 * definition, and reports the yztdlc setting of a definition. Each query method turns pdaid into a
 * PDABean and gets the business object id poid from ProcessBPO.getPoid. It then selects piid from
 * bpzone.pi_view where standardpdid and poid match. getActivePIAboutBOAndPD expands each instance
 * into display rows, one per active task, using WorkflowAPI, PIBean and TIBean.
 * checkPOForNewProcess maps bljgid and pdid to a definition, writes its active pdaid into para,
 * and then calls the config and piid lookups, which read that key.
 */
package com.solvovex.muif.process.sewWing.wyztdlc;

import com.solvovex.apps.process.ProcessBPO;
import com.solvovex.apps.process.bean.PDABean;
import com.solvovex.apps.process.bean.PDBean;
import com.solvovex.apps.process.bean.PIBean;
import com.solvovex.apps.process.bean.TIBean;
import com.solvovex.apps.process.engine.WorkflowAPI;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.workFlow.BPO;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class WYztdlcBPO extends BPO
{
    /**
     * One WorkflowAPI per BPO instance, used by getActivePIAboutBOAndPD for active task ids, user
     * names, authority checks and handlers.
     */
    WorkflowAPI wfAPI = WorkflowAPI.getDefaultWorkflowAPI();

    /**
     * @discription 获取传入的pdid的配置信息
     */

    public DataObject getPdidConfigInfo(DataObject para) throws AppException
    {
        // pdaid is taken from para as is; the value of yztdlc is returned exactly as the PDABean
        // holds it.
        String pdaid = para.getString("pdaid");
        PDABean pdaBean = PDABean.createPDABean(pdaid);
        //是否允许同一业务要素多流程
        String yztdlc = pdaBean.getYztdlc();
        DataObject result = new DataObject();
        result.put("yztdlc", yztdlc);
        return result;
    }

    public DataObject getActivePiidAboutBOAndPD(DataObject para) throws AppException
    {
        String pdaid = para.getString("pdaid");
        ProcessBPO proBPO = new ProcessBPO();
        // poid is worked out by ProcessBPO from pdaid and the request data in para, and is bound
        // as the second query parameter.
        String poid = proBPO.getPoid(pdaid, para);
        //根据定义标识获取标准流程定义对象
        PDABean pdaBean = PDABean.createPDABean(pdaid);
        //查询该业务对象下的流程实例
        Sql sql = new Sql();
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        sqlBF.append("select t.piid   ");
        sqlBF.append("from bpzone.pi_view t  ");
        sqlBF.append("where t.standardpdid=? and t.poid=? ");
        // This is the local Sql created just above, not the sql field inherited from BPO.
        sql.setSql(sqlBF.toString());
        sql.setString(1, pdaBean.getStandardPdid());
        sql.setString(2, poid);
        // No distinct is applied here, so if pi_view holds a piid in several rows, it comes back
        // once per row.
        DataStore pilist = sql.executeQuery();
        DataObject result = new DataObject();
        result.put("vds", pilist);
        return result;
    }

    public DataObject getActivePIAboutBOAndPD(DataObject para) throws AppException
    {
        String pdaid = para.getString("pdaid");
        ProcessBPO proBPO = new ProcessBPO();
        String poid = proBPO.getPoid(pdaid, para);
        //根据定义标识获取标准流程定义对象
        PDABean pdaBean = PDABean.createPDABean(pdaid);
        //查询该业务对象下的流程实例
        Sql sql = new Sql();
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        // distinct makes each instance expand into rows only once in the loop below.
        sqlBF.append("select distinct t.piid   ");
        sqlBF.append("from bpzone.pi_view t  ");
        sqlBF.append("where t.standardpdid=? and t.poid=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, pdaBean.getStandardPdid());
        sql.setString(2, poid);
        DataStore pilist = sql.executeQuery();
        String pdlabel = pdaBean.getPdlabel();
        DataObject result = new DataObject();
        DataStore vds = new DataStore();
        // With no matching instance, the method returns pdlabel and an empty vds, not null, and
        // makes no workflow calls.
        if (pilist == null || pilist.size() == 0)
        {
            result.put("pdlabel", pdlabel);
            result.put("vds", vds);
            return result;
        }
        String assignee = "";
        String tid = "";
        String tctime = "";
        String canclaim = "";
        String assigneename = "";
        String toDoAbstractModel = "";
        String pctime = "";
        String userid = getUser().getUserid();
        String handler = "";
        String taskstatus="";
        // Times are shown to the minute in yyyy-MM-dd HH:mm, with seconds dropped.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        for (int i = 0; i < pilist.size(); i++)
        {
            String piid = pilist.getString(i, "piid");
            List<String> activeTilist = wfAPI.getActiveTidListByPiid(piid);
            PIBean piBean = new PIBean(piid);
            // pctime belongs to the instance, so every task row of one piid carries the same start
            // time.
            pctime = sdf.format(piBean.getPctime());
            // A null task list gives one row with only status, piid and start time. An empty list,
            // not null, gives no row at all for that instance.
            if(activeTilist==null){
                taskstatus="运行(等待业务消息)";
                DataObject vdo = new DataObject();
                vdo.put("taskstatus", "任务状态："+taskstatus);
                vdo.put("piid", piid);
                vdo.put("piidinfo", "业务流水号："+piid);
                vdo.put("pctime", "业务开始日期："+pctime);
                vds.addRow(vdo);
            }else{
                for (int j = 0; j < activeTilist.size(); j++)
                {
                    tid = activeTilist.get(j);
                    // 每个待办单独计算签领人和可认领标志
                    canclaim = "";
                    assigneename = "";
                    TIBean tiBean = new TIBean(tid);
                    Date tctimeDate = tiBean.getTctime();
                    tctime = sdf.format(tctimeDate);
                    assignee = tiBean.getAssignee();
                    // The user name is looked up only for a non-empty assignee; otherwise
                    // assigneename stays "".
                    if (assignee != null && !"".equals(assignee))
                    {
                        assigneename = wfAPI.getActivitiUser(assignee).getUsername();
                    }
                    // A task gets "√" either when it is unassigned and the user may do it, or when
                    // it is assigned to the user. For example, with user u1, assignee "u1" gives
                    // "√", assignee "" with authority gives "√", and assignee "u2" gives "".
                    if ((assignee == null || "".equals(assignee)) && wfAPI.isHaveAuthDoTask(userid, tid))
                    {
                        canclaim = "√";
                    }
                    // handler depends only on piid, so all task rows of one instance show the same
                    // value.
                    handler = wfAPI.getHandlerAboutPI(piid);
                    userid = getUser().getUserid();
                    if (assignee != null && userid.equals(assignee))
                    {
                        canclaim = "√";
                    }
                    if (assignee != null && userid.equals(assignee))
                    {
                        canclaim = "√";
                    }
                    taskstatus="运行";
                    toDoAbstractModel = tiBean.getToDoAbstractModel();

                    // Display fields hold a label prefix and the value in one string, while tid
                    // and piid are also stored bare for links.
                    DataObject vdo = new DataObject();
                    vdo.put("taskstatus", "任务状态："+taskstatus);
                    vdo.put("tid", tid);
                    vdo.put("piid", piid);
                    vdo.put("piidinfo", "业务流水号："+piid);
                    vdo.put("tctime", "待办事项创建时间："+tctime);
                    vdo.put("assigneename", "签领人："+assigneename);
                    vdo.put("toDoAbstractModel", "待办事项："+toDoAbstractModel);
                    vdo.put("pctime", "业务开始日期："+pctime);
                    vdo.put("handler", "有权人："+handler);
                    vdo.put("canclaim", "我可认领："+canclaim);
                    vds.addRow(vdo);
                }
            }
        }

        result.put("pdlabel", pdlabel);
        result.put("vds", vds);
        return result;
    }

    /**
     * The pdaid resolved here is put into para before the two lookups, because both read it from
     * there. The caller's para therefore leaves the method with pdaid set.
     */
    public DataObject checkPOForNewProcess(String biz, String bljgid, String pdid, DataObject para)
            throws AppException
    {
        ProcessBPO proBPO = new ProcessBPO();
        String customPdid = proBPO.getCustomPdid(bljgid, pdid);
        //根据定义标识获取流程定义对象
        PDBean pdBean = PDBean.createPDBean(customPdid);
        String pdaid = pdBean.getActivePdaid();
        para.put("pdaid", pdaid);
        //1.获取pdid配置信息
        String yztdlc = getPdidConfigInfo(para).getString("yztdlc");
        DataStore pids = getActivePiidAboutBOAndPD(para).getDataStore("vds");
        DataObject result = new DataObject();
        result.put("yztdlc", yztdlc);
        result.put("pids", pids);
        return result;
    }
}
