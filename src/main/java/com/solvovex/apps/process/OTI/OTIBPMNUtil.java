/*
 * Handles BPMN diagrams of one-off process items. It redeploys a draft into the Activiti tables
 * under key pdid+".dev" after purging old definitions and instances by SQL, checks whether an
 * edited diagram still fits a running instance, and publishes a draft from bpzone.ws_oti_d into
 * the bpzone definition, task point, button and image tables. All XML goes through parseDocument
 * and is edited as a dom4j tree. No state is kept; the methods share only the database and id
 * formats such as pdaid = pdid+".1". checkSeparateElement finds elements unreachable from the
 * start event, and deleteSeparateElement removes them.
 */
package com.solvovex.apps.process.OTI;

import com.solvovex.apps.process.engine.ProcessEngineAPI;
import com.solvovex.apps.process.engine.WorkflowAPI;
import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.framework.common.BusinessNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.DatabaseSessionUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.activiti.engine.ProcessEngine;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.repository.Deployment;
import org.activiti.engine.repository.ProcessDefinition;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * Only static methods and no fields, so each call works on the database and the XML strings passed
 * in, and nothing is cached between calls.
 */
public class OTIBPMNUtil {
    /**
     * 对业务进行部署。
     * @param pdid
     * @param piid
     * @param bpmn
     * @throws BusinessException
     * @throws AppException
     */
    public static void deployBPMN(String pdid, String piid,String bpmn) throws BusinessException, AppException {

        // One buffer and one Sql object serve every statement below; each statement empties the
        // buffer with setLength(0) and sets new SQL text and parameters before it executes.
        StringBuffer sqlBF = new StringBuffer();
        Sql sql = new Sql();
        Document document = null;
        try {
            // A malformed diagram is reported as a BusinessException that echoes the whole bpmn
            // text back.
            document = parseDocument(bpmn);
        } catch (DocumentException e) {
            throw new BusinessException("传入的对应bpmn图【"+bpmn+"】不合法");
        }
        // Assumes a root with a process child that carries id and name; if either is missing, a
        // NullPointerException is thrown before any database work.
        Element root = document.getRootElement();
        Element processEle = root.element("process");
        Attribute pdidattribute = processEle.attribute("id");
        // The process id becomes the Activiti definition key, so pdid "A1" is deployed as key
        // "A1.dev". This edited tree, not the input string, is what gets deployed below, and every
        // query in this method uses the same key.
        pdidattribute.setValue(pdid+".dev");
        Attribute pdlabelattribute = processEle.attribute("name");
        // The name attribute is kept only to name the new deployment and its resource.
        String pdlabel = pdlabelattribute.getValue();

        // Purging runs only when a definition with this key already exists; on a first deployment
        // the method goes straight to deploy.
        sql.setSql("select id_ from "+ProcessConstants.ACTIVITI_DB_NAME+".act_re_procdef where key_ = ? ");
        sql.setString(1, pdid+".dev");
        DataStore vds = sql.executeQuery();

        if (vds != null && vds.rowCount() > 0) {
            sqlBF.setLength(0);
            // Finds child instances started by any instance of this key. The like pattern relies
            // on Activiti definition ids that begin with the key and a colon, so "A1.dev:%"
            // matches "A1.dev:3:501" but not "A1.dev2:1:7". Children are purged before their
            // parents.
            sqlBF.append("select cp.proc_inst_id_ piid");
            sqlBF.append("  from "+ProcessConstants.ACTIVITI_DB_NAME+".act_hi_procinst cp, "+ProcessConstants.ACTIVITI_DB_NAME+".act_hi_procinst fp ");
            sqlBF.append(" where fp.proc_def_id_ like ? ");
            sqlBF.append("   and fp.proc_inst_id_ = cp.super_process_instance_id_ ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, pdid+".dev:%");
            DataStore tmpds = sql.executeQuery();
            if (tmpds != null && tmpds.rowCount() > 0) {
                for (int i=0;i<tmpds.rowCount();i++){
                    deletePibySql(tmpds.getString(i,"piid"));
                }
            }

            // Next, every historic instance of every definition version with this key, joined
            // through the definition id; deletePibySql purges each one table by table.
            sqlBF.setLength(0);
            sqlBF.append("select hp.proc_inst_id_  ");
            sqlBF.append("  from "+ProcessConstants.ACTIVITI_DB_NAME+".act_hi_procinst hp, "+ProcessConstants.ACTIVITI_DB_NAME+".act_re_procdef rp  ");
            sqlBF.append(" where hp.proc_def_id_ = rp.id_  ");
            sqlBF.append("   and rp.key_ = ? ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, pdid+".dev");
            DataStore piidds = sql.executeQuery();
            if(piidds!=null && piidds.rowCount()>0){
                for (int j=0;j<piidds.rowCount();j++){
                    String proc_inst_id_ = piidds.getString(j,"proc_inst_id_");
                    deletePibySql(proc_inst_id_);
                }
            }
            // Resources, then deployments, then definitions. The first two deletes find their rows
            // through a subquery on act_re_procdef, so deleting the definitions earlier would
            // leave those subqueries empty and the old resources and deployments in place.
            try{
                sqlBF.setLength(0);
                sqlBF.append("delete from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ge_bytearray t  ");
                sqlBF.append(" WHERE t.deployment_id_ in (select a.deployment_id_  ");
                sqlBF.append("                              from "+ProcessConstants.ACTIVITI_DB_NAME+".act_re_procdef a  ");
                sqlBF.append("                             where a.key_ = ?) ");
                sql.setSql(sqlBF.toString());
                sql.setString(1, pdid+".dev");
                sql.executeUpdate();

                sqlBF.setLength(0);
                sqlBF.append("delete from "+ProcessConstants.ACTIVITI_DB_NAME+".act_re_deployment t  ");
                sqlBF.append(" WHERE t.id_ in (select a.deployment_id_  ");
                sqlBF.append("                   from "+ProcessConstants.ACTIVITI_DB_NAME+".act_re_procdef a  ");
                sqlBF.append("                  where a.key_ = ?)  ");
                sql.setSql(sqlBF.toString());
                sql.setString(1, pdid+".dev");
                sql.executeUpdate();


                sqlBF.setLength(0);
                sqlBF.append("delete from "+ProcessConstants.ACTIVITI_DB_NAME+".act_re_procdef a where a.key_ = ? ");
                sql.setSql(sqlBF.toString());
                sql.setString(1, pdid+".dev");
                sql.executeUpdate();
            }catch(Exception e){
                e.printStackTrace();
                throw new AppException("删除旧流程定义失败。");
            }
        }
        // Deploys the edited XML. The resource name ends in .bpmn, which Activiti needs to parse
        // it as a process. Deployment and resource names come from the process name: name "Audit"
        // gives "oti_Audit" and "oti_Audit.bpmn".
        ProcessEngineAPI.createProcessEngine().getRepositoryService()
                .createDeployment().name("oti_" + pdlabel)
                .addString("oti_" + pdlabel + ".bpmn", document.asXML())
                .deploy();

        // The old definitions with this key were deleted above, so the scalar subquery now finds
        // the one just deployed and stores its id on the draft row for piid.
        sqlBF.setLength(0);
        sqlBF.append("update bpzone.ws_oti_d a ");
        sqlBF.append("   set oti_bpmn_deploy_version = ");
        sqlBF.append("       (select id_ bpmn_deploy_version  from "+ProcessConstants.ACTIVITI_DB_NAME+".act_re_procdef where key_ = ?) ");
        sqlBF.append(" where a.piid = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, pdid+".dev");
        sql.setString(2, piid);
        sql.executeUpdate();

        // The same version id is written to the published row in bpzone.oti_d, matched by pdid
        // instead of piid.
        sqlBF.setLength(0);
        sqlBF.append("update bpzone.oti_d a ");
        sqlBF.append("   set oti_bpmn_deploy_version = ");
        sqlBF.append("       (select id_ bpmn_deploy_version  from "+ProcessConstants.ACTIVITI_DB_NAME+".act_re_procdef where key_ = ?) ");
        sqlBF.append(" where a.oti_pdid = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, pdid+".dev");
        sql.setString(2, pdid);
        sql.executeUpdate();

    }


    /**
     * Removes one process instance from the Activiti runtime and history tables, and from the
     * bpzone tables keyed by it, with direct SQL rather than the engine API. The order follows the
     * subqueries: rows found through another table are deleted before that table's rows, e.g. task
     * identity links and ti_addition go before act_ru_task.
     */
    private static void deletePibySql(String piid) throws AppException {
        Sql sql = new Sql();
        StringBuffer sqlBF = new StringBuffer();
        // Identity links attached to the instance's tasks are found through act_ru_task, so this
        // runs before the tasks are deleted below.
        sqlBF.append(" delete from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_identitylink t where t.task_id_ in ");
        sqlBF.append(" \t\t(SELECT rt.id_ FROM "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_task rt where rt.proc_inst_id_ = ?)");
        sql.setSql(sqlBF.toString());
        sql.setString(1,piid);
        sql.executeUpdate();

        sqlBF.setLength(0);
        // A second pass for identity links that carry proc_inst_id_ instead of a task id.
        sqlBF.append(" delete from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_identitylink t where t.proc_inst_id_ = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1,piid);
        sql.executeUpdate();

        sqlBF.setLength(0);
        // ti_addition rows are keyed by Activiti task id, so they are selected through act_ru_task
        // before that table is emptied.
        sqlBF.append(" delete from bpzone.ti_addition ta where ta.tid in (select t.id_ from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_task t where t.proc_inst_id_ = ? )");
        sql.setSql(sqlBF.toString());
        sql.setString(1,piid);
        sql.executeUpdate();

        sqlBF.setLength(0);
        sqlBF.append(" delete from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_task t where t.proc_inst_id_ = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1,piid);
        sql.executeUpdate();

        sqlBF.setLength(0);
        sqlBF.append(" delete from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_variable t where t.proc_inst_id_ = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1,piid);
        sql.executeUpdate();

        sqlBF.setLength(0);
        // Executions that carry this instance id.
        sqlBF.append(" delete from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_execution t where t.proc_inst_id_ = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1,piid);
        sql.executeUpdate();

        sqlBF.setLength(0);
        sqlBF.append(" delete from bpzone.ei_addition ei WHERE ei.eid in ( SELECT t.id_ from  "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_execution t where t.proc_inst_id_ = ? )");
        sql.setSql(sqlBF.toString());
        sql.setString(1,piid);
        sql.executeUpdate();

        sqlBF.setLength(0);
        // Executions whose parent_id_ equals the instance id.
        sqlBF.append(" delete from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_execution t where t.parent_id_ = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1,piid);
        sql.executeUpdate();

        sqlBF.setLength(0);
        // History starts here, with activity instances first.
        sqlBF.append(" delete from "+ProcessConstants.ACTIVITI_DB_NAME+".act_hi_actinst t where t.proc_inst_id_ = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1,piid);
        sql.executeUpdate();

        sqlBF.setLength(0);
        sqlBF.append(" delete from bpzone.pi_addition  t where t.piid = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1,piid);
        sql.executeUpdate();

        sqlBF.setLength(0);
        // Historic identity links are found through act_hi_taskinst, so they must go before the
        // task history rows are deleted.
        sqlBF.append(" delete from "+ProcessConstants.ACTIVITI_DB_NAME+".act_hi_identitylink t where t.task_id_ in ");
        sqlBF.append(" \t\t\t(SELECT ti.id_ FROM "+ProcessConstants.ACTIVITI_DB_NAME+".act_hi_taskinst ti where ti.proc_inst_id_ = ?) ");
        sql.setSql(sqlBF.toString());
        sql.setString(1,piid);
        sql.executeUpdate();

        sqlBF.setLength(0);
        sqlBF.append(" delete from "+ProcessConstants.ACTIVITI_DB_NAME+".act_hi_identitylink t where t.proc_inst_id_ = ?");
        sql.setSql(sqlBF.toString());
        sql.setString(1,piid);
        sql.executeUpdate();

        sqlBF.setLength(0);
        sqlBF.append(" delete from "+ProcessConstants.ACTIVITI_DB_NAME+".act_hi_taskinst t where t.proc_inst_id_ = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1,piid);
        sql.executeUpdate();

        sqlBF.setLength(0);
        sqlBF.append(" delete from "+ProcessConstants.ACTIVITI_DB_NAME+".act_hi_varinst t where t.proc_inst_id_ = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1,piid);
        sql.executeUpdate();

        sqlBF.setLength(0);
        // The historic process instance row goes last among the Activiti history tables, after
        // every table that refers to the instance.
        sqlBF.append(" delete from "+ProcessConstants.ACTIVITI_DB_NAME+".act_hi_procinst t where t.proc_inst_id_ = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1,piid);
        sql.executeUpdate();

        sqlBF.setLength(0);
        sqlBF.append("delete from bpzone.pi_addition t where t.piid = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1,piid);
        sql.executeUpdate();

        sqlBF.setLength(0);
        sqlBF.append("delete from bpzone.pi_dp_list t where t.piid = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1,piid);
        sql.executeUpdate();

        sqlBF.setLength(0);
        sqlBF.append("delete from bpzone.pi_hi_addition t where t.piid = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1,piid);
        sql.executeUpdate();

        sqlBF.setLength(0);
        sqlBF.append("delete from bpzone.pi_hi_pso t where t.piid = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1,piid);
        sql.executeUpdate();

        sqlBF.setLength(0);
        sqlBF.append("delete from bpzone.pi_pso t where t.piid = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1,piid);
        sql.executeUpdate();

        sqlBF.setLength(0);
        // ei_callback, ei_dp_user and ei_receivetask_error_log are matched through
        // ei_addition.rootpiid, so all three run before ei_addition itself is deleted.
        sqlBF.append("delete from bpzone.ei_callback t ");
        sqlBF.append(" where exists (select 1 ");
        sqlBF.append("          from bpzone.ei_addition ea ");
        sqlBF.append("         where ea.eid = t.eid ");
        sqlBF.append("           and ea.rootpiid = ?) ");
        sql.setSql(sqlBF.toString());
        sql.setString(1,piid);
        sql.executeUpdate();

        sqlBF.setLength(0);
        sqlBF.append("delete from bpzone.ei_dp_user t ");
        sqlBF.append(" where exists (select 1 ");
        sqlBF.append("          from bpzone.ei_addition ea ");
        sqlBF.append("         where ea.eid = t.eid ");
        sqlBF.append("           and ea.rootpiid = ?) ");
        sql.setSql(sqlBF.toString());
        sql.setString(1,piid);
        sql.executeUpdate();

        sqlBF.setLength(0);
        sqlBF.append("delete from bpzone.ei_listener_exception t where t.piid = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1,piid);
        sql.executeUpdate();

        sqlBF.setLength(0);
        sqlBF.append("delete from bpzone.ei_receivetask_error_log t ");
        sqlBF.append(" where exists (select 1 ");
        sqlBF.append("          from bpzone.ei_addition ea ");
        sqlBF.append("         where ea.eid = t.eid ");
        sqlBF.append("           and ea.rootpiid = ?) ");
        sql.setSql(sqlBF.toString());
        sql.setString(1,piid);
        sql.executeUpdate();

        sqlBF.setLength(0);
        sqlBF.append("delete from bpzone.ei_addition t where t.rootpiid = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1,piid);
        sql.executeUpdate();

        sqlBF.setLength(0);
        sqlBF.append("delete from bpzone.ti_listener_exception t where t.piid = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1,piid);
        sql.executeUpdate();

        sqlBF.setLength(0);
        // Watchdog error rows are matched through ti_addition.piid and must come before the
        // ti_addition delete that follows.
        sqlBF.append("delete from bpzone.ti_tpwatchdog_error_log t ");
        sqlBF.append(" where exists (select 1 ");
        sqlBF.append("          from bpzone.ti_addition ti ");
        sqlBF.append("         where ti.tid = t.tid ");
        sqlBF.append("           and ti.piid = ?) ");
        sql.setSql(sqlBF.toString());
        sql.setString(1,piid);
        sql.executeUpdate();

        sqlBF.setLength(0);
        sqlBF.append("delete from bpzone.ti_addition t where t.piid = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1,piid);
        sql.executeUpdate();

        sqlBF.setLength(0);
        // Locks are found through btlist by instance id, so they go before the btlist rows.
        sqlBF.append("delete from bpzone.btlocker t ");
        sqlBF.append(" where exists (select 1 ");
        sqlBF.append("          from bpzone.btlist bt ");
        sqlBF.append("         where bt.btid = t.btid ");
        sqlBF.append("           and bt.piid = ?) ");
        sql.setSql(sqlBF.toString());
        sql.setString(1,piid);
        sql.executeUpdate();

        sqlBF.setLength(0);
        sqlBF.append("delete from bpzone.btlist t where t.piid = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1,piid);
        sql.executeUpdate();
    }


    /**
     * A quick structural check before the full road check. It returns a DataObject with msg and
     * elementid for the first problem found; otherwise it returns whatever
     * OTIRoadBPMNCheck.getComponentRoad returns for the same XML.
     */
    public static DataObject checkBPMNLegal(String bpmnStr) throws AppException, BusinessException {
        DataObject result = new DataObject();
        Document document = null;
        try {
            document = parseDocument(bpmnStr);
        } catch (DocumentException e) {
            throw new AppException("解析流程图失败，请检查流程图是否符合规范。");
        }
        Element root = document.getRootElement();
        Element processEle = root.element("process");

        List<Element> startEventEles = processEle.elements("startEvent");
        List<Element> EndEventEles = processEle.elements("endEvent");
        List<Element> lineEle = processEle.elements("sequenceFlow");
        // A diagram with no startEvent or no endEvent fails with an empty elementid, since no
        // single element is to blame.
        if(startEventEles==null || startEventEles.size()==0){
            result.put("elementid","");
            result.put("msg","缺少开始任务 。");
            return result;
        }else if (EndEventEles==null || EndEventEles.size()==0){
            result.put("elementid","");
            result.put("msg","缺少结束任务。");
            return result;
        }else{
            // Only the first startEvent is examined; any further ones are left to the road check.
            Element startEle = startEventEles.get(0);
            String id = startEle.attributeValue("id");
            int lineNum = 0;
            // Counts the flows whose sourceRef is the start id, and exactly one is required. Two
            // flows leaving the start give lineNum 2 and a message pointing at the start element;
            // no flow gives 0 and the same message.
            for (int i=0;i<lineEle.size();i++){
                Element flowEle = lineEle.get(i);
                String sourceRef = flowEle.attributeValue("sourceRef");
                if(sourceRef.equals(id)){
                    lineNum++;
                }
            }
            if(lineNum!=1){
                result.put("elementid",id);
                result.put("msg","开始任务后只能有一条出路。");
                return result;
            }
            // Only a diagram that passes these checks is analysed road by road.
            OTIRoadBPMNCheck otiRoadCheck = new OTIRoadBPMNCheck();
            return otiRoadCheck.getComponentRoad(bpmnStr);
        }
    }


    /**
     * 判断流程图中是否所有活动的任务都没有修改或删除。
     * @param piid
     * @param bpmn_xml
     * @param parallelGatewaytDs
     * @param tpds
     * @throws AppException
     * @throws BusinessException
     * @throws UnsupportedEncodingException
     */
    public static DataObject isPICanRunInBPMN(String piid, String bpmn_xml,DataStore parallelGatewaytDs,DataStore tpds) throws AppException, BusinessException, UnsupportedEncodingException {

        // Result contract: a DataObject without msg means the instance may continue on the edited
        // diagram, and msg explains a refusal. When userTask ids had to be renamed, bpmn_xml and
        // tpeditds are added so the caller receives the corrected diagram and task rows.
        StringBuffer sqlBF = new StringBuffer();
        DataObject result = new DataObject();
        DataStore wsotivds = new DataStore();
        Sql sql = new Sql();
        sqlBF.setLength(0);
        sqlBF.append("select * from bpzone.ws_oti_d t where t.piid=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1,piid);
        wsotivds = sql.executeQuery();
        // The draft row must exist; its absence is an error rather than a refusal.
        if(wsotivds.rowCount() == 0){
            throw new AppException("该事项在工单表bpzone.ws_oti_d中的信息不存在。");
        }

        String oti_piid = wsotivds.getString(0,"oti_piid");
        String oti_pdid = wsotivds.getString(0,"oti_pdid");

        // There is no Activiti instance yet, so nothing running can conflict, and the empty result
        // allows the edit.
        if (oti_piid == null || oti_piid.equals("")){
            return result;
        }

        sqlBF.setLength(0);
        // Current positions of the instance, one act_id_ per live execution. No rows means the
        // instance has finished, which is reported as a refusal.
        sqlBF.append("select act_id_ from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_execution t where t.proc_inst_id_=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1,oti_piid);

        DataStore pivds = sql.executeQuery();
        if(pivds.rowCount() == 0){
            result.put("msg","该事项已经运行结束，无法进行修改。");
            return result;
        }
        //给所有任务节点的elementid更新。
        DataObject bpmndo = updateBPMNElementid(bpmn_xml,oti_pdid,tpds);
        // updateBPMNElementid aligns userTask ids with the elementids already stored in task_point
        // for tasks of the same name, so every check below works on the renamed XML.
        bpmn_xml = bpmndo.getString("bpmn_xml");
        boolean bpmnedit = bpmndo.getBoolean("bpmnedit");
        DataStore tpeditds = bpmndo.getDataStore("tpeditds");
        if(bpmnedit){
            result.put("bpmn_xml",bpmn_xml);
            result.put("tpeditds",tpeditds);
        }
        Document document = null;
        try {
            document = parseDocument(bpmn_xml);
        } catch (DocumentException e) {
            throw new AppException("解析流程图失败，请检查流程图是否符合规范。");
        }
        Element root = document.getRootElement();
        Element processEle = root.element("process");
        List<Element> usertasksEles = processEle.elements("userTask");
        List<Element> parallelGatewayEles = processEle.elements("parallelGateway");
        // The start event id is the root from which the road tree is walked.
        Element startEvent = processEle.element("startEvent");
        String startid = startEvent.attributeValue("id");
        // (1)循环判断pi中act_id_所有数据是否在新的图中。
        for (int i=0;i<pivds.rowCount();i++){
            String act_id = pivds.getString(i,"act_id_");
            // An act_id_ that contains "ParallelGateway" is treated as a gateway id and must still
            // appear among the new diagram's parallelGateway ids. Any other act_id_ is taken as a
            // tpid of bpzone.task_point.
            if(act_id.indexOf("ParallelGateway")!= -1){
                //并行路由基础是否存在
                boolean exists = false ;
                for (int k=0;k<parallelGatewayEles.size();k++){
                    Element ele = parallelGatewayEles.get(k);
                    if(ele.attributeValue("id").equals(act_id)){
                        exists = true;
                        break;
                    }
                }
                if(!exists){
                    result.put("msg","事项中处于等待状态的并行路由不允许删除。");
                    return result;
                }
            }else{
                sqlBF.setLength(0);
                // Looks up the task point's title for the running act_id_; the new diagram is then
                // searched by userTask name, not by id.
                sqlBF.append("select t.utptitle,t.elementid from bpzone.task_point t where t.tpid=? ");
                sql.setSql(sqlBF.toString());
                sql.setString(1,act_id);
                DataStore tpvds = sql.executeQuery();
                //TaskDefine是否存在
                boolean exists = false;
                Element bpmnDiagram = root.element("BPMNDiagram");
                Element bpmnPlane = bpmnDiagram.element("BPMNPlane");
                bpmnPlane.elements("BPMNShape");

                // A running task survives the edit when some userTask has a name equal to its
                // utptitle. For example, a running tpid titled "Review" passes if any userTask has
                // name="Review", whatever that task's id.
                for (int k=0;k<usertasksEles.size();k++){
                    Element ele = usertasksEles.get(k);
                    String label = tpvds.getString(0,"utptitle");
                    tpvds.getString(0,"elementid");
                    if(ele.attributeValue("name").equals(label)){
                        exists = true;
                        break;
                    }
                }
                if(!exists){
                    result.put("elementid","");
                    result.put("msg","事项中处于运行状态的任务【"+tpvds.getString(0,"utptitle")+"】不允许删除");
                    return result;
                }
            }
        }
        //判断新老路由是否可以合并
        OTIRoadBPMNCheck otiRoadCheck = new OTIRoadBPMNCheck();
        // analyseBPMNToTree turns the diagram into rows with id, pId, type and name, the columns
        // read by isBPMNRoadActive and isBPMNComponentActive.
        DataStore BPMNTree = otiRoadCheck.analyseBPMNToTree(bpmn_xml);
        DataObject bpmnactivedo = isBPMNRoadActive(BPMNTree,startid,oti_piid,parallelGatewaytDs);
        // A message from the road check ends the check, but the renamed XML is still attached so
        // the caller does not lose it.
        if(bpmnactivedo.containsKey("msg")){
            if(bpmnedit) {
                bpmnactivedo.put("bpmn_xml",bpmn_xml);
                bpmnactivedo.put("tpeditds",tpeditds);
            }
            return bpmnactivedo;
        }
        // Exactly one active road from the start means the running work maps onto the new diagram;
        // no active road means no running task was found in it.
        if (bpmnactivedo.getString("active").equals("true")){
            return result;
        }else{
            result.put("msg","该事项已经运行结束，无法进行修改。");
            return result;
        }
    }

    /**
     * 判断表示路由的树中的两个路由是否可以合并。
     * @param BPMNTree
     * @param startid
     * @param oti_piid
     * @return
     * @throws AppException
     */
    public static DataObject isBPMNRoadActive(DataStore BPMNTree,String startid,String oti_piid,DataStore parallelGatewaytDs) throws AppException {
        // Evaluates every child of startid in the tree (rows whose pId equals it) through
        // isBPMNComponentActive; the two methods recurse into each other down the tree. Active
        // children are counted, and when they carry elementid their names are collected for the
        // message.
        int activeComponentCount = 0;
        DataObject result = new DataObject();
        StringBuffer utinfor = new StringBuffer();
        DataStore rootchildnode = BPMNTree.findAll("pId == " + startid);
        for (int i = 0; i < rootchildnode.rowCount(); i++) {
            String childid = rootchildnode.getString(i, "id");
            DataObject componentactive = isBPMNComponentActive(BPMNTree, childid,oti_piid,parallelGatewaytDs);
            // A message from any child stops the walk and is passed up unchanged.
            if (componentactive.containsKey("msg")){
                return componentactive;
            }
            if (componentactive.getString("active").equals("true")) {
                activeComponentCount++;
                if (componentactive.containsKey("elementid")) {
                    String elementid = componentactive.getString("elementid");
                    int activeid = BPMNTree.find("id == " + elementid);
                    utinfor.append("【" + BPMNTree.getString(activeid, "name") + "】");
                }
            }
        }
        // Zero active children gives active=false and one gives true. Two or more mean running
        // tasks would sit one after another on a serial road, which is refused; for example,
        // children "Review" and "Approve" both running produce a message that names
        // 【Review】【Approve】.
        if (activeComponentCount == 0) {
            result.put("active", "false");
            return result;
        } else if (activeComponentCount == 1) {
            result.put("active", "true");
            return result;
        } else {
            result.put("msg", "运行中的任务"+utinfor.toString()+"不能串行。");
            return result;
        }
    }

    /**
     * 判断表示组件的树中的一个组件是否可以合并。
     * @param BPMNTree
     * @param startid
     * @param oti_piid
     * @return
     * @throws AppException
     */
    public static DataObject isBPMNComponentActive(DataStore BPMNTree,String startid,String oti_piid,DataStore parallelGatewaytDs) throws AppException {
        // A userTask node is active when an execution of oti_piid sits at a task_point whose
        // elementid is the node id. Any other node is treated as a branching parallel gateway: its
        // branches are evaluated with isBPMNRoadActive and combined with executions already
        // waiting at the matching join gateway.
        Sql sql = new Sql();
        DataObject result = new DataObject();
        StringBuffer sqlBF = new StringBuffer();
        int startrow = BPMNTree.find(" id == " +startid );
        String type = BPMNTree.getString(startrow,"type");
        if (type.equals("userTask")) {
            sqlBF.setLength(0);
            // Joins runtime executions to task_point on act_id_ = tpid, so a node is matched
            // through the stored elementid rather than through the Activiti activity id.
            sqlBF.append("select 1 from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_execution a ,bpzone.task_point b where a.act_id_=b.tpid and a.proc_inst_id_=? and b.elementid=? ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, oti_piid);
            sql.setString(2,startid);
            DataStore vds = sql.executeQuery();
            if (vds == null || vds.rowCount() == 0) {
                result.put("active", "false");
                return result;
            } else {
                result.put("active", "true");
                result.put("elementid", startid);
                return result;
            }
        } else {
            int activeComponentCount = 0;
            // Each child row is one branch of the gateway; a message from any branch is returned
            // at once.
            DataStore childroad = BPMNTree.findAll("pId == " + startid);
            for (int i = 0; i < childroad.rowCount(); i++) {
                String childid = childroad.getString(i, "id");
                DataObject componentactive = isBPMNRoadActive(BPMNTree, childid,oti_piid,parallelGatewaytDs);
                if (componentactive.containsKey("msg")){
                    return componentactive;
                }
                if (componentactive.getString("active").equals("true")) {
                    activeComponentCount++;
                }
            }

            int inActiveRoadCount = 0;
            // parallelGatewaytDs pairs each branching gateway with its join gateway, from
            // branchinggateid to gathergateid.
            int rowB = parallelGatewaytDs.find("branchinggateid == " + startid);
            String gathergateid = parallelGatewaytDs.getString(rowB,"gathergateid");
            sqlBF.setLength(0);
            // Each execution already waiting at the join counts as one finished branch.
            sqlBF.append("select 1 from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_execution a  where a.act_id_=? and a.proc_inst_id_=? ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, gathergateid);
            sql.setString(2,oti_piid);
            DataStore pgvds = sql.executeQuery();
            inActiveRoadCount = pgvds.rowCount();

            sqlBF.setLength(0);
            sqlBF.append("select 1 from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_execution a  where a.act_id_=? and a.proc_inst_id_=? ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, startid);
            sql.setString(2,oti_piid);
            sql.executeQuery();

            // count adds the running branches to the branches waiting at the join. Zero means the
            // gateway is not active. A count equal to the number of branches means every branch is
            // accounted for: 3 branches with 2 running and 1 waiting give 3 and active=true.
            int count = activeComponentCount + inActiveRoadCount;
            if (count == 0) {
                result.put("active", "false");
                return result;
            } else if (count == childroad.rowCount()) {
                result.put("active", "true");
                result.put("elementid", startid);
                return result;
            } else {
                // Partial coverage: the branch count is compared with the old published diagram to
                // explain the refusal. The old XML is the bpmn_orig blob of the definition the
                // running instance was published under, decoded as UTF-8.
                sqlBF.setLength(0);
                sqlBF.append("select b.bpmn_orig from bpzone.ws_oti_d a,bpzone.process_define_in_activiti b where a.oti_piid=? and a.oti_pdid = b.pdid ");
                sql.setSql(sqlBF.toString());
                sql.setString(1,oti_piid);
                DataStore oldpdvds = sql.executeQuery();
                //(1)解析旧流程图。
                Document document = null;
                try {
                    String oldbpmn = new String(oldpdvds.getBlobAsByteArray(0,"bpmn_orig"),"utf-8");
                    document = parseDocument(oldbpmn);
                } catch (DocumentException e) {
                    throw new AppException("解析旧流程图失败，请检查流程图是否符合规范。");
                } catch (UnsupportedEncodingException e ){
                    throw new AppException("解析旧流程图失败，请检查流程图是否符合规范。");
                }
                Element root = document.getRootElement();
                Element processEle = root.element("process");
                List<Element> sequenceFlowEles = processEle.elements("sequenceFlow");

                int oldpgcount = 0;
                // Counts the old diagram's flows that leave this gateway. For example, 3 old flows
                // against 2 branches now means a branch was deleted; 2 against 3 means a branch
                // was added; equal counts with count below the branch count mean running tasks
                // were added or removed behind the gateway.
                for (int i = 0;i< sequenceFlowEles.size();i++){
                    Element ele = sequenceFlowEles.get(i);
                    if(ele.attributeValue("sourceRef").equals(startid)){
                        oldpgcount++;
                    }
                }
                if (oldpgcount > childroad.rowCount()){
                    result.put("elementid",startid);
                    result.put("msg","不能删除并行路由分支。");
                    return result;
                }else if(oldpgcount < childroad.rowCount()){
                    result.put("elementid",startid);
                    result.put("msg","不能增加并行路由分支。");
                    return result;
                } else if(count < childroad.rowCount()){
                    result.put("elementid",startid);
                    result.put("msg","并行路由后不能添加或减少运行状态的任务。");
                    return result;
                }
                // Reached when the branch counts match and count exceeds the branch count; this is
                // reported as a running task moved into the gateway.
                result.put("elementid",startid);
                result.put("msg","不允许将运行中的任务移到并行路由中。");
                return result;
            }
        }
    }

    /**
     * Makes userTask ids in bpmn_xml equal to the elementids stored in task_point for tasks with
     * the same title under oti_pdid, and renames the task's sequenceFlow references and BPMNShape
     * along with it. tpds rows are updated in place and returned as tpeditds; bpmnedit reports
     * whether any userTask id changed.
     */
    public static DataObject updateBPMNElementid(String bpmn_xml,String oti_pdid,DataStore tpds) throws AppException {
        DataObject result = new DataObject();
        boolean bpmnedit = false;

        Document document = null;
        try {
            document = parseDocument(bpmn_xml);
        } catch (DocumentException e) {
            throw new AppException("解析流程图失败，请检查流程图是否符合规范。");
        }
        Element root = document.getRootElement();
        Element processEle = root.element("process");
        List<Element> usertasksEles = processEle.elements("userTask");
        processEle.elements("parallelGateway");
        processEle.element("startEvent");

        Element bpmnDiagram = root.element("BPMNDiagram");
        Element bpmnPlane = bpmnDiagram.element("BPMNPlane");
        List<Element> bpmnShapes = bpmnPlane.elements("BPMNShape");

        Sql sql = new Sql();
        StringBuffer sqlBF = new StringBuffer();
        for (int i=0;i<tpds.size();i++){
            // Each tpds row holds a DataObject under "tp" with the diagram elementid and its
            // elementname; a missing name is looked up as the empty string.
            DataObject tp = (DataObject) tpds.getObject(i,"tp");
            String oti_tp_elementid = tp.getString("elementid");
            String oti_tp_label = tp.getString("elementname","");
            DataStore vds = new DataStore();
            sqlBF.setLength(0);
            sqlBF.append("select t.elementid from bpzone.task_point t where t.pdid=? and t.utptitle=? ");
            sql.setSql(sqlBF.toString());
            sql.setString(1,oti_pdid);
            sql.setString(2,oti_tp_label);
            vds = sql.executeQuery();

            if(vds.rowCount() != 0){
                String elementid = vds.getString(0,"elementid");
                // Nothing is done when the stored id already matches the diagram id, or when no
                // stored task has this title.
                if(!oti_tp_elementid.equals(elementid)){
                    //为了避免更新后id出现重复，先把已占用该elementid的任务改名。
                    for (int j=0;j<tpds.size();j++){
                        DataObject tpcheck = (DataObject) tpds.getObject(j,"tp");
                        String oti_tp_elementid_check = tpcheck.getString("elementid","");
                        if(oti_tp_elementid_check.equals(elementid)){
                            tpcheck.put("elementid",i+elementid);
                            tpds.put(j,"tp",tpcheck);
                            //找到对应的userTask
                            for (int k=0;k<usertasksEles.size();k++){
                                Element ele = usertasksEles.get(k);
                                if(ele.attributeValue("id").equals(elementid)){
                                    bpmnedit = true;
                                    //1.更新usertasks.
                                    ele.setAttributeValue("id",i+elementid);
                                    //2.更新sequenceFlow.
                                    List<Element> sequenceFlowEles = processEle.elements("sequenceFlow");
                                    for (int u=0;u<sequenceFlowEles.size();u++){
                                        Element sequenceFlow = sequenceFlowEles.get(u);
                                        if(sequenceFlow.attributeValue("sourceRef").equals(elementid)){
                                            sequenceFlow.setAttributeValue("sourceRef",i+elementid);
                                        }
                                        if(sequenceFlow.attributeValue("targetRef").equals(elementid)){
                                            sequenceFlow.setAttributeValue("targetRef",i+elementid);
                                        }
                                    }
                                    //3.更新BPMNShape.
                                    for (int u=0;u<bpmnShapes.size();u++){
                                        Element bpmnShape = bpmnShapes.get(u);
                                        if(bpmnShape.attributeValue("bpmnElement").equals(elementid)){
                                            bpmnShape.setAttributeValue("bpmnElement",i+elementid);
                                            bpmnShape.setAttributeValue("id",i+elementid+"_di");
                                            break;
                                        }
                                    }
                                    break;
                                }
                            }
                            break;
                        }
                    }
                    // The current task then takes the stored id in tpds and in the XML: its
                    // userTask id, every flow sourceRef and targetRef that pointed at the old id,
                    // and the first BPMNShape drawn for it.
                    tp.put("elementid",elementid);
                    tpds.put(i,"tp",tp);
                    for (int k=0;k<usertasksEles.size();k++){
                        Element ele = usertasksEles.get(k);
                        if(ele.attributeValue("id").equals(oti_tp_elementid)){
                            bpmnedit = true;
                            //1.更新usertasks.
                            ele.setAttributeValue("id",elementid);
                            //2.更新sequenceFlow.
                            List<Element> sequenceFlowEles = processEle.elements("sequenceFlow");
                            for (int u=0;u<sequenceFlowEles.size();u++){
                                Element sequenceFlow = sequenceFlowEles.get(u);
                                if(sequenceFlow.attributeValue("sourceRef").equals(oti_tp_elementid)){
                                    sequenceFlow.setAttributeValue("sourceRef",elementid);
                                }
                                if(sequenceFlow.attributeValue("targetRef").equals(oti_tp_elementid)){
                                    sequenceFlow.setAttributeValue("targetRef",elementid);
                                }
                            }
                            //3.更新BPMNShape.
                            for (int u=0;u<bpmnShapes.size();u++){
                                Element bpmnShape = bpmnShapes.get(u);
                                if(bpmnShape.attributeValue("bpmnElement").equals(oti_tp_elementid)){
                                    bpmnShape.setAttributeValue("bpmnElement",elementid);
                                    bpmnShape.setAttributeValue("id",elementid+"_di");
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        // The XML is always reserialized, even when nothing was renamed.
        String bpmnNewStr = document.asXML();
        result.put("bpmn_xml",bpmnNewStr);
        result.put("bpmnedit",bpmnedit);
        result.put("tpeditds",tpds);
        return result;
    }



    /**
     * 开发态流程部署到bpzone底座。
     * @param piid
     * @throws AppException
     */
    public static void deployOTIToBPZone(String piid) throws Exception {

        // Publishes the draft of piid as version pdid+".1". It upserts process_define, clears the
        // previous publish with deletePDAInfor, rebuilds task points and buttons from the diagram,
        // copies task settings and users, renders images, and inserts the
        // process_define_in_activiti row. No Activiti deployment happens here; the row gets
        // deployedflag "0" and an empty version, which deployBVBPMN later sets.
        StringBuffer sqlBF = new StringBuffer();
        Sql sql = new Sql();

        sql.setSql("select a.oti_pdid,a.oti_pdlabel,a.oti_pdalias,a.oti_bpmn from bpzone.ws_oti_d a where a.piid = ? ");
        sql.setString(1, piid);
        DataStore otipdinWS = sql.executeQuery();
        if(otipdinWS!=null && otipdinWS.rowCount() != 0){
            String oti_pdid = otipdinWS.getString(0,"oti_pdid");
            String oti_pdlabel = otipdinWS.getString(0,"oti_pdlabel");
            String oti_pdalias = otipdinWS.getString(0,"oti_pdalias");
            // The draft diagram is stored as a blob and read back as UTF-8, matching the UTF-8
            // encoding used when the results are written below.
            String oti_bpmn = new String(otipdinWS.getBlobAsByteArray(0,"oti_bpmn"),"utf-8");
            // pdid, label and alias are mandatory; an empty one aborts before any write.
            if (oti_pdid==null||oti_pdid.equals("")){
                throw new AppException("事项定义编号为空。");
            }
            if (oti_pdlabel==null||oti_pdlabel.equals("")){
                throw new AppException("事项名称为空。");
            }
            if (oti_pdalias==null||oti_pdalias.equals("")){
                throw new AppException("事项标识名称为空。");
            }
            //MAKE pdid
            sqlBF.setLength(0);
            sqlBF.append("SELECT 1 FROM bpzone.process_define t WHERE t.pdid = ? ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, oti_pdid);
            DataStore pdidds = sql.executeQuery();
            // A new pdid is inserted with pdaid pdid+".1" and both flags "1". For an existing pdid
            // only the label and alias are refreshed.
            if (pdidds == null || pdidds.rowCount() == 0) {
                sqlBF.setLength(0);
                sqlBF.append("insert into bpzone.process_define ");
                sqlBF.append("(pdid,pdaid,xtkqlczxms,yhpzkqlcms,pdlabel,pdalias) ");
                sqlBF.append("values (?,?,?,?,?,?) ");
                sql.setSql(sqlBF.toString());
                sql.setString(1, oti_pdid);
                sql.setString(2, oti_pdid+".1");
                sql.setString(3, "1");
                sql.setString(4, "1");
                sql.setString(5, oti_pdlabel);
                sql.setString(6, oti_pdalias);
                sql.executeUpdate();
            }else {
                sqlBF.setLength(0);
                sqlBF.append("update bpzone.process_define set pdlabel = ?,pdalias = ? where pdid = ?  ");
                sql.setSql(sqlBF.toString());
                sql.setString(1, oti_pdlabel);
                sql.setString(2,oti_pdalias);
                sql.setString(3, oti_pdid);
                sql.executeUpdate();
            }

            //删除老的数据包括节点表，提交表，
            deletePDAInfor(oti_pdid+".1");

            // convert流程图
            DataStore bpmnds = convertBPMN(oti_bpmn);
            //造节点表数据
            insertTP(oti_pdid,oti_pdlabel,bpmnds);
            //得到事项信息。
            sql.setSql("select a.oti_tp_elementid,a.cqsj,a.gjts,a.task_description,a.yyzb from bpzone.ws_oti_d_tp a where a.piid = ? ");
            // By this point deletePDAInfor has removed the old task points, buttons, oti_d_tp
            // rows, users and process_var rows for pdid+".1", and insertTP has created fresh
            // task_point rows from the draft diagram. The inserts below therefore do not meet rows
            // from a previous publish.
            sql.setString(1, piid);
            DataStore otitpds = sql.executeQuery();
            //insert oti_d_tp
            sql.setSql("insert into bpzone.oti_d_tp(tpid, gjsj, cqsj, task_description, yyzb) values(?,?,?,?,?) ");
            // One batched insert per draft task, with the same tpid format insertTP uses: pdid
            // "P7" and element "Task_1" give "ut.P7.1.Task_1.Task_1". A blank cqsj is passed to
            // stringToDate as null, and gjsj is cqsj moved back gjts days, so gjts 3 gives a date
            // three days before cqsj.
            for (int i=0;i<otitpds.size();i++){
                String otitpEleid = otitpds.getString(i,"oti_tp_elementid");
                String task_description = otitpds.getString(i,"task_description");
                String cqsj = otitpds.getString(i,"cqsj");
                if (cqsj==null || cqsj.equals("")){
                    cqsj = null;
                }
                Date cqsjdate = DateUtil.stringToDate(cqsj);
                int gjts = otitpds.getInt(i,"gjts");
                Date gjsjDate = DateUtil.addDay(cqsjdate, 0-gjts);
                String gjsjString = DateUtil.FormatDate(gjsjDate, "yyyy-MM-dd");
                String cqsjString = DateUtil.FormatDate(cqsjdate, "yyyy-MM-dd");
                String yyzb = otitpds.getString(i,"yyzb");

                sql.setString(1, "ut." + oti_pdid + ".1." + otitpEleid+"."+otitpEleid);
                sql.setString(2, gjsjString);
                sql.setString(3, cqsjString);
                sql.setString(4, task_description);
                sql.setString(5, yyzb);
                sql.addBatch();
            }
            sql.executeBatch();

            //insert oti_d_task_users
            sqlBF.setLength(0);
            // The same tpid format is built in SQL with || while each draft task's users are
            // copied.
            sqlBF.append("insert into bpzone.oti_d_task_users(tpid, userid) ");
            sqlBF.append("  select 'ut.' || ? || '.1.' || a.oti_tp_elementid || '.' || ");
            sqlBF.append("         a.oti_tp_elementid, ");
            sqlBF.append("         a.userid ");
            sqlBF.append("    from bpzone.ws_oti_d_task_users a ");
            sqlBF.append("   where a.piid = ? ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, oti_pdid);
            sql.setString(2, piid);
            sql.executeUpdate();

            //delete dutyposition_task
            sql.setSql("delete from bpzone.dutyposition_task a where a.pdid = ? ");
            // dutyposition_task is replaced per pdid: old rows are deleted, then one row per draft
            // task is inserted with the element id as dptdid.
            sql.setString(1, oti_pdid);
            sql.executeUpdate();
            //insert dutyposition_task
            sqlBF.setLength(0);
            sqlBF.append("insert into bpzone.dutyposition_task(dptdid, dptdlabel, pdid, status) ");
            sqlBF.append("select a.oti_tp_elementid,a.oti_tp_label,? pdid,'' from bpzone.ws_oti_d_tp a where a.piid = ? ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, oti_pdid);
            sql.setString(2, piid);
            sql.executeUpdate();
            //在process_var 中为其添加两个build-in variable.
            processProcessVar(oti_pdid);
            //1. create bpmn_orig
            String bpmn_orig  = createBPMN_ORIG(oti_bpmn,piid);
            //2.create dpmnxml
            String dpmn_orig  = dpmnAddCondition(oti_bpmn);
            //3.create dpmnpng
            DataObject dpmnDO = shotDpmnImage(oti_pdid,dpmn_orig);
            //更新各任务节点的dpmnpng
            sql.setSql("select a.tpid,a.dptdid from bpzone.task_point a where a.pdaid = ? ");
            // Before this, createBPMN_ORIG and dpmnAddCondition produced two variants of the draft
            // XML, and shotDpmnImage returned images keyed by userTask id. insertTP stored the
            // element id as dptdid, so each task point picks its own image; an empty image leaves
            // dpmnpng unchanged.
            sql.setString(1, oti_pdid+".1");
            DataStore tpds = sql.executeQuery();
            if (tpds != null && tpds.rowCount() > 0){
                for (int j = 0;j<tpds.rowCount();j++ ){
                    String tpid = tpds.getString(j,"tpid");
                    String dptdid = tpds.getString(j,"dptdid");
                    if(dptdid!=null){
                        byte[] image = (byte[])dpmnDO.get(dptdid);
                        if(image.length>0){
                            sql.setSql("update bpzone.task_point set dpmnpng = ? where tpid = ? ");
                            sql.setBlob(1,image);
                            sql.setString(2,tpid);
                            sql.executeUpdate();
                        }
                    }
                }
            }

            // firstUt is the target of the only flow that leaves the only start event; it is
            // stored as firstdptdid.
            String firstUt = getFirstUT(bpmnds);
            //oti_d
            sql.setSql("delete from bpzone.oti_d a where a.oti_pdid = ? ");
            // oti_d is replaced by a copy of the draft row, including the Activiti version id that
            // deployBPMN wrote there.
            sql.setString(1, oti_pdid);
            sql.executeUpdate();
            sqlBF.setLength(0);
            sqlBF.append("insert into bpzone.oti_d ");
            sqlBF.append("(oti_pdid, oti_pdcomments, oti_pd_createuser, oti_pd_create_sj, oti_piid, oti_bpmn_deploy_version) ");
            sqlBF.append("select a.oti_pdid,a.oti_pdcomments,a.oti_pd_createuser,a.oti_pd_create_sj,a.oti_piid,a.oti_bpmn_deploy_version  ");
            sqlBF.append("from bpzone.ws_oti_d a where a.piid = ? ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, piid);
            sql.executeUpdate();

            sqlBF.setLength(0);
            // 29 parameters plus two literals, status '0' and sutieversion 2.
            // deployed_bpmn_activiti_ver stays empty and deployedflag "0" until deployBVBPMN
            // deploys the pdaid; bpmn_orig, dpmnxml and dpmnpng are the UTF-8 bytes and the image
            // produced above.
            sqlBF.append(" insert into bpzone.process_define_in_activiti (pdaid,pdid,pdlabel,publish_time,wsdid, wsdlabel,wso_fullname,wso_appid,bv,mv,sv,yztdlc,deployed_bpmn_activiti_ver,deployedflag,firstdptdid,poid,potypeid, filterbiz,qsyth,ptms,ywbljglx,ddlb,bpmn_orig ,dpmnxml,dpmnpng,versiontype,pdalias,pequrl,peqlabel ,status,sutieversion)");
            sqlBF.append(" values (   ?  , ?  , ?  ,  ?  ,  ?  ,  ?  ,  ?  ,  ?   , ?  , ?  , ?  , ?  , ?  , ?  ,  ?  ,\t?  ,\t?  , ?  , ?  ,?  ,\t?  , ?  , ?  ,?  , ?  , ?  , ?  ,?  , ?  ,'0' , 2  )");
            sql.setSql(sqlBF.toString());
            sql.setString(1, oti_pdid + ".1");
            sql.setString(2, oti_pdid);
            sql.setString(3, oti_pdlabel);
            sql.setDateTime(4, DateUtil.getDBTime());
            sql.setString(5, "OTI");
            sql.setString(6, "一次性事项");
            sql.setString(7, "com.solvovex.apps.process.OTI.OTIWSO");
            sql.setString(8, BusinessNames.APPID);
            sql.setString(9, "1");
            sql.setString(10, "0");
            sql.setString(11, "0");
            sql.setString(12, "1");
            sql.setString(13, "");
            sql.setString(14, "0");
            sql.setString(15, firstUt);
            sql.setString(16, "OTI");
            sql.setString(17, "OTI:pdid=${oti_pdid}");
            sql.setString(18, "");
            sql.setString(19, "");
            sql.setString(20, "");
            sql.setString(21, "");
            sql.setString(22, "");
            sql.setBlob(23,bpmn_orig.getBytes("utf-8"));
            sql.setBlob(24,dpmn_orig.getBytes("utf-8"));
            sql.setBlob(25,(byte[])dpmnDO.getObject("dpmnpng"));
            sql.setString(26, "released");
            sql.setString(27, oti_pdalias);
            sql.setString(28, "");
            sql.setString(29, "");
            sql.executeUpdate();
        }else{
            // A missing draft row for piid is an error.
            throw new AppException("未查询到业务【"+piid+"】的信息。");
        }
    }

    /**
     * 流程部署到流程本身中。
     * @param pdaid
     */
    public static void deployBVBPMN(String pdaid, String pdlabel) throws AppException,BusinessException {
        // Redeploys pdaid into Activiti. It deletes every existing deployment that holds a
        // definition with key pdaid, deploys the XML that OTIActivitiBPMN generates from the
        // stored configuration, and records the new definition id in process_define_in_activiti
        // with deployedflag "1".
        Sql sql = new Sql();

        // 先删除
        RepositoryService repositorySer = ProcessEngineAPI.createProcessEngine().getRepositoryService();
        List<ProcessDefinition> pds = repositorySer.createProcessDefinitionQuery().processDefinitionKey(pdaid).list();
        if (pds != null && pds.size() > 0) {
            for (int i = 0; i < pds.size(); i++) {
                repositorySer.deleteDeployment(pds.get(i).getDeploymentId());
            }
        }
        //再部署
        OTIActivitiBPMN activitBpmnConvert = new OTIActivitiBPMN();
        // The deployment and resource names come from pdlabel, e.g. "Audit" and "Audit.bpmn"; the
        // .bpmn suffix lets Activiti parse the resource as a process.
        String activitiBPMN = activitBpmnConvert.generateActivitiBPMNForPdaid(pdaid);
        ProcessEngine processEngine = ProcessEngineAPI.createProcessEngine();
        RepositoryService repositoryService = processEngine.getRepositoryService();
        Deployment deployment = repositoryService.createDeployment().name(pdlabel)
                .addString(pdlabel + ".bpmn", activitiBPMN).deploy();
        String deploy_id = deployment.getId();
        processEngine.close();

        // The new definition is found by deployment id, so the lookup does not depend on the key
        // inside the generated XML; row 0 is taken as its id.
        sql.setSql(" select ID_ from "+ProcessConstants.ACTIVITI_DB_NAME+".act_re_procdef where deployment_id_ = ? ");
        sql.setString(1,deploy_id);
        DataStore ds = sql.executeQuery();
        String ID_ = ds.getString(0,"ID_");

        sql.setSql(" update bpzone.process_define_in_activiti     "+
                " set deployedflag = ?, deployed_bpmn_activiti_ver = ?" +
                "    where pdaid = ? ");
        sql.setString(1, "1");
        sql.setString(2,ID_);
        sql.setString(3,pdaid);
        sql.executeUpdate();
    }

    /**
     * 截取流程图的实例图片。
     *
     * @param pdid
     * @param dpmnStr
     * @return
     * @throws Exception
     */
    private static DataObject shotDpmnImage(String pdid, String dpmnStr) throws Exception {
        // Renders the diagram images. It deploys dpmnStr temporarily under a generated key, reads
        // the definition diagram into bytes, and starts a throwaway instance whose executions
        // shotDPTDiagram moves from task to task, then undeploys the key. The result maps each
        // userTask id to its image, plus "dpmnpng" to the whole diagram.
        String user = "test";
        // The key joins a fixed prefix, the user and a timestamp to the second (hh is the 12-hour
        // clock), so calls made in different seconds get different keys.
        String time = DateUtil.getCurrentDateToString("yyyyMMddhhmmss");
        String deployId = "g_e_t_d_p_t_p_i_c_t_u_r_e" + user + time;
        deployDPMN(deployId, dpmnStr);
        WorkflowAPI wfAPI = new WorkflowAPI();
        DataObject picture = wfAPI.viewProcessDiagramByPdid(deployId);

        // The viewer hands back the picture as an InputStream under imageStream; it is copied one
        // byte at a time until read returns -1, then closed.
        InputStream imageStream = (InputStream) picture.get("imageStream");
        ByteArrayOutputStream swapStream = new ByteArrayOutputStream();

        int len = -1;
        while ((len = imageStream.read()) != -1) {
            swapStream.write(len);
        }
        imageStream.close();
        byte[] lens = swapStream.toByteArray();
        // The instance has to exist before shotDPTDiagram, which rewrites the act_id_ of its
        // executions.
        String piid = createPI(deployId);
        DataObject result = shotDPTDiagram(pdid, piid,dpmnStr);
        ProcessEngineAPI peapi = new ProcessEngineAPI();
        // The temporary key is undeployed only after both the whole-diagram image and the per-task
        // images have been taken.
        peapi.unDeployProcess(deployId);
        result.put("dpmnpng", lens);
        return result;
    }

    /**
     * Starts an instance of the definition with key pdid with no variables and returns what
     * WorkflowAPI.createPI returns, which shotDpmnImage uses as the instance id.
     */
    private static String createPI(String pdid) throws Exception {
        WorkflowAPI wfAPI = WorkflowAPI.getDefaultWorkflowAPI();
        return wfAPI.createPI(pdid, new DataObject());
    }

    /**
     * For each userTask in bpmnStr, moves every execution of piid to that task by rewriting
     * act_id_ on a connection of its own, and renders the instance diagram. Results are keyed by
     * userTask id, and the executions stay at the last task.
     */
    private static DataObject shotDPTDiagram(String pdid, String piid,String bpmnStr) throws Exception {
        StringBuffer sqlBF = new StringBuffer();
        Document document = parseDocument(bpmnStr);
        Element root = document.getRootElement();
        Element processEle = root.element("process");
        List<Element> utList = processEle.elements("userTask");

        WorkflowAPI wfAPI = WorkflowAPI.getDefaultWorkflowAPI();
        DataObject vdo = new DataObject();
        for (Element ut : utList) {
            String elementid = ut.attributeValue("id");
            sqlBF.setLength(0);
            sqlBF.append(" update  "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_execution ");
            sqlBF.append("    set act_id_ = ? ");
            sqlBF.append("  where proc_inst_id_ = ? ");
            // The engine reads on its own pooled connection, so the rewritten position is written
            // and committed on a connection of its own before viewProcessDiagram is called, and each
            // image shows the execution at this task; the caller's transaction stays uncommitted.
            try (Connection conn = DatabaseSessionUtil.getDataSource().getConnection();
                 PreparedStatement ps = conn.prepareStatement(sqlBF.toString())) {
                ps.setString(1, elementid);
                ps.setString(2, piid);
                ps.executeUpdate();
            }
            DataObject result = wfAPI.viewProcessDiagram(piid);
            InputStream imageStream = (InputStream) result.get("imageStream");
            ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
            int len = -1;
            while ((len = imageStream.read()) != -1) {
                swapStream.write(len);
            }
            imageStream.close();
            byte[] dpimage = swapStream.toByteArray();
            vdo.put(elementid,dpimage);
        }
        return vdo;
    }

    /**
     * Adds two variables, biz and bljgid, both of type string and both flagged '1', for pdaid
     * pdid+".1". There is no existence check; a rerun avoids duplicates only because
     * deployOTIToBPZone calls deletePDAInfor first, which clears process_var for that pdaid.
     */
    private static void processProcessVar(String pdid) throws AppException, BusinessException {

        StringBuffer sqlBF = new StringBuffer();
        Sql sql = new Sql();

        sqlBF.setLength(0);
        sqlBF.append("insert into bpzone.process_var (PDAID, VAR_NAME, VAR_TYPE, VAR_CHNAME, COMMENTS, WSDIDLIST, OBJECTKEY, ISNOTNULL) ");
        sqlBF.append("values (?, 'biz', 'string', '业务所属机构', '业务所属机构,build-in variable', 'OTI', '', '1') ");
        sql.setSql(sqlBF.toString());
        sql.setString(1,pdid+".1");
        sql.executeUpdate();

        sqlBF.setLength(0);
        sqlBF.append("insert into bpzone.process_var (PDAID, VAR_NAME, VAR_TYPE, VAR_CHNAME, COMMENTS, WSDIDLIST, OBJECTKEY, ISNOTNULL) ");
        sqlBF.append("values (?, 'bljgid', 'string', '办理机构编号', '办理机构编号,build-in variable', 'OTI', '', '1') ");
        sql.setSql(sqlBF.toString());
        sql.setString(1,pdid+".1");
        sql.executeUpdate();


    }

    /**
     * Works on the rows from convertBPMN. Exactly one start row is required, and exactly one flow
     * whose sourceref is its elementid; that flow's targetref is returned. Start "StartEvent_1"
     * with one flow to "Task_1" returns "Task_1"; two starts, or two flows out of the start,
     * throw.
     */
    private static String getFirstUT(DataStore bpmnds) throws AppException {

        DataStore startds = bpmnds.findAll("type == start");
        if (startds == null || startds.rowCount() == 0) {
            throw new AppException("流程图中没有开始节点，请检查。");
        } else if (startds.rowCount() > 1) {
            throw new AppException("流程图中有多个开始节点，请检查。");
        } else {
            String startid = startds.getString(0, "elementid");
            DataStore flowds = bpmnds.findAll("sourceref == " + startid);
            if (flowds == null || flowds.rowCount() == 0) {
                throw new AppException("流程图中开始节点没有出路，请检查。");
            } else if (flowds.rowCount() > 1) {
                throw new AppException("流程图中开始节点有多条出路，请检查。");
            } else {
                return flowds.getString(0, "targetref");
            }
        }
    }

    /**
     * Builds the bpmn_orig variant of the draft. Incoming and outgoing children are stripped from
     * start, end, parallel gateway and userTask elements; each userTask gets a documentation text
     * with Tdid otiUT and its own id as Alias; flows leaving a draft task get a condition.
     */
    private static String createBPMN_ORIG(String oti_bpmn,String piid) throws Exception {

        Sql sql = new Sql();

        Document document = parseDocument(oti_bpmn);
        Element root = document.getRootElement();
        Element processEle = root.element("process");
        List<Element> lineEles = processEle.elements("sequenceFlow");
        List<Element> userTaskEles = processEle.elements("userTask");
        List<Element> parallelGatewayEles = processEle.elements("parallelGateway");
        List<Element> startEventEles = processEle.elements("startEvent");
        List<Element> endEventEles = processEle.elements("endEvent");

        // The start, end and gateway passes only strip incoming and outgoing; bpmnDeleteCondition
        // changes nothing on an element that has neither.
        for(int i=0;i<startEventEles.size();i++){
            Element startEvent =startEventEles.get(i);
            if (startEvent.elements("incoming")!=null || startEvent.elements("outgoing") != null){
                bpmnDeleteCondition(startEvent);
            }
        }

        for(int i=0;i<endEventEles.size();i++){
            Element endEvent =endEventEles.get(i);
            if (endEvent.elements("incoming")!=null ||endEvent.elements("outgoing") != null){
                bpmnDeleteCondition(endEvent);
            }
        }

        for(int i=0;i<parallelGatewayEles.size();i++){
            Element parallelGateway =parallelGatewayEles.get(i);
            if (parallelGateway.elements("incoming")!=null || parallelGateway.elements("outgoing") != null){
                bpmnDeleteCondition(parallelGateway);
            }
        }

        //删除userTask的outgoing和incoming，但是要保留id
        for (int i =0;i<userTaskEles.size();i++){
            Element usertasks =  userTaskEles.get(i);
            if (usertasks.elements("incoming")!=null || usertasks.elements("outgoing") != null){
                bpmnDeleteCondition(usertasks);
            }
            String elementid =usertasks.attributeValue("id");
            // setText stores the nested XML as escaped text of the documentation element, not as
            // child elements, so asXML writes its angle brackets as entities.
            Element utdocument = usertasks.addElement("documentation");
            StringBuffer bpmnbf = new StringBuffer();
            bpmnbf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            bpmnbf.append("<root>\n");
            bpmnbf.append("<Tdid>otiUT</Tdid>\n");
            bpmnbf.append("<Alias>"+elementid+"</Alias>\n");
            bpmnbf.append("</root>");
            String uttdid = bpmnbf.toString();
            utdocument.setText(uttdid);
        }

        // A flow gets the condition ${FlowPath =='flowId'} only when its sourceRef is a task
        // recorded in ws_oti_d_tp for piid. The flow id is also the btn_name that insertTP gives
        // that task's exit button, so flow "Flow_3" is taken when FlowPath equals "Flow_3".
        for (int j =0;j<lineEles.size();j++){
            Element sequenceFlow =  lineEles.get(j);
            String sqelementid = sequenceFlow.attributeValue("id");
            String sourceRef = sequenceFlow.attributeValue("sourceRef");
            sql.setSql("select 1 from bpzone.ws_oti_d_tp a where a.piid = ? and a.oti_tp_elementid = ? ");
            sql.setString(1,piid);
            sql.setString(2,sourceRef);
            DataStore sourceUt = sql.executeQuery();
            if(sourceUt!=null && sourceUt.rowCount()>0){
                Element sqcondition = sequenceFlow.addElement("conditionExpression");
                sqcondition.addAttribute("xsi:type","tFormalExpression");
                sqcondition.addCDATA("${FlowPath =='"+sqelementid+"'}");
            }
        }
        return document.asXML();
    }





    /**
     * 根据流程图DataStore写入任务节点及其按钮。
     * @param oti_pdid
     * @param oti_pdlabel
     * @param bpmnds
     * @throws AppException
     */
    private static void insertTP(String oti_pdid,String oti_pdlabel,DataStore bpmnds) throws AppException {

        // Writes one task_point row per ut row of bpmnds, then its buttons: always a save button,
        // then exit buttons from the flows that leave the task. It throws when a task has no exit,
        // or has several exits and one lacks a name; rows inserted before the throw are not
        // removed here.
        StringBuffer sqlBF = new StringBuffer();
        Sql sql = new Sql();

        //给task_point赋值。
        for (int j = 0;j<bpmnds.rowCount();j++){
            DataObject bpmndo = bpmnds.get(j);
            String type = bpmndo.getString("type","");
            if (type.equals("ut")){
                //新增任务
                String elementid = bpmndo.getString("elementid");
                String label = bpmndo.getString("label");
                sqlBF.setLength(0);
                sqlBF.append(" insert into bpzone.task_point(tpid,pdaid,tdlabel,task_type, ");
                sqlBF.append("                                   task_appid,task_operation,is_todo_drive,todoabstractmodel,tdid,utptitle,atofullname,adid,zcyqclr,autodpclaim,exclusivedp,dptdid,DPMNPNG,tpwatchdogclass,tpwatchdogmethod,tpwatchdogappid,tpwatchdog_priority,utpclosejs,utpclosejsp,task_def_key_, pdid,dpexclusivedflag,close_btn_visible, elementid,nodename,utp_width,utp_height ) ");
                sqlBF.append("                            values(  ? ,  ?       ,   ?   ,   ?     ,                                         ?    ,       ?      ,      ?      ,      ?          ,  ? ,    ?,     ?,\t\t\t?,?,?,?,?,?,?,?,?,?,?,?,?,?, ?,?, ?,?,?,?)");
                sql.setSql(sqlBF.toString());
                // tpid and task_def_key_ are both ut.pdid.1.elementid.elementid. dptdid, elementid
                // and nodename hold the bare element id, the key used for images and for the
                // oti_d_tp join.
                sql.setString(1, "ut." + oti_pdid + ".1." +elementid + "." + elementid);
                sql.setString(2, oti_pdid + ".1");
                sql.setString(3, label);
                sql.setString(4, "0");
                sql.setString(5, BusinessNames.APPID);
                sql.setString(6, "oti.do?method=fwdOTIProcessUTC");
                sql.setString(7, "1");
                // The abstract text combines the task and process labels, e.g. "Review(Audit)".
                sql.setString(8, label + "(" + oti_pdlabel + ")");
                sql.setString(9, "otiUT");
                sql.setString(10, label);
                sql.setString(11, "");
                sql.setString(12, "");
                sql.setString(13, "0");
                sql.setString(14, "1");
                sql.setString(15, "");
                sql.setString(16,elementid);
                sql.setBlob(17,"");
                sql.setString(18, "");
                sql.setString(19, "");
                sql.setString(20, "");
                sql.setString(21, "");
                sql.setString(22, "");
                sql.setString(23, "");
                sql.setString(24, "ut." + oti_pdid + ".1." +elementid + "." + elementid);
                sql.setString(25, oti_pdid);
                sql.setString(26,"0");
                sql.setString(27,"1");
                sql.setString(28,elementid);
                sql.setString(29,elementid);
                // Fixed form size of 1100 by 690.
                sql.setInt(30,1100);
                sql.setInt(31,690);
                sql.executeUpdate();

                //写按钮
                //(1)得到按钮
                DataStore tp_flowds = bpmnds.findAll("sourceRef == " + elementid);
                if (tp_flowds == null || tp_flowds.rowCount() == 0) {
                    throw new AppException("【" + label + "】后没有配置路径，请为该任务设置出路。");
                }
                //暂存按钮。
                sqlBF.setLength(0);
                sqlBF.append("insert into bpzone.task_btn ");
                sqlBF.append("(tpid, btn_name, btn_label, bp_method, is_tosubmit, is_closewindow, btn_order, isvisible, iconid, iconname, iconpath, hovericonid, hovericonname, hovericonpath) ");
                sqlBF.append("values ");
                sqlBF.append("(?,'btn_doSave','暂存','goNext','0','0','0','1','wf_bc','保存','normal/bc.png','1001002','保存（悬停）','normal/bc_hover.png') ");
                sql.setSql(sqlBF.toString());
                sql.setString(1,"ut."+oti_pdid+".1."+elementid+"."+elementid);
                sql.executeUpdate();
                //出路按钮。
                if (tp_flowds.rowCount() == 1) {
                    String flowEleid = tp_flowds.getString(0, "elementid");
                    sqlBF.setLength(0);
                    sqlBF.append("insert into bpzone.task_btn ");
                    sqlBF.append("(tpid, btn_name, btn_label, bp_method, is_tosubmit, is_closewindow, btn_order, isvisible, iconid, iconname, iconpath, hovericonid, hovericonname, hovericonpath) ");
                    sqlBF.append("values ");
                    sqlBF.append("(?,?,'下一步','goNext','1','1','1','1','wf_xyb','下一步','normal/xyb.png','1001024','下一步（悬停）','normal/xyb_hover.png') ");
                    sql.setSql(sqlBF.toString());
                    sql.setString(1,"ut." + oti_pdid + ".1." + elementid + "." + elementid);
                    sql.setString(2,flowEleid);
                    sql.executeUpdate();
                }
                // Several exits become one button each, named by flow id and labelled by flow
                // name, which is why a nameless flow is rejected here.
                if (tp_flowds.rowCount() > 1) {
                    //得到按钮。
                    for (int i = 0; i < tp_flowds.rowCount(); i++) {
                        String flowEleid = tp_flowds.getString(i, "elementid");
                        String flowLabel = tp_flowds.getString(i, "label");
                        if(flowLabel == null || flowLabel.equals("")){
                            throw new AppException("节点【"+label+"】后有多条线，存在没有配置名称的线。");
                        }
                        sqlBF.setLength(0);
                        sqlBF.append("insert into bpzone.task_btn ");
                        sqlBF.append("(tpid, btn_name, btn_label, bp_method, is_tosubmit, is_closewindow, btn_order, isvisible) ");
                        sqlBF.append("values ");
                        sqlBF.append("(?,?,?,'goNext','1','1','1','1') ");
                        sql.setSql(sqlBF.toString());
                        sql.setString(1,"ut."+oti_pdid+".1."+elementid+"."+elementid);
                        sql.setString(2,flowEleid);
                        sql.setString(3,flowLabel);
                        sql.executeUpdate();
                    }
                }
            }
        }
    }


    /**
     * 将bpmn对象字符串转化为DataStore。
     * 包括 开始 ，  userTask , 以及线。
     * @param bpmnStr
     * @return
     * @throws AppException
     */
    public static DataStore convertBPMN(String bpmnStr) throws AppException {
        // Flattens the diagram into rows with elementid, label, type, sourceref and targetref:
        // start rows first, then ut rows, then flows. A flow row is added only when its source is
        // one of the start or ut rows already present, and it is typed start_flow or tp_flow by
        // that source.
        Document document = null;
        try {
            document = parseDocument(bpmnStr);
        } catch (DocumentException e) {
            throw new AppException("流程图解析失败。");
        }
        DataStore bpmnds = new DataStore();
        Element root = document.getRootElement();
        Element processEle = root.element("process");
        List<Element> startEventEles = processEle.elements("startEvent");
        List<Element> lineEles = processEle.elements("sequenceFlow");
        List<Element> userTaskEles = processEle.elements("userTask");


        for (int m = 0; m < startEventEles.size(); m++) {
            DataObject temp = new DataObject();
            Element startEle = startEventEles.get(m);
            String id = startEle.attributeValue("id");
            String label = startEle.attributeValue("name");
            temp.put("elementid", id);
            temp.put("label", label);
            temp.put("type", "start");
            temp.put("sourceref", "");
            temp.put("targetref", "");
            bpmnds.addRow(temp);
        }
        for (int m = 0; m < userTaskEles.size(); m++) {
            DataObject temp = new DataObject();
            Element usertaskEle = userTaskEles.get(m);
            String id = usertaskEle.attributeValue("id");
            String usertdlabel = usertaskEle.attributeValue("name");
            temp.put("elementid", id);
            temp.put("label", usertdlabel);
            temp.put("type", "ut");
            temp.put("sourceref", "");
            temp.put("targetref", "");
            bpmnds.addRow(temp);
        }
        for (int m = 0; m < lineEles.size(); m++) {
            DataObject temp = new DataObject();
            Element flowEle = lineEles.get(m);
            String id = flowEle.attributeValue("id");
            String label = flowEle.attributeValue("name");
            String sourceRef = flowEle.attributeValue("sourceRef");
            String targetRef = flowEle.attributeValue("targetRef");

            // row is -1 when the source is not among the rows added so far, e.g. a parallel
            // gateway, so that flow is dropped.
            int row = bpmnds.find("elementid == " + sourceRef);
            if(row > -1){
                String type = bpmnds.getString(row,"type");
                if (type.equals("ut")) {
                    temp.put("type", "tp_flow");
                }else if (type.equals("rt")) {
                    temp.put("type", "rt_flow");
                }else if (type.equals("exclusiveGateway")) {
                    temp.put("type", "gateway_flow");
                }else if (type.equals("start")) {
                    temp.put("type", "start_flow");
                }else {
                    continue;
                }
                temp.put("elementid", id);
                temp.put("label", label);
                temp.put("sourceref", sourceRef);
                temp.put("targetref", targetRef);
                bpmnds.addRow(temp);
            }
        }
        return bpmnds;
    }


    /**
     * Deploys bpmnStr after setting its process id to deployid, so the definition key is deployid
     * and shotDpmnImage can view and undeploy it by that key. Deployment and resource names are
     * fixed, so every temporary deployment shares them.
     */
    private static void deployDPMN(String deployid, String bpmnStr) {
        Document document = null;
        try {
            document = parseDocument(bpmnStr);
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        Element root = document.getRootElement();
        Element processEle = root.element("process");
        Attribute attribute = processEle.attribute("id");
        attribute.setValue(deployid);
        String text = document.asXML();
        ProcessEngine processEngine = ProcessEngineAPI.createProcessEngine();
        RepositoryService repositoryService = processEngine.getRepositoryService();
        repositoryService.createDeployment().name("getdptpictureeeeeeeeeee")
                .addString("getdptpictureeeeeeeeeee.bpmn", text)
                .deploy();
    }


    /**
     * Builds the dpmnxml variant used for images: userTasks lose their incoming and outgoing
     * children and get a documentation text whose Tdid is the task's own id. Unlike
     * createBPMN_ORIG, no flow conditions are added.
     */
    private static String dpmnAddCondition(String dpmnStr) throws Exception {

        Document document = parseDocument(dpmnStr);
        Element root = document.getRootElement();
        Element processEle = root.element("process");

        List<Element> usertasksEles = processEle.elements("userTask");

        for (int i =0;i<usertasksEles.size();i++){
            Element usertasks =  usertasksEles.get(i);
            if (usertasks.elements("incoming")!=null || usertasks.elements("outgoing")!=null){
                bpmnDeleteCondition(usertasks);
            }
            String elementid =usertasks.attributeValue("id");
            Element utdocument = usertasks.addElement("documentation");

            StringBuffer bpmnbf = new StringBuffer();
            bpmnbf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            bpmnbf.append("<root>\n");
            bpmnbf.append("<Tdid>" + elementid + "</Tdid>\n");
            bpmnbf.append("</root>");

            String uttdid = bpmnbf.toString();
            utdocument.setText(uttdid);
        }
        return document.asXML();
    }

    /**
     * Removes every incoming and outgoing child of the given element; with none present it changes
     * nothing, so callers may call it without checking first.
     */
    public static void bpmnDeleteCondition(Element processEle) throws Exception {

        List<Element> incomingEles = processEle.elements("incoming");
        List<Element> outgoingEles = processEle.elements("outgoing");

        for(int i =0;i<incomingEles.size();i++){
            Element  incoming = incomingEles.get(i);
            processEle.remove(incoming);
        }
        for(int i =0;i<outgoingEles.size();i++){
            Element outgoing = outgoingEles.get(i);
            processEle.remove(outgoing);
        }
    }

    /**
     * Every XML read in this class passes through here. External general entities, external
     * parameter entities and external DTD loading are switched off before reading; a parser that
     * rejects one of these features makes the call fail with DocumentException rather than read
     * without it.
     */
    private static Document parseDocument(String text) throws DocumentException {
        SAXReader reader = new SAXReader();
        try {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            throw new DocumentException(e.getMessage(), e);
        }
        Document document = reader.read(new StringReader(text));
        // When the XML declaration names no encoding, UTF-8 is set, so asXML writes a UTF-8
        // declaration that matches the UTF-8 bytes stored by the other methods.
        if (document.getXMLEncoding() == null) {
            document.setXMLEncoding("UTF-8");
        }
        return document;
    }

    /**
     * Clears everything published under one pdaid. Tables keyed by tpid are cleared through a
     * subquery on task_point, so they must run before task_point itself is deleted. The rest are
     * keyed by pdaid directly, ending with process_define_in_activiti; process_define is left for
     * the caller to update.
     */
    private static void deletePDAInfor(String pdaid) throws AppException {
        StringBuffer sqlBF = new StringBuffer();
        Sql sql = new Sql();

        sqlBF.setLength(0);
        sqlBF.append(" delete from bpzone.pathkey p ");
        sqlBF.append("  where p.tpid in ");
        sqlBF.append("       (select t.tpid ");
        sqlBF.append("          from bpzone.task_point t");
        sqlBF.append("         where t.pdaid  = ? )");
        sql.setSql(sqlBF.toString());
        sql.setString(1,pdaid);
        sql.executeUpdate();

        sqlBF.setLength(0);
        sqlBF.append(" delete from bpzone.oti_d_task_users p ");
        sqlBF.append("  where p.tpid in ");
        sqlBF.append("       (select t.tpid ");
        sqlBF.append("          from bpzone.task_point t");
        sqlBF.append("         where t.pdaid  = ? )");
        sql.setSql(sqlBF.toString());
        sql.setString(1,pdaid);
        sql.executeUpdate();

        sqlBF.setLength(0);
        sqlBF.append(" delete from bpzone.oti_d_tp p ");
        sqlBF.append("  where p.tpid in ");
        sqlBF.append("       (select t.tpid ");
        sqlBF.append("          from bpzone.task_point t");
        sqlBF.append("         where t.pdaid  = ? )");
        sql.setSql(sqlBF.toString());
        sql.setString(1,pdaid);
        sql.executeUpdate();

        sqlBF.setLength(0);
        sqlBF.append(" delete from bpzone.task_btn b ");
        sqlBF.append("  where b.tpid in ");
        sqlBF.append("       (select t.tpid ");
        sqlBF.append("          from bpzone.task_point t");
        sqlBF.append("         where t.pdaid  = ? )");
        sql.setSql(sqlBF.toString());
        sql.setString(1,pdaid);
        sql.executeUpdate();

        sqlBF.setLength(0);
        sqlBF.append(" delete from bpzone.task_fjsx b ");
        sqlBF.append("  where b.tpid in ");
        sqlBF.append("       (select t.tpid ");
        sqlBF.append("          from bpzone.task_point t");
        sqlBF.append("         where t.pdaid  = ? )");
        sql.setSql(sqlBF.toString());
        sql.setString(1,pdaid);
        sql.executeUpdate();

        sqlBF.setLength(0);
        sqlBF.append(" delete ");
        sqlBF.append("   from bpzone.task_point t ");
        sqlBF.append("  where t.pdaid  = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1,pdaid);
        sql.executeUpdate();


        sqlBF.setLength(0);
        sqlBF.append(" delete ");
        sqlBF.append("   from bpzone.process_var v");
        sqlBF.append("  where v.pdaid  = ?  ");
        sql.setSql(sqlBF.toString());
        sql.setString(1,pdaid);
        sql.executeUpdate();

        sqlBF.setLength(0);
        sqlBF.append(" delete ");
        sqlBF.append("   from bpzone.ws_table w");
        sqlBF.append("  where w.pdaid  = ?  ");
        sql.setSql(sqlBF.toString());
        sql.setString(1,pdaid);
        sql.executeUpdate();

        sqlBF.setLength(0);
        sqlBF.append(" delete ");
        sqlBF.append(" from bpzone.process_vapinfor pv ");
        sqlBF.append(" where pv.pdaid=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1,pdaid);
        sql.executeUpdate();

        sqlBF.setLength(0);
        sqlBF.append(" delete ");
        sqlBF.append(" from bpzone.process_businesstype pbt ");
        sqlBF.append(" where pbt.pdaid=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1,pdaid);
        sql.executeUpdate();

        sqlBF.setLength(0);
        sqlBF.append(" delete ");
        sqlBF.append(" from bpzone.loadws lw ");
        sqlBF.append(" where lw.pdaid=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1,pdaid);
        sql.executeUpdate();

        sqlBF.setLength(0);
        sqlBF.append(" delete ");
        sqlBF.append(" from bpzone.callactiviti_task cat ");
        sqlBF.append(" where cat.pdaid=? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1,pdaid);
        sql.executeUpdate();

        sqlBF.setLength(0);
        sqlBF.append(" delete ");
        sqlBF.append("   from bpzone.ADDITIONALPO ");
        sqlBF.append("  where pdaid = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1,pdaid);
        sql.executeUpdate();

        sqlBF.setLength(0);
        sqlBF.append(" delete ");
        sqlBF.append("   from bpzone.process_define_in_activiti ");
        sqlBF.append("  where pdaid = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1,pdaid);
        sql.executeUpdate();

    }
    /**
     * 替换activiti中运行数据所对应流程部署信息中的bpmn。
     *
     * @param pdaid
     * @return 返回pdaid
     * @throws AppException
     */
    public static String replaceOldBPMNInActiviti(String pdaid) throws AppException, BusinessException {
        // Overwrites the stored BPMN resource of every deployment that holds a definition with key
        // pdaid, using freshly generated XML. Deployment and definition ids stay unchanged, and
        // the newest definition id is then recorded in process_define_in_activiti.
        OTIActivitiBPMN activitBpmnConvert = new OTIActivitiBPMN();
        Sql sql = new Sql();
        String activitiBPMN = activitBpmnConvert.generateActivitiBPMNForPdaid(pdaid);
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        sqlBF.append("SELECT t.id_, t.deployment_id_  ");
        sqlBF.append("  FROM "+ProcessConstants.ACTIVITI_DB_NAME+".act_re_procdef t ");
        sqlBF.append(" WHERE t.key_ = ?  ");
        // Newest version first, so row 0 later supplies the id recorded as the deployed version.
        sqlBF.append(" order by t.version_ desc  ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, pdaid);
        DataStore tmpds = sql.executeQuery();
        if (tmpds == null || tmpds.rowCount() == 0) {
            throw new BusinessException("流程" + pdaid + "对应的activiti信息act_re_procdef不存在");
        }
        for (int i = 0; i < tmpds.rowCount(); i++) {
            String deployment_id_ = tmpds.getString(i, "deployment_id_");

            sqlBF.setLength(0);
            sqlBF.append("SELECT 1  ");
            sqlBF.append("  FROM "+ProcessConstants.ACTIVITI_DB_NAME+".act_ge_bytearray  ");
            sqlBF.append(" where name_ like '%bpmn'  ");
            // for update locks the resource rows until the transaction ends. A deployment without
            // a resource ending in bpmn aborts with BusinessException, and by then the earlier
            // deployments in the loop have already had their update executed.
            sqlBF.append("   and deployment_id_ = ? for update ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, deployment_id_);
            DataStore existds = sql.executeQuery();
            if (existds == null || existds.rowCount() == 0) {
                throw new BusinessException("流程" + pdaid + "对应的activiti信息act_ge_bytearray不存在");
            } else {
                sqlBF.setLength(0);
                sqlBF.append("update "+ProcessConstants.ACTIVITI_DB_NAME+".act_ge_bytearray  ");
                sqlBF.append("   set bytes_ = ?  ");
                sqlBF.append(" WHERE name_ like '%bpmn'  ");
                sqlBF.append("   and deployment_id_ = ? ");
                sql.setSql(sqlBF.toString());
                try {
                    sql.setBlob(1, activitiBPMN.getBytes("UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    throw new BusinessException("activitiBPMN无法转化成UTF-8编码");
                }
                sql.setString(2, deployment_id_);
                sql.executeUpdate();
            }
        }
        sql.setSql(" update bpzone.process_define_in_activiti     " +
                " set deployedflag = ?, deployed_bpmn_activiti_ver = ?" +
                "    where pdaid = ? ");
        sql.setString(1, "1");
        sql.setString(2,tmpds.getString(0,"id_"));
        sql.setString(3,pdaid);
        sql.executeUpdate();
        return pdaid;
    }

    /**
     * 根据bpmn字符串创建DataStore，用来表示路由树
     * @param bpmn
     * @return
     */
    public static DataStore makeComponentDs(String bpmn) throws AppException {
        // Builds the flat component table read by checkSeparateElement. addGroup writes one row
        // per start event (type 0), userTask (1), parallel gateway (3), end event (8) and sequence
        // flow (6); each row starts with nextanalysised "0" and rid "null", and top-level rows get
        // parentcmiid "null".
        DataStore componentDs = new DataStore();

        Document document = null;
        try {
            document = parseDocument(bpmn);
        } catch (DocumentException e) {
            throw new AppException("流程图解析失败，请检查。");
        }
        Element root = document.getRootElement();
        Element processEle = root.element("process");

        addGroup(componentDs,processEle,"null");

        return componentDs;
    }

    /**
     * Elements are added before flows; only flow rows carry fromid and toid, and all other rows
     * get empty ones.
     */
    private static void addGroup(DataStore componentDs,Element processEle,String subprocessid) throws AppException {

        List<Element> lineEle = processEle.elements("sequenceFlow");
        List<Element> startEventEles = processEle.elements("startEvent");
        List<Element> userTaskEles = processEle.elements("userTask");
        List<Element> parallelGatewayEles = processEle.elements("parallelGateway");
        List<Element> endEventEles = processEle.elements("endEvent");

        AddCommonEle(componentDs,startEventEles,0,subprocessid);
        AddTaskDefineEle(componentDs,userTaskEles,1,subprocessid);
        AddCommonEle(componentDs,parallelGatewayEles,3,subprocessid);
        AddCommonEle(componentDs,endEventEles,8,subprocessid);
        addLineEle(componentDs,lineEle,subprocessid);

    }

    /**
     * Flow rows keep their source and target ids as fromid and toid, the links that
     * checkSeparateElement follows.
     */
    private static void addLineEle(DataStore componentDs, List<Element> lineEle,String subprocessid) throws AppException {
        for (int i = 0;i<lineEle.size();i++){
            Element flowEle = lineEle.get(i);
            String id = flowEle.attributeValue("id");
            String name = flowEle.attributeValue("name");
            String sourceRef = flowEle.attributeValue("sourceRef");
            String targetRef = flowEle.attributeValue("targetRef");
            DataObject temp = new DataObject();
            temp.put("id", id);
            temp.put("type", 6);
            temp.put("name", name);
            temp.put("fromid", sourceRef);
            temp.put("toid", targetRef);
            temp.put("nextanalysised","0");
            temp.put("rid", "null");
            temp.put("parentcmiid", subprocessid);
            componentDs.addRow(temp);
        }
    }

    /**
     * Builds the row for a start, gateway or end element with the type code passed in;
     * AddTaskDefineEle builds the same row shape for userTasks.
     */
    private static void AddCommonEle(DataStore componentDs, List<Element> UTEle,int type,String subprocessid) throws AppException {
        for (int i = 0;i<UTEle.size();i++){
            Element userTaskEle = UTEle.get(i);
            String id = userTaskEle.attributeValue("id");
            String name = userTaskEle.attributeValue("name");
            DataObject temp = new DataObject();
            temp.put("id", id);
            temp.put("type", type);
            temp.put("name", name);
            temp.put("fromid", "");
            temp.put("toid", "");
            temp.put("nextanalysised","0");
            temp.put("rid", "null");
            temp.put("parentcmiid", subprocessid);
            componentDs.addRow(temp);
        }
    }


    private static void AddTaskDefineEle(DataStore componentDs, List<Element> UTEle,int type,String subprocessid) throws AppException {
        for (int i = 0;i<UTEle.size();i++){
            Element taskDefineEle = UTEle.get(i);
            String taskDefineId = taskDefineEle.attributeValue("id");
            String name = taskDefineEle.attributeValue("name");
            DataObject temp = new DataObject();
            temp.put("id", taskDefineId);
            temp.put("type", type);
            temp.put("name", name);
            temp.put("fromid", "");
            temp.put("toid", "");
            temp.put("nextanalysised","0");
            temp.put("rid", "null");
            temp.put("parentcmiid", subprocessid);
            componentDs.addRow(temp);
        }
    }


    /**
     * 检查离散元素。
     * @param bpmn
     * @return 无法到达的离散元素，不存在时返回null。
     * @throws AppException
     * @throws BusinessException
     */
    public static DataStore checkSeparateElement(String bpmn) throws AppException, BusinessException {
        //将bpmn用树表示出来
        DataStore componentDs = makeComponentDs(bpmn);
        //找到起点任务节点,
        DataStore startvds = componentDs.findAll(" type == 0 and parentcmiid == null");
        // Takes the first top-level row of type 0 and sets its rid to its own id, which marks it
        // reached. A row counts as reached once rid holds an id instead of "null".
        String startid = startvds.getString(0,"id");
        //设置首元素
        int startrow = componentDs.find("id == " +startid);
        componentDs.put(startrow,"rid",startid);
        //定义变量标记回退到的点。
        LinkedList<String> list = new LinkedList<String>();
        //开始循环判断
        while (true){
            //找到rid不为null的元素
            int row =componentDs.find(" rid != null and nextanalysised == 0");
            // Worklist loop: each pass takes one reached row that has not been expanded.
            // nextanalysised is set to "1" and never reset, so each row is expanded at most once,
            // and the loop ends after at most one pass per row.
            if(row == -1){
                //没有找得到了，退出循环。
                break;
            }
            componentDs.put(row,"nextanalysised","1");
            //判断元素
            String id =componentDs.getString(row,"id");
            int type = componentDs.getInt(row, "type");
            String rid = componentDs.getString(row, "rid");
            // A flow (6) passes its rid to its target. A row of type 30 pushes its own id once per
            // outgoing flow and gives each flow its own id as rid. A flow into a type 31 row pops
            // the last pushed id and gives the target that row's rid. Every other type passes its
            // rid on to its outgoing flows.
            switch (type) {
                case 6:
                    String lienToId = componentDs.getString(row, "toid");
                    int toidrow = componentDs.find(" id == "+lienToId);
                    int totype = componentDs.getInt(toidrow,"type");
                    if(totype == 31){
                        int preComponentRow = -1;
                        String lienInRoadStartId = list.pop();
                        preComponentRow = componentDs.find(" id == "+lienInRoadStartId);
                        String preComponentRid = componentDs.getString(preComponentRow,"rid");
                        componentDs.put(toidrow, "rid", preComponentRid);
                    }else{
                        componentDs.put(toidrow, "rid", rid);
                    }
                    break;
                case 30:
                    DataStore tempPG = componentDs.findAll("fromid == " + id + " and type == 6");
                    for (int i = 0; i < tempPG.rowCount(); i++) {
                        //对于某一条线来说 rid 是线的id。
                        //回退点，记录已经处理过的线。为了回退到正常的id时也退回到区分路径的线。，再直接回退到那条区分路径的线的开头元素。
                        list.push(id);
                        String lineid = tempPG.getString(i, "id");
                        int rowid = componentDs.find("id == " + lineid);
                        componentDs.put(rowid, "rid", lineid);
                    }
                    break;
                default:
                    DataStore tempOther = componentDs.findAll("fromid == " + id + " and type == 6");
                    for (int i = 0; i < tempOther.rowCount(); i++) {
                        String tempid = tempOther.getString(i, "id");
                        int rowid = componentDs.find("id == " + tempid);
                        componentDs.put(rowid, "rid", rid);
                    }
                    break;
            }
        }

        //没有无法到达的元素就说明没有离散元素，返回null。
        int cannotReachRow = componentDs.find(" rid == null");
        if(cannotReachRow != -1){
            //存在无法到达的元素，返回这部分元素
            DataStore separateElements = componentDs.findAll(" rid == null");
            return separateElements;
        }else{
            return null;
        }
    }

    /**
     * 删除无法遍历的元素。
     * @param bpmn
     * @param separateElements
     * @return
     * @throws AppException
     * @throws BusinessException
     */
    public static String deleteSeparateElement(String bpmn,DataStore separateElements) throws AppException, BusinessException {

        //因为要删除线，所以要操作document
        Document document = null;
        // Takes the rows from checkSeparateElement and removes each one from the process element,
        // together with its diagram shape (or its BPMNEdge for a flow), matched by bpmnElement.
        // Start rows (type 0) and other codes are skipped. The element lists are collected once,
        // before any removal.
        try {
            document = parseDocument(bpmn);
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        Element root = document.getRootElement();
        Element processEle = root.element("process");
        List<Element>  usertasksEles = processEle.elements("userTask");
        List<Element>  sequenceFlowEles = processEle.elements("sequenceFlow");
        List<Element>  parallelGatewayEles = processEle.elements("parallelGateway");
        List<Element>  endEventEles = processEle.elements("endEvent");

        Element bpmnDiagram = root.element("BPMNDiagram");
        Element bpmnPlane = bpmnDiagram.element("BPMNPlane");
        List<Element> bpmnShapes = bpmnPlane.elements("BPMNShape");
        List<Element>   bpmnEdges = bpmnPlane.elements("BPMNEdge");
        //以某一个点为首点进行删除。
        for(int i=0;i<separateElements.rowCount();i++){
            String elementid = separateElements.getString(i,"id");
            int type = separateElements.getInt(i,"type");
            switch (type) {
                case 1:
                    //当是任务节点时。删除对应的shape和userTask。
                    //1.删除task
                    removeElement(elementid,usertasksEles,processEle);
                    //2.删除Shape
                    removeShape(elementid,bpmnShapes, bpmnPlane);
                    break;
                case 3:
                    //当是区分路由是，删除对应的shape和区分路由。
                    //1.删除组件
                    removeElement(elementid,parallelGatewayEles,processEle);
                    //2.删除Shape
                    removeShape(elementid,bpmnShapes, bpmnPlane);
                    break;
                case 6:
                    //当是线时，删除sequenceFlowEles和BPMNEdge。
                    removeElement(elementid,sequenceFlowEles,processEle);
                    removeShape(elementid,bpmnEdges, bpmnPlane);
                    break;
                case 8:
                    removeElement(elementid,endEventEles,processEle);
                    //2.删除Shape
                    removeShape(elementid,bpmnShapes, bpmnPlane);
                    break;
                default:
                    break;
            }
        }
        String bpmnNewStr = document.asXML();
        return bpmnNewStr;
    }

    /**
     * Removes from root every element in eles whose id equals elementid, not only the first match.
     */
    public static void removeElement(String elementid, List<Element> eles,Element root) throws AppException, BusinessException {
       for (int j=0;j<eles.size();j++){
           Element ele =eles.get(j);
           if(ele.attributeValue("id").equals(elementid)){
               root.remove(ele);
           }
       }
    }

    /**
     * Works like removeElement but matches the bpmnElement attribute, which links a shape or edge
     * to the process element it draws.
     */
    public static void removeShape(String elementid, List<Element> eles,Element root) throws AppException, BusinessException {
        for (int j=0;j<eles.size();j++){
            Element ele =eles.get(j);
            if(ele.attributeValue("bpmnElement").equals(elementid)){
                root.remove(ele);
            }
        }
    }


}
