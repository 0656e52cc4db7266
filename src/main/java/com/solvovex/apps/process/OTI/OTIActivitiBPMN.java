/*
 * Turns a stored BPMN diagram, looked up by pdaid, into a variant the Activiti engine can deploy,
 * and returns it as XML text. generateActivitiBPMNForPdaid loads and parses the diagram into the
 * document field, then runs a fixed sequence of private passes that all read and mutate that
 * field. The passes check the diagram's structure, replace the execution and task listeners on
 * each node type, wire call activities and multi-instance subprocesses to process variables, and
 * rename task ids from database rows. The result is trial-deployed under a throwaway key, whose
 * engine rows are then deleted.
 */
package com.solvovex.apps.process.OTI;

import com.solvovex.apps.process.engine.ProcessEngineAPI;
import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.activiti.engine.RepositoryService;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class OTIActivitiBPMN
{

	/**
	 * Diagram being converted, shared by every pass. It is set by generateActivitiBPMNForPdaid and
	 * swapped for a freshly parsed tree by the two id-rewriting passes, so no pass may keep
	 * element references from an earlier pass.
	 */
	private Document document;

	/**
	 * 根据PDAID在BPZone读取数据，转换成符合平台要求的Activiti流程图
	 * 
	 * @param pdaid
	 * @return 转换后的BPMN XML
	 * @throws AppException
	 * @throws BusinessException
	 */
	public String generateActivitiBPMNForPdaid(String pdaid) throws AppException, BusinessException {
		// Fetches the original diagram blob for this pdaid; when several rows match, only row 0 is
		// read.
		Sql sql = new Sql();
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append("select t.bpmn_orig  ");
		sqlBF.append("  from bpzone.process_define_in_activiti t  ");
		sqlBF.append(" WHERE t.pdaid = ? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, pdaid);
		DataStore bpmnds = sql.executeQuery();

		if (bpmnds == null || bpmnds.rowCount() == 0) {
			throw new AppException("BPZone中不存在PDAID为[" + pdaid + "]的BPMN图信息");
		}
		// UTF-8 support is required of every Java runtime, so the catch branch below only
		// satisfies the checked exception.
		byte[] bpmnBlob = bpmnds.getBlobAsByteArray(0, "bpmn_orig");
		String bpmn_orig = null;
		try {
			bpmn_orig = new String(bpmnBlob, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new BusinessException("generateActivitiBPMNForPdaid根据【" + pdaid + "】取流程图时出现错误");
		}

		// Cleared first so that a parse failure cannot leave a diagram from an earlier call in the
		// shared field.
		document = null;

		try {
			document = parseXml(bpmn_orig);
		} catch (DocumentException e) {
			throw new BusinessException("【" + pdaid + "】对应bpmn图不合法");
		}
		// The order is significant. Nesting is validated first because the later passes look only
		// one subprocess level deep. Abort ends are converted after makeEndMatchRequire, so the
		// new endEvents get only the abort listener. replaceToDoAbstractModel must follow
		// replaceUserTaskDefKey, because it finds rows by the rewritten ids.
		this.validateOrigBPMN();
		this.makeStartMatchRequire();
		this.makeEndMatchRequire();
		this.replaceAbortEndMatchRequire();
		this.makeParallelGatewayMatchRequire();
		this.makeCMIMatchRequire();
		this.makeCATMatchRequire(pdaid);
		this.makeUserTaskMatchRequire(pdaid);
		this.makeReceiveTaskMatchRequire();
		this.replaceUserTaskDefKey(pdaid);
		this.replaceReceiveTaskDefKey(pdaid);
		this.replaceToDoAbstractModel(pdaid);
		Element root = document.getRootElement();

		// The process id becomes the Activiti process key, so the deployed definition can be found
		// by pdaid.
		Element processEle = root.element("process");
		Attribute attribute = processEle.attribute("id");
		attribute.setValue(pdaid);
		document.asXML();
		// Validation deploys a separate copy, so the document returned below keeps pdaid as its
		// process id.
		this.validateActivitiBPMN();
		return document.asXML();

	}

	/**
	 * 解析XML文本，不加载外部实体及外部DTD
	 */
	private static Document parseXml(String text) throws DocumentException {
		// Switches off external general entities, parameter entities and external DTD loading. A
		// SAXException from setting a feature is rethrown as DocumentException, so callers handle
		// one exception type for the main diagram and for documentation snippets alike.
		SAXReader reader = new SAXReader();
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			throw new DocumentException(e.getMessage(), e);
		}
		return reader.read(new StringReader(text));
	}

	/**
	 * 整理StartNode，处理StartNode上的Execution Listener,修改指定Listener
	 * class="com.solvovex.apps.process.listener.DealCalleeSeedListener"
	 */
	private void makeStartMatchRequire() {
		// getAllElement also returns start events inside subprocesses; makeCMIMatchRequire later
		// replaces their listener.
		List<Element> startList = getAllElement("startEvent");

		for (int i = 0; i < startList.size(); i++) {
			Element startEventEle = startList.get(i);
			// Clearing must come first: it creates extensionElements when absent, which
			// addElementListener requires.
			this.clearElementExtensionElements("executionListener", startEventEle);
			this.addElementListener(startEventEle, "start", "activiti:executionListener", "com.solvovex.apps.process.listener.DealCalleeSeedListener");
		}
	}

	/**
	 * 整理EndNode，处理EndNode上的Execution Listener,修改指定Listener
	 * class="com.solvovex.apps.process.listener.GenerateCalleeFruitListener"
	 */
	private void makeEndMatchRequire() {
		List<Element> endList = getAllElement("endEvent");

		for (int i = 0; i < endList.size(); i++) {
			Element endEventEle = endList.get(i);
			this.clearElementExtensionElements("executionListener", endEventEle);
			// The "start" event fires when execution arrives at the end event.
			this.addElementListener(endEventEle, "start", "activiti:executionListener", "com.solvovex.apps.process.listener.GenerateCalleeFruitListener");
		}
	}

	/**
	 * Abort EndNode实际为"intermediateThrowEvent"，替换为endEvent并添加Execution
	 * Listener com.solvovex.apps.process.listener.AbortEndEventListener
	 */
	private void replaceAbortEndMatchRequire() {
		Element root = document.getRootElement();
		Element processEle = root.element("process");

		// Every intermediateThrowEvent at the top level or directly in a subprocess is treated as
		// an abort end.
		List<Element> AbortEndList = getAllElement("intermediateThrowEvent");
		for (int i = 0; i < AbortEndList.size(); i++) {
			Element AbortEndEventEle = AbortEndList.get(i);
			String id = AbortEndEventEle.attributeValue("id");
			Element parentEle = AbortEndEventEle.getParent();
			// Only the id is carried over; name, other attributes and children are dropped.
			// Sequence flows refer to the node by id, so they still connect to the new endEvent.
			parentEle.remove(AbortEndEventEle);

			// The replacement is appended at the end of the same parent element, which does not
			// change flow semantics.
			Element endEventEle = parentEle.addElement("endEvent");
			endEventEle.addAttribute("id", id);
			// The new endEvent has no extensionElements, so this call creates the container.
			this.clearElementExtensionElements("executionListener", endEventEle);
			this.addElementListener(endEventEle, "start", "activiti:executionListener", "com.solvovex.apps.process.listener.AbortEndEventListener");
		}
	}

	/**
	 * 整理并行路由，处理并行路由上的Execution Listener,修改指定Listener
	 * class="com.solvovex.apps.process.listener.ParallelListener"
	 */
	private void makeParallelGatewayMatchRequire() {
		List<Element> parallelGatewayList = getAllElement("parallelGateway");

		for (int i = 0; i < parallelGatewayList.size(); i++) {
			Element parallelGatewayEle = parallelGatewayList.get(i);
			this.clearElementExtensionElements("executionListener", parallelGatewayEle);
			// Gateways get the listener on "end", so it runs as execution leaves the gateway.
			this.addElementListener(parallelGatewayEle, "end", "activiti:executionListener", "com.solvovex.apps.process.listener.ParallelListener");
		}
	}

	/**
	 * 整理CallActivity(CAT)：校验异步勾选、documentation中的catid与calleepdid以及Called element，
	 * 清空extensionElements后添加start、end两个
	 * com.solvovex.apps.process.listener.CATListener，并添加输入输出参数
	 * 
	 * @param pdaid
	 * @throws BusinessException
	 * @throws AppException
	 */
	private void makeCATMatchRequire(String pdaid) throws BusinessException, AppException {
		List<Element> callActivity = getAllElement("callActivity");
		for (int i = 0; i < callActivity.size(); i++) {
			Element callActivityEle = callActivity.get(i);
			String catLabel = callActivityEle.attributeValue("name");
			// 不允许异步执行
			Attribute async = callActivityEle.attribute("async");
			// Any async attribute is rejected, even async="false", whereas user tasks and
			// subprocesses are rejected only when the value is "true".
			if (async != null) {
				throw new BusinessException("流程图中名为" + catLabel + "的CAT的异步执行已勾选，请取消BPMN图上的Asynchronous勾选。");
			}
			// 提取Documentation文本
			Element docuEle = callActivityEle.element("documentation");
			// The documentation text must itself be XML whose root holds non-empty catid and
			// calleepdid children, for example
			// <cat><catid>C1</catid><calleepdid>P2</calleepdid></cat>; the values are only checked
			// here.
			String description = docuEle == null ? null : docuEle.getText();
			if (description == null || description.equals("")) {
				throw new BusinessException("CAT节点【" + catLabel + "】没有配置documentation");
			}
			Document document_desc = null;
			try {
				document_desc = parseXml(description);
			} catch (DocumentException e) {

				throw new BusinessException("流程图中名为" + catLabel + "的CAT上配置的XMl有错误，无法正确解析，请检查");
			}
			Element rootelement = document_desc.getRootElement();// 获取根节点
			String catid = rootelement.elementText("catid");
			if (catid == null || catid.equals("")) {
				throw new BusinessException("CAT节点【" + catLabel + "】的documentation没有配置catid。");
			}
			String calleepdid = rootelement.elementText("calleepdid");
			if (calleepdid == null || calleepdid.equals("")) {
				throw new BusinessException("CAT节点【" + catLabel + "】的documentation没有配置calleepdid。");
			}

			String calledElement = callActivityEle.attributeValue("calledElement");
			// Must be exactly this expression, so the engine resolves the called process from the
			// _process_calleepdid variable at runtime.
			if (calledElement == null || !calledElement.equals("${_process_calleepdid}")) {
				throw new BusinessException("CAT节点【" + catLabel + "】没有配置Called element属性");
			}

			// 清空Extension的内容
			Element extEle = callActivityEle.element("extensionElements");
			// Unlike the other node types, every child of extensionElements is removed, including
			// any existing in/out mappings; the next call then creates the container if it was
			// absent.
			if (extEle != null)
				extEle.clearContent();
			clearElementExtensionElements("executionListener", callActivityEle);

			// 增加CAT监听器
			addElementListener(callActivityEle, "start", "activiti:executionListener", "com.solvovex.apps.process.listener.CATListener");
			addElementListener(callActivityEle, "end", "activiti:executionListener", "com.solvovex.apps.process.listener.CATListener");

			// 增加inPut Param
			extEle = callActivityEle.element("extensionElements");
			// Passes _process_calleeseed under the same name and _process_calleepdid as pdaid into
			// the called process, then copies _process_calleefruit back out to the caller.
			Element inPut = extEle.addElement("activiti:in");
			inPut.addAttribute("source", "_process_calleeseed");
			inPut.addAttribute("target", "_process_calleeseed");

			inPut = extEle.addElement("activiti:in");
			inPut.addAttribute("source", "_process_calleepdid");
			inPut.addAttribute("target", "pdaid");

			// 增加outPut Param
			Element outPut = extEle.addElement("activiti:out");
			outPut.addAttribute("source", "_process_calleefruit");
			outPut.addAttribute("target", "_process_calleefruit");
		}
		return;
	}

	/**
	 * 整理CMI(subProcess)：校验异步勾选，设置多实例的isSequential、collection、elementVariable，
	 * 并在CMI内的StartEvent上添加 com.solvovex.apps.process.listener.CMIListener
	 * 
	 * @throws BusinessException
	 */
	private void makeCMIMatchRequire() throws BusinessException {

		Element root = document.getRootElement();
		Element processEle = root.element("process");

		// Only subprocesses that are direct children of the process are handled; deeper nesting
		// was rejected by validateOrigBPMN.
		List<Element> subprocessEles = processEle.elements("subProcess");

		for (int i = 0; i < subprocessEles.size(); i++) {
			Element subprocessEle = subprocessEles.get(i);
			String async = subprocessEle.attributeValue("async");
			if (async != null && async.equals("true")) {
				throw new BusinessException("流程图CMI框上的异步执行已勾选，请取消BPMN图上CMI的Asynchronous勾选");
			}
			Element multiInstanceEl = subprocessEle.element("multiInstanceLoopCharacteristics");
			// A subprocess without multi-instance characteristics is rejected, so every subprocess
			// here must be a parallel multi-instance.
			if (multiInstanceEl == null) {
				throw new BusinessException("流程图CMI框上需要选择Sequential 为false");
			}
			Attribute isSequential = multiInstanceEl.attribute("isSequential");
			// Any value other than "false", or no value at all, is replaced by "false".
			if (isSequential == null || !"false".equals(isSequential.getValue())) {

				if (isSequential != null)
					multiInstanceEl.remove(isSequential);
				multiInstanceEl.addAttribute("isSequential", "false");

			}
			Attribute collection = multiInstanceEl.attribute("collection");
			// Each parallel instance receives one element of the _process_cmiseedset variable as
			// _process_cmiseed.
			if (collection == null || !collection.getValue().equals("_process_cmiseedset")) {
				multiInstanceEl.remove(collection);
				multiInstanceEl.addAttribute("activiti:collection", "_process_cmiseedset");

			}
			Attribute elementVariable = multiInstanceEl.attribute("elementVariable");
			if (elementVariable == null || !elementVariable.getValue().equals("_process_cmiseed")) {
				multiInstanceEl.remove(elementVariable);
				multiInstanceEl.addAttribute("activiti:elementVariable", "_process_cmiseed");

			}

			// Only the first direct startEvent child is used.
			Element start = subprocessEle.element("startEvent");

			if (start == null) {
				throw new BusinessException("流程图中CMI框中需要有StartEvent。");
			}

			// Removes the DealCalleeSeedListener that makeStartMatchRequire attached to this start
			// event, leaving the CMIListener as its only execution listener.
			this.clearElementExtensionElements("executionListener", start);
			this.addElementListener(start, "start", "activiti:executionListener", "com.solvovex.apps.process.listener.CMIListener");
		}
	}

	private void makeUserTaskMatchRequire(String pdaid) throws AppException, BusinessException {
		List<Element> userTaskList = getAllElement("userTask");
		for (int i = 0; i < userTaskList.size(); i++) {
			Element usertaskEle = userTaskList.get(i);
			// getValue is called directly, so every userTask must carry a name attribute.
			String name = usertaskEle.attribute("name").getValue();
			// 不允许异步执行
			String async = usertaskEle.attributeValue("async");
			if (async != null && async.equals("true")) {
				throw new BusinessException("流程图中名为[" + name + "]的UT的异步执行已勾选，请取消BPMN图上的Asynchronous勾选");
			}

			// Only taskListener entries are cleared; any execution listeners on the task are kept.
			this.clearElementExtensionElements("taskListener", usertaskEle);
			this.addElementListener(usertaskEle, "create", "activiti:taskListener", "com.solvovex.apps.process.listener.OTI_TaskCandidateListener");
		}
	}

	private void makeReceiveTaskMatchRequire() throws BusinessException {
		List<Element> RTList = getAllElement("receiveTask");

		for (int n = 0; n < RTList.size(); n++) {
			Element receivetaskEle = RTList.get(n);
			String receivelabel = receivetaskEle.attributeValue("name");
			Attribute async = receivetaskEle.attribute("async");
			// As for call activities, the mere presence of an async attribute is rejected.
			if (async != null) {
				throw new BusinessException("流程图中名为[" + receivelabel + "]的RT的异步执行已勾选，请取消BPMN图上的Asynchronous勾选");
			}

			this.clearElementExtensionElements("executionListener", receivetaskEle);
			this.addElementListener(receivetaskEle, "start", "activiti:executionListener", "com.solvovex.apps.process.listener.SuspendTask");
		}
	}

	/**
	 * 修改User Task的key值，改成ut.`PDAID`.`taskID`.`Alias`(无Alias时为`TDID`)
	 * @param pdaid
	 * @throws BusinessException
	 * @throws AppException
	 */
	private void replaceUserTaskDefKey(String pdaid) throws BusinessException, AppException {
		// Works on the serialized text so that every quoted occurrence of a task id changes,
		// including sequence flow sourceRef and targetRef values. Elements are read from the
		// unchanged tree, so each iteration sees the original id.
		String bpmnStr = document.asXML();
		List<Element> userTaskList = getAllElement("userTask");

		for (int i = 0; i < userTaskList.size(); i++) {
			Element usertaskEle = userTaskList.get(i);
			String eleId = usertaskEle.attribute("id").getValue();
			String eleName = usertaskEle.attribute("name").getValue();
			// documentation is dereferenced directly, so each userTask must have one, holding XML
			// with a Tdid child and an optional Alias child.
			Element docEle = usertaskEle.element("documentation");
			String docElecontent = docEle.getText();
			Document document_desc = null;
			try {
				document_desc = parseXml(docElecontent);
			} catch (DocumentException e) {
				throw new BusinessException("BPMN图上UT:id[" + eleId + "]name[" + eleName + "]上配置的documentation不符合XML规范");
			}
			Element rootelement = document_desc.getRootElement();// 获取根节点
			String tdid = rootelement.elementText("Tdid");
			String alias = rootelement.elementText("Alias");
			// Only a missing Tdid is rejected; an empty one passes here and must then match the
			// stored tdid.
			if (tdid == null) {
				throw new BusinessException("BPMN图上userTask【" + eleId + "】名称：【" + eleName + "】需要配置TDID");
			}

			if (alias == null) {
				alias = "";
			}
			String functionName = "";
			// A missing or empty Alias falls back to Tdid. For pdaid P1, id task1 and Tdid T9 the
			// key is ut.P1.task1.T9; with Alias approve it is ut.P1.task1.approve.
			if (alias.equals("")) {
				functionName = tdid;
			} else {
				functionName = alias;
			}

			String tpid = "ut" + "." + pdaid + "." + eleId + "." + functionName;

			StringBuffer sqlBF = new StringBuffer();
			Sql sql = new Sql();
			sqlBF.setLength(0);
			// The composed key must exist in task_point, and the tdid stored for it must equal the
			// diagram's Tdid.
			sqlBF.append(" SELECT t.tdid FROM bpzone.task_point t WHERE t.tpid = ? ");
			sql.setSql(sqlBF.toString());
			sql.setString(1, tpid);
			DataStore tmpds = sql.executeQuery();

			if (tmpds == null || tmpds.rowCount() == 0) {
				throw new BusinessException("BPZone中缺少BPMN图上的userTask节点id[" + eleId + "],名称：[" + eleName + "]");
			} else {
				String tdid_bpzone = tmpds.getString(0, "tdid");
				if (!tdid_bpzone.equals(tdid)) {
					throw new BusinessException("BPMN图上userTask:ID节点id[" + eleId + "]配置的tdid：" + tdid + "与BPZone上记录的tdid:" + tdid_bpzone + "不相符");
				}
			}

			// The new id replaces the old one wherever it appears as a whole quoted attribute
			// value.
			bpmnStr = bpmnStr.replaceAll("\"" + eleId + "\"", "\"" + tpid + "\"");
		}

		// The reparsed text replaces the tree; element references taken before this point belong
		// to the discarded one.
		document = null;
		try {
			document = parseXml(bpmnStr);
		} catch (DocumentException e) {
			throw new BusinessException("替换UserTask的id后bpmn图不合法");
		}
	}

	/**
	 * 修改receiveTask的key值，改成rt.`PDAID`.`taskID`.`Alias`(无Alias时为`TDID`)
	 * @param pdaid
	 * @throws BusinessException
	 * @throws AppException
	 */
	private void replaceReceiveTaskDefKey(String pdaid) throws BusinessException, AppException {
		// Same scheme with an rt prefix, applied to the tree reparsed by replaceUserTaskDefKey.
		String bpmnStr = document.asXML();
		List<Element> RTList = getAllElement("receiveTask");

		for (int i = 0; i < RTList.size(); i++) {
			Element receiveTaskEle = RTList.get(i);
			String eleId = receiveTaskEle.attribute("id").getValue();
			String eleName = receiveTaskEle.attribute("name").getValue();

			Element docEle = receiveTaskEle.element("documentation");
			String docElecontent = docEle.getText();
			Document document_desc = null;
			try {
				document_desc = parseXml(docElecontent);
			} catch (DocumentException e) {

				throw new BusinessException("BPMN图上RT:id[" + eleId + "]name[" + eleName + "]上配置的documentation不符合XML规范");
			}
			Element rootelement = document_desc.getRootElement();// 获取根节点
			String tdid = rootelement.elementText("Tdid");
			String alias = rootelement.elementText("Alias");
			if (tdid == null) {
				throw new BusinessException("BPMN图上receiveTask:ID【" + eleId + "】名称：【" + eleName + "】需要配置TDID");
			}

			if (alias == null) {
				alias = "";
			}
			String functionName = "";
			if (alias.equals("")) {
				functionName = tdid;
			} else {
				functionName = alias;
			}

			// For pdaid P1, id wait1 and Tdid T3 with no Alias, the key is rt.P1.wait1.T3.
			String tpid = "rt" + "." + pdaid + "." + eleId + "." + functionName;

			StringBuffer sqlBF = new StringBuffer();
			Sql sql = new Sql();
			sqlBF.setLength(0);
			sqlBF.append(" SELECT t.tdid FROM bpzone.task_point t WHERE t.tpid = ? ");
			sql.setSql(sqlBF.toString());
			sql.setString(1, tpid);
			DataStore tmpds = sql.executeQuery();

			if (tmpds == null || (tmpds.rowCount() == 0)) {
				throw new BusinessException("BPZone中缺少BPMN图上的receiveTask:ID节点id[" + eleId + "],名称：[" + eleName + "]");
			} else {
				String tdid_bpzone = tmpds.getString(0, "tdid");
				if (!tdid_bpzone.equals(tdid)) {
					throw new BusinessException("BPMN图上receiveTask:ID节点id[" + eleId + "]配置的tdid：" + tdid + "与BPZone上记录的tdid:" + tdid_bpzone + "不相符");
				}
			}

			bpmnStr = bpmnStr.replaceAll("\"" + eleId + "\"", "\"" + tpid + "\"");
		}

		document = null;
		try {
			document = parseXml(bpmnStr);
		} catch (DocumentException e) {
			throw new BusinessException("替换ReceiveTask的id后bpmn图不合法");
		}

	}

	/**
	 * 根据TodoAbstractModel，回写进BPMN节点的documentation
	 * @param pdaid
	 * @throws BusinessException
	 * @throws AppException
	 */
	private void replaceToDoAbstractModel(String pdaid) throws BusinessException, AppException {
		// 查询出所有userTask节点的待办信息reference
		StringBuffer sqlBF = new StringBuffer();
		// Loads every task_point row of this pdaid whose task_type is '0'.
		Sql sql = new Sql();
		sqlBF.append(" select tpid,todoabstractmodel,tdlabel,tdid ");
		sqlBF.append("   from bpzone.task_point ");
		sqlBF.append("  where pdaid = ? and task_type = '0' ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, pdaid);
		DataStore todovds = sql.executeQuery();
		// 遍历userTask节点
		List<Element> UTList = getAllElement("userTask");
		for (int i = 0; i < UTList.size(); i++) {
			Element usertaskEle = UTList.get(i);
			String eleId = usertaskEle.attributeValue("id");
			String eleName = usertaskEle.attributeValue("name");
			Element docEle = usertaskEle.element("documentation");
			String tpid = eleId;
			// After replaceUserTaskDefKey each userTask id equals its tpid, so the id is used
			// directly as the lookup value; a negative row number means no match.
			int rownumber = todovds.find("tpid == " + tpid);
			if (rownumber < 0) {
				throw new BusinessException("BPZone中缺少BPMN图上的usertTask节点id：[" + eleId + "],名称：[" + eleName + "]的节点信息");
			}
			String todoStr = todovds.getString(rownumber, "todoabstractmodel");
			if (todoStr == null || "".equals(todoStr)) {
				throw new BusinessException("BPMN图中userTask的" + eleId + "的待办事项不能为空");
			}
			docEle.setText(todoStr);
			// Removing the matched row means any rows left after the loop are task_point entries
			// with no userTask in the diagram.
			todovds.remove(rownumber);
		}
		if (todovds != null && todovds.rowCount() > 0) {
			String errorText = "";
			for (int i = 0; i < todovds.rowCount(); i++) {
				String tdlabel = todovds.getString(i, "tdlabel");
				errorText = errorText + ("," + tdlabel);
			}
			// Drops the leading comma: labels A and B build ",A,B", which becomes "A,B".
			errorText = errorText.substring(1);
			throw new BusinessException("BPZone中task_point含有不在BPMN图中的节点：" + errorText);
		}

	}

	/**
	 * 增加Listener
	 * 
	 * @param ele
	 * @param event
	 * @param listenerType
	 * @param listener
	 */
	private void addElementListener(Element ele, String event, String listenerType, String listener) {
		// Expects extensionElements to exist already; each caller runs
		// clearElementExtensionElements first to guarantee it.
		Element extension = ele.element("extensionElements");
		Element listenerAdd = extension.addElement(listenerType);
		listenerAdd.addAttribute("event", event);
		listenerAdd.addAttribute("class", listener);
	}

	/**
	 * 清除node下冲突的Extension Listener,如存在；没有extensionElements时新建
	 * 
	 * @param listenerName
	 * @param ele
	 */

	private void clearElementExtensionElements(String listenerName, Element ele) {
		// Ensures the container exists and removes any child named listenerName, so the caller's
		// next addElementListener leaves that node with one listener of that kind.
		Element extension = ele.element("extensionElements");
		if (extension == null) {
			extension = ele.addElement("extensionElements");
		}
		// 有则删除现在的listener配置
		else {
			List<Element> listeners = extension.elements(listenerName);
			for (int n = 0; n < listeners.size(); n++) {
				extension.remove(listeners.get(n));
			}
		}

	}

	/**
	 * Collects matching direct children of the process first, then matching direct children of
	 * each direct subprocess. Deeper levels are not searched, which validateOrigBPMN makes
	 * sufficient.
	 */
	private List<Element> getAllElement(String elementName) {
		Element root = document.getRootElement();
		Element processEle = root.element("process");

		List<Element> eles = processEle.elements(elementName);

		List<Element> subprocessEles = processEle.elements("subProcess");

		List<Element> subEles = new ArrayList<Element>();
		for (int i = 0; i < subprocessEles.size(); i++) {
			Element subprocessEle = subprocessEles.get(i);
			subEles.addAll(subprocessEle.elements(elementName));
		}

		List<Element> listFinal = new ArrayList<Element>();
		listFinal.addAll(eles);
		listFinal.addAll(subEles);

		return listFinal;

	}

	/**
	 * Rejects a subprocess directly inside another subprocess, the nesting that getAllElement and
	 * makeCMIMatchRequire do not reach.
	 */
	private void validateOrigBPMN() throws BusinessException {
		Element root = document.getRootElement();
		Element processEle = root.element("process");

		List<Element> subprocessEles = processEle.elements("subProcess");

		for (int i = 0; i < subprocessEles.size(); i++) {
			Element subprocessEle = subprocessEles.get(i);
			List<Element> temp = subprocessEle.elements("subProcess");
			if (temp != null && temp.size() > 0) {
				throw new BusinessException("BPMN图中不允许在CMI中嵌套CMI");
			}
		}
	}

	private void validateActivitiBPMN() throws BusinessException, AppException {
		Document documentForValidate = null;

		try {
			// Reparsing the serialized text gives an independent copy, so renaming its process id
			// leaves the returned document untouched.
			documentForValidate = parseXml(document.asXML());
		} catch (DocumentException e) {
			throw new BusinessException("增加Listener后要发布ActivitiBPMN不合法");
		}

		Element root = documentForValidate.getRootElement();
		Element processEle = root.element("process");
		Attribute attribute = processEle.attribute("id");
		// The suffix keeps the trial deployment off the real key: pdaid P1 deploys as P1.validate,
		// with resource name P1.validate.bpmn.
		String pdaidValidate = attribute.getValue() + ".validate";
		attribute.setValue(pdaidValidate);

		RepositoryService repositorySer = ProcessEngineAPI.createProcessEngine().getRepositoryService();

		try {
			// Deploying makes the engine parse and check the diagram; any failure becomes a
			// BusinessException, and the cleanup below is then skipped.
			repositorySer.createDeployment().name(pdaidValidate).addString(pdaidValidate + ".bpmn", documentForValidate.asXML()).deploy();
		} catch (Exception e) {
			e.printStackTrace();
			throw new BusinessException("产生的ActivitiBPMN图校验不合法，异常为：" + e.getMessage() + "。详见控制台。");
		}

		// 清理act表对流程定义部署的记录
		Sql sql = new Sql();
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append("delete from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ge_bytearray t  ");
		sqlBF.append(" WHERE t.deployment_id_ in (select a.deployment_id_  ");
		sqlBF.append("                              from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_re_procdef a  ");
		sqlBF.append("                             where a.key_ = ?) ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, pdaidValidate);
		sql.executeUpdate();

		sqlBF.setLength(0);
		sqlBF.append("delete from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_re_deployment t  ");
		sqlBF.append(" WHERE t.id_ in (select a.deployment_id_  ");
		sqlBF.append("                   from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_re_procdef a  ");
		sqlBF.append("                  where a.key_ = ?)  ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, pdaidValidate);
		sql.executeUpdate();

		sqlBF.setLength(0);
		sqlBF.append("delete from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_re_procdef a where a.key_ = ? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, pdaidValidate);
		sql.executeUpdate();
	}

}
