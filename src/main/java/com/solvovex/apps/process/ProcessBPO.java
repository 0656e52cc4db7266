/*
 * Serves workflow requests: each public method reads a DataObject of parameters and returns a
 * DataObject (or null). To do this it resolves definition ids (pdid → customized pdid → active or
 * chosen pdaid), then calls the WorkflowAPI engine, the PD/PDA/TD/TI beans and direct SQL on the
 * bpzone and Activiti tables. Starting a process runs either doNewProcess → doNewProcessByPdaid,
 * or doNewProcessForMe → afterDoNewProcess. Each path validates input and opening rights, applies
 * the yztdlc rule, creates the instance, runs doAT and looks up the first task the current user
 * may handle. The outcome is a newprocess_code of 1 to 6 plus a JSON string in newprocess_info.
 * Most SQL goes through the inherited sql object, which each step re-targets with setSql before
 * binding, so statements within a method run strictly one after another.
 */
package com.solvovex.apps.process;

import com.solvovex.apps.process.bean.BOQueryDefine;
import com.solvovex.apps.process.bean.DynamicCandidateSet;
import com.solvovex.apps.process.bean.PDABean;
import com.solvovex.apps.process.bean.PDBean;
import com.solvovex.apps.process.bean.PIBean;
import com.solvovex.apps.process.bean.TDBean;
import com.solvovex.apps.process.bean.TIBean;
import com.solvovex.apps.process.component.dplog.RecordDPLog;
import com.solvovex.apps.process.component.request.NewProcess;
import com.solvovex.apps.process.engine.WorkflowAPI;
import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.apps.process.util.ProcessTool;
import com.solvovex.apps.process.util.ProcessUtil;
import com.solvovex.framework.cfs.CfsHandler;
import com.solvovex.framework.common.BusinessNames;
import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.po.POHandler;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.DatabaseSessionUtil;
import com.solvovex.framework.workFlow.BPO;
import com.solvovex.framework.workFlow.WSO;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on members inherited from BPO: getUser for the logged-in user, the shared sql statement
 * object, newWSO for reflective service objects, and bizException.
 */
public class ProcessBPO extends BPO {

	/**
	 * Engine facade shared by most methods of this instance; doNewProcessByPdaid declares a local
	 * of the same name from the same factory, which shadows this field inside that method.
	 */
	WorkflowAPI wfAPI = WorkflowAPI.getDefaultWorkflowAPI();

	/**
	 * Used only by setVarAboutPI to turn a DataObject into a Map; the other methods build their
	 * own ProcessTool locally.
	 */
	ProcessTool proutil = new ProcessTool();

	/**
	 * 
	 * Description:根据输入参数创建流程实例 <br>
	 * 
	 * @param para
	 *            流程实例创建所需的参数，其中pdaid：其值必须为PDA的id值。
	 * 
	 * @return <br>
	 *         参数名称 参数含义 <br>
	 *         piid：创建的流程实例的id
	 * @throws Exception
	 */
	public DataObject createPI(DataObject para) throws Exception {
		// pdaid must name a concrete definition version; no customization or active-version lookup
		// happens here, unlike createPIImpl.
		String pdaid = para.getString("pdaid");
		// The engine receives variables generated from the PDA configuration, not the raw
		// parameters, so keys the configuration does not produce are not stored on the instance.
		DataObject variables = this.genCreatePIPara(para);
		String piid = wfAPI.createPI(pdaid, variables);
		DataObject result = new DataObject();
		// Only the new piid is returned; callers that need a task or eid must look it up
		// separately.
		result.put("piid", piid);
		return result;
	}

	// Description: 根据输入参数创建流程实例，并将当前用户加入到此实例第一个任务的备选处理人中。<br>
	public DataObject createPIForMe(DataObject para) throws Exception {
		// The instance must exist before the candidate can be set, because the candidate step is
		// keyed by the new piid.
		DataObject createPiDo = this.createPI(para);
		String piid = createPiDo.getString("piid");
		// Passes the piid where an execution id is expected; this matches the rest of the class,
		// which reports eid as equal to piid for a freshly created instance.
		setCurrentUserAsCandidateUser(piid);
		return createPiDo;
	}

	/**
	 * Maps a standard pdid plus organization bljgid to the active version of that organization's
	 * customized definition, then creates the instance from the nested inpara object.
	 */
	public DataObject createPIImpl(DataObject para) throws Exception {
		String biz = para.getString("biz");
		String bljgid = para.getString("bljgid");
		String pdid = para.getString("pdid");
		DataObject inpara = para.getDataObject("inpara");

		// Replaces the standard pdid with the organization's customized one when pd_customed has
		// exactly one mapping; otherwise the standard id is kept or an exception is thrown.
		pdid = this.getCustomPdid(bljgid, pdid);
		PDBean pdBean = PDBean.createPDBean(pdid);
		String pdaid = pdBean.getActivePdaid();
		// inpara is modified in place, so the caller's nested object also gains pdaid, biz and
		// bljgid.
		inpara.put("pdaid", pdaid);
		inpara.put("biz", biz);
		inpara.put("bljgid", bljgid);
		return this.createPI(inpara);
	}

	/**
	 * 
	 * Description: 生成创建流程实例的参数<br>
	 * 
	 * @param para
	 *            生成流程实例所需的参数，其中pdaid为流程定义版本id。<br>
	 * 
	 * @return 由NewProcess根据PDA配置生成的创建流程实例参数
	 * @throws Exception
	 */
	public DataObject genCreatePIPara(DataObject para) throws Exception {
		// Reads pdaid from para and hands both the loaded PDA bean and the full para to
		// NewProcess, which decides which variables to build.
		String pdaid = para.getString("pdaid");
		PDABean pdaBean = PDABean.createPDABean(pdaid);
		NewProcess newProcess = new NewProcess();
		return newProcess.genCreatePIPara(pdaBean, para);
	}

	/**
	 * Returns the empty string when the PDA has no poid configured. Otherwise it substitutes
	 * values from para into the configured poid, which is expected to look like ${XXX}.
	 */
	public String getPoid(String pdaid, DataObject para) throws AppException {
		PDABean pdaBean = PDABean.createPDABean(pdaid);
		String poid = pdaBean.getPoid();
		if (poid == null || "".equals(poid)) {
			return "";
		} else {
			// Any failure during substitution, whatever its cause, surfaces as one AppException
			// about the poid format, so the original exception message is not kept.
			try {
				ProcessTool protool = new ProcessTool();
				poid = protool.replaceVarnameInConfig(poid, para);
			} catch (Exception e) {
				throw new AppException("poid格式有错误，值应该为${XXX}。");
			}
			return poid;
		}
	}

	/**
	 * Releases the claim on the task named by tid and always returns null.
	 */
	public DataObject unclaimTask(DataObject para) throws AppException {
		String tid = para.getString("tid");
		wfAPI.unclaimTask(tid);
		return null;
	}

	/**
	 * 
	 * Description:保存审批信息，供查看审批流程时使用。<p>
	 * 
	 * @param para
	 *            参数包括： <br>
	 *            tid: 当前任务的id
	 *            <br>
	 *            piid:流程实例的id <br>
	 *            tpid:任务定义的id <br>
	 *            spjg:审批结果编码 <br>
	 *            spyj:审批意见 <br>
	 * 
	 * @return null
	 * @throws AppException
	 */
	public DataObject doSaveApproveLog(DataObject para) throws AppException {
		// Upserts one approval row per task: tiid holds the task id, so repeated saves for the
		// same task overwrite the earlier result instead of adding rows.
		String tid = para.getString("tid");
		String piid = para.getString("piid");
		String tpid = para.getString("tpid");
		String spjg = para.getString("spjg");
		String spyj = para.getString("spyj");
		// The approver is recorded by username, whereas the task methods below compare assignees
		// against the userid.
		String spr = this.getUser().getUsername();

		// Existence is tested first because the update and insert paths bind different column
		// sets.
		sql.setSql("select t.tiid  from bpzone.approvelog t where t.tiid=? ");
		sql.setString(1, tid);
		DataStore vds = sql.executeQuery();
		// On update only spjg, spyj, spr and spsj change; piid, tpid and isvalid keep the values
		// from the first insert.
		if (vds != null && vds.rowCount() > 0) {
			sql
					.setSql("update bpzone.approvelog   set spjg=?, spyj=?, spr=?, spsj=? where tiid=? ");
			sql.setString(1, spjg);
			sql.setString(2, spyj);
			sql.setString(3, spr);
			sql.setDateTime(4, DateUtil.getDBTime());
			sql.setString(5, tid);
			sql.executeUpdate();
			return null;
		}

		sql
				.setSql("insert into bpzone.approvelog  (tiid, piid, tpid, spjg, spyj, spr, isvalid, spsj) "
						+ " values (?,?,?,?,?,?,?,?) ");
		sql.setString(1, tid);
		sql.setString(2, piid);
		sql.setString(3, tpid);
		sql.setString(4, spjg);
		sql.setString(5, spyj);
		sql.setString(6, spr);
		// New rows start with isvalid set to "0".
		sql.setString(7, "0");
		sql.setDateTime(8, DateUtil.getDBTime());
		sql.executeUpdate();
		return null;
	}

	/**
	 * 
	 * Description: 通过流程定义版本配置的WSO获取流程实例的变量列表，供流程变量查看使用。<br>
	 * 
	 * @param para
	 *            需要参数piid 所在流程实例的id <br>
	 * @return 参数名称 参数含义 <br>
	 *         processVar：变量名和变量值组成的json字符串 <br>
	 * @throws Exception
	 */
	public DataObject getProcessVar(DataObject para) throws Exception {
		// Collects the instance's variables by calling the WSO class configured on the instance's
		// PDA, then returns them both as varlist and as a JSON string in processVar.
		DataObject result = new DataObject();
		// Resolves the pdaid through PIBean; a failure here is not caught and propagates to the
		// caller.
		String pdaid = this.getPdaidByPiid(para);
		PDABean pdaBean = PDABean.createPDABean(pdaid);

		String wsoName = pdaBean.getWso_fullname();
		// Any failure loading or invoking the WSO (class not found, instantiation or method error)
		// is swallowed, and varlist becomes an empty DataStore, so the caller still receives
		// processVar "[]".
		try {
			CurrentUser cuser = new CurrentUser();
			cuser.setUserid("admin");
			Class wsoClass = Class.forName(wsoName);
			WSO mwso = newWSO(wsoClass);
			// The WSO method getProcessVarFromWS is invoked with the default biz name, the
			// original para and the current user.
			result = mwso.doMethod(GlobalNames.DEFAULT_BIZ, "getProcessVarFromWS", para, this.getUser());
		} catch (Exception e) {
			result.put("varlist", new DataStore());
		}

		DataStore vds = null;
		// A null result or one without varlist is replaced by a fresh DataObject, so any other
		// keys the WSO returned are dropped in that case.
		if (result == null || result.containsKey("varlist") == false) {
			result = new DataObject();
			vds = new DataStore();
		} else {
			vds = result.getDataStore("varlist");
		}
		// Example: a varlist row with varname "a" and varvalue "1" becomes processVar
		// [{"name":"a","value":"1"}].
		String processVar = this.convertDsToJSON_processVar(vds).toString();
		result.put("processVar", processVar);
		return result;
	}

	/**
	 * 
	 * Description: 判断某个流程实例是否存在。<br>
	 * 
	 * @param para
	 *            其参数包括： <br>
	 *            piid 流程实例的id
	 * @return result: 其参数包括：<br>
	 *         isexsit 当前流程是否存在，参数值为1表示存在，0表示不存在。
	 * @throws AppException
	 */
	public DataObject checkPIExsit(DataObject para) throws AppException {
		// The answer is stored under the key isexsit exactly as spelled here, and callers must
		// read that key.
		String piid = para.getString("piid");
		PIBean pi = new PIBean(piid);
		String isExist = pi.getIsExist();
		DataObject result = new DataObject();
		result.put("isexsit", isExist);
		return result;
	}

	/**
	 * Decides whether a user may handle the first task point of the active version of the
	 * organization's definition. The answer is a boolean under checkResult.
	 */
	public DataObject checkDoProcessAuth(DataObject para) throws AppException {
		String bljgid = para.getString("bljgid");
		String pdid = para.getString("pdid");
		String userid = para.getString("useridForNewProcess"); // 要检查的用户
		// When useridForNewProcess is absent or empty, the current logged-in user is checked
		// instead.
		if (userid == null || "".equals(userid)) {
			userid = this.getUser().getUserid(); // 新增参数为空时，默认检查用户为当前登陆用户
		}
		String pdaid = this.getPdaidByPdid(bljgid, pdid);
		PDABean pdaBean = PDABean.createPDABean(pdaid);
		String dptdid = pdaBean.getFirstdptdid();
		ProcessTool protool = new ProcessTool();
		// Roles are those configured for the first dptdid of the active PDA, looked up by the
		// organization and the pdid as passed in.
		List<String> rolelist = protool.getRoleList(bljgid, pdid, dptdid);
		DataObject result = new DataObject();
		// No configured roles means the first task point is open to everyone, so the answer is
		// true without checking the user.
		if (rolelist == null || rolelist.size() == 0) {
			result.put("checkResult", true);// 表示该流程的第一个任务点不需要
			// 开启角色
			return result;
		}
		// Stops at the first role the user belongs to. Example: roles [r1, r2] with the user only
		// in r2 checks r1 (false), then r2 (true), and returns true; with neither it returns
		// false.
		for (int i = 0; i < rolelist.size(); i++) {
			String roleid = rolelist.get(i);
			boolean checkResult = wfAPI.isInNamedActivitiGroup(userid, roleid);
			if (checkResult) {
				result.put("checkResult", true);
				return result;
			}
		}
		result.put("checkResult", false);
		return result;
	}

	/**
	 * 
	 * Description: 获取与某个处理人相关的活动流程实例。<br>
	 * 
	 * @param para
	 *            其参数包括：<br>
	 *            handler 处理人
	 * @return 其参数包括：<br>
	 *         pilist 查询结果组成的DataStore
	 * @throws AppException
	 */
	public DataObject getActivePIAboutHandler(DataObject para)
			throws AppException {
		// Passes the handler straight to the engine and wraps the returned DataStore under pilist.
		String handler = para.getString("handler");
		DataStore vds = wfAPI.getActivePIAboutHandler(handler);
		DataObject result = new DataObject();
		result.put("pilist", vds);
		return result;
	}

	public DataObject prepareDoTask(DataObject para) throws AppException,
			BusinessException {
		// Gathers everything a task page needs after claiming the task for the current user: the
		// business URL, the buttons, the vap configuration and the task flags.
		String tid = para.getString("tid", "");
		if (tid == null || "".equals(tid)) {
			throw new AppException("准备处理任务数据时出错：入参tid为空。");
		}
		// 签收任务
		wfAPI.claimTask(tid, this.getUser().getUserid());
		RecordDPLog dplog = new RecordDPLog();
		// Records the first claim for dplog right after claiming, with the same user id.
		dplog.recordDPFirstClaimInfo(tid, this.getUser().getUserid());
		TIBean ti = new TIBean(tid);
		String piid = ti.getPiid();
		String eid = ti.getEid();

		String tpid = ti.getTpid();
		String pdaid = ti.getPdaid();
		TDBean td = TDBean.createTDBean(tpid);
		String businessUrl = td.getTaskOperation();
		String appid = td.getAppid();
		DataObject result = new DataObject();
		// A URL ending in .jsp has no query string yet, so parameters start with '?'; any other
		// URL is assumed to already carry one. Example: "a.jsp" gives "a.jsp?piid=P&tid=T&eid=E",
		// while "x.do?method=m" gives "x.do?method=m&piid=P&tid=T&eid=E".
		if (businessUrl.endsWith(".jsp")) {
			result.put("businessUrl", businessUrl + "?piid=" + piid + "&tid="
					+ tid + "&eid=" + eid);
		} else {
			result.put("businessUrl", businessUrl + "&piid=" + piid + "&tid="
					+ tid + "&eid=" + eid);
		}

		PDABean pdaBean = PDABean.createPDABean(pdaid);
		DataStore boquery = new DataStore();
		// vap panels are built only for tasks of this application or of SEFSupportApp; other
		// applications get an empty boquery DataStore.
		if (appid.equals(BusinessNames.APPID)
				|| appid.equals("SEFSupportApp")) {
			List<DataObject> vaplist = pdaBean.getVapList();
			boquery = this.getBOQueryConfig(piid, vaplist);
		}

		// The three button lists are converted in their configured order into JSON arrays, one
		// entry per configured button.
		List<DataObject> btnsList = td.getpButtons();
		List<DataObject> btnsPicList = td.getpButtonsPic();
		List<DataObject> hiddenBtnsPic = td.getpHiddenButtons();
		JSONArray btnsArr = new JSONArray();
		JSONArray btnsPicArr = new JSONArray();
		JSONArray hiddenBtnsArr = new JSONArray();
		ProcessTool ptool = new ProcessTool();
		for (int i = 0; i < btnsList.size(); i++) {
			btnsArr.put(ptool.genProcessButtonByDataObject(btnsList.get(i)));
		}
		for (int i = 0; i < btnsPicList.size(); i++) {
			btnsPicArr
					.put(ptool.genProcessButtonByDataObject(btnsPicList.get(i)));
		}

		for (int i = 0; i < hiddenBtnsPic.size(); i++) {
			hiddenBtnsArr.put(ptool.genProcessButtonByDataObject(hiddenBtnsPic
					.get(i)));
		}
		// The watchdog flag key keeps its spelling, so front-end code must use the same key.
		result.put("tpwatchdog_exeception_flag", ti
				.getTpwatchdogExeceptionFlag());
		result.put("btnsArr", btnsArr);
		result.put("btnsPicArr", btnsPicArr);
		result.put("hiddenBtnsArr", hiddenBtnsArr);
		result.put("tpid", tpid);
		result.put("tdlabel", td.getTdlabel());
		result.put("piid", piid);
		result.put("tid", tid);
		result.put("isassignee", ti.getIsassignee());
		result.put("isHaveComment", ti.getIsHaveComment());
		result.put("boquery", boquery);
		result.put("eid", eid);
		// dpdeal carries whether the task definition is set to auto-claim.
		result.put("dpdeal", td.isAutodpclaim());
		result.put("pdaid", pdaid);
		result.put("close_btn_visible", td.getCloseBtnVisible());
		return result;
	}

	/**
	 * 
	 * Description:根据vaplist生成各个vap的配置信息，其中的变量用流程实例的变量替换。<br>
	 * 
	 * @param piid
	 *            流程实例id
	 * @param vaplist
	 *            vap配置列表
	 * @return 每行包含一个vapinfo（BOQueryDefine）的DataStore
	 * @throws AppException
	 */

	private DataStore getBOQueryConfig(String piid, List<DataObject> vaplist)
			throws AppException {
		// Builds one row per configured vap, each row holding a single BOQueryDefine under the key
		// vapinfo. A null or empty vaplist yields an empty DataStore.
		DataStore vap = new DataStore();
		if (vaplist == null || vaplist.size() == 0) {
			return vap;
		}
		String vapid = "";
		String vaplabel = "";
		String vaptype = "";
		String vapwintitle = "";
		String vapurl = "";
		String vaptreeclassname = "";
		String vaptreeinitmethod = "";
		String vaptreepara = "";
		String vaptreekey = "";
		String iconid = "";
		ProcessTool protool = new ProcessTool();
		BOQueryDefine boquery;
		for (int i = 0; i < vaplist.size(); i++) {
			DataObject vapObj = vaplist.get(i);
			vapid = vapObj.getString("vapid");
			vaplabel = vapObj.getString("vaplabel");
			vaptype = vapObj.getString("vaptype");
			vapwintitle = vapObj.getString("vapwintitle");
			vapurl = vapObj.getString("vapurl");
			vaptreeclassname = vapObj.getString("vaptreeclassname");
			vaptreeinitmethod = vapObj.getString("vaptreeinitmethod");
			vaptreepara = vapObj.getString("vaptreepara");
			vaptreekey = vapObj.getString("vaptreekey");
			// A missing vaptreekey is normalized to the empty string, while the other missing
			// fields are passed on as null.
			if (vaptreekey == null) {
				vaptreekey = "";
			}
			iconid = vapObj.getString("iconid");
			// A non-empty vaptreepara has ${...} references replaced with the instance's current
			// process variables. The variables are fetched again for each vap that needs
			// substitution.
			if (vaptreepara != null && !"".equals(vaptreepara)) {
				try {
					vaptreepara = protool.replaceVarnameInConfig(vaptreepara,
							wfAPI.getProcessVars(piid));
				} catch (Exception e) {
					throw new AppException("vap的para格式有错误，值应该为${XXX}。");
				}
			}

			// vapurl is substituted only when it contains '$', so plain URLs skip the engine
			// lookup for variables.
			if (vapurl != null && vapurl.indexOf("$") >= 0) { // 处理vapurl中包含变量的情况。
				try {
					vapurl = protool.replaceVarnameInConfig(vapurl, wfAPI
							.getProcessVars(piid));
				} catch (Exception e) {
					throw new AppException("vap的url格式有错误，值应该为${XXX}。");
				}
			}
			boquery = new BOQueryDefine();
			boquery.setVapid(vapid);
			boquery.setVaplabel(vaplabel);
			boquery.setVaptype(vaptype);
			boquery.setVapwintitle(vapwintitle);
			boquery.setVapurl(vapurl);
			boquery.setVaptreeclassname(vaptreeclassname);
			boquery.setVaptreeinitmethod(vaptreeinitmethod);
			boquery.setVaptreepara(vaptreepara);
			boquery.setVaptreekey(vaptreekey);
			DataObject temp = new DataObject();
			// A non-empty iconid marks the vap as a picture vap ("1") and stores the icon;
			// otherwise isPicVap is "0" and no icon is set.
			if (iconid != null && !iconid.equals("")) {
				boquery.setIsPicVap("1");
				iconid = vapObj.getString("iconid");
				boquery.setIconid(iconid);
				temp.put("vapinfo", boquery);
			} else {
				boquery.setIsPicVap("0");
				temp.put("vapinfo", boquery);
			}
			vap.addRow(temp);
		}
		return vap;
	}

	/**
	 * Returns the canDoTask result for the current user, enriched with the task's window title,
	 * its entry URL, its size and its element information. When the user may not do the task, only
	 * enable and alert are returned.
	 */
	public DataObject getTaskAllInfo(DataObject para) throws AppException {
		String tid = para.getString("tid");
		TIBean tiBean = new TIBean(tid);
		String piid = tiBean.getPiid();
		String isassignee = tiBean.getIsassignee();
		String eid = tiBean.getEid();
		String tpid = tiBean.getTpid();
		String todoAbstractModel = tiBean.getToDoAbstractModel();

		// The returned vdo is the base of the result, so all keys canDoTask sets (including
		// enable) reach the caller along with the ones added below.
		DataObject vdo = ProcessUtil.canDoTask(tid, this.getUser().getUserid());

		boolean enable = vdo.getBoolean("enable");
		if (enable == false) {
			DataObject result = new DataObject();
			result.put("enable", enable);
			result.put("alert", vdo.getString("alert"));
			return result;
		}

		TDBean tdBean = TDBean.createTDBean(tpid);
		String appid = tdBean.getAppid();
		// A task definition without an appid is treated as belonging to this application.
		if (appid == null || "".equals(appid)) {
			appid = BusinessNames.APPID;
		}
		StringBuffer sqlBF = new StringBuffer();
		DataStore vds = new DataStore();
		String windowtitle = "";
		sqlBF.setLength(0);
		sqlBF.append("select a.utpdistitle from bpzone.ti_addition a where a.tid=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, tid);
		vds = sql.executeQuery();
		// When a ti_addition row exists its utpdistitle wins, even if it is empty. In that case
		// the title skips the task definition's title and goes straight to the default below.
		if (vds.rowCount() == 0) {
			windowtitle = tdBean.getWindowTitle();
		} else {
			windowtitle = vds.getString(0, "utpdistitle");
		}
		if (windowtitle == null || "".equals(windowtitle)) {
			windowtitle = "业务处理";
		}
		String url = "";
		String urlAll = "";
		// Exactly one entry form is filled: local applications get a process.do URL in currenturl,
		// and other applications get urlAll as a JSON object with the same three values, leaving
		// the other field empty.
		if (appid.equals(BusinessNames.APPID)
				|| appid.equals("SEFSupportApp")) {
			url = "process.do?method=enterWorkflowPanel&tid=" + tid
					+ "&isAssignee=" + isassignee + "&responsetitle="
					+ windowtitle;
		} else {
			JSONObject o = new JSONObject();
			try {
				o.put("tid", tid);
				o.put("isAssignee", isassignee);
				o.put("responsetitle", windowtitle);
			} catch (JSONException e) {
				throw new AppException("调用ProcessBPO.getTaskAllInfo出错：" + e);
			}
			urlAll = o.toString();
		}
		sqlBF.setLength(0);
		// Joins the running task to task_point on task_def_key_ to find the element id and pdid.
		// Only the first matching row is read.
		sqlBF
				.append(" select b.elementid,b.pdid from "
						+ ProcessConstants.ACTIVITI_DB_NAME
						+ ".act_ru_task a,bpzone.task_point b ");
		sqlBF
				.append(" where a.task_def_key_=b.task_def_key_ and a.id_=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, tid);
		DataStore elementds = sql.executeQuery();
		String elementid = elementds.get(0).getString("elementid", "");
		String pdid = elementds.get(0).getString("pdid", "");
		vdo.put("piid", piid);
		vdo.put("tpid", tpid);
		vdo.put("tasktype", tiBean.getTdid());
		vdo.put("currentappid", BusinessNames.APPID);
		vdo.put("currenturl", url);
		vdo.put("appid", appid);
		vdo.put("urlAll", urlAll);
		vdo.put("windowtitle", windowtitle);
		vdo.put("eid", eid);
		vdo.put("todoabstractmodel", todoAbstractModel);
		vdo.put("utp_width", tdBean.getUTPWidth());
		vdo.put("utp_height", tdBean.getUTPHeight());
		vdo.put("elementid", elementid);
		vdo.put("pdid", pdid);
		return vdo;
	}

	/**
	 * Returns the id of an execution row of the instance and throws when there is none. With
	 * several executions the query has no ORDER BY, so which one is returned is up to the
	 * database.
	 */
	public String getEidBypiid(String piid) throws AppException {
		sql
				.setSql(" SELECT t.id_ eid FROM " + ProcessConstants.ACTIVITI_DB_NAME
						+ ".act_ru_execution t where t.proc_inst_id_ = ? ");
		sql.setString(1, piid);
		DataStore vds = sql.executeQuery();
		if (vds == null || vds.rowCount() == 0) {
			throw new AppException("获取ExcutionId时出错：不存在流程实例[" + piid
					+ "],对应的Eid。");
		} else {
			return vds.getString(0, "eid");
		}
	}

	public DataObject setTaskComment(DataObject para) throws AppException {
		String tid = para.getString("tid");
		// A missing comment is stored as the empty string.
		String comment = para.getString("comment", "");// 未传入时默认为空串
		DataObject paraGet = new DataObject();
		paraGet.put("tid", tid);
		TIBean tiBean = new TIBean(tid);
		// The engine call needs the piid as well, so it is looked up from the task.
		String piid = tiBean.getPiid();
		wfAPI.setTaskComment(tid, piid, comment);
		return null;
	}

	// 返回当前任务之前最近的一个非自动环节任务的信息。
	public DataObject viewTaskComment(DataObject para) throws AppException {
		// Returns the task row before the last one, walking back past automatic tasks up to three
		// extra steps. The last row is taken to be the current task. Fewer than two rows returns
		// an empty DataObject.
		String piid = para.getString("piid");
		DataObject result = new DataObject();
		DataStore taskListVds = wfAPI.getAllTasksByPI(piid);

		// 倒数第一条为当前任务，需要向前顺延，并跳过自动环节
		if (taskListVds != null && taskListVds.rowCount() > 1) {
			result = taskListVds.get(taskListVds.rowCount() - 2);
			// A row counts as automatic when "AUT" appears in its description or its tpid at a
			// position after the first character; a string starting with "AUT" does not match.
			if (taskListVds.rowCount() > 2 && (result.getString("description").indexOf("AUT") > 0
					|| new TIBean(result.getString("tid")).getTpid().indexOf(
							"AUT") > 0)) {
				// Example with 5 rows (0..4): row 3 is checked; if it is automatic, row 2 is
				// taken, and so on down to row 0 at most. With exactly 2 rows, row 0 is returned
				// without any check.
				result = taskListVds.get(taskListVds.rowCount() - 3);
				if (taskListVds.rowCount() > 3 && (result.getString("description").indexOf("AUT") > 0
						|| new TIBean(result.getString("tid")).getTpid()
								.indexOf("AUT") > 0)) {
					// Each deeper step also requires enough rows, so the walk never goes below row
					// 0. The row reached last is returned even if it is itself automatic.
					result = taskListVds.get(taskListVds.rowCount() - 4);
					if (taskListVds.rowCount() > 4 && (result.getString("description").indexOf("AUT") > 0
							|| new TIBean(result.getString("tid")).getTpid()
									.indexOf("AUT") > 0)) {
						result = taskListVds.get(taskListVds.rowCount() - 5);
					}
				}
			}
		}

		return result;
	}

	/**
	 * 
	 * Description: 根据piid获取对应的pdaid.
	 * 
	 * @param para
	 *            其参数包括：<br>
	 *            piid 流程实例id
	 * @return piid对应的pdaid
	 * @throws AppException
	 */
	public String getPdaidByPiid(DataObject para) throws AppException {
		// Reads the pdaid from the instance bean, unlike the String overload, which queries
		// Activiti history.
		String piid = para.getString("piid");
		PIBean piBean =new PIBean(piid);
		return piBean.getPdaid();
	}

	/**
	 * Looks up the instance's definition in Activiti history and returns the procdef key_, stored
	 * under the name pdaid. Returns null when the piid is unknown.
	 */
	public String getPdaidByPiid(String piid) throws AppException {

		// A local Sql is used here, so this lookup leaves the shared sql statement of the
		// surrounding method untouched.
		Sql sql = new Sql();
		sql.setSql("select pd.key_ pdid "
				+ " from " + ProcessConstants.ACTIVITI_DB_NAME
				+ ".act_hi_procinst pi, "
				+ ProcessConstants.ACTIVITI_DB_NAME
				+ ".act_re_procdef  pd "
				+ " where pi.proc_def_id_=pd.id_ and pi.proc_inst_id_=? ");
		sql.setString(1, piid);
		DataStore vds = sql.executeQuery();
		if (vds == null || vds.rowCount() == 0) {
			return null;
		}
		String pdaid = vds.getString(0, "pdid");
		return pdaid;
	}

	/**
	 * Combines customization for the organization with the active-version lookup;
	 * getActivePdaid(DataObject) below does the second step without customization.
	 */
	public String getPdaidByPdid(String bljgid, String pdid)
			throws AppException {

		pdid = this.getCustomPdid(bljgid, pdid);
		PDBean pdBean = PDBean.createPDBean(pdid);
		return pdBean.getActivePdaid();
	}

	/**
	 * Maps a standard pdid to the organization's customized pdid through pd_customed. Both
	 * arguments are required and empty values throw.
	 */
	public String getCustomPdid(String bljgid, String standard_pdid)
			throws AppException {
		if (standard_pdid == null || "".equals(standard_pdid)) {
			throw new AppException("调用ProcessBPO.getCustomPdid时出错：" + "入参standard_pdid为空。");
		}
		if (bljgid == null || "".equals(bljgid)) {
			throw new AppException("调用ProcessBPO.getCustomPdid时出错：" + "入参bljgid为空。");
		}

		// The organization is matched by its cfsno; when CfsHandler gives none, the bljgid itself
		// is used as the orgno.
		String cfsno = CfsHandler.getCFSNo(bljgid);
		if (cfsno == null || "".equals(cfsno)) {
			cfsno = bljgid;
		}

		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append("select t.customed_pdid   ");
		sqlBF.append("from bpzone.pd_customed t   ");
		sqlBF.append("where t.orgno=? and t.standard_pdid=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, cfsno);
		sql.setString(2, standard_pdid);
		DataStore tmpds = sql.executeQuery();
		// No mapping returns the standard pdid unchanged, one mapping returns customed_pdid, and
		// several mappings are treated as a configuration error and throw.
		if (tmpds == null || tmpds.rowCount() == 0) {
			return standard_pdid;
		} else if (tmpds.rowCount() > 1) {
			throw new AppException("调用ProcessBPO.getCustomPdid时出错：" + "标准流程["
					+ standard_pdid + "]" + "在机构[" + bljgid + "](cfsno为["
					+ cfsno + "])下存在多条客户化配置，请联系系统管理员处理。");
		} else {
			return tmpds.getString(0, "customed_pdid");
		}

	}

	/**
	 * Description: 获取策略定义id对应的客户化后定义id。<br>
	 * 
	 * @param para
	 *            其参数包括:<br>
	 *            bljgid 业务机构id<br>
	 *            pdid 策略定义id
	 * @return 客户化定义后的id
	 * @throws AppException
	 *             客户化定义后的id为customed_pdid
	 */
	public DataObject getCustomPdid(DataObject para) throws AppException {
		// Wraps the String overload for callers that pass a DataObject; the result replaces pdid
		// in a new DataObject.
		String bljgid = para.getString("bljgid");
		String pdid = para.getString("pdid");
		pdid = this.getCustomPdid(bljgid, pdid);
		DataObject vdo = new DataObject();
		vdo.put("pdid", pdid);
		return vdo;
	}

	/**
	 * 将包含varname、varvalue的DataStore转换为由name、value组成的JSONArray。
	 */
	public JSONArray convertDsToJSON_processVar(DataStore vds)
			throws AppException, JSONException {
		// Produces one {name, value} object per row in row order; an empty DataStore gives an
		// empty array.
		JSONArray jarr = new JSONArray();
		for (int j = 0; j < vds.rowCount(); j++) {
			String varname = vds.getString(j, "varname");
			String varvalue = vds.getString(j, "varvalue");
			JSONObject jobj = new JSONObject();
			jobj.put("name", varname);
			jobj.put("value", varvalue);
			jarr.put(jobj);
		}
		return jarr;
	}

	/**
	 * 
	 * Description: 判断某个流程实例是否正在运行。 <br>
	 * 
	 * @param para
	 *            其参数包括：<br>
	 *            piid 流程实例id
	 * 
	 * @return result 其参数包括：<br>
	 *         isrun 流程实例是否正在运行
	 * @throws AppException
	 */
	public DataObject checkPIIsRun(DataObject para) throws AppException {
		// Passes the PIBean's isrun value through unchanged under isrun.
		String piid = para.getString("piid");
		PIBean piBean =new PIBean(piid);
		String isrun = piBean.getIsrun();
		DataObject result = new DataObject();
		result.put("isrun", isrun);
		return result;
	}

	/**
	 * 
	 * Description: 判断某个任务是否活动<br>
	 * 
	 * @param para
	 *            其参数包括 <br>
	 *            tid 任务id
	 * @return result 其参数包括： <br>
	 *         piid 所在流程
	 *         isactive 任务是否活动<br>
	 * @throws AppException
	 */
	public DataObject checkTiIsActive(DataObject para) throws AppException {
		// Returns the task's active flag together with the piid it belongs to.
		String tid = para.getString("tid");
		TIBean tiBean=new TIBean(tid);
		String isActive = tiBean.getIsActive();
		String piid = tiBean.getPiid();
		DataObject result = new DataObject();
		result.put("piid", piid);
		result.put("isactive", isActive);
		return result;
	}

	/**
	 * 
	 * Description:获取给定piid下所有任务的信息。
	 * 
	 * @param para
	 *            参数包括：<br>
	 *            piid：流程实例id
	 * 
	 * @return 参数包括：<br>
	 *         tasklist 任务信息组成的DataStore
	 * @throws AppException
	 */
	public DataObject getAllTasksByPI(DataObject para) throws AppException {
		// Wraps the engine's task list for the instance under tasklist.
		String piid = para.getString("piid");
		DataStore vds = wfAPI.getAllTasksByPI(piid);
		DataObject result = new DataObject();
		result.put("tasklist", vds);
		return result;
	}

	/**
	 * 
	 * Description:获取流程实例上运行中的任务（有多个时取最早创建的）。<br>
	 * 
	 * @param para
	 *            参数包括：<br>
	 *            piid：流程实例id
	 * 
	 * @return piid、eid、tid、windowtitle、pdlabel、dptdlabel；流程实例上没有运行中的任务时返回null
	 * @throws AppException
	 */
	public DataObject getActiveTask(DataObject para) throws AppException {
		// ti_view rows are ordered by creation time, so row 0 is the earliest running task. Null
		// is returned when the instance has none.
		String piid = para.getString("piid");
		sql.setSql("select t.tid, t.eid, t.tpid, t.utpdistitle from bpzone.ti_view t where t.piid=? order by t.create_time_ ");
		sql.setString(1, piid);
		DataStore vds = sql.executeQuery();
		if (vds == null || vds.rowCount() == 0) {
			return null;
		}
		TDBean tdBean = TDBean.createTDBean(vds.getString(0, "tpid"));
		String windowtitle = vds.getString(0, "utpdistitle");
		// An empty display title falls back to the window title of the task definition.
		if (windowtitle == null || "".equals(windowtitle)) {
			windowtitle = tdBean.getWindowTitle();
		}
		DataObject result = new DataObject();
		result.put("piid", piid);
		result.put("eid", vds.getString(0, "eid"));
		result.put("tid", vds.getString(0, "tid"));
		result.put("windowtitle", windowtitle);
		// pdlabel comes from the instance, while dptdlabel comes from the task definition of the
		// chosen task.
		result.put("pdlabel", new PIBean(piid).getPdlabel());
		result.put("dptdlabel", tdBean.getDptdlabel());
		return result;
	}

	/**
	 * 
	 * Description:判断某个流程在流程表中是否有多个版本。<br>
	 * 
	 * @param para
	 *            参数包括： <br>
	 *            pdid：标准流程id
	 * 
	 * @return 返回结果为result(布尔型，值为true表示有多个版本)
	 * @throws AppException
	 */
	public DataObject queryPdaidFromBPtz(DataObject para) throws AppException {
		// Counts the versions registered for pdid: result is true only for two or more rows, so
		// zero or one gives false.
		String pdid = para.getString("pdid");
		StringBuffer str = new StringBuffer();
		str.append(" select pdaid ");
		str.append(" from bpzone. process_define_in_activiti ");
		str.append(" where pdid = ?");
		sql.setSql(str.toString());
		sql.setString(1, pdid);
		DataStore vds = sql.executeQuery();
		Boolean result = false;
		if (vds.rowCount() > 1)
			result = true;
		DataObject vdo = new DataObject();
		vdo.put("result", result);
		return vdo;

	}

	/**
	 * 
	 * Description: 获取pdid当前激活版本的pdaid。 <br>
	 * 
	 * @param para
	 *            参数包括： <br>
	 *            pdid：流程定义id
	 * 
	 * @return 返回结果包括 <br>
	 *         pdaid: 当前激活的版本id
	 * @throws AppException
	 */
	public DataObject getActivePdaid(DataObject para) throws AppException {
		// Uses the pdid exactly as given, without organization customization.
		String pdid = para.getString("pdid");
		PDBean pdBean = PDBean.createPDBean(pdid);
		String pdaid = pdBean.getActivePdaid();
		DataObject result = new DataObject();
		result.put("pdaid", pdaid);
		return result;
	}

	/**
	 * 
	 * Description: 给出PD下所有版本的信息。 <br>
	 * 
	 * @param para
	 *            参数包括： <br>
	 *            pdid 流程定义id
	 * 
	 * @return 返回结果包括：<br>
	 *         vds：该流程定义下的所有版本组成的的DataStore<br>
	 *         <br>
	 * @throws AppException
	 */
	public DataObject chosePdaVersion(DataObject para) throws AppException {
		// Lists every version of pdid and adds a version column built from bv, mv and sv. Example:
		// bv 1, mv 2, sv 0 gives "1.2.0".
		String pdid = para.getString("pdid");
		StringBuffer str = new StringBuffer();
		str.append(" select t.pdaid,t.publish_time,t.bv,t.mv,t.sv ");
		str.append(" from bpzone. process_define_in_activiti t");
		str.append(" where pdid = ?");
		sql.setSql(str.toString());
		sql.setString(1, pdid);
		DataStore vds = sql.executeQuery();
		for (int i = 0; i < vds.rowCount(); i++) {
			String bv = vds.getString(i, "bv");
			String mv = vds.getString(i, "mv");
			String sv = vds.getString(i, "sv");
			String version = bv + "." + mv + "." + sv;
			vds.put(i, "version", version);
		}
		DataObject vdo = new DataObject();
		vdo.put("vds", vds);
		return vdo;
	}

	public DataObject getPdlabelByPdid(DataObject para) throws AppException {
		// Several versions can share a pdid, so the label is taken from whichever row the database
		// returns first.
		String pdid = para.getString("pdid");
		StringBuffer sqlBuffer = new StringBuffer();
		sqlBuffer.append("select pdlabel ");
		sqlBuffer.append("from bpzone.process_define_in_activiti ");
		sqlBuffer.append("where pdid = ?");
		sql.setSql(sqlBuffer.toString());
		sql.setString(1, pdid);
		DataStore queryStore = sql.executeQuery();
		DataObject result = new DataObject();
		result.put("pdlabel", queryStore.get(0).get("pdlabel"));
		return result;
	}

	public DataObject getAdditiveAttributeValue(DataObject para) throws Exception {
		// Delegates to ProcessUtil for the named attribute of the task and wraps the value under
		// attributeValue.
		String tid = para.getString("tid");
		String attributeName = para.getString("attributeName");
		String attributeValue=ProcessUtil.getAdditiveAttributeValue(tid, attributeName);
		DataObject result=new DataObject();
		result.put("attributeValue", attributeValue);
		return result;
	}
	
	/**
	 * 
	 * 根据流程实例piid和指定参数设定参数对应的流程变量
	 * @param para
	 * @throws AppException
	 */
	public DataObject setVarAboutPI(DataObject para) throws AppException{
		// The nested variables object is converted to a Map before being set on the instance; the
		// call returns null.
		String piid=para.getString("piid");
		DataObject variables=para.getDataObject("variables");
		Map<String,Object> varMap=proutil.doToMap(variables);
		wfAPI.setProcessVars(piid, varMap);
		return null;
	}
	/**根据流程实例piid获得对应的流程变量
	 * 
	 */
	public DataObject getProcessVars(DataObject para) throws AppException{
		// Returns the engine's DataObject directly, without wrapping it.
		String piid=para.getString("piid");
		return wfAPI.getProcessVars(piid);
	}
	/**
	 * 在流程实例执行过程中自动开启自动环节
	 */
	public DataObject doAUTAboutPI(DataObject para) throws Exception {
		// Runs doAT for the instance as the current user and returns null.
		String piid=para.getString("piid");
		ProcessUtil.doAT(piid, this.getUser());
		return null;
	}
	
	/**
	 * 
	 * Description: 进行签收前事件的检查处理。<br>
	 * 
	 * @param para
	 *            参数包括：<br>
	 *            tid 任务id
	 * @return 参数包括：<br>
	 *         auth 是否有权限查看，true表示有权限。<br>
	 * @throws Exception
	 */
	public DataObject checkClaim(DataObject para) throws Exception {
		// Grants auth only when the task is active ("1"), has an assignee and that assignee is the
		// current user. Every other case, including an active unclaimed task, gives false.
		String tid = para.getString("tid");
		boolean auth;
		TIBean tiBean = new TIBean(tid);
		String isActive=tiBean.getIsActive();
		String assignee=tiBean.getAssignee();
		if ( ("1".equals(isActive)) && assignee != null && this.getUser().getUserid().equals(assignee)) {
			auth = true;
		} else {
			auth = false;
		}
		DataObject result = new DataObject();
		result.put("auth", auth);
		return result;
	}

	/**
	 * Description: 进行签收前事件的检查处理。<br>
	 * 
	 * @param para
	 *            参数包括：<br>
	 *            tid 任务id
	 * @return result 参数包括：<br>
	 *         showmsg 提示信息 <br>
	 *         auth true:可以签收 false:不能签收
	 * @throws Exception
	 */
	public DataObject getClaimInfo(DataObject para) throws Exception {

		// Applies the same test as checkClaim but returns auth as the strings "true"/"false" plus
		// a message explaining a refusal.
		String tid = para.getString("tid");
		DataObject result=new DataObject();
		// 判断任务状态和签收人
		TIBean tiBean = new TIBean(tid);
		String isActive=tiBean.getIsActive();
		String assignee=tiBean.getAssignee();
		if ("1".equals(isActive)&& assignee != null && this.getUser().getUserid().equals(assignee)) {
			String auth = "true";
			String showMsg = "";
			result.put("auth", auth);
			result.put("showmsg", showMsg);
			return result;
		} else {
			String showMsg;
			// An inactive task is reported as finished. An active task with an assignee names that
			// assignee, and an active task without one is reported as claimed by someone else.
			if (!"1".equals(isActive)) {
				showMsg = "任务(" + tid + ")已被处理完毕。";
			} else {
				if(assignee!=null){
					showMsg = "任务(" + tid + ")已被"+assignee+"签领。";
				}else{
					showMsg = "任务(" + tid + ")已被别人签领。";
				}
			}
			String auth = "false";
			result.put("auth", auth);
			result.put("showmsg", showMsg);
			return result;
		}
	}

	/**
	 * 
	 * Description: 开启流程。<br>
	 * 
	 * @param para
	 *            <br>
	 *            bljgid 业务机构id<br>
	 *            pdid 流程定义id<br>
	 * 
	 * @return result 参数包括：<br>
	 *         newprocess_code：请求结果的类型代码，值为1表示正常进入业务流程；2:表示无开启权限；3：表示存在未结束的一主体一流程；4：
	 *         存在多个未结束的一主体一流程；5：存在未结束的一主体一流程。 <br>
	 *         6：表示开启流程的策略有多个流程版本。内容为空。 <br>
	 *         newprocess_info: 对应code的说明数据，json类型，详见doNewProcessByPdaid。<br>
	 * @throws AppException
	 */
	public DataObject doNewProcess(DataObject para) throws Exception {
 
		// Starts a process from a standard pdid: customizes it for the organization, picks a
		// version according to the apptype in bpzone.syspara, then delegates to
		// doNewProcessByPdaid.
		String bljgid = para.getString("bljgid");
		String pdid = para.getString("pdid");
		if (bljgid == null || "".equals(bljgid)) {
			throw new AppException("开启流程出现异常：" + "入参bljgid为空。");
		}
		if (pdid == null || "".equals(pdid)) {
			throw new AppException("开启流程出现异常：" + "入参pdid为空。");
		}

		boolean istz = false;
		if (istz) {
			ProcessTool ptool = new ProcessTool();
			if (ptool.isRunnableInTZ(pdid) == false) // 不允许在当前环境下运行
			{
				this
						.bizException("开启流程出现异常：pdid为["
								+ pdid
								+ "]的流程不允许在当前环境下运行，请在表[sep.pdid_runnable_in_tz]中进行配置。");
			}
		}

		// 获取客户化后的pdid:customed_pdid
		String customed_pdid = this.getCustomPdid(bljgid, pdid);

		// From here the customized pdid is used, although the error messages below still report
		// the standard pdid passed in.
		PDBean pdbean = PDBean.createPDBean(customed_pdid);

		// 获取bpzone的类型
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append("select t.config_value  ");
		sqlBF.append("from bpzone.syspara t  ");
		sqlBF.append("where t.config_name='apptype' ");
		sql.setSql(sqlBF.toString());
		// A missing apptype row is an error here, whereas doNewProcessForMe defaults to RunZone.
		DataStore tmpds = sql.executeQuery();
		if (tmpds == null || tmpds.rowCount() == 0) {
			throw new AppException("开启流程出现异常：" + "未在[bpzone.syspara]中配置BPZone类型。");
		}

		String app_type = tmpds.getString(0, "config_value");

		String pdaid = "";
		// In TestZone any published version may be used. Zero versions throw, one is used
		// directly, and several return code 6 with an empty JSON object "{}" so the user can
		// choose.
		if ("TestZone".equals(app_type)) {
			// 获取所有的流程定义版本
			DataStore pdads = pdbean.getPdaDS();
			if (pdads == null || pdads.rowCount() == 0) {
				throw new AppException("开启流程出现异常：" + "流程定义["
						+ pdid
						+ "]下不存在流程版本。当前系统运行在TestZone环境下，请先发布版本，再进行业务办理。");
			} else if (pdads.rowCount() == 1) { // 只有1个版本，自动开启流程
				pdaid = pdads.getString(0, "pdaid");
			} else { // 存在多个版本，让用户选择版本
				DataObject result = new DataObject();
				JSONObject jobj = new JSONObject();
				result.put("newprocess_code", "6");
				result.put("newprocess_info", jobj.toString());
				return result;
			}

		} else if ("RunZone".equals(app_type)) {
			pdaid = pdbean.getActivePdaid();
			PDABean pdabean = PDABean.createPDABean(pdaid);
			String pda_version_type = pdabean.getVersionType();
			if (pda_version_type == null
					|| pda_version_type.equals("released") == false) {
				throw new AppException("开启流程出现异常：" + "流程定义[" + pdid
						+ "]的活动版本是[" + pdaid + "]，" + "不是发布版本。当前系统运行在RunZone环境下，请先发布版本，再进行业务办理。");
			}
		} else {
			throw new AppException("开启流程出现异常：" + "未在[bpzone.syspara]中配置合法的BPZone类型。"
					+ "当前配置的BPZone类型是[" + app_type + "]，" + "合法类型是TestZone或RunZone。");
		}

		// The pdaid is added to a clone, so the caller's para is left unchanged.
		DataObject inpara = para.clone();
		inpara.put("pdaid", pdaid);
		return this.doNewProcessByPdaid(inpara);
	}

	/**
	 * 
	 * Description: 根据pdaid开启流程。 <br>
	 * 
	 * @param para
	 *            其参数包括： <br>
	 *            bljgid 业务机构id<br>
	 *            pdaid 流程定义版本id <br>
	 *            tocdmbh： 参考层级码表。 <br>
	 *            如果流程定义PDA的首个岗位上配置了tocdmbh参数，那么此入参必须存在
	 *            <br>
	 *            toccode： 参照层级码表值。 <br>
	 *            如果流程定义PDA的首个岗位上配置了tocdmbh参数，那么此入参必须存在
	 * 
	 * 
	 * @return 其参数包括:<br>
	 *         newprocess_code：请求结果的类型代码，值为1表示正常进入业务流程；2:表示无开启权限；3：表示存在未结束的一主体一流程；4：
	 *         存在多个未结束的一主体一流程；5：存在未结束的一主体一流程。 <br>
	 *         newprocess_info: 对应code的说明数据，json类型。<br>
	 *         5：对应的json包括2个字段：<br>
	 *         pdaid 流程定义活动版本id<br>
	 *         piid 流程实例id<br>
	 *         4：对应的json包括1个字段：<br>
	 *         pdaid 流程定义活动版本id<br>
	 *         3：对应的json包括1个字段： <br>
	 *         pdaid 流程定义活动版本id<br>
	 *         2：对应的json包括3个字段： <br>
	 *         pdid 标准流程id <br>
	 *         pdlabel 流程定义名称 <br>
	 *         rolelist 开启流程所需的角色信息 <br>
	 *         1：对应的json包括4个字段：<br>
	 *         tid 当前用户可处理的任务id，不存在时为空 <br>
	 *         piid 当前流程实例id<br>
	 *         eid 与piid相同<br>
	 *         windowtitle 任务窗口标题<br>
	 * @throws Exception
	 */
	public DataObject doNewProcessByPdaid(DataObject para) throws Exception {

		// Starts a process from a concrete pdaid. The steps run in order (required variables,
		// tocdmbh/toccode, opening rights, yztdlc duplicates), and the instance is created only if
		// every one passes.
		String bljgid = para.getString("bljgid");
		String pdaid = para.getString("pdaid");

		if (bljgid == null || "".equals(bljgid)) {
			throw new AppException("开启流程出现异常：" + "入参bljgid为空。");
		}
		if (pdaid == null || "".equals(pdaid)) {
			throw new AppException("开启流程出现异常：" + "入参pdaid为空。");
		}

		PDABean pdabean = PDABean.createPDABean(pdaid);

		// 创建流程实例所需参数检查
		NewProcess newprocess = new NewProcess();
		// Required variables are checked on a clone, so the check cannot alter the parameters used
		// later.
		newprocess.checkCreatePIPara(pdabean.getRequiredVarList(), para.clone());

		// 参照层级码表校验
		String firstdp_tocdmbh = pdabean.getFirstDPTocdmbh();
		// "-" is the toccode passed to the rights check whenever the first task point has no
		// tocdmbh, even if the caller supplied and validated its own toccode.
		String firstdp_toccode = "-";
		if (firstdp_tocdmbh == null || "".equals(firstdp_tocdmbh)) {
			// 开启流程入参中传入了tocdmbh和toccode,也需要进行校验
			if (para.containsKey("tocdmbh")) {
				String tocdmbh = para.getString("tocdmbh");
				if (tocdmbh != null && !"".equals(tocdmbh)) {
					if (para.containsKey("toccode") == false) {
						throw new AppException("开启流程出现异常：" + "开启流程入参中传入了参数tocdmbh，"
								+ "但未传入参数tocode，请检查。");
					}
					String toccode = para.getString("toccode");
					if (toccode == null || "".equals(toccode)) {
						throw new AppException("开启流程出现异常：" + "开启流程入参中tocode为空，"
								+ "请检查。");
					}
					ProcessTool ptool = new ProcessTool();
					if (ptool.checkTOCCodeVaild(tocdmbh, toccode) == false) {
						throw new AppException("开启流程出现异常：" + "[" + toccode
								+ "]在tocdmbh[" + tocdmbh + "]下" + "不是合法的code,请检查。");
					}
				}
			}
		} else {
			// 首个DP上配置的tocdmbh必须与入参一致
			if (para.containsKey("tocdmbh") == false) {
				throw new AppException("开启流程出现异常：" + "流程的首个岗位上配置了tocdmbh["
						+ firstdp_tocdmbh + "]，但开启流程的入参中未传入tocdmbh，请检查。");
			}
			String tocdmbh = para.getString("tocdmbh");
			if (tocdmbh == null || "".equals(tocdmbh)) {
				throw new AppException("开启流程出现异常：" + "流程的首个岗位上配置了tocdmbh["
						+ firstdp_tocdmbh + "]，但开启流程的入参中tocdmbh为空，请检查。");
			}
			// With a configured tocdmbh the caller must pass the same value and a non-empty
			// toccode valid in it, and that toccode is then used in the rights check.
			if (tocdmbh.equals(firstdp_tocdmbh) == false) {
				throw new AppException("开启流程出现异常：" + "流程的首个岗位上配置了tocdmbh["
						+ firstdp_tocdmbh + "]，但开启流程的入参中tocdmbh为["
						+ tocdmbh + "]," + "与[" + firstdp_tocdmbh + "]不一致，请检查。");
			}

			if (para.containsKey("toccode") == false) {
				throw new AppException("开启流程出现异常：" + "流程的首个岗位上配置了tocdmbh["
						+ firstdp_tocdmbh + "]，但开启流程的入参中未传入toccode，请检查。");
			}

			firstdp_toccode = para.getString("toccode");
			if (firstdp_toccode == null || "".equals(firstdp_toccode)) {
				throw new AppException("开启流程出现异常：" + "流程的首个岗位上配置了tocdmbh["
						+ firstdp_tocdmbh + "]，但开启流程的入参中toccode为空，请检查。");
			}
			// 判断toccode是否为合法的code
			ProcessTool ptool = new ProcessTool();
			if (ptool.checkTOCCodeVaild(tocdmbh, firstdp_toccode) == false) {
				throw new AppException("开启流程出现异常：" + "[" + firstdp_toccode
						+ "]在tocdmbh[" + tocdmbh + "]下" + "不是合法的code,请检查。");
			}
		}

		// 判断是否有开启权限,如果无,前台要弹出框
		boolean enable = newprocess.checkNewProcessAuth(this.getUser().getUserid(),
				bljgid, pdabean.getPdid(), pdabean.getFirstdptdid(),
				firstdp_toccode);
		// A user without opening rights gets code 2 with the label, the pdid and the role
		// information, instead of an exception.
		if (enable == false) {
			DataObject result = new DataObject();
			JSONObject jobj = new JSONObject();
			jobj.put("pdlabel", pdabean.getPdlabel());
			jobj.put("pdid", pdabean.getPdid());
			jobj.put("rolelist", newprocess.getNewProcessRoleInfo(bljgid,
					pdabean.getPdid(), pdabean.getFirstdptdid(), firstdp_toccode));
			result.put("newprocess_code", "2");
			result.put("newprocess_info", jobj.toString());
			return result;
		}

		// 以下判断业务主体是否已存在
		String yztdlc = pdabean.getYztdlc();
		String poid = pdabean.getPoid();

		StringBuffer sqlBF = new StringBuffer();
		DataStore pids = null;
		// Duplicate checking is skipped when yztdlc is "0" or no poid is configured.
		if ("0".equals(yztdlc) // 不检查
				|| (poid == null || "".equals(poid))) // 未配置业务主体
		{
			// 此处校验主要是判断业务主体的唯一性
		} else {
			ProcessTool protool = new ProcessTool();
			poid = protool.replaceVarnameInConfig(poid, para.clone());
			sqlBF.setLength(0);
			sqlBF.append("select piid   ");
			sqlBF.append("from bpzone.pi_view t  ");
			sqlBF.append("where t.standardpdid=?  ");
			sqlBF.append("      and t.poid=? ");
			sql.setSql(sqlBF.toString());
			// Existing instances are searched by standard pdid, so instances of every customized
			// variant of the same standard process count.
			sql.setString(1, pdabean.getStandardPdid());
			sql.setString(2, poid);
			pids = sql.executeQuery();

			if (pids != null && pids.rowCount() > 0) // 存在
			{
				// yztdlc "2" refuses to open another instance and returns code 3.
				if ("2".equals(yztdlc)) {
					DataObject result = new DataObject();
					JSONObject jobj = new JSONObject();
					jobj.put("pdaid", pdaid);
					result.put("newprocess_code", "3");
					result.put("newprocess_info", jobj.toString());
					return result;
				} else if ("1".equals(yztdlc)) // 单个和多个返回给前端的信息格式不同，分开处理
				{
					if (pids.rowCount() == 1) // 单个,返回piid,直接进流程
					{
						DataObject result = new DataObject();
						JSONObject jobj = new JSONObject();
						jobj.put("pdaid", pdaid);
						jobj.put("piid", pids.getString(0, "piid"));
						result.put("newprocess_code", "5");
						result.put("newprocess_info", jobj.toString());
						return result;
					} else { // 多个，供用户选择
						DataObject result = new DataObject();
						JSONObject jobj = new JSONObject();
						jobj.put("pdaid", pdaid);
						result.put("newprocess_code", "4");
						result.put("newprocess_info", jobj.toString());
						return result;
					}
				}
			}
		}

		// Variables come from the PDA configuration and a clone of the parameters.
		DataObject vardo = newprocess.genCreatePIPara(pdabean.getPdid(), pdaid,
				pdabean.getPdlabel(), para.clone());

		// 创建流程实例
		WorkflowAPI wfAPI = WorkflowAPI.getDefaultWorkflowAPI();
		String piid = wfAPI.createPI(pdaid, vardo);

		// 计算自动环节
		ProcessUtil.doAT(piid, this.getUser());

		sqlBF.setLength(0);
		// The Oracle and PostgreSQL queries differ only in nvl versus COALESCE. Any other database
		// throws at this point, after the instance has already been created.
		if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_ORACLE) {
			sqlBF
					.append(" select a.id_, tia.tpid  ");
			sqlBF
					.append(" from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_task a,    ");
			sqlBF.append("      bpzone.ti_addition tia    ");
			sqlBF.append(" where a.id_=tia.tid    ");
			sqlBF.append("       AND tia.rootpiid=? ");
			// Binding the user id as both the default and the compared value means the task is
			// either unassigned or assigned to the current user.
			sqlBF.append("       and nvl(A.ASSIGNEE_, ? ) = ?        ");
			sqlBF.append("       AND EXISTS ( SELECT * FROM " + ProcessConstants.ACTIVITI_DB_NAME + ".ACT_RU_IDENTITYLINK C    ");
			sqlBF.append("                    WHERE A.ID_ = C.TASK_ID_      ");
			// The user must also be a direct candidate of the task or a member of one of its
			// candidate groups.
			sqlBF
					.append("                          AND ((c.type_='candidate' AND c.user_id_=? )     ");
			sqlBF
					.append("                          OR   EXISTS ( SELECT D.GROUP_ID_      ");
			sqlBF
					.append("                                        FROM " + ProcessConstants.ACTIVITI_DB_NAME + ".ACT_ID_MEMBERSHIP D      ");
			sqlBF.append("                                        WHERE D.USER_ID_ = ?       ");
			sqlBF
					.append("                                              AND D.GROUP_ID_ = C.GROUP_ID_))) ");
		} else if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL) {
			sqlBF
					.append(" select a.id_, tia.tpid  ");
			sqlBF
					.append(" from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_task a,    ");
			sqlBF.append("      bpzone.ti_addition tia    ");
			sqlBF.append(" where a.id_=tia.tid    ");
			sqlBF.append("       AND tia.rootpiid=? ");
			sqlBF
					.append("       and COALESCE(A.ASSIGNEE_, ? ) = ?        ");
			sqlBF
					.append("       AND EXISTS ( SELECT * FROM " + ProcessConstants.ACTIVITI_DB_NAME + ".ACT_RU_IDENTITYLINK C    ");
			sqlBF.append("                    WHERE A.ID_ = C.TASK_ID_      ");
			sqlBF
					.append("                          AND ((c.type_='candidate' AND c.user_id_=? )     ");
			sqlBF
					.append("                          OR   EXISTS ( SELECT D.GROUP_ID_      ");
			sqlBF
					.append("                                        FROM " + ProcessConstants.ACTIVITI_DB_NAME + ".ACT_ID_MEMBERSHIP D      ");
			sqlBF.append("                                        WHERE D.USER_ID_ = ?       ");
			sqlBF
					.append("                                              AND D.GROUP_ID_ = C.GROUP_ID_))) ");
		} else {
			throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"
					+ DatabaseSessionUtil.getDBType() + "】，不支持。");
		}
		sql.setSql(sqlBF.toString());
		String userid = this.getUser().getUserid();
		// Bind order: the root piid first, then the user id four times for the assignee default,
		// the assignee comparison, the candidate user and the group membership.
		sql.setString(1, piid);
		sql.setString(2, userid);
		sql.setString(3, userid);
		sql.setString(4, userid);
		sql.setString(5, userid);
		DataStore tmpds = sql.executeQuery();

		String vtid;
		String vpiid;
		String veid;
		String windowtitle;
		// When the user has no task in the new instance, tid is null and the title empty, but the
		// result is still code 1. eid is always reported as the piid.
		if (tmpds == null || tmpds.rowCount() == 0) {
			vtid = null;
			vpiid =piid;
			veid = piid;
			windowtitle = "";
		} else {
			// With several matching tasks, the first row returned is used; the query has no ORDER
			// BY.
			vtid = tmpds.getString(0, "id_");
			String tpid = tmpds.getString(0, "tpid");
			TDBean tdBean = TDBean.createTDBean(tpid);
			vpiid = piid;
			veid = piid;
			windowtitle = tdBean.getWindowTitle();
		}

		DataObject result = new DataObject();
		JSONObject jobj = new JSONObject();
		jobj.put("tid", vtid);
		jobj.put("piid", vpiid);
		jobj.put("eid", veid);
		jobj.put("windowtitle", windowtitle);

		boolean istz = false;
		if (istz) {
			poid = pdabean.getPoid();
			String polabel = "";
			if (poid == null || "".equals(poid)) {
				poid = pdabean.getPdid();
				polabel = pdabean.getPdlabel();
			} else {
				ProcessTool protool = new ProcessTool();
				poid = protool.replaceVarnameInConfig(poid, para.clone());
				polabel = POHandler.getPOLabel(poid);
			}

			jobj.put("poid_tz", poid);
			jobj.put("polabel_tz", polabel);
		}

		// Code 1 means the instance was created; the JSON carries tid, piid, eid and windowtitle.
		result.put("newprocess_code", "1");
		result.put("newprocess_info", jobj.toString());
		return result;
	}


	/**
	 * 
	 * Description:开启流程（自己开自己用）<br>
	 * 
	 * @param para
	 *            参数包括： <br>
	 *            bljgid pdid：标准流程id<br>
	 *            pdaid：流程定义活动版本id <br>
	 * @return
	 * @throws Exception
	 */
	public DataObject doNewProcessForMe(DataObject para) throws Exception {

		// 开启流程时参数检查
		String bljgid = para.getString("bljgid");
		// Starts a process for the current user alone; the new instance's first task names that
		// user as a candidate, and the user must be an Activiti user.
		String pdid = para.getString("pdid");
		String pdaid = para.getString("pdaid", ""); // 流程定义活动版本id
		String userid = this.getUser().getUserid();

		if (wfAPI.isActivitiUser(userid) == false) {
			throw new AppException("使用doNewProcessForMe开启流程，登录用户需要是Activiti用户。");
		}

		PDABean pdabean_input = null;
		// Without a pdid, the pdid is taken from the given pdaid, and that PDA is used as is,
		// skipping the version selection below.
		if (pdid == null || pdid.equals("")) {
			pdabean_input = PDABean.createPDABean(pdaid);
			pdid = pdabean_input.getPdid();
		}
		// 获取客户化后的pdid
		PDBean pdBean = PDBean.createPDBean(this.getCustomPdid(bljgid, pdid));
		DataObject result = new DataObject();

		String apptype = "";
		// 获取当前zone的类型
		StringBuffer sb = new StringBuffer();
		sb.append(" SELECT t.config_value apptype ");
		sb.append(" FROM bpzone.syspara t ");
		sb.append(" WHERE t.config_name='apptype' ");
		sql.setSql(sb.toString());
		DataStore vdsAPPType = sql.executeQuery();
		if (vdsAPPType == null || vdsAPPType.rowCount() == 0) {
			apptype = "RunZone";
		} else {
			// 获取配置的类型
			apptype = vdsAPPType.getString(0, "apptype");
		}

		// A missing, empty or unrecognized apptype is treated as RunZone rather than raising an
		// error.
		if (apptype == null
				|| "".equals(apptype)
				|| ("TestZone".equals(apptype) == false && "RunZone".equals(apptype) == false)) {
			apptype = "RunZone";
		}

		if (pdabean_input == null) {
			if ("TestZone".equals(apptype)) {
				DataStore pdaDS = pdBean.getPdaDS();
				// TestZone with several versions returns code 6; otherwise row 0 of the versions
				// is used.
				if (pdaDS.rowCount() > 1) {
					JSONObject jobj = new JSONObject();
					result.put("newprocess_code", "6");
					result.put("newprocess_info", jobj.toString());
					return result;
				} else {
					pdaid = pdaDS.getString(0, "pdaid");
					pdabean_input = PDABean.createPDABean(pdaid);
				}
			} else {
				pdaid = pdBean.getActivePdaid();
				pdabean_input = PDABean.createPDABean(pdaid);
				String versiontype = pdabean_input.getVersionType();
				// In RunZone the active version must be of type "released".
				if (versiontype == null || versiontype.equals("released") == false) {
					throw new AppException("流程定义[" + pdid
							+ "]不存在发布版本，请先发布版本，在进行业务办理。");
				}
			}
		}
		// 首个业务环节必须允许动态添加有权处理人
		String dptdid = pdabean_input.getFirstdptdid();
		StringBuffer sqlBuffer = new StringBuffer();
		sqlBuffer.append(" SELECT tp.zcyqclr ");
		sqlBuffer.append(" FROM bpzone.task_point tp ");
		sqlBuffer.append(" WHERE tp.pdaid = ? AND tp.dptdid = ?");

		// Looks up the zcyqclr setting of the first task point of the chosen pdaid; "0" is
		// refused, because this path needs to add the current user as a handler dynamically.
		sql.setSql(sqlBuffer.toString());
		sql.setString(1, pdaid);
		sql.setString(2, dptdid);
		DataStore temp = sql.executeQuery();
		String zcyqclr = temp.getString(0, "zcyqclr");
		if (zcyqclr.equals("0")) {
			throw new AppException("使用doNewProcessForMe开启流程，第一个岗位任务节点需要配置为允许动态添加有权处理人。");
		}

		NewProcess newProcess = new NewProcess();

		// 一主体多流程验证
		DataObject checkYztdlcObj = newProcess.checkYztdlc(pdabean_input, para);
		String yztdlc = checkYztdlcObj.getString("yztdlc");
		int picount = checkYztdlcObj.getInt("picount", 0);

		if ("0".equals(yztdlc) // 不检查
				|| picount <= 0) // 不存在同一业务主体的流程实例
		{
			// 此处校验主要是判断业务主体的唯一性
		} else {
			// 一主体一流程配置为2时,不允许开启流程。
			if ("2".equals(yztdlc))
			{
				JSONObject jobj = new JSONObject();
				jobj.put("pdaid", pdaid);
				result.put("newprocess_code", "3");
				result.put("newprocess_info", jobj.toString());
				return result;
			} else if ("1".equals(yztdlc)) // 单个和多个返回给前端的信息格式不同，分开处理
			{
				if (picount == 1) // 单个,返回piid,直接进流程
				{
					JSONObject jobj = new JSONObject();
					jobj.put("pdaid", pdaid);
					jobj.put("piid", checkYztdlcObj.getString("piid"));
					result.put("newprocess_code", "5");
					result.put("newprocess_info", jobj.toString());
					return result;
				} else { // 多个，供用户选择

					JSONObject jobj = new JSONObject();
					jobj.put("pdaid", pdaid);
					result.put("newprocess_code", "4");
					result.put("newprocess_info", jobj.toString());
					return result;
				}

			} else {
				throw new AppException("流程定义[" + pdaid + "]配置的一主体多流程不合法，只能配置为允许、警告或禁止。");
			}

		}

		// The candidate is set before afterDoNewProcess, whose task query only matches a user who
		// is a candidate of the task or in one of its candidate groups.
		String piid = newProcess.createPI(pdabean_input, para);
		this.setCurrentUserAsCandidateUser(piid);
		return this.afterDoNewProcess(piid, result);
	}
    
	//将当前的操作用户作为流程实例第一个活动中的候选处理人
	private void setCurrentUserAsCandidateUser(String piid) throws AppException{
		// Builds a candidate set holding only the current user and applies it using the piid as
		// the execution id.
		DynamicCandidateSet candidate = new DynamicCandidateSet();
		candidate.addCandidateUser(this.getUser().getUserid());
		ProcessUtil.setDynamicCandidateSetByEid(piid,candidate); // 将当前用户作为第一个环节的候选处理人
		

	}
	
	/**
	 * 
	 * Description: piid创建成功后，进行后续操作。<br>
	 * 
	 * 
	 * @param piid
	 * @param result
	 * @return
	 * @throws Exception
	 */
	private DataObject afterDoNewProcess(String piid, DataObject result)
			throws Exception {
		// 计算自动环节
		ProcessUtil.doAT(piid, this.getUser());
			// 排除自动环节，得到当前用户可处理的任务
			StringBuffer sqlBF = new StringBuffer();
			sqlBF.setLength(0);
			// Unsupported database types throw here, after the instance and its candidate have
			// already been created.
			if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_ORACLE) {
				sqlBF
						.append("    select a.id_, tia.tpid  ");
				sqlBF
						.append("    from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_task a,    ");
				sqlBF.append("         bpzone.ti_addition tia    ");
				sqlBF.append("    where a.id_=tia.tid    ");
				sqlBF.append("          AND tia.rootpiid=? ");
				sqlBF
						.append("           and nvl(A.ASSIGNEE_, ? ) = ?        ");
				sqlBF
						.append("           AND EXISTS ( SELECT * FROM " + ProcessConstants.ACTIVITI_DB_NAME + ".ACT_RU_IDENTITYLINK C    ");
				sqlBF
						.append("                        WHERE A.ID_ = C.TASK_ID_      ");
				sqlBF
						.append("                              AND ((c.type_='candidate' AND c.user_id_=? )     ");
				sqlBF
						.append("                              OR   EXISTS ( SELECT D.GROUP_ID_      ");
				sqlBF
						.append("                                            FROM " + ProcessConstants.ACTIVITI_DB_NAME + ".ACT_ID_MEMBERSHIP D      ");
				sqlBF
						.append("                                            WHERE D.USER_ID_ = ?       ");
				sqlBF
						.append("                                                  AND D.GROUP_ID_ = C.GROUP_ID_))) ");
			} else if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL) {
				sqlBF
						.append("    select a.id_, tia.tpid  ");
				sqlBF
						.append("    from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_task a,    ");
				sqlBF.append("         bpzone.ti_addition tia    ");
				sqlBF.append("    where a.id_=tia.tid    ");
				sqlBF.append("          AND tia.rootpiid=? ");
				sqlBF
						.append("           and COALESCE(A.ASSIGNEE_, ? ) = ?        ");
				sqlBF
						.append("           AND EXISTS ( SELECT * FROM " + ProcessConstants.ACTIVITI_DB_NAME + ".ACT_RU_IDENTITYLINK C    ");
				sqlBF
						.append("                        WHERE A.ID_ = C.TASK_ID_      ");
				sqlBF
						.append("                              AND ((c.type_='candidate' AND c.user_id_=? )     ");
				sqlBF
						.append("                              OR   EXISTS ( SELECT D.GROUP_ID_      ");
				sqlBF
						.append("                                            FROM " + ProcessConstants.ACTIVITI_DB_NAME + ".ACT_ID_MEMBERSHIP D      ");
				sqlBF
						.append("                                            WHERE D.USER_ID_ = ?       ");
				sqlBF
						.append("                                                  AND D.GROUP_ID_ = C.GROUP_ID_))) ");
			} else {
				throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"
						+ DatabaseSessionUtil.getDBType() + "】，不支持。");
			}
			sql.setSql(sqlBF.toString());
			String userid = this.getUser().getUserid();
			sql.setString(1, piid);
			sql.setString(2, userid);
			sql.setString(3, userid);
			sql.setString(4, userid);
			sql.setString(5, userid);
			DataStore tmpds = sql.executeQuery();

			String vtid;
			String vpiid;
			String veid;
			String windowtitle;
			// No matching task gives a null tid and an empty title; eid is always reported as the
			// piid.
			if (tmpds == null || tmpds.rowCount() == 0) {
				vtid = null;
				vpiid =piid;
				veid = piid;
				windowtitle = "";
			} else {
				vtid = tmpds.getString(0, "id_");
				String tpid = tmpds.getString(0, "tpid");
				TDBean tdBean = TDBean.createTDBean(tpid);
				vpiid = piid;
				veid = piid;
				windowtitle = tdBean.getWindowTitle();
			}

			JSONObject jobj = new JSONObject();
			jobj.put("tid", vtid);
			jobj.put("piid", vpiid);
			jobj.put("eid", veid);
			jobj.put("windowtitle", windowtitle);

		result.put("newprocess_code", "1");
		result.put("newprocess_info", jobj.toString());
		return result;
	}

	/**
	 * 
	 * Description:进行DoCloseUTPEvent前事件的检查处理。<br>
	 * 
	 * @param para
	 *            参数包括：<br>
	 *            tid 任务id
	 * @return result 参数包括：<br>
	 *         closeutp_code 事件检查的代码 true:1 可以关闭 false:2 不能关闭<br>
	 *         closeutp_info 事件返回的信息<br>
	 * @throws Exception
	 */
	public DataObject closeUTPEvent(DataObject para) throws Exception {

		// 判断任务状态和签收人
		String tid = para.getString("tid");

		// Uses the same active-and-claimed-by-me test as checkClaim: code "1" allows closing and
		// code "2" refuses, and closeutp_info is always empty.
		boolean auth;
		TIBean tiBean = new TIBean(tid);
		String isActive=tiBean.getIsActive();
		String assignee=tiBean.getAssignee();
		if ( "1".equals(isActive) && assignee != null && this.getUser().getUserid().equals(assignee)) {
			auth = true;
		} else {
			auth = false;
		}
		// 该任务已经由当前用户签收，可以关闭
		if (auth) {
			String closeutp_code = "1";
			String closeutp_info = "";
			DataObject result = new DataObject();
			result.put("closeutp_code", closeutp_code);
			result.put("closeutp_info", closeutp_info);
			return result;
		} else { // 不能关闭
			String closeutp_code = "2";
			String closeutp_info = "";
			DataObject result = new DataObject();
			result.put("closeutp_code", closeutp_code);
			result.put("closeutp_info", closeutp_info);
			return result;
		}

	}

	/**
	 * 
	 * Description:获取某个流程定义（客户化后）下的所有版本 <br>
	 * 
	 * @param para
	 *            参数包括： <br>
	 *            pdid:流程定义id <br>
	 *            bljgid: 业务机构id
	 * 
	 * @return 参数包括： 其参数包括: <br>
	 *         vds 由pdaid 版本id、publish_time 发布时间组成的DataStore
	 * @throws Exception
	 */
	public DataObject getPDAVersion(DataObject para) throws Exception {
		// Lists pdaid and publish_time for every version of the organization's customized
		// definition.
		String pdid = para.getString("pdid");
		String bljgid = para.getString("bljgid");

		// 获取客户化后的pdid
		pdid = this.getCustomPdid(bljgid, pdid);

		sql
				.setSql(" select t.pdaid, t.publish_time  from bpzone.process_define_in_activiti t  where t.pdid=?");
		sql.setString(1, pdid);
		DataStore vdsPDA = sql.executeQuery();
		DataObject result = new DataObject();
		result.put("vds", vdsPDA);
		return result;
	}

	/**
	 * 
	 * Description: 查询当前任务的推送信息。<br>
	 * 
	 * @param para
	 *            参数包括：<br>
	 *            tid 任务id
	 * @return 参数包括：
	 *         <table border="1" cellspacing="0" cellpadding="0">
	 *         <tbody>
	 *         <tr>
	 *         <td>参数名称</td>
	 *         <td>参数含义</td>
	 *         </tr>
	 *         <tr>
	 *         <td>errords</td>
	 *         <td>
	 *         包括error_txt和error_time的DataStore。其中，error_txt是失败推送的主提醒信息。</td>
	 *         </tr>
	 *         </tbody>
	 *         </table>
	 * @throws AppException
	 */
	public DataObject queryTPWatchdogExceptionInfo(DataObject para)
			throws AppException {
		// Requires a tid and returns the watchdog error rows for that task under errords, or an
		// empty DataStore when there are none.
		String tid = para.getString("tid");
		if (tid == null || "".equals(tid)) {
			throw new AppException("查询当前任务的推送信息时出错：" + "入参tid为空。");
		}
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF
				.append("select a.tpwathcdog_error_txt error_txt, a.tpwathcdog_error_time error_time   ");
		sqlBF.append("from bpzone.ti_tpwatchdog_error_log a  ");
		sqlBF.append("where a.tid=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, tid);
		DataStore tmpds = sql.executeQuery();
		if (tmpds == null || tmpds.rowCount() == 0) {
			DataObject result = new DataObject();
			result.put("errords", new DataStore());
			return result;
		} else {
			// Only row 0 gets the CLOB text copied into error_txt_str; any further rows keep only
			// the raw column.
			tmpds.put(0, "error_txt_str", tmpds.getClobAsString(0, "error_txt"));
			DataObject result = new DataObject();
			result.put("errords", tmpds);
			return result;
		}

	}

	/**
	 * 
	 * Description:设置当前任务标题<br>
	 * 
	 * @param para
	 *            参数包括：<br>
	 *            tid 当前任务id <br>
	 *            utpdistitle 修改之后的utc标题
	 * @return
	 * @throws AppException
	 */
	public DataObject setUTPDisTitle(DataObject para) throws AppException {
		// Both tid and the new title must be non-empty before the title is stored through
		// ProcessUtil.
		String tid = para.getString("tid", "");
		String utpdistitle = para.getString("utpdistitle", "");
		if (tid == null || "".equals(tid)) {
			throw new AppException("修改UTP标题出现异常：" + "入参tid不能为空，请在utc页面调用。");
		}
		if (utpdistitle == null || "".equals(utpdistitle)) {
			throw new AppException("修改UTP标题出现异常：" + "入参utpdistitle不能为空。");
		}

		ProcessUtil.setUTPDisTitle(tid, utpdistitle);
		return null;
	}

	/**
	 * 
	 * Description: 初始化主体信息，目前只校验入参。<br>
	 * 
	 * @param para
	 *            参数包括： <br>
	 *            piid 流程实例id <br>
	 *            poid_tz 当前PI所属业务对象id <br>
	 *            polabel_tz 当前PI所属业务对象名称
	 * 
	 * @return
	 * @throws AppException
	 */
	public DataObject initPOInTZ(DataObject para) throws AppException {

		// Only checks that piid, poid_tz and polabel_tz are all non-empty, throwing on the first
		// that is missing; nothing is stored, and it returns null.
		String piid = para.getString("piid");
		String poid_tz = para.getString("poid_tz");
		String polabel_tz = para.getString("polabel_tz");

		if (piid == null || "".equals(piid)) {
			throw new AppException("初始化业务主体时出错：" + "入参piid不能为空。");
		}
		if (poid_tz == null || "".equals(poid_tz)) {
			throw new AppException("初始化业务主体时出错：" + "入参poid_tz不能为空。");
		}

		if (polabel_tz == null || "".equals(polabel_tz)) {
			throw new AppException("初始化业务主体时出错：" + "入参polabel_tz不能为空。");
		}

		return null;
	}

	/**
	 * 
	 * Description: 修改流程实例发生过操作的标识。<br>
	 * 
	 * @param para
	 *            参数包括：<br>
	 *            piid 流程实例id
	 * @return null
	 * @throws AppException
	 */
	public DataObject changePiOperatedFlag(DataObject para) throws AppException {
		// Sets operatedflag to '1' for the instance in both the running and the history addition
		// tables.
		String piid = para.getString("piid");
		if (piid == null || piid.equals(""))
			throw new AppException("修改流程实例发生操作标识时出错：入参piid不能为空");
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF
				.append("update bpzone.pi_addition a set operatedflag = '1' where a.piid = ? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, piid);
		sql.executeUpdate();
		// 更新历史表

		sqlBF.setLength(0);
		// The history update runs regardless of how many rows the first update changed, so an
		// instance present in only one table is still marked.
		sqlBF
				.append("update bpzone.pi_hi_addition a set operatedflag = '1' where a.piid = ? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, piid);
		sql.executeUpdate();
		return null;

	}
	
}
