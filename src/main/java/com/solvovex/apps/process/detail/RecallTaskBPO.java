/*
 * Decides whether the logged-in user may recall a workflow task, and carries out that recall. Both
 * public methods run the same checks in order: find the task's business record, take the most
 * recently started finished post entry for that business, require its user to be the current user,
 * and read the BPMN definition for a recall flow leaving the task. recallTask also requires the
 * recall target post to equal that submitting post, and calls a per-task assertion method on the
 * business's WSO class by reflection. It then claims the task, logs the claim, submits it along
 * the recalled branch, renames its history record and recomputes AT. Every query reuses the
 * inherited sql statement, resetting its text each time.
 */
package com.solvovex.apps.process.detail;

import com.solvovex.apps.process.component.dplog.RecordDPLog;
import com.solvovex.apps.process.component.submitUT.SubmitUTBPO;
import com.solvovex.apps.process.engine.WorkflowAPI;
import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.apps.process.util.ProcessUtil;
import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.workFlow.BPO;
import com.solvovex.framework.workFlow.WSO;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class RecallTaskBPO extends BPO {
	
	/**
	 * Obtained once per instance and used only by recallTask to force-claim the task.
	 */
	WorkflowAPI wfAPI = WorkflowAPI.getDefaultWorkflowAPI();
	
	/**
	 * Returns can_recall, set to false at the first failed check rather than throwing. It throws
	 * only for a blank tid, or when getRecalledDPFromBPMN throws. Unlike recallTask, it does not
	 * compare the recall target post with the last submitting post.
	 */
	public DataObject calculateContextMenuForActiveTaskGrid(DataObject para) throws AppException{
		StringBuffer sqlBF = new StringBuffer();
		DataObject result = new DataObject();
		
		String tid = para.getString("tid");
		if(tid == null || "".equals(tid))
			throw new AppException("判断当前任务是否允许召回时出错：入参tid为空。");
		
		//获取当前任务的业务信息
		sqlBF.setLength(0);
		// Joins the task's business row to its task point and registered process definition.
		// recallTask reads a missing row as the task having already been handled.
		sqlBF.append("select t.eid, t.piid, a.tdid, a.tpid, a.pdaid, m.wso_fullname ");
		sqlBF.append("from bpzone.ti_addition t, ");
		sqlBF.append("     bpzone.task_point a, ");
		sqlBF.append("     bpzone.process_define_in_activiti m ");
		sqlBF.append("where t.tpid=a.tpid ");
		sqlBF.append("      and a.pdaid=m.pdaid ");
		sqlBF.append("      and t.tid=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, tid);
		DataStore tids = sql.executeQuery();
		if(tids==null || tids.rowCount()==0){
			result.put("can_recall", false);
			return result;
		}
		
		//获取当前业务的最后一个已提交岗位
		sqlBF.setLength(0);
		// Keeps only finished entries, newest begintime first, so row 0 is the last post that
		// submitted; later rows are never read.
		sqlBF.append("select t.dptdid, t.userid  ");
		sqlBF.append("from bpzone.pi_dp_list t  ");
		sqlBF.append("where t.eid=? ");
		sqlBF.append("      and t.endtime is not null ");
		sqlBF.append("      order by t.begintime desc ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, tids.getString(0, "eid"));
		DataStore tmpds = sql.executeQuery();
		if(tmpds==null || tmpds.rowCount()==0){
			result.put("can_recall", false);
			return result;
		}
		
		//通过最新的提交岗位和用户信息，判断用户有权限召回
		if(!getUser().getUserid().equals(tmpds.getString(0, "userid"))){
			result.put("can_recall", false);
			return result;
		}
		
		//从流程定义里得到任务召回后对应的岗位定义id，判断用户可以召回指定任务
		String recalled_dptdid = getRecalledDPFromBPMN(tid);
		if(recalled_dptdid==null||"".equals(recalled_dptdid)){
			result.put("can_recall", false);
			return result;
		}

		result.put("can_recall", true);
		return result;
	}
	
	/**
	 * Reports every refusal in the result as need_refresh plus msg_txt, with msg_txt_detail for
	 * user and post mismatches, instead of throwing. need_refresh is true only when the task row
	 * is gone or the recall succeeded. Exceptions come from a blank tid, BPMN lookup failures and
	 * the WSO assertion.
	 */
	public DataObject recallTask(DataObject para) throws Exception{
		String tid = para.getString("tid","");
		if(tid == null || "".equals(tid))
			throw new AppException("任务召回时出错：入参tid为空。");
		
		DataObject result = new DataObject();
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append("select t.eid, t.piid, a.tdid, a.tpid, a.pdaid, m.wso_fullname ");
		sqlBF.append("from bpzone.ti_addition t, ");
		sqlBF.append("     bpzone.task_point a, ");
		sqlBF.append("     bpzone.process_define_in_activiti m ");
		sqlBF.append("where t.tpid=a.tpid ");
		sqlBF.append("      and a.pdaid=m.pdaid ");
		sqlBF.append("      and t.tid=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, tid);
		DataStore tids = sql.executeQuery();
		if(tids == null || tids.rowCount()==0){
			result.put("need_refresh", true);
			result.put("msg_txt", "任务["+tid+"]已经被处理，请重新查看。");
			return result;
		}

		//获取当前业务最后一个提交岗位和用户
		sqlBF.setLength(0);
		sqlBF.append("select t.dptdid, t.userid  ");
		sqlBF.append("from bpzone.pi_dp_list t  ");
		sqlBF.append("where t.eid=? ");
		sqlBF.append("      and t.endtime is not null ");
		sqlBF.append("      order by t.begintime desc ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, tids.getString(0, "eid"));
		DataStore tmpds = sql.executeQuery();
		if(tmpds == null || tmpds.rowCount()==0){
			result.put("need_refresh", false);
			result.put("msg_txt", "当前业务尚未提交到新的岗位，无法进行召回操作。");
			return result;
		}
		
		//校验用户有权限召回
		if(!getUser().getUserid().equals(tmpds.getString(0, "userid"))){
			result.put("need_refresh", false);
			result.put("msg_txt", "您没有权限召回任务。");
			result.put("msg_txt_detail", "有权召回任务的用户是："+tmpds.getString(0, "userid")+"，您当前的登录用户是："+getUser().getUserid()+"，无权召回任务。");
			return result;
		}

		//从流程定义里得到任务召回后对应的岗位定义id，通过最新提交岗位和流程定义中的配置，判断召回是否能执行
		String recalled_dptdid = getRecalledDPFromBPMN(tid);
		if(recalled_dptdid==null||"".equals(recalled_dptdid)){
			result.put("need_refresh", false);
			result.put("msg_txt", "任务["+tid+"]未配置召回任务，无法进行召回操作。");
			return result;
		}
		
		// For example, if the recalled branch leads to a UT of post A but the last finished entry
		// was post B, recall is refused.
		if(!recalled_dptdid.equals(tmpds.getString(0, "dptdid"))){
			result.put("need_refresh", false);
			result.put("msg_txt", "任务召回后的岗位与提交岗位不一致，无法进行召回操作。");
			result.put("msg_txt_detail", "当前岗位由岗位["+tmpds.getString(0, "dptdid")+"]提交产生，不能被召回到岗位["+recalled_dptdid+"]。");
			return result;
		}

		//召回操作
		//1.执行各个UT的召回任务
		String wso_fullname = tids.getString(0, "wso_fullname");
		try {
			Class<?> wsoClass = Class.forName(wso_fullname);
			if(!WSO.class.isAssignableFrom(wsoClass))
				throw new AppException("任务召回时出错：当前业务注册的WSO["+wso_fullname+"]未继承自超类WSO。");
			Method method = wsoClass.getMethod("assertRecall"+tids.getString(0, "tdid"), String.class);
			method.invoke(wsoClass.newInstance(), tid);
		} catch (SecurityException e) {
			throw new AppException(e);
		} catch (IllegalArgumentException e) {
			throw new AppException(e);
		} catch (ClassNotFoundException e) {
			throw new AppException(e);
		} catch (NoSuchMethodException e) {
			//未配置任务召回
			result.put("need_refresh", false);
			result.put("msg_txt", "任务["+tid+"]未配置召回任务，无法进行召回操作。");
			return result;
		} catch (IllegalAccessException e) {
			throw new AppException(e);
		} catch (InvocationTargetException e) {
			// Unwraps the assertion's own exception so business and app errors reach the caller
			// unchanged. Any throw here stops the recall before the task or any table is changed.
			Throwable t = e.getCause();
			if(t instanceof BusinessException)
				throw (BusinessException)t;
			if(t instanceof AppException)
				throw (AppException)t;
			throw new AppException(t);
		}
		
		//如果任务召回业务方法没有抛错，则继续进行召回操作。
		//2.把当前任务领取到自己
		wfAPI.forceClaimTask(tid, getUser().getUserid());
		
		//3.记录当前岗位的领取信息
		RecordDPLog dplog = new RecordDPLog();
		// Steps from the claim onward run only after the assertion returned normally. The claim
		// log uses the recall marker text instead of a user name.
		dplog.recordDPFirstClaimInfo(tid, "[被召回]");
		
		//4.按召回分支提交当前UT
		DataObject sumitUTPara = new DataObject();
		sumitUTPara.put("tid", tid);
		sumitUTPara.put("eid", tids.getString(0, "eid"));
		sumitUTPara.put("piid", tids.getString(0, "piid"));
		sumitUTPara.put("tpid", tids.getString(0, "tpid"));
		sumitUTPara.put("pdaid", tids.getString(0, "pdaid"));
		// submitUT follows the outgoing flow whose condition matches this value, the same flow
		// that getRecalledDPFromBPMN located by its 'recalled' literal.
		sumitUTPara.put("FlowPath", "recalled");
		BPO sbpo = newBPO(SubmitUTBPO.class);
		// The submission runs as a synthetic user whose id and name are the recall marker, not the
		// current user.
		CurrentUser cuser = new CurrentUser();
		cuser.setUserid("[被召回]");
		cuser.setUsername("[被召回]");
		sbpo.doMethod(GlobalNames.DEFAULT_BIZ, "submitUT", sumitUTPara, cuser);

		//5.修改原任务名称，添加“(被召回)”后缀
		sqlBF.setLength(0);
		// Appends the suffix to the history name of this task id. Running it again appends the
		// suffix again.
		sqlBF.append("update "+ProcessConstants.ACTIVITI_DB_NAME+".act_hi_taskinst   ");
		sqlBF.append("set name_=name_ || '(被召回)' ");
		sqlBF.append("where id_=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, tid);
		sql.executeUpdate();

		//6.重新计算岗位AT
		ProcessUtil.doAT(tids.getString(0, "eid"), getUser());

		result.put("need_refresh", true);
		result.put("msg_txt", "任务召回成功。");
		return result;
	}
	
	/**
	 * Joins the running task to its process definition and to the deployment resources ending in
	 * .bpmn, then parses that XML. It scans top-level sequenceFlows first, then those directly
	 * inside each subProcess, for a flow whose sourceRef is the task's definition key and whose
	 * condition contains 'recalled'. The first match wins. Its targetRef must be a task point of
	 * type '0', or it throws; it returns that point's dptdid, or null when no flow matches.
	 */
	@SuppressWarnings("unchecked")
	private String getRecalledDPFromBPMN(String tid) throws AppException{
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append("select a.task_def_key_, m.bytes_   ");
		sqlBF.append("from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_task a, ");	
		sqlBF.append("     "+ProcessConstants.ACTIVITI_DB_NAME+".act_re_procdef h, ");	
		sqlBF.append("     "+ProcessConstants.ACTIVITI_DB_NAME+".act_ge_bytearray m ");
		sqlBF.append("where a.proc_def_id_=h.id_ ");
		sqlBF.append("      and h.deployment_id_=m.deployment_id_ ");
		sqlBF.append("      and a.id_=?  ");
		sqlBF.append("      and m.name_ like '%.bpmn' ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, tid);
		DataStore pdds = sql.executeQuery();
		// With no running task row, for example once the task is completed, this throws, so both
		// callers fail instead of answering.
		if(pdds == null || pdds.rowCount()==0)
			throw new AppException("任务召回时出错：未成功获取当前业务的流程定义文件。");
				
		//读BPMN文件，取出任务召回的目标岗位
		try {
			// Only row 0 is read, so if a deployment holds several .bpmn resources, the first one
			// returned is used.
			String bpmnStr = new String(pdds.getBlobAsByteArray(0, "bytes_"), "utf-8");
			//解析时不加载外部实体和外部DTD
			SAXReader reader = new SAXReader();
			// External general and parameter entities and external DTD loading are all turned off
			// before parsing.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document bpmnXml = reader.read(new StringReader(bpmnStr));
			Element root = bpmnXml.getRootElement();
			// Only the first process element under the root is searched.
			Element processEle = root.element("process");
			//查找从当前任务出发、条件中含有'recalled'的流向
			List<Element> flowList = processEle.elements("sequenceFlow");
			for(int i=0; i<flowList.size();i++){
				Element flowEle = flowList.get(i);
				String sourceRef = flowEle.attributeValue("sourceRef");
				if(sourceRef.equals(pdds.getString(0, "task_def_key_"))){
					Element conditionEle = flowEle.element("conditionExpression");
					if(conditionEle!=null){
						String conditionStr = conditionEle.getData().toString();
						// Matches the quoted literal anywhere in the condition text:
						// ${FlowPath=='recalled'} matches, but an unquoted recalled does not.
						if(conditionStr.indexOf("'recalled'")>=0){
							sqlBF.setLength(0);
							sqlBF.append("select t.tpid, dptdid  ");
							sqlBF.append("from bpzone.task_point t  ");
							sqlBF.append("where t.task_def_key_=? ");
							sqlBF.append("      and t.task_type='0' ");
							sql.setSql(sqlBF.toString());
							sql.setString(1, flowEle.attributeValue("targetRef"));
							DataStore tmpds = sql.executeQuery();
							if(tmpds == null || tmpds.rowCount()==0)
								throw new AppException("任务召回时出错：UT["+sourceRef+"]的召回分支的流向终点不是一个UT，无法进行召回操作。");
							return tmpds.getString(0, "dptdid");
						}
					}
				}
			}

			// Only sequenceFlows that are direct children of a top-level subProcess are checked;
			// subprocesses nested deeper are not searched.
			List<Element> subProcessList = processEle.elements("subProcess");
			for(int m=0; m<subProcessList.size(); m++){
				Element subProcessEle = subProcessList.get(m);
				List<Element> flowBySubList = subProcessEle.elements("sequenceFlow");
				for(int n=0; n<flowBySubList.size();n++){
					Element flowEle = flowBySubList.get(n);
					String sourceRef = flowEle.attributeValue("sourceRef");
					if(sourceRef.equals(pdds.getString(0, "task_def_key_"))){
						Element conditionEle = flowEle.element("conditionExpression");
						if(conditionEle!=null){
							String conditionStr = conditionEle.getData().toString();
							if(conditionStr.indexOf("'recalled'")>=0){
								sqlBF.setLength(0);
								sqlBF.append("select t.tpid, dptdid  ");
								sqlBF.append("from bpzone.task_point t  ");
								sqlBF.append("where t.task_def_key_=? ");
								sqlBF.append("      and t.task_type='0' ");
								sql.setSql(sqlBF.toString());
								sql.setString(1, flowEle.attributeValue("targetRef"));
								DataStore tmpds = sql.executeQuery();
								if(tmpds == null || tmpds.rowCount()==0)
									throw new AppException("任务召回时出错：UT["+sourceRef+"]的召回分支的流向终点不是一个UT，无法进行召回操作。");
								return tmpds.getString(0, "dptdid");
							}
						}
					}
				}
			}
			
			// No recall flow leaves this task, and both callers treat null as not recallable.
			return null;
		} catch (DocumentException e) {
			throw new AppException(e);
		} catch (UnsupportedEncodingException e) {
			throw new AppException(e);
		} catch (SAXException e) {
			throw new AppException(e);
		} 
	}
				
}
