/*
 * Builds a user's to-do list from workflow-engine tasks joined to the bpzone tables, and serves
 * related lookups over process instances and aggregations. queryWorklist works one application at
 * a time. Apps deployed in this database go through queryWorklistInCurrentApp, and other apps are
 * called through a remote service. The per-app tids, groupds and base64 JSON aiMap results are
 * then merged. queryWorklistInCurrentApp builds its SQL from getAssigneeOnlySQL or
 * getCandidateWithoutAssigneeSQL plus the getAdditionalSQLCondition filters, then optionally
 * splits aggregated rows into aiMap and builds groups. genExtendWids and genWids cap and order the
 * merged items, and genWiFromTi and genWiFromAi convert them into one row shape. Every query sets
 * its text and parameters on the shared sql object just before executing.
 */
package com.solvovex.apps.process.query.wlEngine;

import com.solvovex.apps.process.bean.ADBean;
import com.solvovex.apps.process.bean.BeanCacheUtil;
import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.apps.process.util.WorkdayUtil;
import com.solvovex.framework.common.BusinessNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.SecUtil;
import com.solvovex.framework.util.database.DatabaseSessionUtil;
import com.solvovex.framework.workFlow.BPO;
import com.solvovex.lesb.serviceclient.LocalServiceClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Service methods take and return DataObject maps. Most take the user from getUser(), but
 * queryWorklistInCurrentApp and queryPIByUserInApp read userid from their parameters instead.
 */
public class WLEngineBPO extends BPO {

    /**
     * 获取当前用户的待办信息，包括聚集的推送事项和工作流引擎中的待办任务。
     * <p>
     * para中的参数列表：
     * scope：待办事项的范围设定。1：只查询当前用户为assignee的待办应用；2、只查询当前用户没有被指定为assignee但是被设置为候选人的待办事项；
     * 3、查询所有和当前登录用户有关系的待办事项。默认为3；
     * maxWiNumber：需要查询的待办事项的数目上限。默认为1000000（一百万）；
     * aggSupportedFlag：是否查询聚集事项。1：查询；0：不查询。默认为0；
     * groupneeded：是否需要待办分组信息。1：需要；0：不需要。默认为0；
     * showtlsj：是否需要显示待办事项的停留时间。true或false。默认为false；
     * showBusinessTime：是否显示待办事项的业务办理时间。true或false。默认为false；
     * showPICreateTime：是否显示待办事项的流程实例创建时间。true或false。默认为false；
     * _process_objectid:流程实例类型id,按照流程实例类型id进行过滤查询；
     * _process_appidarr:应用id列表，逗号分割。可指定以上多个应用的待办进行连接查询；
     * _process_appid：应用id，只查询app_id=_process_appid的待办信息；
     * _process_m_support：是否支持手机 ；
     * _process_*：其他以_process_开头的参数按同名流程变量的值进行过滤；
     * 
     * @param para
     * @return result 返回的结果微对象 包括以下内容：
     *         worklistds：待办事项列表，一行代表一个待办。包含groupid、witype、tid、label、alarmtype、adid、tctime、title、piid、appid、
     *         isCurrentApp等字段，按参数还可包含tlsj、businessTime、picreatetime；
     *         groupds：待办事项分组数据集合，存在groupid、label、num三个字段。一个对象代表一个分组，groupid为分组的id，label为分组的文本标签，
     *         num为该分组下存在的待办数量；
     * @throws Exception
     */
    public DataObject queryWorklist(DataObject para) throws Exception {
        // These flags stay strings and are later tested with equals("true"), so any other text,
        // such as TRUE, counts as off.
        String showtlsj = para.getString("showtlsj", "false");
        String showBusinessTime = para.getString("showBusinessTime", "false");
        String showPICreateTime = para.getString("showPICreateTime", "false");
        // An explicit maxWiNumber is used as given here; a zero or negative value is replaced by
        // one million later inside genExtendWids.
        int maxWiNumber;
        if (para.containsKey("maxWiNumber") == true)
            maxWiNumber = para.getInt("maxWiNumber");
        else
            maxWiNumber = 1000000;

        // worklistPara is shared by every app queried below. Only _process_appid is overwritten
        // per app, so all other filters apply equally to each one.
        DataObject worklistPara = genVarlist(para);// 去除表单变量之外的其他变量

        // Each row holds an appid and, once its query succeeds, the result under worklist. The
        // merge loop reads worklist from every remaining row, so a row whose query fails has to be
        // removed.
        DataStore appidlist = new DataStore();// 待查询的待办事项所属应用
        // A single _process_appid is always queried in this database, without the deployment check
        // used for the array.
        if (para.containsKey("_process_appid")) {
            String appid = para.getString("_process_appid");
            appidlist.put(0, "appid", appid);

            worklistPara.put("_process_appid", appid);
            DataObject result = queryWorklistInCurrentApp(worklistPara);
            appidlist.put(0, "worklist", result);
        }
        // Entries are trimmed, and an appid already in appidlist is skipped by the find check. For
        // example, _process_appid A with an array "A, B,A" queries A and B once each.
        if (para.containsKey("_process_appidarr")) {
            Object varValue = para.get("_process_appidarr");
            String[] appidarr = varValue.toString().split(",");
            for (int i = 0; i < appidarr.length; i++) {
                String appid = appidarr[i].trim();
                if (appidlist.find("appid == " + appid) < 0) {
                    worklistPara.put("_process_appid", appid);
                    // The row is added before querying so that rowCount() - 1 addresses it both
                    // when storing the result and when removing it on failure.
                    appidlist.put(appidlist.rowCount(), "appid", appid);
                    try {
                        if (appid.equals(BusinessNames.APPID)) {// 如果和本应用的APPID相同，则使用本应用的查询方法。
                            DataObject result = queryWorklistInCurrentApp(worklistPara);
                            appidlist.put(appidlist.rowCount() - 1, "worklist", result);
                        } else {// 否则根据流程部署所在的数据库判断。
                            if (isAPPIncurrentDB(appid)) { // 该APP的流程定义被部署在本地库中。
                                DataObject result = queryWorklistInCurrentApp(worklistPara);
                                appidlist.put(appidlist.rowCount() - 1, "worklist", result);
                            } else {// 该APP被部署在其他数据库中。
                                // A remote app is reached through the service named appid +
                                // "_AFSService", method getWorklist, with a 10000 ms wait. Its
                                // result must carry tids, groupds and a base64 aiMap like
                                // queryWorklistInCurrentApp returns, because the merge loop reads
                                // those keys.
                                DataObject sResult = LocalServiceClient.invokeServiceWithWaitTime(appid + "_AFSService", "getWorklist", worklistPara, 10000L);
                                appidlist.put(appidlist.rowCount() - 1, "worklist", sResult);
                            }
                        }
                    } catch (Exception e) {
                        // 该应用查询失败时，不影响整个待办的查询。
                        appidlist.remove(appidlist.rowCount() - 1);
                    }
                }
            }
        }
        // With neither parameter, the app list comes from the distinct pistartappid values in
        // ti_addition. Each app is queried in this database, with no deployment check and no
        // remote call.
        if (!para.containsKey("_process_appid") && !para.containsKey("_process_appidarr")) {
            sql.setSql(" select distinct pistartappid from bpzone.ti_addition ");
            DataStore appidds = sql.executeQuery();
            // With no rows, appidlist stays empty, the merge loop does nothing, and an empty
            // worklistds and groupds are returned.
            if (appidds == null || appidds.rowCount() == 0) {
                // do nothing.
            } else {
                Iterator<DataObject> appiddit = appidds.iterator();
                while (appiddit.hasNext()) {
                    DataObject appiddo = appiddit.next();
                    String appid = appiddo.getString("pistartappid");
                    appidlist.put(appidlist.rowCount(), "appid", appid);

                    worklistPara.put("_process_appid", appid);
                    DataObject result = queryWorklistInCurrentApp(worklistPara);
                    appidlist.put(appidlist.rowCount() - 1, "worklist", result);
                }
            }
        }

        DataStore tids = new DataStore(); // 常规带办事项
        DataStore groupds = new DataStore(); // 所有的分组数据，顺序为：全部+聚集+开始节点...
        // Keys are adids and values are JSON strings holding the counters and display fields built
        // by splitAiMapFromTids.
        DataObject aiMap = new DataObject();// 最终汇总用的ai聚集数据集合
        for (int i = 0; i < appidlist.size(); i++) {
            DataObject appdo = (DataObject) appidlist.getObject(i, "worklist");

            DataStore tidsAPP = appdo.getDataStore("tids");
            DataStore groupdsAPP = appdo.getDataStore("groupds");
            // aiMap arrives as base64-encoded JSON, so it is decoded and parsed back into a map
            // before being merged.
            DataObject aiMapAPP = DataObject.parseJSON(new String(SecUtil.base64Decode(appdo.getString("aiMap"))));

            // No re-sort by CREATE_TIME_ follows the merge; genWids later regroups items by alarm
            // type and keeps the tids order within each group.
            tids.combineDatastore(tidsAPP);
            groupds.combineDatastore(groupdsAPP);
            aiMap.putAll(aiMapAPP);
        }
        // 合并多个应用的分组后，只保留一行groupid==":all"的行，并重新统计其数量。
        while (groupds.findAll("groupid == :all").size() > 1)
            groupds.remove(groupds.find("groupid == :all", groupds.find("groupid == :all") + 1));
        // Example: two apps that each return an :all row leave one such row after the loop above.
        // Its num becomes the merged task count plus the aggregation count, for instance 6 + 2 =
        // 8. When groupneeded is not 1, no app returns groups and this step is skipped.
        if (groupds.findAll("groupid == :all").size() > 0) {
            groupds.put(groupds.find("groupid == :all"), "num", tids.rowCount() + aiMap.size());
        }

        // The cap applies to the merged list. The per-app queries return all of their matching
        // tasks, so maxWiNumber limits the total and not each app.
        DataStore wids = genExtendWids(tids, aiMap, maxWiNumber, showtlsj, showBusinessTime, showPICreateTime);// 最终汇总之后待查询的所有事项。

        DataObject result = new DataObject();
        result.put("worklistds", wids);
        result.put("groupds", groupds);

        return result;
    }

    /**
     * 判断该APP的流程是否部署在了本数据库中，
     * 
     * @param appid
     * @return
     * @throws AppException
     */
    private boolean isAPPIncurrentDB(String appid) throws AppException {
        // A null or empty appid is treated as not deployed in this database.
        if (appid == null || appid.equals(""))
            return false;

        if (appid.equals(BusinessNames.APPID))
            return true;

        // Any row in app_process_deploy_stamp for the appid counts as a local deployment; the
        // row's content is not examined.
        sql.setSql(" select 1 from bpzone.app_process_deploy_stamp a where a.appid = ? ");
        sql.setString(1, appid);
        DataStore vds = sql.executeQuery();
        if (vds != null && vds.rowCount() > 0) {
            return true;
        }

        return false;
    }

    /**
     * 生成查询待办所需的参数，其中只保留以_process_开头的变量。
     * 
     * @param para
     * @return
     * @throws AppException
     */
    private DataObject genVarlist(DataObject para) throws AppException {
        Iterator<?> iterator = para.keySet().iterator();
        DataObject result = new DataObject();
        // scope, the display flags and maxWiNumber are copied with the same defaults
        // queryWorklistInCurrentApp applies, so every app sees identical settings.
        result.put("userid", getUser().getUserid());
        result.put("scope", para.getString("scope", "3"));
        result.put("aggSupportedFlag", para.getString("aggSupportedFlag", "0"));
        result.put("groupneeded", para.getString("groupneeded", "0"));
        result.put("showtlsj", para.getString("showtlsj", "false"));
        result.put("showBusinessTime", para.getString("showBusinessTime", "false"));
        result.put("showPICreateTime", para.getString("showPICreateTime", "false"));
        result.put("maxWiNumber", para.getInt("maxWiNumber", 1000000));
        // Among the _process_ keys, potypeid, appidarr and appid are dropped, because the caller
        // sets _process_appid per app. m_support is converted to a boolean. Every other key is
        // copied as is and later becomes a process-variable filter in getAdditionalSQLCondition.
        while (iterator.hasNext()) {
            String varName = (String) iterator.next();
            if (varName.startsWith("_process_")) {
                if ("_process_objectid".equals(varName) == true) {
                    result.put("_process_objectid", para.getString(varName));
                } else if ("_process_potypeid".equals(varName) == true) {
                    // do nothing;
                } else if ("_process_pdid".equals(varName) == true) {
                    result.put("_process_pdid", para.getString(varName));
                } else if ("_process_appidarr".equals(varName) == true) {
                    // do nothing;
                } else if ("_process_appid".equals(varName) == true) {
                    // do nothing;
                } else if ("_process_m_support".equals(varName) == true) {
                    result.put("_process_m_support", para.getBoolean(varName));
                } else {
                    result.put(varName, para.get(varName));
                }
            }
        }
        return result;
    }

    /**
     * 获取指定用户在本应用中的待办信息，包括聚集的推送事项和工作流引擎中的待办任务。
     * <p>
     * para中的参数列表：
     * userid：要查询的用户的id；
     * scope：待办事项的范围设定。1：只查询当前用户为assignee的待办应用；2、只查询当前用户没有被指定为assignee但是被设置为候选人的待办事项；
     * 3、查询所有和当前登录用户有关系的待办事项。默认为3；
     * aggSupportedFlag：是否查询聚集事项。1：查询；0：不查询。默认为0；
     * groupneeded：是否需要待办分组信息。1：需要；0：不需要。默认为0；
     * showtlsj：是否需要显示待办事项的停留时间。true或false。默认为false；
     * showPICreateTime：是否显示待办事项的流程实例创建时间。true或false。默认为false；
     * _process_objectid:流程实例类型id,按照流程实例类型id进行过滤查询；
     * _process_*：其他以_process_开头的参数作为附加的过滤条件；
     * 
     * @param para
     * @return result 返回的结果微对象 包括以下内容：
     *         tids：常规待办事项列表；
     *         aiMap：聚集事项集合（base64编码的JSON），一个键值对代表一个聚集事项，包含exceedNum、warnNum、normalNum、adptitle、jjms、jjfs和appid，
     *         前三个分别对应超时、预警和正常待办的个数；
     *         groupds：待办事项分组数据集合，存在groupid、label、num三个字段。一个对象代表一个分组，groupid为分组的id，label为分组的文本标签，
     *         num为该分组下存在的待办数量；
     * @throws Exception
     */
    public DataObject queryWorklistInCurrentApp(DataObject para) throws Exception {
        String userid = para.getString("userid");// 当前使用的用户身份
        String scope = para.getString("scope", "3");
        String showtlsj = para.getString("showtlsj", "false");
        String showPICreateTime = para.getString("showPICreateTime", "false");

        String sqltxt = "";
        // Scope 3 unions the two base queries and appends the filters to each half, because each
        // half has its own WHERE clause using aliases a and tia. UNION also drops duplicate rows,
        // and the trailing order by sorts the combined result.
        if (scope.equals("1")) {
            sqltxt = getAssigneeOnlySQL(userid, showtlsj, showPICreateTime) + getAdditionalSQLCondition(para);
        } else if (scope.equals("2")) {
            sqltxt = getCandidateWithoutAssigneeSQL(userid, showtlsj, showPICreateTime) + getAdditionalSQLCondition(para);
        } else if (scope.equals("3")) {
            sqltxt = getAssigneeOnlySQL(userid, showtlsj, showPICreateTime) + getAdditionalSQLCondition(para) + " union " + getCandidateWithoutAssigneeSQL(userid, showtlsj, showPICreateTime) + getAdditionalSQLCondition(para);
        } else {
            // Any other value, including an empty string, stops the query with an AppException.
            throw new AppException("查询待办事项时出错：标签[worklist]设置的scope必须是1或2或3。");
        }

        // Tasks come back newest first, and that order carries through to genWids.
        sql.setSql(sqltxt + " order by CREATE_TIME_ desc ");
        DataStore tids = sql.executeQuery();
        DataObject aiMap = new DataObject();
        String aggSupportedFlag = para.getString("aggSupportedFlag", "0");
        // With aggregation on, rows that have an adid are moved out of tids into aiMap. With it
        // off, those rows stay in tids and are listed as ordinary tasks.
        if (aggSupportedFlag.equals("1")) {
            aiMap = splitAiMapFromTids(tids);// 将tids中带有adid字段的数据取出来，放进aiMap中。
        } else {
            aiMap = new DataObject();// aiMap置空,不包含聚集事项。
        }

        String groupNeeded = para.getString("groupneeded", "0");
        DataStore groupds = null;
        // genGroupds runs after the split, so its per-definition counts cover only the tasks left
        // in tids. It also rewrites proc_def_id_ in tids to the short pdid.
        if ("1".equals(groupNeeded)) {
            groupds = genGroupds(tids, aiMap);
        } else {
            groupds = new DataStore();
        }

        int maxWiNumber;
        if (para.containsKey("maxWiNumber") == true)
            maxWiNumber = para.getInt("maxWiNumber");
        else
            maxWiNumber = 1000000;

        DataObject result = new DataObject();
        result.put("tids", tids);
        // aiMap is serialized to JSON and then base64-encoded; queryWorklist reverses both steps
        // when merging.
        result.put("aiMap", SecUtil.base64Encode(aiMap.toJSON().getBytes()));
        result.put("groupds", groupds);

        return result;
    }

    /**
     * 用户获取该应用中的待办信息。
     * para中的参数列表：
     * userid：要查询的用户的id；
     * appid：要查询的用户的appid；
     * 
     * @param para
     * @return result 返回的结果微对象 包括以下内容：
     *         pivds：待办事项列表，一行代表一个待办。存在tdlabel、piid、pdlabel、start_time_、poid五个字段；
     * @throws Exception
     */
    public DataObject queryPIByUserInApp(DataObject para) throws Exception {
        String userid = para.getString("userid");// 当前使用的用户身份
        String appid = para.getString("appid");// 流程实例所在应用的appid
        DataObject result = new DataObject();
        DataStore vds = new DataStore();

        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        // Both branches build one label per process instance that lists the task names from
        // ti_view, in the form 等待：【name1,name2】. PostgreSQL uses string_agg and other databases
        // use listagg.
        if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL)// postgre
            sqlBF.append("select '等待：【'||string_agg(cast(m.name_ as varchar), ',' order by m.piid)||'】' as tdlabel, ");
        else
        sqlBF.append("select '等待：【'||listagg(to_char(m.name_), ',') within group(order by m.piid)||'】' as tdlabel, ");
        sqlBF.append("       min(m.piid) piid, ");
        sqlBF.append("       min(m.pdlabel) pdlabel, ");
        sqlBF.append("       min(m.createtime) start_time_, ");
        sqlBF.append("       min(m.poid) poid ");
        // The inner select joins instances started in appid with history tasks assigned to the
        // user. After GROUP BY piid, each instance appears once, and the min() columns pick single
        // values from its rows.
        sqlBF.append("  from (select distinct a.piid, a.pdlabel, a.createtime, c.name_, d.poid ");
        sqlBF.append("          from bpzone.pi_view_with_define_info a, ");
        sqlBF.append("               " + ProcessConstants.ACTIVITI_DB_NAME + ".act_hi_taskinst        b, ");
        sqlBF.append("               bpzone.ti_view                  c, ");
        sqlBF.append("               bpzone.pi_addition              d ");
        sqlBF.append("         where a.piid = b.proc_inst_id_ ");
        sqlBF.append("           and a.pistartappid = ? ");
        sqlBF.append("           and b.assignee_ = ? ");
        sqlBF.append("           and a.piid = c.piid ");
        sqlBF.append("           and c.piid = d.piid) m ");
        sqlBF.append(" GROUP BY m.piid ");
        sqlBF.append(" order by start_time_ desc ");

        sql.setSql(sqlBF.toString());
        // Parameters bind in placeholder order: appid for pistartappid, then userid for assignee_.
        sql.setString(1, appid);
        sql.setString(2, userid);
        vds = sql.executeQuery();

        result.put("pivds", vds);
        return result;
    }

    /**
     * 获取当前用户在指定聚集下的待办任务。
     * <p>
     * para中的参数列表：
     * scope：待办事项的范围设定。1：只查询当前用户为assignee的待办应用；2、只查询当前用户没有被指定为assignee但是被设置为候选人的待办事项；
     * 3、查询所有和当前登录用户有关系的待办事项。默认为3；
     * showtlsj：是否需要显示待办事项的停留时间。true或false。默认为false；
     * showBusinessTime：是否显示待办事项的业务办理时间。true或false。默认为false；
     * showPICreateTime：是否显示待办事项的流程实例创建时间。true或false。默认为false；
     * _config_adid：聚集id；
     * 
     * @param para
     * @return result 返回的结果微对象 包括以下内容：
     *         worklistds：待办事项列表，一行代表一个待办。包含groupid、witype、tid、label、alarmtype、adid、tctime、title、piid、appid、
     *         isCurrentApp等字段，按参数还可包含tlsj、businessTime、picreatetime；
     * @throws AppException
     */
    public DataObject queryWorklistForAd(DataObject para) throws AppException {
        // The user comes from the session, not from para, and the aggregation id is read from
        // _config_adid.
        String userid = getUser().getUserid();
        String scope = para.getString("scope", "3");
        String adid = para.getString("_config_adid");
        String showtlsj = para.getString("showtlsj", "false");
        String showBusinessTime = para.getString("showBusinessTime", "false");
        String showPICreateTime = para.getString("showPICreateTime", "false");

        String sqltxt = "";
        // Every scope appends the aggregation filter, in both halves for scope 3, so only tasks
        // whose tia.adid matches the given id case-insensitively are returned.
        if (scope.equals("1")) {
            sqltxt = getAssigneeOnlySQL(userid, showtlsj, showPICreateTime) + getAdSQLCondition(adid) + getAdditionalSQLCondition(para);
        } else if (scope.equals("2")) {
            sqltxt = getCandidateWithoutAssigneeSQL(userid, showtlsj, showPICreateTime) + getAdSQLCondition(adid) + getAdditionalSQLCondition(para);
        } else if (scope.equals("3")) {
            sqltxt = getAssigneeOnlySQL(userid, showtlsj, showPICreateTime) + getAdditionalSQLCondition(para) + getAdSQLCondition(adid) + " union " + getCandidateWithoutAssigneeSQL(userid, showtlsj, showPICreateTime) + getAdSQLCondition(adid) + getAdditionalSQLCondition(para);
        } else {
            throw new AppException("查询待办事项时出错：标签[worklist]设置的scope必须是1或2或3。");
        }

        sql.setSql(sqltxt + " order by CREATE_TIME_ desc ");
        DataStore tids = sql.executeQuery();

        // An empty aiMap and a cap of 100000 are passed. Tasks are therefore listed individually,
        // and the summary row appears only when more than 100000 tasks match, after 99999 listed
        // tasks.
        DataStore wids = genExtendWids(tids, new DataObject(), 100000, showtlsj, showBusinessTime, showPICreateTime);// 最终汇总之后待查询的所有事项。

        DataObject result = new DataObject();
        result.put("worklistds", wids);
        return result;
    }

    /**
     * Turns each _process_ entry in para into an extra AND clause for a base task query that
     * exposes aliases a (the task table) and tia (ti_addition). Values are inlined as quoted
     * literals after escapeSqlValue doubles their single quotes. Keys without the prefix, such as
     * userid or scope, add nothing.
     */
    private String getAdditionalSQLCondition(DataObject para) throws AppException {

        StringBuffer sqlBF = new StringBuffer();
        Iterator<?> iterator = para.keySet().iterator();
        while (iterator.hasNext()) {
            String varName = (String) iterator.next();
            if (varName.startsWith("_process_")) {
                Object varValue = para.get(varName);
                // _process_objectid requires a pi_hi_pso row that links the instance to that
                // psoid.
                if ("_process_objectid".equals(varName) == true) {
                    sqlBF.append(" AND EXISTS (select *  ");
                    sqlBF.append("          from bpzone.pi_hi_pso o ");
                    sqlBF.append("          where a.proc_inst_id_=o.piid ");
                    sqlBF.append("                and o.psoid='" + escapeSqlValue(varValue) + "' ");
                    sqlBF.append("      ) ");
                } else if ("_process_potypeid".equals(varName) == true) {
                    continue;
                } else if ("_process_pdid".equals(varName) == true) {
                    sqlBF.append(" AND EXISTS (select *  ");
                    sqlBF.append("          from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_variable o ");
                    sqlBF.append("          WHERE o.proc_inst_id_=a.proc_inst_id_ ");
                    sqlBF.append("                AND o.name_='_process_pdid' ");
                    sqlBF.append("                AND o.text_='" + escapeSqlValue(varValue) + "' ");
                    sqlBF.append("      ) ");
                } else if ("_process_appid".equals(varName) == true) {
                    // _process_appid restricts tasks to instances started in that app.
                    sqlBF.append(" AND tia.pistartappid='" + escapeSqlValue(varValue) + "' ");
                } else if ("_process_m_support".equals(varName) == true && para.getBoolean(varName) == true) {
                    sqlBF.append(" AND EXISTS (select 1  ");
                    sqlBF.append("          from  bpzone.task_point o ");
                    sqlBF.append("          WHERE tia.tpid=o.tpid ");
                    sqlBF.append("                AND o.mutc_url is not null ");
                    sqlBF.append("      ) ");
                } else {
                    sqlBF.append(" AND EXISTS (select *  ");
                    sqlBF.append("          from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_variable o ");
                    sqlBF.append("          WHERE o.proc_inst_id_=a.proc_inst_id_ ");
                    sqlBF.append("                AND o.name_='" + escapeSqlValue(varName.substring(9)) + "' ");// 9是_process_开头的字符长度。
                    sqlBF.append("                AND o.text_='" + escapeSqlValue(varValue) + "' ");
                    sqlBF.append("      ) ");
                }
            }
        }
        return sqlBF.toString();
    }

    /**
     * 获取当前用户作为assignee的待办任务查询语句。
     *
     * @param userid
     * @param showtlsj
     * @param showPICreateTime
     * @return
     * @throws AppException
     */
    private String getAssigneeOnlySQL(String userid, String showtlsj, String showPICreateTime) throws AppException {
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        // The Oracle and PostgreSQL branches differ only in the clock used for tlsj, sysdate
        // versus current_timestamp. Any other database type raises an AppException.
        if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_ORACLE)// oracle
        {
            sqlBF.append("SELECT A.ID_, A.DESCRIPTION_, tia.alarmtype, A.CREATE_TIME_, tia.adid, A.proc_def_id_ , A.proc_inst_id_, tia.pistartappid appid ");
            // tlsj joins the whole days and whole hours since task creation; for example, 2 days 5
            // hours 40 minutes gives 2天5小时.
            if (showtlsj.equals("true"))
                sqlBF.append(",extract(day from(sysdate - a.create_time_))||'天'||extract(hour from(sysdate - a.create_time_))||'小时' tlsj ");
            if (showPICreateTime.equals("true")) {
                // picreatetime comes from a scalar subquery on pi_view for the task's instance.
                sqlBF.append(",(select p.createtime from bpzone.pi_view p ");
                sqlBF.append("  where a.proc_inst_id_ = p.piid) picreatetime ");
            }
            // The join keeps only tasks that have a ti_addition row. The statement ends in an open
            // WHERE clause so callers can append AND conditions.
            sqlBF.append("FROM " + ProcessConstants.ACTIVITI_DB_NAME + ".ACT_RU_TASK A, ");
            sqlBF.append("     bpzone.ti_addition tia ");
            sqlBF.append("WHERE a.id_=tia.tid_ ");
            sqlBF.append("      AND A.ASSIGNEE_ = '" + escapeSqlValue(userid) + "'  ");
        } else if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL)// postgre
        {
            // The PostgreSQL text matches the Oracle branch column for column, so the two can be
            // swapped without callers noticing.
            sqlBF.append("SELECT A.ID_, A.DESCRIPTION_, tia.alarmtype, A.CREATE_TIME_, tia.adid, A.proc_def_id_ , A.proc_inst_id_, tia.pistartappid appid ");
            if (showtlsj.equals("true"))
                sqlBF.append(",extract(day from(current_timestamp - a.create_time_))||'天'||extract(hour from(current_timestamp - a.create_time_))||'小时' tlsj ");
            if (showPICreateTime.equals("true")) {
                sqlBF.append(",(select p.createtime from bpzone.pi_view p ");
                sqlBF.append("  where a.proc_inst_id_ = p.piid) picreatetime ");
            }
            sqlBF.append("FROM " + ProcessConstants.ACTIVITI_DB_NAME + ".ACT_RU_TASK A, ");
            sqlBF.append("     bpzone.ti_addition tia ");
            sqlBF.append("WHERE a.id_=tia.tid_ ");
            sqlBF.append("      AND A.ASSIGNEE_ = '" + escapeSqlValue(userid) + "'  ");
        } else
            throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【" + DatabaseSessionUtil.getDBType() + "】，不支持。");

        return sqlBF.toString();
    }

    /**
     * 获取当前用户作为候选人且尚未指定assignee的待办任务查询语句。
     * 
     * @param userid
     * @param showtlsj
     * @param showPICreateTime
     * @return
     * @throws AppException
     */
    private String getCandidateWithoutAssigneeSQL(String userid, String showtlsj, String showPICreateTime) throws AppException {
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_ORACLE)// oracle
        {
            sqlBF.append("SELECT A.ID_, A.DESCRIPTION_, tia.alarmtype, A.CREATE_TIME_, tia.adid, A.proc_def_id_ , A.proc_inst_id_ , tia.pistartappid appid ");
            if (showtlsj.equals("true"))
                sqlBF.append(",extract(day from(sysdate - a.create_time_))||'天'||extract(hour from(sysdate - a.create_time_))||'小时' tlsj ");
            if (showPICreateTime.equals("true")) {
                sqlBF.append(",(select p.createtime from bpzone.pi_view p ");
                sqlBF.append("  where a.proc_inst_id_ = p.piid) picreatetime ");
            }
            sqlBF.append("FROM " + ProcessConstants.ACTIVITI_DB_NAME + ".ACT_RU_TASK A, ");
            sqlBF.append("     bpzone.ti_addition tia ");
            sqlBF.append("WHERE a.id_=tia.tid_ ");
            // An unassigned task is one whose ASSIGNEE_ is null; nvl maps null to the text 'null'
            // for the comparison.
            sqlBF.append("      and nvl(A.ASSIGNEE_,'null')='null'   ");
            // Tasks whose exclusiveuser is this user are excluded. nvl with '-' keeps rows whose
            // exclusiveuser is null, because a plain <> against null would drop them.
            sqlBF.append("      AND nvl(tia.exclusiveuser,'-') <> '" + escapeSqlValue(userid) + "'   ");
            // A candidate link must exist. It either names the user directly with type candidate,
            // or names a group the user belongs to in ACT_ID_MEMBERSHIP; the group branch does not
            // check type_.
            sqlBF.append("       AND EXISTS ( SELECT * FROM " + ProcessConstants.ACTIVITI_DB_NAME + ".ACT_RU_IDENTITYLINK C ");
            sqlBF.append("                    WHERE A.ID_ = C.TASK_ID_   ");
            sqlBF.append("       AND ((c.type_='candidate' AND c.user_id_='" + escapeSqlValue(userid) + "' )  ");
            sqlBF.append("       OR   EXISTS ( SELECT D.GROUP_ID_   ");
            sqlBF.append("                     FROM " + ProcessConstants.ACTIVITI_DB_NAME + ".ACT_ID_MEMBERSHIP D   ");
            sqlBF.append("                     WHERE D.USER_ID_ = '" + escapeSqlValue(userid) + "'    ");
            sqlBF.append("                     AND D.GROUP_ID_ = C.GROUP_ID_))) ");
        } else if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL)// postgre
        {
            sqlBF.append("SELECT A.ID_, A.DESCRIPTION_, tia.alarmtype, A.CREATE_TIME_, tia.adid, A.proc_def_id_ , A.proc_inst_id_ , tia.pistartappid appid ");
            if (showtlsj.equals("true"))
                sqlBF.append(",extract(day from(current_timestamp - a.create_time_))||'天'||extract(hour from(current_timestamp - a.create_time_))||'小时' tlsj ");
            if (showPICreateTime.equals("true")) {
                sqlBF.append(",(select p.createtime from bpzone.pi_view p ");
                sqlBF.append("  where a.proc_inst_id_ = p.piid) picreatetime ");
            }
            sqlBF.append("FROM " + ProcessConstants.ACTIVITI_DB_NAME + ".ACT_RU_TASK A, ");
            sqlBF.append("     bpzone.ti_addition tia ");
            sqlBF.append("WHERE a.id_=tia.tid_ ");
            // PostgreSQL also treats an empty-string assignee as unassigned, and COALESCE plays
            // the role nvl has in the Oracle branch.
            sqlBF.append("      and ( A.ASSIGNEE_ IS NULL  or A.ASSIGNEE_='' )  ");
            sqlBF.append("      AND COALESCE(tia.exclusiveuser,'-') <> '" + escapeSqlValue(userid) + "'   ");
            sqlBF.append("       AND EXISTS ( SELECT * FROM " + ProcessConstants.ACTIVITI_DB_NAME + ".ACT_RU_IDENTITYLINK C ");
            sqlBF.append("                    WHERE A.ID_ = C.TASK_ID_   ");
            sqlBF.append("       AND ((c.type_='candidate' AND c.user_id_='" + escapeSqlValue(userid) + "' )  ");
            sqlBF.append("       OR   EXISTS ( SELECT D.GROUP_ID_   ");
            sqlBF.append("                     FROM " + ProcessConstants.ACTIVITI_DB_NAME + ".ACT_ID_MEMBERSHIP D   ");
            sqlBF.append("                     WHERE D.USER_ID_ = '" + escapeSqlValue(userid) + "'    ");
            sqlBF.append("                     AND D.GROUP_ID_ = C.GROUP_ID_))) ");
        } else
            throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【" + DatabaseSessionUtil.getDBType() + "】，不支持。");

        return sqlBF.toString();
    }

    private String getAdSQLCondition(String adid) {
        StringBuffer sqlBF = new StringBuffer();
        // Both sides are lowercased, so matching is case-insensitive; adid must not be null, since
        // toLowerCase is called on it.
        sqlBF.append(" AND lower(tia.adid)='" + escapeSqlValue(adid.toLowerCase()) + "' ");

        return sqlBF.toString();
    }

    // 拼入SQL字符串常量前，将单引号转义为两个单引号。
    private static String escapeSqlValue(Object value) {
        // Example: a'b becomes a''b, and a null value becomes the text null.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Moves every row with a non-empty adid out of tids and into a map from adid to a JSON string.
     * The string holds exceedNum, warnNum, normalNum and the aggregation's adptitle, jjms, jjfs
     * and appid. tids is modified in place.
     */
    private DataObject splitAiMapFromTids(DataStore tids) throws AppException {
        DataObject aiMap = new DataObject();
        int ticount = tids.rowCount();
        for (int i = 0; i < ticount; i++) {
            DataObject taskObj = tids.get(i);
            String adid = taskObj.getString("adid");
            if (adid == null || "".equals(adid))
                continue;
            else {
                // 将其从tids中清除掉
                tids.remove(i);
                // Removing row i shifts the next row into index i, so the index and the bound step
                // back to re-examine that position. Example: rows [t1, ad1, ad2, t2] end as tids
                // [t1, t2].
                ticount = ticount - 1;
                i = i - 1;

                String alarmType = taskObj.getString("alarmtype");
                DataObject aido = new DataObject();
                // An existing entry is parsed from JSON, one counter is incremented by alarm type
                // (2 exceeded, 1 warning, anything else normal), and the entry is stored back as
                // JSON.
                if (aiMap.containsKey(adid)) {
                    aido = DataObject.parseJSON(aiMap.getString(adid));
                    if (alarmType.equals("2")) {
                        aido.put("exceedNum", aido.getInt("exceedNum") + 1);
                    } else if (alarmType.equals("1")) {
                        aido.put("warnNum", aido.getInt("warnNum") + 1);
                    } else {
                        aido.put("normalNum", aido.getInt("normalNum") + 1);
                    }
                    aiMap.put(adid, aido.toJSON());
                } else {
                    // A new entry starts all three counters at zero and then sets one of them to
                    // 1, so every stored entry has a total of at least one.
                    aido.put("exceedNum", 0);
                    aido.put("warnNum", 0);
                    aido.put("normalNum", 0);
                    if (alarmType.equals("2")) // 超时
                    {
                        aido.put("exceedNum", 1);
                    } else if (alarmType.equals("1")) // 预警
                    {
                        aido.put("warnNum", 1);
                    } else // 正常
                    {
                        aido.put("normalNum", 1);
                    }

                    // 取得adptitle,jjms,jjfs和appid字段。
                    ADBean adBean = BeanCacheUtil.getADBean(adid);
                    // The ADBean lookup happens once per adid, only when its entry is first
                    // created.
                    String title = adBean.getAdptitle();
                    String aggms = adBean.getJjms();
                    String witype = adBean.getJjfs();
                    String appid = adBean.getWsoAppid();

                    aido.put("adptitle", title);
                    aido.put("jjms", aggms);
                    aido.put("jjfs", witype);
                    aido.put("appid", appid);
                    aiMap.put(adid, aido.toJSON());
                }
            }
        }

        return aiMap;
    }

    /**
     * 详见待办事项queryWorklist服务。
     * 
     * @param tids
     * @param aiMap
     * @return
     * @throws AppException
     */
    private DataStore genGroupds(DataStore tids, DataObject aiMap) throws AppException {
        DataStore groupds = new DataStore();
        DataObject Obj = new DataObject();

        // The :all count treats each aggregation as one item, however many tasks it holds; for
        // example, 5 tasks and 2 aggregations give 7.
        Obj.put("groupid", ":all");
        Obj.put("label", "全部");
        Obj.put("num", tids.rowCount() + aiMap.size());
        groupds.addRow(Obj);

        // The :agg row is added only when aggregations exist, so the first per-definition group
        // sits at index 1 or 2.
        if (aiMap != null && aiMap.size() > 0) {
            Obj = new DataObject();
            Obj.put("groupid", ":agg");
            Obj.put("label", "聚集事项");
            Obj.put("num", aiMap.size());
            groupds.addRow(Obj);
        }

        Map<String, Integer> pdMap = new HashMap<String, Integer>();
        for (int i = 0; i < tids.rowCount(); i++) {
            String pdidInActiviti = tids.getString(i, "proc_def_id_");
            // The pdid is the text before the first '.' in proc_def_id_; for example, p1.v2 gives
            // p1. proc_def_id_ must contain a '.', or substring receives -1 and throws.
            String pdid = pdidInActiviti.substring(0, pdidInActiviti.indexOf("."));
            if (pdMap.containsKey(pdid) == false) {
                pdMap.put(pdid, 1);
            } else {
                int tiCountInPd = pdMap.get(pdid);
                pdMap.put(pdid, tiCountInPd + 1);
            }

            // tids is rewritten in place, so genWiFromTi later emits the short pdid as groupid,
            // matching these group rows. When groupneeded is off, groupid keeps the full id.
            tids.put(i, "proc_def_id_", pdid);
        }
        // One query per distinct pdid fetches its label. Group order follows HashMap iteration,
        // not task order.
        Iterator<String> itpdmap = pdMap.keySet().iterator();
        while (itpdmap.hasNext()) {
            String pdid = itpdmap.next();
            StringBuffer sqlBF = new StringBuffer();
            sqlBF.setLength(0);
            sqlBF.append("select t.pdlabel  ");
            sqlBF.append("from bpzone.process_define t  ");
            sqlBF.append("WHERE t.pdid=? ");

            sql.setSql(sqlBF.toString());
            sql.setString(1, pdid);

            DataStore pdds = sql.executeQuery();

            DataObject pdgroupObj = new DataObject();
            pdgroupObj.put("groupid", pdid);
            // A pdid with no process_define row still gets a group, labelled with the pdid and a
            // missing-definition note.
            if (pdds == null || pdds.rowCount() == 0) {
                pdgroupObj.put("label", "[pdid=" + pdid + "]，缺少流程定义");
            } else {
                pdgroupObj.put("label", pdds.getString(0, "pdlabel"));
            }
            pdgroupObj.put("num", pdMap.get(pdid));
            groupds.addRow(pdgroupObj);
        }

        return groupds;
    }

    /**
     * 待办总数不超过上限时直接返回所有待办事项；否则只取上限减一项，并在最后追加一项“还有N项，显示全部...”。
     * 
     * @param tids
     * @param aiMap
     * @param maxWiNumber
     * @return
     * @throws AppException
     */
    private DataStore genExtendWids(DataStore tids, DataObject aiMap, int maxWiNumber, String showtlsj, String showBusinessTime, String showPICreateTime) throws AppException {
        // The same guard as in genWids, so a zero or negative cap means one million.
        if (maxWiNumber < 1)
            maxWiNumber = 1000000;
        int allcount = tids.rowCount() + aiMap.size();
        DataStore wids = new DataStore();
        // When everything fits, no summary row is added. For example, 8 items with a cap of 10
        // return all 8.
        if (allcount <= maxWiNumber) {
            return genWids(tids, aiMap, maxWiNumber, showtlsj, showBusinessTime, showPICreateTime);
        } else {
            // With a cap of 1, no item fits beside the summary row, so only that row is returned
            // and it shows the full count; for example, 5 items give 还有5项.
            if (maxWiNumber == 1) {
                DataObject wiObj = new DataObject();
                wiObj.put("groupid", "");
                // Summary rows use witype 3 with empty ids and isCurrentApp true, and they add the
                // optional columns only when the matching flags are on, so they share the column
                // set of the item rows.
                wiObj.put("witype", "3");
                wiObj.put("tid", "");
                wiObj.put("label", "还有" + allcount + "项，显示全部...");
                wiObj.put("alarmtype", "");
                wiObj.put("adid", "");
                wiObj.put("tctime", null);
                if (showtlsj.equals("true"))
                    wiObj.put("tlsj", "");
                if (showBusinessTime.equals("true"))
                    wiObj.put("businessTime", "");
                if (showPICreateTime.equals("true"))
                    wiObj.put("picreatetime", "");
                wiObj.put("title", "");
                wiObj.put("piid", "");
                wiObj.put("appid", "");
                wiObj.put("isCurrentApp", true);
                wids.addRow(wiObj);
                return wids;
            } else {
                // Example: 25 items with a cap of 10 give 9 items from genWids plus a row labelled
                // 还有16项, so the list holds exactly 10 rows and the counts sum to 25.
                wids = genWids(tids, aiMap, maxWiNumber - 1, showtlsj, showBusinessTime, showPICreateTime);
                DataObject wiObj = new DataObject();
                wiObj.put("groupid", "");
                wiObj.put("witype", "3");
                wiObj.put("tid", "");
                wiObj.put("label", "还有" + (allcount - maxWiNumber + 1) + "项，显示全部...");
                wiObj.put("alarmtype", "");
                wiObj.put("adid", "");
                wiObj.put("tctime", null);
                if (showtlsj.equals("true"))
                    wiObj.put("tlsj", "");
                if (showBusinessTime.equals("true"))
                    wiObj.put("businessTime", "");
                if (showPICreateTime.equals("true"))
                    wiObj.put("picreatetime", "");
                wiObj.put("title", "");
                wiObj.put("piid", "");
                wiObj.put("appid", "");
                wiObj.put("isCurrentApp", true);
                wids.addRow(wiObj);
                return wids;
            }
        }
    }

    /**
     * 按超时聚集、超时待办、预警聚集、预警待办、正常聚集、正常待办的顺序生成待办事项，达到数目上限时返回。
     * 
     * @param tids
     * @param aiMap
     * @param maxWiNumber
     * @return
     * @throws AppException
     */
    private DataStore genWids(DataStore tids, DataObject aiMap, int maxWiNumber, String showtlsj, String showBusinessTime, String showPICreateTime) throws AppException {
        // Guards direct calls; when reached through genExtendWids, the cap is already positive.
        if (maxWiNumber < 1)
            maxWiNumber = 1000000;

        DataStore wids = new DataStore();
        int wiNumber = 0;
        int ticount = tids.rowCount();
        // Each aggregation, as built by splitAiMapFromTids, matches exactly one of the three
        // aggregation passes. Their counter conditions are mutually exclusive, and every entry has
        // a positive total. Within a pass, aggregations follow aiMap key order.
        Iterator<String> itexceed = aiMap.keySet().iterator();
        while (itexceed.hasNext()) {
            String adid = itexceed.next();
            DataObject aido = DataObject.parseJSON(aiMap.getString(adid));

            int exceedNum = aido.getInt("exceedNum");
            if (exceedNum > 0) {
                wids.addRow(genWiFromAi(adid, aido));
                wiNumber++;

                // The method returns as soon as the count reaches the cap, so later categories are
                // left out entirely. For example, with a cap of 3, 2 exceeded aggregations and 4
                // overdue tasks yield both aggregations and 1 task.
                if (wiNumber >= maxWiNumber)
                    return wids;
            }
        }

        // Tasks within a pass keep the tids order, which is newest first from the query, so each
        // pass scans all of tids again.
        for (int i = 0; i < ticount; i++) {
            DataObject taskObj = tids.get(i);
            String alarmType = taskObj.getString("alarmtype");
            if (alarmType.equals("2")) // 超时
            {
                wids.addRow(genWiFromTi(taskObj, showtlsj, showBusinessTime, showPICreateTime));
                wiNumber++;

                if (wiNumber >= maxWiNumber)
                    return wids;
            }
        }

        Iterator<String> itwarn = aiMap.keySet().iterator();
        while (itwarn.hasNext()) {
            String adid = itwarn.next();
            DataObject aido = DataObject.parseJSON(aiMap.getString(adid));

            int exceedNum = aido.getInt("exceedNum");
            int warnNum = aido.getInt("warnNum");

            // Only aggregations with no exceeded task but at least one warning belong here, so
            // none repeats from the first pass.
            if (exceedNum == 0 && warnNum > 0) {
                wids.addRow(genWiFromAi(adid, aido));
                wiNumber++;

                if (wiNumber >= maxWiNumber)
                    return wids;
            }
        }

        for (int i = 0; i < ticount; i++) {
            DataObject taskObj = tids.get(i);
            String alarmType = taskObj.getString("alarmtype");
            if (alarmType.equals("1")) // 预警
            {
                wids.addRow(genWiFromTi(taskObj, showtlsj, showBusinessTime, showPICreateTime));
                wiNumber++;

                if (wiNumber >= maxWiNumber)
                    return wids;
            }
        }

        Iterator<String> itnormal = aiMap.keySet().iterator();
        while (itnormal.hasNext()) {
            String adid = itnormal.next();
            DataObject aido = DataObject.parseJSON(aiMap.getString(adid));

            int exceedNum = aido.getInt("exceedNum");
            int warnNum = aido.getInt("warnNum");
            int normalNum = aido.getInt("normalNum");

            if (exceedNum == 0 && warnNum == 0 && normalNum > 0) {
                wids.addRow(genWiFromAi(adid, aido));
                wiNumber++;

                if (wiNumber >= maxWiNumber)
                    return wids;
            }
        }

        for (int i = 0; i < ticount; i++) {
            DataObject taskObj = tids.get(i);
            String alarmType = taskObj.getString("alarmtype");
            // Any alarm type other than 2 or 1, such as 0, counts as normal, matching the
            // classification in splitAiMapFromTids.
            if (!alarmType.equals("2") && !alarmType.equals("1")) { // 正常
                wids.addRow(genWiFromTi(taskObj, showtlsj, showBusinessTime, showPICreateTime));
                wiNumber++;

                if (wiNumber >= maxWiNumber)
                    return wids;
            }
        }

        return wids;
    }

    /**
     * 将聚集事项转化为与常规待办相同格式的数据。
     * 
     * @param adid
     * @param aido
     * @return
     * @throws AppException
     */
    private DataObject genWiFromAi(String adid, DataObject aido) throws AppException {
        int exceedNum = aido.getInt("exceedNum");
        int warnNum = aido.getInt("warnNum");
        int normalNum = aido.getInt("normalNum");
        // alarmtype takes the worst counter, exceeded before warning before normal. Example:
        // exceed 1, warn 2, normal 0 gives alarmtype 2 and a total of 3, so a jjms of 共${count}条
        // becomes 共3条.
        int adNum = exceedNum + warnNum + normalNum;
        String alarmType;
        if (exceedNum > 0)
            alarmType = "2";
        else if (warnNum > 0)
            alarmType = "1";
        else
            alarmType = "0";

        String title = aido.getString("adptitle");
        String aggms = aido.getString("jjms");
        String label = aggms.replace("${count}", adNum + "");
        String witype = aido.getString("jjfs");
        String appid = aido.getString("appid");

        witype = "4";// 聚集事项统一为类型4。

        DataObject wiObj = new DataObject();
        wiObj.put("groupid", ":agg");// 聚集事项，目前都是直接在这里赋值的。
        wiObj.put("witype", witype);
        wiObj.put("tid", "");
        wiObj.put("label", label);
        wiObj.put("alarmtype", alarmType);
        wiObj.put("adid", adid);
        wiObj.put("tctime", null);
        wiObj.put("title", title);
        wiObj.put("piid", "");
        wiObj.put("appid", appid);
        // isCurrentApp is true only when the aggregation's appid equals this application's APPID.
        if (appid.equals(BusinessNames.APPID))
            wiObj.put("isCurrentApp", true);
        else
            wiObj.put("isCurrentApp", false);
        return wiObj;
    }

    /**
     * 将通用可直接办理的待办事项tids的数据格式统一成WI的展示形式。
     * 
     * @param taskObj
     * @param showtlsj
     * @param showBusinessTime
     * @param showPICreateTime
     * @return
     * @throws AppException
     */
    private DataObject genWiFromTi(DataObject taskObj, String showtlsj, String showBusinessTime, String showPICreateTime) throws AppException {
        String piid = taskObj.getString("proc_inst_id_");
        String tid = taskObj.getString("id_");
        DataObject wiObj = new DataObject();
        // Ordinary tasks are witype 0, have no adid, and use the task description as their label.
        wiObj.put("witype", "0");
        wiObj.put("tid", tid);
        wiObj.put("label", taskObj.getString("description_"));
        wiObj.put("alarmtype", taskObj.getString("alarmtype"));
        wiObj.put("adid", "");
        // tctime is the task creation time, the same column the worklist query sorts by.
        wiObj.put("tctime", taskObj.getDate("create_time_"));
        if (showtlsj.equals("true"))
            wiObj.put("tlsj", taskObj.getString("tlsj"));
        if (showPICreateTime.equals("true"))
            wiObj.put("picreatetime", taskObj.getDate("picreatetime"));
        wiObj.put("title", "");
        // groupid is the short pdid when genGroupds has run on these tids, and the full
        // proc_def_id_ otherwise.
        wiObj.put("groupid", taskObj.getString("proc_def_id_"));// 分组信息
        wiObj.put("piid", piid);

        wiObj.put("appid", taskObj.getString("appid"));
        // isCurrentApp compares the appid column against this application's APPID; the appid value
        // is also copied unchanged to the row.
        if (taskObj.getString("appid").equals(BusinessNames.APPID))
            wiObj.put("isCurrentApp", true);
        else
            wiObj.put("isCurrentApp", false);

        // The first query checks whether the instance has any process time limit or node time
        // limit with a nonzero cqsj. If it has none, businessTime is set empty and the item
        // returns early, without the queries below.
        if (showBusinessTime.equals("true")) {
            StringBuffer sqlBF = new StringBuffer();
            sqlBF.setLength(0);
            sqlBF.append("select 1 ");
            sqlBF.append("  from bpzone.pi_hi_view_with_define_info a ");
            sqlBF.append(" where a.piid = ? ");
            sqlBF.append("   and (exists (select 1 ");
            sqlBF.append("          from bpzone.pd_timelimit b ");
            sqlBF.append("         where a.pdid = b.pdid ");
            sqlBF.append("           and b.cqsj <> 0) ");
            sqlBF.append("    or exists (select 1 ");
            sqlBF.append("          from bpzone.pi_dp_list c, bpzone.dp_timelimit d ");
            sqlBF.append("         where a.piid = c.piid ");
            sqlBF.append("           and c.pdid = d.pdid ");
            sqlBF.append("           and c.dptdid = d.dptdid ");
            sqlBF.append("           and d.cqsj <> 0)) ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, piid);
            DataStore vds = sql.executeQuery();
            if (vds == null || vds.rowCount() <= 0) {
                wiObj.put("businessTime", "");
                return wiObj;
            }

            // The remaining days are computed separately for the process limit and the current
            // node limit; each stays 0 when its limit is missing or its date parse fails.
            int businessTime = 0;
            float pdtimedate = 0;
            float dptimedate = 0;
            Date sysdate = DateUtil.getDBTime();
            sqlBF.setLength(0);
            sqlBF.append("select a.pdid, a.dptdid, a.begintime dpcreatetime, b.createtime pdcreatetime ");
            sqlBF.append("  from bpzone.pi_dp_list a, bpzone.pi_view b ");
            sqlBF.append(" where a.piid = b.piid ");
            sqlBF.append("   and a.endtime is null ");
            sqlBF.append("   and a.piid = ? ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, piid);
            DataStore pdvds = sql.executeQuery();
            // Only the first open node row (endtime null) is used, and its pdid and dptdid select
            // the two limits below.
            String pdid = pdvds.getString(0, "pdid");
            String dptdid = pdvds.getString(0, "dptdid");
            Date pdcreatetime = pdvds.getDate(0, "pdcreatetime");
            // A missing instance or node start time falls back to the database time returned by
            // DateUtil.getDBTime().
            if (pdcreatetime == null) {
                pdcreatetime = sysdate;
            }
            Date dpcreatetime = pdvds.getDate(0, "dpcreatetime");
            if (dpcreatetime == null) {
                dpcreatetime = sysdate;
            }
            sqlBF.setLength(0);
            sqlBF.append("select a.cqsj pdtime from bpzone.pd_timelimit a where a.pdid = ? ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, pdid);
            DataStore pdtimevds = sql.executeQuery();
            if (pdtimevds != null && pdtimevds.rowCount() > 0) {
                // The remaining process days are the limit minus the workdays elapsed; cqsj 10
                // with 3 workdays gives 7. When workdayBetween returns a negative value, that
                // value minus one is stored instead, so -2 gives -3.
                int pdtime = pdtimevds.getInt(0, "pdtime");
                try {
                    float pdworkday = WorkdayUtil.workdayBetween(sysdate, pdcreatetime);
                    if (pdworkday >= 0) {
                        pdtimedate = pdtime - pdworkday;
                    } else {
                        pdtimedate = pdworkday - 1;
                    }
                } catch (ParseException e) {
                    // On a ParseException, the trace is printed and pdtimedate keeps 0.
                    e.printStackTrace();
                }
            }
            sqlBF.setLength(0);
            sqlBF.append("select a.cqsj dptime from bpzone.dp_timelimit a where a.pdid = ? and a.dptdid = ? ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, pdid);
            sql.setString(2, dptdid);
            DataStore dptimevds = sql.executeQuery();
            if (dptimevds != null && dptimevds.rowCount() > 0) {
                // The node limit follows the same rule as the process limit; cqsj 5 with 3
                // workdays gives 2.
                int dptime = dptimevds.getInt(0, "dptime");
                try {
                    float dpworkday = WorkdayUtil.workdayBetween(sysdate, dpcreatetime);
                    if (dpworkday >= 0) {
                        dptimedate = dptime - dpworkday;
                    } else {
                        dptimedate = dpworkday - 1;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // 节点时限存在且不晚于流程时限时取节点剩余时间，否则取流程剩余时间。
            if (dptimedate == 0 || pdtimedate < dptimedate) {
                // Example: a process value of 7 and a node value of 2 give 2. A node value of 0
                // falls back to the process value. The cast truncates toward zero, so 2.5 becomes
                // 2.
                businessTime = (int) pdtimedate;
            } else {
                businessTime = (int) dptimedate;
            }
            wiObj.put("businessTime", businessTime);
        }
        return wiObj;
    }

    /**
     * Looks up an aggregation definition by adid, case-insensitively, and reads only the first
     * matching row. It returns jjfs, title and window width and height, falling back to 1024 and
     * 600 when those values are absent. An unknown adid raises a BusinessException.
     */
    public DataObject getAggInfoByAdid(DataObject para) throws AppException, BusinessException {
        String adid = para.getString("adid");
        sql.setSql(
                " select a.jjfs,a.adptitle title,aggregation_width,aggregation_height from bpzone.aggregation_define a where lower(a.adid) = ? ");
        sql.setString(1, adid.toLowerCase());
        DataStore tmpds = sql.executeQuery();
        if (tmpds == null || tmpds.rowCount() == 0) {
            throw new BusinessException("聚集(" + adid + ")在数据库中不存在。");
        } else {
            String jjfs = tmpds.getString(0, "jjfs");
            String title = tmpds.getString(0, "title");
            int aggregation_width = tmpds.get(0).getInt("aggregation_width", 1024);
            int aggregation_height = tmpds.get(0).getInt("aggregation_height", 600);

            DataObject result = new DataObject();
            result.put("jjfs", jjfs);
            result.put("title", title);
            result.put("aggregation_width", aggregation_width);
            result.put("aggregation_height", aggregation_height);
            return result;
        }
    }

    // 根据adid查询afc的url。
    public DataObject queryInfoForAggfree(DataObject para) throws AppException, BusinessException {
        // The adid comes from _config_adid and is matched case-insensitively; an unknown adid
        // raises a BusinessException, and only the first row's afcurl is returned.
        String adid = para.getString("_config_adid");
        sql.setSql("select afcurl from bpzone.aggregation_define where lower(adid) = ? ");
        sql.setString(1, adid.toLowerCase());
        DataStore tmpds = sql.executeQuery();
        if (tmpds == null || tmpds.rowCount() == 0) {
            throw new BusinessException("聚集(" + adid + ")在数据库中不存在。");
        } else {
            String afcurl = tmpds.getString(0, "afcurl");

            DataObject result = new DataObject();
            result.put("afcurl", afcurl);
            return result;
        }

    }

    /**
     * 导出当前用户的待办列表。
     * 
     * @param para
     * @return
     * @throws AppException
     * @throws BusinessException
     */
    public DataObject exportWorklistByUser(DataObject para) throws AppException, BusinessException {
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_ORACLE)// oracle
        {

            // wltimecount is the task's age in days, rounded. Oracle subtracts dates to get
            // fractional days, while PostgreSQL divides elapsed seconds by 86400; for example, 40
            // hours gives 144000 / 86400 ≈ 1.67, which rounds to 2.
            sqlBF.append(
                    "select ROUND(cast(to_date(to_char(sysdate,'yyyymmdd hh24:mi:ss'),'yyyymmdd hh24:mi:ss') as date) - cast(a.task_create_time as date)) wltimecount, a.piid , to_char(a.task_create_time, 'yyyy-mm-dd HH24:MI') task_create_time,  ");

        } else if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL)// postgre
        {
            sqlBF.append(
                    "select ROUND(extract(epoch from (CURRENT_TIMESTAMP - a.task_create_time)) / 86400) wltimecount, a.piid , to_char(a.task_create_time, 'yyyy-mm-dd HH24:MI') task_create_time,  ");
        } else {
            throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【" + DatabaseSessionUtil.getDBType() + "】，不支持。");
        }
        sqlBF.append(
                "       h.pdlabel , o.text_ bljgid, e.tdlabel , a.description_ , e.pdid , e.pdaid , e.tpid ,  e.task_appid  ");
        sqlBF.append("from bpzone.worklist_view a , ");
        sqlBF.append("     bpzone.task_point e , ");
        sqlBF.append("     bpzone.process_define_in_activiti h, ");
        sqlBF.append("     " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_variable o  ");
        sqlBF.append("where a.tpid=e.tpid ");
        sqlBF.append("      and e.pdaid=h.pdaid ");
        // Each task joins the runtime variable bljgid of its execution, so tasks whose execution
        // has no such variable are left out.
        sqlBF.append("      and a.eid=o.execution_id_  ");
        sqlBF.append("      and o.name_='bljgid' ");
        // Both placeholders receive the same user id, so the list covers tasks where the user is
        // either a candidate or the assignee.
        sqlBF.append("      and (a.candidate_user_id=? or a.assignee_user_id=? ) ");
        // Sorting by age descending puts the longest-waiting tasks first.
        sqlBF.append("order by wltimecount desc ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, getUser().getUserid());
        sql.setString(2, getUser().getUserid());
        DataStore dstemp = sql.executeQuery();

        DataObject result = new DataObject();
        result.put("wlds", dstemp);
        return result;
    }

    /**
     * 判断当前用户关于adid的那个聚集的待办事项是否存在。
     * 
     * @param para
     *            参数列表：adid，聚集id；scope，待办事项的范围设定，1、2或3，默认为3；
     * @return result 返回的结果，只有一个String值：result = "true"表示存在，"false"表示不存在。键名是existsWorklist
     * @throws AppException
     */
    public DataObject existsWorklistAboutAgg(DataObject para) throws AppException {
        String adid = para.getString("adid", "");
        String scope = para.getString("scope", "3");
        DataObject result = new DataObject();
        // An empty or missing adid skips the query and reports that a worklist exists.
        if (adid == null || adid.equals("")) {
            result.put("existsWorklist", "true");
            return result;
        }

        String userid = getUser().getUserid();

        StringBuffer sqlBF = new StringBuffer();
        DataStore vds = new DataStore();
        // Each scope reads a different view: assigned tasks, unassigned candidate tasks, or both.
        // Only whether any row comes back matters.
        if (scope.equals("1")) {
            sqlBF.setLength(0);
            sqlBF.append(
                    "select 1 from bpzone.worklist_assigned_view a where a.assignee_user_id = ? and lower(a.adid) = ? ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, userid);
            sql.setString(2, adid.toLowerCase());
            vds = sql.executeQuery();
        } else if (scope.equals("2")) {
            sqlBF.setLength(0);
            sqlBF.append(
                    "select 1 from bpzone.worklist_unassigned_view a where a.candidate_user_id = ? and lower(a.adid) = ? ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, userid);
            sql.setString(2, adid.toLowerCase());
            vds = sql.executeQuery();
        } else {
            sqlBF.setLength(0);
            sqlBF.append("select 1 ");
            sqlBF.append("  from bpzone.worklist_view a ");
            sqlBF.append(" where (a.candidate_user_id = ? or a.assignee_user_id = ?) ");
            sqlBF.append("   and lower(a.adid) = ? ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, userid);
            sql.setString(2, userid);
            sql.setString(3, adid.toLowerCase());
            vds = sql.executeQuery();
        }

        // The answer is the string "true" or "false", not a boolean.
        if (vds == null || vds.rowCount() == 0) {
            result.put("existsWorklist", "false");
        } else
            result.put("existsWorklist", "true");

        return result;
    }

    /**
     * 获取当前用户在各应用中经办的流程实例信息。
     * para中的参数列表：
     * _process_appidarr：应用id列表，逗号分割；
     * 
     * @param para
     * @return result 返回的结果微对象 包括以下内容：
     *         vds：流程实例列表，一行代表一个流程实例。存在tdlabel、piid、pdlabel、start_time_、poid五个字段；
     * @throws AppException
     */
    public DataObject getAllPIByUserInApp(DataObject para) throws AppException {
        String userid = getUser().getUserid();

        StringBuffer sqlBF = new StringBuffer();

        DataStore vds = new DataStore();
        DataObject vdo = new DataObject();

        // incurrent holds the appids queried in this database's single SQL, and notincurrent holds
        // the apps to call remotely one by one.
        List<String> incurrent = new ArrayList<String>();
        DataStore notincurrent = new DataStore();
        if (para.containsKey("_process_appidarr")) {
            Object varValue = para.get("_process_appidarr");
            String[] appidarr = varValue.toString().split(",");
            for (int i = 0; i < appidarr.length; i++) {
                String appid = appidarr[i].trim();
                // isAPPIncurrentDB returns true for this application's own id, so that id lands in
                // incurrent whenever it appears in the array.
                if (isAPPIncurrentDB(appid))
                    incurrent.add(appid);
                else
                    // 放在待查询的appid的DataStore中
                    notincurrent.put(notincurrent.rowCount(), "appid", appid);
            }

            // 最后将appidarr中没有的本应用的添加进select列表中
            boolean isContains = Arrays.asList(appidarr).contains(BusinessNames.APPID);
            // The membership test uses the untrimmed split entries, so "A, X" does not match X.
            // When this app's id is absent, it is added to the IN list. When it is present, it is
            // already there from the loop, and the literal * is added as one more IN value.
            if (isContains == false)
                incurrent.add(BusinessNames.APPID);
            else {
                incurrent.add("*");
            }
        } else {
            // Without _process_appidarr, only instances started in this application are listed,
            // and no remote call is made.
            incurrent.add(BusinessNames.APPID);
        }
        // One placeholder per local appid; three entries give ?,?,?. The values are bound below in
        // the same order, followed by userid.
        StringBuffer inBF = new StringBuffer();
        for (int i = 0; i < incurrent.size(); i++) {
            if (i > 0)
                inBF.append(",");
            inBF.append("?");
        }
        sqlBF.setLength(0);
        if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL)// postgre
            sqlBF.append("select '等待：【'||string_agg(cast(m.name_ as varchar), ',' order by m.piid)||'】' as tdlabel, ");
        else
        sqlBF.append("select '等待：【'||listagg(to_char(m.name_), ',') within group(order by m.piid)||'】' as tdlabel, ");
        sqlBF.append("       min(m.piid) piid, ");
        sqlBF.append("       min(m.pdlabel) pdlabel, ");
        sqlBF.append("       min(m.createtime) start_time_, ");
        sqlBF.append("       min(m.poid) poid ");
        sqlBF.append("  from (select distinct a.piid, a.pdlabel, a.createtime, c.name_, d.poid ");
        sqlBF.append("          from bpzone.pi_view_with_define_info a, ");
        sqlBF.append("               " + ProcessConstants.ACTIVITI_DB_NAME + ".act_hi_taskinst        b, ");
        sqlBF.append("               bpzone.ti_view                  c, ");
        sqlBF.append("               bpzone.pi_addition              d ");
        sqlBF.append("         where a.piid = b.proc_inst_id_ ");
        sqlBF.append("           and a.pistartappid in (" + inBF.toString() + ") ");
        sqlBF.append("           and b.assignee_ = ? ");
        sqlBF.append("           and a.piid = c.piid ");
        sqlBF.append("           and c.piid = d.piid) m ");
        sqlBF.append(" GROUP BY m.piid ");
        sqlBF.append(" order by start_time_ desc ");

        sql.setSql(sqlBF.toString());
        // paramIndex moves past every IN value, so userid lands on the final assignee_
        // placeholder.
        int paramIndex = 1;
        for (String inAppid : incurrent) {
            sql.setString(paramIndex++, inAppid);
        }
        sql.setString(paramIndex, userid);
        vds = sql.executeQuery();

        // Each remote app is called in turn with a 10000 ms wait. A BusinessException from one app
        // is printed and that app is skipped, while other exceptions propagate.
        for (DataObject appvdo : notincurrent) {
            String appid = appvdo.getString("appid");
            DataObject worklistPara = new DataObject();
            worklistPara.put("userid", userid);
            worklistPara.put("appid", appid);
            try {
                DataObject sResult = LocalServiceClient.invokeServiceWithWaitTime(appid + "_AFSService", "getPIByUserInApp", worklistPara, 10000L);
                DataStore pivds = sResult.getDataStore("pivds");
                for (DataObject pivdo : pivds) {
                    String tdlabel = pivdo.getString("tdlabel");
                    String piid = pivdo.getString("piid");
                    String pdlabel = pivdo.getString("pdlabel");
                    Date start_time_ = pivdo.getDate("start_time_");
                    String poid = pivdo.getString("poid");

                    // Remote rows are appended after the local rows, so the combined list is not
                    // sorted by start_time_ across apps.
                    int count = vds.rowCount();
                    vds.put(count, "tdlabel", tdlabel);
                    vds.put(count, "piid", piid);
                    vds.put(count, "pdlabel", pdlabel);
                    vds.put(count, "start_time_", start_time_);
                    vds.put(count, "poid", poid);
                }
            } catch (BusinessException e) {
                e.printStackTrace();
            }
        }

        vdo.put("vds", vds);
        return vdo;
    }

    public DataObject queryPi(DataObject para) throws AppException {
        // Times are formatted as fixed-width yyyyMMddHHmmss strings, matching the to_char pattern
        // in the SQL, so the string comparisons order the same way as the times.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String condition = para.getString("querycondition", "");// 模糊查询；
        Date kssj = para.getDate("kssj");// 开始时间；
        Date jssj = para.getDate("jssj");// 结束时间；
        String kssjstr = "";
        String jssjstr = sdf.format(new Date());
        String showAll = para.getString("showAll");// 是否查询全部；
        String userid = getUser().getUserid();
        String appid = para.getString("appid");// 流程实例对应的应用id
        // The search text is wrapped in %, and an empty text becomes %, which matches every piid
        // and label.
        if (condition.equals(""))
            condition = "%";
        else
            condition = "%" + condition + "%";

        // Window defaults: with only an end time, the start is 365 days before it; with only a
        // start time, the end is now; with neither, no date filter is added.
        if (kssj != null)
            kssjstr = sdf.format(kssj);
        if (jssj != null) {
            jssjstr = sdf.format(jssj);
            if (kssj == null) {
                kssj = DateUtil.addDay(jssj, -365);
                kssjstr = sdf.format(kssj);
            }
        }

        StringBuffer sqlBF = new StringBuffer();
        DataStore pids = new DataStore();
        DataObject vdo = new DataObject();
        // true lists finished instances from the history view (endtime not null), false lists
        // running instances from pi_view, and any other value lists all history instances without
        // the endtime filter.
        if (showAll.equals("true")) {
            sqlBF.setLength(0);
            sqlBF.append("select distinct b.piid piid, d.pdlabel, b.createtime start_time_, b.endtime end_time_ ");
            sqlBF.append("  from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_hi_taskinst          a, ");
            sqlBF.append("       bpzone.pi_hi_view          b, ");
            sqlBF.append("       bpzone.process_define_in_activiti d ");
            sqlBF.append(" where a.proc_inst_id_ = b.piid ");
            sqlBF.append("   and b.pdaid = d.pdaid ");
            sqlBF.append("   and a.assignee_ = ? ");
            sqlBF.append("   and b.pistartappid = ? ");
            sqlBF.append("   and (b.piid like ? or d.pdlabel like ?) ");

            // An instance matches when it was created in the window, ended in the window, or
            // started before the window and ended after it.
            if (kssj != null || jssj != null) {
                sqlBF.append("   and ((to_char(b.createtime, 'yyyyMMddHH24miss') between ? and ?) or ");
                sqlBF.append("       (to_char(b.endtime, 'yyyyMMddHH24miss') between ? and ?) or ");
                sqlBF.append(
                        "       ((to_char(b.createtime, 'yyyyMMddHH24miss') < ? and to_char(b.endtime, 'yyyyMMddHH24miss') > ?))) ");
            }
            sqlBF.append("   and b.endtime is not null ");
            sqlBF.append("    order by b.createtime desc ");

        } else if (showAll.equals("false")) {
            sqlBF.setLength(0);
            sqlBF.append("select distinct b.piid piid, d.pdlabel, b.createtime start_time_  ");
            sqlBF.append("  from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_hi_taskinst          a, ");
            sqlBF.append("       bpzone.pi_view          b, ");
            sqlBF.append("       bpzone.process_define_in_activiti d ");
            sqlBF.append(" where a.proc_inst_id_ = b.piid ");
            sqlBF.append("   and b.pdaid = d.pdaid ");
            sqlBF.append("   and a.assignee_ = ? ");
            sqlBF.append("   and b.pistartappid = ? ");
            sqlBF.append("   and (b.piid like ? or d.pdlabel like ?) ");
            if (kssj != null || jssj != null) {
                sqlBF.append("   and ((to_char(b.createtime, 'yyyyMMddHH24miss') between ? and ?) or ");
                sqlBF.append("       (to_char(b.endtime, 'yyyyMMddHH24miss') between ? and ?) or ");
                sqlBF.append(
                        "       ((to_char(b.createtime, 'yyyyMMddHH24miss') < ? and to_char(b.endtime, 'yyyyMMddHH24miss') > ?))) ");
            }
            sqlBF.append("    order by b.createtime desc ");

        } else {
            sqlBF.setLength(0);
            sqlBF.append("select distinct b.piid piid, d.pdlabel, b.createtime start_time_, b.endtime end_time_ ");
            sqlBF.append("  from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_hi_taskinst          a, ");
            sqlBF.append("       bpzone.pi_hi_view          b, ");
            sqlBF.append("       bpzone.process_define_in_activiti d ");
            sqlBF.append(" where a.proc_inst_id_ = b.piid ");
            sqlBF.append("   and b.pdaid = d.pdaid ");
            sqlBF.append("   and a.assignee_ = ? ");
            sqlBF.append("   and b.pistartappid = ? ");
            sqlBF.append("   and (b.piid like ? or d.pdlabel like ?) ");
            if (kssj != null || jssj != null) {
                sqlBF.append("   and ((to_char(b.createtime, 'yyyyMMddHH24miss') between ? and ?) or ");
                sqlBF.append("       (to_char(b.endtime, 'yyyyMMddHH24miss') between ? and ?) or ");
                sqlBF.append(
                        "       ((to_char(b.createtime, 'yyyyMMddHH24miss') < ? and to_char(b.endtime, 'yyyyMMddHH24miss') > ?))) ");
            }
            sqlBF.append("    order by b.createtime desc ");

        }

        // Parameters 1 to 4 are always bound. The six window values bind only when the date clause
        // was appended, repeating the start and end pair once for each of its three comparisons.
        sql.setSql(sqlBF.toString());
        sql.setString(1, userid);
        sql.setString(2, appid);
        sql.setString(3, condition);
        sql.setString(4, condition);
        if (kssj != null || jssj != null) {
            sql.setString(5, kssjstr);
            sql.setString(6, jssjstr);
            sql.setString(7, kssjstr);
            sql.setString(8, jssjstr);
            sql.setString(9, kssjstr);
            sql.setString(10, jssjstr);
        }
        pids = sql.executeQuery();

        vdo.put("pids", pids);

        return vdo;
    }

}
