/*
 * Backs a graphical editor for a per-instance BPMN flow diagram, keyed by piid. The diagram XML is
 * stored as a blob in bpzone.ws_oti_d, per-task settings in bpzone.ws_oti_d_tp, and assigned users
 * in bpzone.ws_oti_d_task_users. getOTIInfo and getBPMNStrByPiid load this data for the editor.
 * checkOTIConfig validates an edited diagram and its task list, and saveEditBPMN shifts negative
 * coordinates and then replaces the stored rows. Most methods reuse the inherited sql helper,
 * setting a new statement before each query, so the steps inside a method must run in sequence.
 */
package com.solvovex.apps.process.OTI;

import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.Transaction;
import com.solvovex.framework.util.database.TransactionManager;
import com.solvovex.framework.workFlow.UTO;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class EditOTIBPMNUTO extends UTO {
	
	/**
	 * 
	 * 获取事项流程相关的信息
	 */
	public DataObject getOTIInfo(DataObject para) throws AppException{
		// A missing piid becomes the empty string, which finds no row and ends in the AppException
		// below.
		String piid = para.getString("piid", "");		
		DataObject result = new DataObject();
		DataObject otido = new DataObject();	
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append("select a.oti_bpmn from bpzone.ws_oti_d a where a.piid = ? ");
		
		sql.setSql(sqlBF.toString());	
		sql.setString(1, piid);
		DataStore vds = sql.executeQuery();
		if(vds == null || vds.rowCount() == 0){
			throw new AppException("未获取到业务实例(" + piid + ")信息。");
		}
		String bpmn_str = "";
		// Only the first row's blob is read and decoded as UTF-8; a null blob leaves bpmn_xml as
		// the empty string instead of failing.
		byte[] bpmn_sbyte = vds.getBlobAsByteArray(0, "oti_bpmn");
		if(bpmn_sbyte != null){
			
			try {
				bpmn_str = new String(bpmn_sbyte,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		otido.put("bpmn_xml", bpmn_str);

		sqlBF.setLength(0);
		sqlBF.append("select a.oti_tp_elementid elementid, ");
		sqlBF.append("       a.task_description, ");
		sqlBF.append("       a.cqsj, ");
		sqlBF.append("       a.gjts, ");
		sqlBF.append("       a.oti_tp_label elementname, ");
		sqlBF.append("       a.yyzb ");
		sqlBF.append("  from bpzone.ws_oti_d_tp a ");
		sqlBF.append(" where a.piid = ? ");
		
		sql.setSql(sqlBF.toString());	
		sql.setString(1, piid);
		DataStore tpds = sql.executeQuery();
		// With no task rows, the caller still gets the diagram XML, just without per-element
		// entries.
		if(tpds == null || tpds.rowCount() == 0){			
			result.put("otido", otido);
			return result;
		}		

		for(int i = 0 ; i < tpds.rowCount(); i++){
			DataObject tpdo = tpds.get(i);
			DataObject tmpdo = new DataObject();
			String elementid = tpdo.getString("elementid");
			String task_description = tpdo.getString("task_description");
			String cqsj = tpdo.getString("cqsj");
			int gjts = tpdo.getInt("gjts");
			String elementname = tpdo.getString("elementname");
			String yyzb = tpdo.getString("yyzb");
			// Any stored value other than "0" maps to true, so "1" and any other text both read as
			// true; saveEditBPMN writes it back only as "1" or "0".
			boolean yyzbboolean = true;
			if(yyzb.equals("0")){
				yyzbboolean = false;
			}
			tmpdo.put("elementid", elementid);
			tmpdo.put("elementname", elementname);
			tmpdo.put("task_description", task_description);
			tmpdo.put("cqsj", cqsj);
			tmpdo.put("gjts", gjts);
			tmpdo.put("yyzb", yyzbboolean);
			
			// One user query runs per task row. It joins the assignments with the Activiti user
			// table in the schema named by ProcessConstants.ACTIVITI_DB_NAME, and builds the
			// display name as last_ followed by first_. The resulting store is attached as is,
			// even when empty.
			sqlBF.setLength(0);
			sqlBF.append("select a.userid,b.last_||b.first_ username ");
			sqlBF.append("  from bpzone.ws_oti_d_task_users a, "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_user b ");
			sqlBF.append(" where a.userid = b.id_ ");
			sqlBF.append("   and a.piid = ? ");
			sqlBF.append("   and a.oti_tp_elementid = ? ");
			
			sql.setSql(sqlBF.toString());	
			sql.setString(1, piid);
			sql.setString(2, elementid);
			DataStore userds = sql.executeQuery();
			tmpdo.put("userinfor", userds);
			// Entries are keyed by element id, so two task rows with the same element id leave
			// only the later one.
			otido.put(elementid, tmpdo);
		}	
		result.put("otido", otido);
		return result;
	}	
	/**
	 * 
	 * 打开事项流程图编辑器,查找bpzone.ws_oti_d表，返回流程图编辑器需要的配置信息。
	 * 图形编辑器采用bpmn格式存储配置信息，bpmn包括几何图形定位信息和流程配置信息两部分
	 */
	public DataObject getBPMNStrByPiid(DataObject para) throws AppException,BusinessException{
		String piid = para.getString("piid", "");		
		// A blank piid is rejected before any query runs.
		if(piid == null || "".equals(piid)){
			throw new BusinessException("获取流程图信息时出错：业务流水号为空。");
		}
		sql.setSql(" select a.oti_pdlabel,a.oti_bpmn,a.oti_pdid from bpzone.ws_oti_d a where a.piid = ?");
		sql.setString(1, piid);
		DataStore bpmnvds = sql.executeQuery();
		if(bpmnvds.rowCount() == 0){
			throw new BusinessException("获取流程图信息时出错：未获取到业务流水号【" + piid +"】的信息。");
		}
		// The label and definition id are used only when the empty starter diagram has to be
		// built.
		String oti_pdlabel = bpmnvds.getString(0, "oti_pdlabel");
		String oti_pdid = bpmnvds.getString(0, "oti_pdid");
		
		String bpmn_str = "";
		byte[] bpmn_sbyte = bpmnvds.getBlobAsByteArray(0, "oti_bpmn");
		if(bpmn_sbyte != null){
			
			try {
				bpmn_str = new String(bpmn_sbyte,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		// When nothing is stored, builds a minimal diagram: a process with id oti_pdid holding one
		// start event "startevent", and a plane with one 35x35 shape at (20,100). The editor
		// therefore always opens with a start node.
		if(bpmn_str == null || bpmn_str.equals("")){
			//加载空的图形编辑器
			StringBuffer bpmn = new StringBuffer();
			bpmn.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			bpmn.append("<definitions xmlns=\"http://www.omg.org/spec/BPMN/20100524/MODEL\"");
			bpmn.append(" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
			bpmn.append(" xmlns:activiti=\"http://activiti.org/bpmn\" ");
			bpmn.append(" xmlns:bpmndi=\"http://www.omg.org/spec/BPMN/20100524/DI\" ");
			bpmn.append(" xmlns:omgdc=\"http://www.omg.org/spec/DD/20100524/DC\" ");
			bpmn.append(" xmlns:omgdi=\"http://www.omg.org/spec/DD/20100524/DI\"  ");
			bpmn.append(" typeLanguage=\"http://www.w3.org/2001/XMLSchema\"  ");
			bpmn.append(" expressionLanguage=\"http://www.w3.org/1999/XPath\" ");
			bpmn.append(" targetNamespace=\"http://www.activiti.org/test\">\n ");
			// The label is free text, so it passes through escapeXmlAttr to keep quotes and
			// ampersands from breaking the attribute.
			bpmn.append("\t<process id=\""+oti_pdid+"\" name=\""+escapeXmlAttr(oti_pdlabel)+"\" isExecutable=\"true\">\n");
			bpmn.append("\t\t<startEvent id=\"startevent\" />\n");
			bpmn.append("\t</process>\n");
			// Diagram and plane ids are derived from the definition id, e.g. "p1" gives
			// BPMNDiagram_p1 and BPMNPlane_p1. The plane's bpmnElement names the process id so its
			// shapes bind to that process.
			bpmn.append("\t<bpmndi:BPMNDiagram id=\"BPMNDiagram_"+oti_pdid+"\">\n");
			bpmn.append("\t\t<bpmndi:BPMNPlane bpmnElement=\""+oti_pdid+"\" id=\"BPMNPlane_"+oti_pdid+"\">\n");
			bpmn.append("\t\t\t<bpmndi:BPMNShape id=\"startevent1\" bpmnElement=\"startevent\">\n");
			bpmn.append("\t\t\t\t<omgdc:Bounds x=\"20\" y=\"100\" width=\"35\" height=\"35\"/>\n");
			bpmn.append("\t\t\t</bpmndi:BPMNShape>\n");
			bpmn.append("\t\t</bpmndi:BPMNPlane>\n");
			bpmn.append("\t</bpmndi:BPMNDiagram>\n");	
			bpmn.append("</definitions>");
			bpmn_str = bpmn.toString();
		}	

		DataObject result = new DataObject();
		result.put("bpmn_str", bpmn_str);
		return result;
	}
	/**
	 * 
	 *画图编辑器，保存流程图配置信息到bpzone.ws_oti_d、bpzone.ws_oti_d_tp和bpzone.ws_oti_d_task_users表中。
	 */
	public DataObject saveEditBPMN(DataObject para)throws AppException{
		DataObject result = new DataObject();
		String msg = "";
		StringBuffer sqlBF = new StringBuffer();
		// Every failure in this block is caught here, including the blank-input
		// BusinessExceptions. The current transaction from TransactionManager is rolled back and
		// the error is returned in "msg" rather than thrown, so callers must read the msg text.
		try{
			String piid = para.getString("piid", "");
			if(piid == null || "".equals(piid)){
				throw new BusinessException("保存流程图时出错：入参业务流水号为空。");
			}
			String bpmn_xml = para.getString("bpmn_xml", "");
			if(bpmn_xml == null || "".equals(bpmn_xml)){
				throw new BusinessException("保存流程图时出错：流程图为空。");
			}
			// checkAndFixPosition returns null both when no coordinate is negative and when the
			// XML cannot be parsed; in either case the XML is stored unchanged.
			String bpmnTemp = checkAndFixPosition(bpmn_xml);
			if(null != bpmnTemp) {
				bpmn_xml = bpmnTemp;
			}
			
			sqlBF.setLength(0);
			sqlBF.append(" update bpzone.ws_oti_d ");
			sqlBF.append(" set oti_bpmn = ? ");
			sqlBF.append(" where piid=? ");
			
			sql.setSql(sqlBF.toString());
			// Stored as UTF-8 bytes, matching the UTF-8 decoding in getOTIInfo and
			// getBPMNStrByPiid.
			sql.setBlob(1, bpmn_xml.getBytes("UTF-8"));   
            sql.setString(2, piid);
			sql.executeUpdate();
			
			// Replace-all strategy: every task row and user row for the piid is deleted before the
			// inserts, so tasks absent from tpds disappear and re-saving creates no duplicates.
			DataStore tpds = para.getDataStore("tpds");
			sql.setSql("delete from bpzone.ws_oti_d_tp where piid = ? ");
			sql.setString(1, piid);
			sql.executeUpdate();
			
			sql.setSql("delete from bpzone.ws_oti_d_task_users where piid = ?");
			sql.setString(1, piid);
			sql.executeUpdate();
			for(int i = 0 ; i < tpds.size(); i++){
				// Each tpds row carries a DataObject under "tp", with the same fields getOTIInfo
				// returns per element.
				DataObject tp = (DataObject) tpds.getObject(i, "tp");
				String oti_tp_elementid = tp.getString("elementid");
				String task_description = tp.getString("task_description","");
				String oti_tp_label = tp.getString("elementname","");
				// A missing cqsj key is written as SQL NULL, while missing text fields default to
				// the empty string and gjts defaults to 0.
				String cqsj = null;
				if(tp.containsKey("cqsj")){
					cqsj = tp.getString("cqsj");
				}
				int gjts = tp.getInt("gjts",0);
				boolean yyzbboolean = tp.getBoolean("yyzb");
				String yyzb = "0";
				if(yyzbboolean){
					yyzb = "1";
				}
				


				sqlBF.setLength(0);
				sqlBF.append("insert into bpzone.ws_oti_d_tp(piid, oti_tp_elementid, task_description, cqsj, gjts, oti_tp_label, isused, yyzb)  ");
				sqlBF.append("values(?,?,?,?,?,?,?,?) ");
				sql.setSql(sqlBF.toString());
				sql.setString(1, piid);
				sql.setString(2, oti_tp_elementid);
				sql.setString(3, task_description);
				sql.setString(4, cqsj);
				sql.setInt(5, gjts);
				sql.setString(6, oti_tp_label);
				// isused is always written as "1".
				sql.setString(7, "1");
				sql.setString(8, yyzb);
				sql.executeUpdate();
				
				// Users are batched per task and the batch runs once after all of that task's rows
				// are added; a task without users gets no user rows.
				DataStore userds = tp.getDataStore("userinfor");
				if(userds != null && userds.rowCount() > 0){
					sqlBF.setLength(0);
					sqlBF.append("insert into bpzone.ws_oti_d_task_users(piid, oti_tp_elementid, userid) ");
					sqlBF.append("values(?,?,?) ");
					sql.setSql(sqlBF.toString());
					for(int j = 0 ; j < userds.size() ; j++){
						sql.setString(1, piid);
						sql.setString(2, oti_tp_elementid);
						sql.setString(3, userds.getString(j, "userid"));
						sql.addBatch();
					}		
					sql.executeBatch();
				}
			}
			msg = "流程图保存成功。";
		}catch(Exception e){
			Transaction tm=TransactionManager.getTransaction();
			tm.rollback();
			msg = "流程图保存失败：" + e.getMessage();
			e.printStackTrace();	
		}
		result.put("msg", msg);
		return result;
	}
	/**
	 * @throws UnsupportedEncodingException 
	 * 
	 * 流程图保存检查
	 */
	public DataObject checkOTIConfig(DataObject para)throws AppException,BusinessException, UnsupportedEncodingException{
		DataObject result = new DataObject();			
		
		String piid = para.getString("piid", "");
		if(piid == null || "".equals(piid)){
			throw new BusinessException("保存流程图时出错：入参业务流水号为空。");
		}
		String bpmn_xml = para.getString("bpmn_xml", "");
		if(bpmn_xml == null || "".equals(bpmn_xml)){
			throw new BusinessException("保存流程图时出错：流程图为空。");
		}
		
		// Structural validation comes first, and any "msg" it yields is returned unchanged. Its
		// result also supplies parallelGatewaytDs, which is used further down.
		DataObject checkResultDO = OTIBPMNUtil.checkBPMNLegal(bpmn_xml);
		if(checkResultDO.containsKey("msg")){
			return checkResultDO;
		}
		
		DataStore tpds = para.getDataStore("tpds");
		StringBuffer sqlBF = new StringBuffer();
		//查询业务实例对应的流程定义ID
		Sql sql = new Sql();
		sqlBF.setLength(0);
		sqlBF.append("select a.pdid from bpzone.pi_view_with_define_info a where a.piid = ? ");

		sql.setSql(sqlBF.toString());
		sql.setString(1, piid);
		DataStore pdidds = sql.executeQuery();
		// The process definition id is taken from the first row of the view and decides below
		// whether date rules apply.
		String pdid = pdidds.getString(0, "pdid");
		// Returns at the first failing task, so at most one problem is reported, together with its
		// elementid so the editor can point at it.
		for(int i = 0 ; i < tpds.size(); i++){
			//检查任务名称是否为空
			DataObject tp = (DataObject) tpds.getObject(i, "tp");
			String oti_tp_elementid = tp.getString("elementid");
			String oti_tp_label = tp.getString("elementname", "");
			Date cqsj = tp.getDate("cqsj");
			int gjts = tp.getInt("gjts", 0);
			if(oti_tp_label == null || oti_tp_label.equals("")){
				result.put("elementid",oti_tp_elementid);
				result.put("msg", "任务没有配置名称。");
				return result;
			}else{
				//检查任务名称是否重复
				for(int j = 0; j < tpds.size(); j++){
					DataObject tpcheck = (DataObject) tpds.getObject(j, "tp");
					String oti_tp_label_check = tpcheck.getString("elementname", "");
					String oti_tp_elementid_check = tpcheck.getString("elementid");
					if(oti_tp_label_check.equals(oti_tp_label) && !oti_tp_elementid_check.equals(oti_tp_elementid)){
						result.put("elementid", oti_tp_elementid);
						result.put("msg", "【"+oti_tp_label+"】任务名称重复，请修改。");
						return result;
					}
				}
				
				// A missing userinfor defaults to an empty store and is reported as a task without
				// an owner.
				DataStore userds = tp.getDataStore("userinfor", new DataStore());
				if(userds == null  || userds.rowCount() == 0){
					result.put("elementid", oti_tp_elementid);
					result.put("msg", "【"+oti_tp_label+"】没有配置责任人。");
					return result;
				}
				if(pdid.equals("assign_oti")){ //仅assign_oti流程检查日期
					if(cqsj != null){
						// Dates become yyyyMMdd integers, whose numeric order matches calendar
						// order. Time of day is therefore ignored, and a deadline of today passes.
						int cqsjint = Integer.parseInt(DateUtil.dateToString(cqsj,"yyyyMMdd"));
						int sysdate = Integer.parseInt(DateUtil.dateToString(DateUtil.getCurrentDate(), "yyyyMMdd"));
						
						//检查超期日期是否早于当前日期
						if(cqsjint < sysdate){
							result.put("elementid", oti_tp_elementid);
							result.put("msg", "【"+oti_tp_label+"】超期日期早于当前日期。");
							return result;
						}
						
						//检查告警日期（超期日期减去告警天数）是否早于当前日期
						if(gjts != 0){
							Calendar gjCal = Calendar.getInstance();
							gjCal.setTime(cqsj);
							// The warning date is the deadline minus gjts days. With a deadline 10
							// days ahead, gjts 3 gives a warning 7 days ahead and passes, while
							// gjts 12 lands 2 days in the past and is rejected.
							gjCal.add(Calendar.DATE, -gjts);
							int gjsjint = Integer.parseInt(DateUtil.dateToString(gjCal.getTime(), "yyyyMMdd"));
							if(gjsjint < sysdate){
								result.put("elementid", oti_tp_elementid);
								result.put("msg", "【"+oti_tp_label+"】告警日期早于当前日期。");
								return result;
							}
						}
					}
				}

			}
		}
		
		//检查并行网关分支，流程是否正确。
		DataStore parallelGatewaytDs = checkResultDO.getDataStore("parallelGatewaytDs");
		DataStore wsotivds = new DataStore();
		sqlBF.setLength(0);
		sqlBF.append("select oti_piid from bpzone.ws_oti_d t where t.piid=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, piid);
		wsotivds = sql.executeQuery();
		// A missing work-order row is thrown as an AppException rather than returned as a msg.
		if (wsotivds.rowCount() == 0) {
			throw new AppException("该事项在工单表bpzone.ws_oti_d中的信息不存在。");
		}
		String oti_piid = wsotivds.getString(0, "oti_piid");
		// The run check applies only when the row has a non-empty oti_piid. When it returns an
		// adjusted bpmn_xml, that XML and its tpeditds are passed on to the caller.
		if (oti_piid != null && !oti_piid.equals("")) {
			DataObject bpmncheck = OTIBPMNUtil.isPICanRunInBPMN(piid, bpmn_xml, parallelGatewaytDs, tpds);
			if (bpmncheck.containsKey("msg")) {
				return bpmncheck;
			}
			if (bpmncheck.containsKey("bpmn_xml")) {
				result.put("bpmn_xml", bpmncheck.getString("bpmn_xml"));
				result.put("tpeditds", bpmncheck.getDataStore("tpeditds"));
			}
		}

		// The msg value "true" is the success signal; every failure path puts a message text here
		// instead.
		result.put("msg", "true");
		return result;
	}
	
	/**
	 * "&" is replaced first so the entities added afterwards are not escaped again; e.g. a<"b"
	 * becomes a&lt;&quot;b&quot;. Single quotes are left alone because the attributes built here
	 * use double quotes.
	 */
	private static String escapeXmlAttr(String s) {
		if (s == null) {
			return null;
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
	
	/**
	 * 流程图中x/y坐标只允许非负。检查流程图bpmnStr，存在负数坐标时，
	 * 则把所有的坐标平移为正数
	 * @param bpmnStr 需要进行检查的流程图
	 * @return 调整后的流程图；无需调整或解析失败时返回null
	 */
	private String checkAndFixPosition(String bpmnStr) {
		Document document = null;
		try {
			// External entities and external DTD loading are switched off before the
			// editor-supplied XML is parsed; a parse failure returns null.
			SAXReader reader = new SAXReader();
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			document = reader.read(new StringReader(bpmnStr));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		Element root = document.getRootElement();
		// These lookups assume the root holds a BPMNDiagram with a BPMNPlane, the layout produced
		// by getBPMNStrByPiid.
		Element bpmnDiagramEle = root.element("BPMNDiagram");
		Element bpmnPlaneEle = bpmnDiagramEle.element("BPMNPlane");
		
		//1、在Shape图形中，坐标一个是Bounds标签，一个是BPMNLabel标签
		List<Element> bPMNShapeEles = bpmnPlaneEle.elements("BPMNShape");
		
		//2、在Edge连线中，坐标一个是waypoint标签，另一个是BPMNLabel标签
		List<Element> BPMNEdgeEles = bpmnPlaneEle.elements("BPMNEdge");
		
		//把所有的坐标节点放到一个list中
		List<Element> CoordinateElements = new ArrayList<Element>(); //坐标包括Bounds和waypoint等
		
		// Gathers into one list each shape's Bounds, each edge's waypoints, and the Bounds inside
		// the first BPMNLabel of each shape or edge, so one shift moves shapes, lines and labels
		// together.
		for(int k = 0; k < bPMNShapeEles.size(); k++) { //k代表一套bpmn的图形，例如开始@startevent1 或任务Task
			Element bPMNShapeEle = bPMNShapeEles.get(k);
			List<Element> BoundsEles = bPMNShapeEle.elements("Bounds"); //例如<omgdc:Bounds x="20" y="100" width="35" height="35"/>
			CoordinateElements.addAll(BoundsEles);
			
			List<Element> BPMNLabelEles = bPMNShapeEle.elements("BPMNLabel");//例如<bpmndi:BPMNLabel>
			if(BPMNLabelEles.size() > 0) {
			Element BPMNLabelEle = BPMNLabelEles.get(0);
			List<Element> sBoundsEles = BPMNLabelEle.elements("Bounds"); //例如<omgdc:Bounds x="10" y="-100" width="35" height="35"/>
			CoordinateElements.addAll(sBoundsEles);
			}
		}
		
		for(int k = 0; k < BPMNEdgeEles.size(); k++) { //k代表一套bpmn的图形，主要是连线
			Element BPMNEdgeEle = BPMNEdgeEles.get(k);
			List<Element> waypointEles = BPMNEdgeEle.elements("waypoint");
			CoordinateElements.addAll(waypointEles);
			
			List<Element> BPMNLabelEles = BPMNEdgeEle.elements("BPMNLabel");
			if(BPMNLabelEles.size() > 0) {
			Element BPMNLabelEle = BPMNLabelEles.get(0);
			List<Element> sBoundsEles = BPMNLabelEle.elements("Bounds"); //例如<omgdc:Bounds x="10" y="-100" width="35" height="35"/>
			CoordinateElements.addAll(sBoundsEles);
			}
		}
		// Both minimums start at 0, so only negative values change them and a diagram with no
		// negatives is left alone.
		double minY = 0; //记录最小的Y
		double minX = 0; //记录最小的X
		for(int k = 0; k < CoordinateElements.size(); k++) {
			Element CoordinateElement = CoordinateElements.get(k);
			// Every collected element is expected to carry numeric x and y attributes.
			if(Double.valueOf(CoordinateElement.attributeValue("y")) < minY) {
				minY = Double.valueOf(CoordinateElement.attributeValue("y"));
			}
			if(Double.valueOf(CoordinateElement.attributeValue("x")) < minX) {
				minX = Double.valueOf(CoordinateElement.attributeValue("x"));
			}
		}
		
		//如果有负值的情况，则把负值变为正值进行调整
		double rangeX = 0;
		double rangeY = 0;
		if(minY < 0 || minX < 0){
			if(minX < 0 ) {
				// The offset makes the smallest coordinate exactly 50, e.g. minX -30 gives rangeX
				// 80, so that x moves to 50 and an x of 20 moves to 100. The two axes shift
				// independently, and values are rewritten as doubles, so "20" becomes "100.0".
				rangeX = 50 - minX;
				for(int k = 0; k < CoordinateElements.size(); k++) { //直接修改xml中的坐标
					Element CoordinateElement = CoordinateElements.get(k);
					Attribute nameAttributeX = CoordinateElement.attribute("x");
					nameAttributeX.setText(String.valueOf(Double.valueOf(CoordinateElement.attributeValue("x")).doubleValue()+rangeX));
				}
			}
			if(minY < 0 ) {
				rangeY = 50 - minY;
				for(int k = 0; k < CoordinateElements.size(); k++) {
					Element CoordinateElement = CoordinateElements.get(k);
					Attribute nameAttributeY = CoordinateElement.attribute("y");
					nameAttributeY.setText(String.valueOf(Double.valueOf(CoordinateElement.attributeValue("y")).doubleValue()+rangeY));
				}
			}
			// The whole document is reserialized, with the shifted coordinates in place.
			return document.asXML();
		}else{
			return null;			
		}
			
	}
	
	/*
	 * 工单编辑器-获取流程设计信息
	 */
	public DataObject getProcessInfo(DataObject para) throws AppException {
		// A null or empty piid is rejected here.
		String piid = para.getString("piid");
		if(piid == null || piid.equals("")){
			throw new AppException("业务流水号为空。");
		}
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append("select a.oti_pdlabel, ");
		sqlBF.append("       a.oti_pdcomments, ");
		sqlBF.append("       b.last_||b.first_ oti_pd_createuser, ");
		sqlBF.append("       a.oti_pd_create_sj ");
		// Inner join on the creator id: if no Activiti user matches, pdinfo comes back as an empty
		// store instead of raising an error.
		sqlBF.append("  from bpzone.ws_oti_d a, "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_user b ");
		sqlBF.append(" where a.oti_pd_createuser = b.id_ ");
		sqlBF.append("   and a.piid = ? ");
		
		sql.setSql(sqlBF.toString());
		sql.setString(1, piid);
		DataStore vds = sql.executeQuery();
		DataObject result = new DataObject();
		result.put("pdinfo", vds);
		return result;
	}
	//获取第一步的业务数据
	public DataObject fwStartEvent(DataObject para) throws AppException,BusinessException{
		// Unlike the other readers, this method does not validate piid, and it returns the label
		// and comments as a raw DataStore under "zdyxxinfo".
		String piid = para.getString("piid");
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append(" select a.oti_pdlabel,a.oti_pdcomments ");
		sqlBF.append("    from bpzone.ws_oti_d a ");
		sqlBF.append("     where a.piid = ?  ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, piid);
		DataStore vds = sql.executeQuery();

		DataObject vdo = new DataObject();
		vdo.put("zdyxxinfo", vds);
		return vdo;
	}
	
}
