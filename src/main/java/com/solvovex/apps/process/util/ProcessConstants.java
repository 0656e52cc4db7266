/*
 * Holds the workflow module's shared values: status, alert, deal-type and call-result codes as
 * strings, version strings, designer canvas size and archive settings. Most are final. Several
 * flags, names and the two lookup maps are public non-final statics, so values set elsewhere at
 * runtime are what readers and the lookup methods see. getWDTableName and getWDSequenceName
 * translate a logical name through those maps and throw AppException on an empty name or a missing
 * entry. getARCHIVE_COLLECTION_NAME joins a fixed prefix to the actual database id.
 */
package com.solvovex.apps.process.util;

import com.solvovex.framework.exception.AppException;
import com.solvovex.lesb.jmsg.common.AppIdUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ProcessConstants {
    //3种提醒标志
    public final static String ALERTFLAG_COMMON = "0";//常规，
    public final static String ALERTFLAG_WARNING = "1";//警告
    public final static String ALERTFLAG_EXCEED = "2";//超标 已超时

    // deal type of user task, 4 kinds
    public final static String DEALTYPE_COMMON = "0";//常规，
    public final static String DEALTYPE_AGGDISP = "1";//聚合展示
    public final static String DEALTYPE_AGGDEAL = "2";//聚合待办
    public final static String DEALTYPE_DISPLAYALL = "3";//集中展示

    public final static String DEALTYPE_AGG = "4";//抽取聚合组件

    public final static String ALARMTYPE_COMMON = "0";//常规
    public final static String ALARMTYPE_WARNING = "1";//警告
    public final static String ALARMTYPE_EXCEED = "2";//超标

    /**
     * Instance status codes start at "1"; no constant here holds "0".
     */
    public final static String PISTATUS_ONDO = "1";
    public final static String PISTATUS_FINISH = "2";
    public final static String PISTATUS_STOP = "3";

    //工作项无操作人角色可签收待办的范围
    //1：仅界面活动者可处理待办 
    public final static String WL_SCOPE_ASSIGNEE_ONLY = "1";
    //2：生成无操作人的批量待办 
    public final static String WL_SCOPE_CANDIDATE_WITHOUTASSIGNEE = "2";
    //3：生成无操作人的批量待办 + 签收后的待办
    public final static String WL_SCOPE_CANDIDATE_ORASSIGNEE = "3";

    /**
     * Relative image paths: the normal and hover variants of the same button.
     */
    public final static String ICON_NONETITY = "images/buttons/normal/nonetity.png";
    public final static String ICON_NONETITY_HOVER = "images/buttons/normal/nonetity_hover.png";

    /**
     * 支持应用的appid
     */
    public final static String SEFSUPPORTAPPID = "SEFSupportApp";
    /**
     * 接口调用结果通知日志信息类型
     */
    public static final String SEW_JGTZ = "dw.3705";
    /**
     * 驿站调度流程
     */
    public static final String YZTDLC_YX = "0";
    /**
     * The values do not follow declaration order: JG is "2" and JZ is "1".
     */
    public static final String YZTDLC_JG = "2";
    public static final String YZTDLC_JZ = "1";
    /**
     * 匿名用户的登陆账号信息，当根据账号查询人员信息时可用。
     */
    public final static String ANONYMOUS_ID = "anonymous";//账号
    public final static String ANONYMOUS_NAME = "匿名用户";//姓名
    /**
     * 工作流
     */
    public final static String DONEWPROCESS_RETURN_TID = "1";
    /**
     * Each result group (DONEWPROCESS, CLOSEUTP, GETMYTASKABOUTPI, GOPROCESS) numbers its codes
     * from "1" on its own. A code such as "2" therefore only has meaning together with the call
     * that returned it.
     */
    public final static String DONEWPROCESS_NOACCESS = "2";
    public final static String DONEWPROCESS_YZTDLC_JG = "3";
    public final static String DONEWPROCESS_YZTDLC_JZ = "4";
    public final static String DONEWPROCESS_YZTDLC_JZ_ONEPI = "5";
    public final static String DONEWPROCESS_MULTI_PDA = "6";
    public final static String CLOSEUTP_RETURN_UNCLAIM_SUCCESS = "1";
    public final static String CLOSEUTP_RETURN_CHECKCLAIM_FALSE = "2";
    public final static String GETMYTASKABOUTPI_RUN_HAVETASK = "1";
    public final static String GETMYTASKABOUTPI_RUN_HAVESAMETASK = "2";
    public final static String GETMYTASKABOUTPI_RUN_NOTASK = "3";
    public final static String GETMYTASKABOUTPI_END_NOFOLLOWEDPROCESS = "4";
    public final static String GETMYTASKABOUTPI_END_HAVEFOLLOWEDPROCESS_HAVETASK = "5";
    public final static String GETMYTASKABOUTPI_END_HAVEFOLLOWEDPROCESS_NOTASK = "6";
    public final static String GETMYTASKABOUTPI_RUN_HAVEMULTITASK = "7";
    public final static String GETMYTASKABOUTPI_RUN_HAVEONETASK_NOTCURRENTEID = "8";
    public final static String GETMYTASKABOUTPI_RUN_NOTASK_HAVEAUTH = "9";
    public final static String GOPROCESS_RUN_HAVETASK = "1";
    public final static String GOPROCESS_RUN_NOTASK = "2";
    public final static String GOPROCESS_RUN_HAVEMULTITASK = "3";
    public final static String GOPROCESS_RUN_HAVEONETASK_NOTCURRENTEID = "4";
    public final static String GOPROCESS_END = "5";

    /**
     * 默认的根机构编号
     */
    public final static String DEFAULT_ROOTORG = "ORGROOT";
    //默认的业务表字段的buildinflag
    public final static String DEFAULT_BUILDIN = "$buildin";
    /**
     * 任务类型（待办或任务）
     */
    public final static String TASKTYPE_UT = "0";//待办
    public final static String TASKTYPE_RT = "1";//任务
    /**
     * 角色相关用户生效模式样式的枚举值
     */
    public static final ArrayList<String> ROLEEFFECTMODEARRAY = new ArrayList<String>(Arrays.asList("@", "#", "&"));
    /**
     * 工作流引擎版本
     */
    public static final String SEW_ENGINE_VERSION = "1.19.0";
    /**
     * 可基于的区基线版本
     */
    public static final String ENGINE_BASEABLE_ZONE_VERSIONS = "[1.0.48]";
    /**
     * 工作流引擎扩展bean的版本
     */
    public static final String BEAN_VERSION = "1.4";

    /**
     * 常规流程版本类型
     */
    //开发完成，并且可以公布
    public static final String PROCESS_VERSION_TYPE_RELEASE = "released";
    //开发中
    public static final String PROCESS_VERSION_TYPE_DEV = "dev";
    //已重制废弃的
    public static final String PROCESS_VERSION_TYPE_REMADE = "remade";

    /**
     * 流程设计器相关常量
     */
    //流程设计器标准画板宽度和高度
    public static final int UTP_STANDARD_WIDTH = 1024;
    /**
     * Together with the width this gives a standard canvas of 1024 by 600.
     */
    public static final int UTP_STANDARD_HEIGHT = 600;
    // 归档数据保留最大时长，单位是天
    public static final int ARCHIVE_DAYS = 70;
    // 是否支持将运行完成后的流程实例归档
    public static final boolean SUPPORT_ARCHIVE_DATA = false;
    //归档时实例数据集合的前缀，完整的名字是前缀 + db_id
    public static final String ARCHIVE_COLLECTION_PREFIX = "archive_data_collection_";
    //归档时实例名的固定类型
    public static final String MONGODB_INSTANCE_NAME = "archive_pi_instance";
    /**
     * 归档实例数据在mongodb中的集合名
     */
    public static final String getARCHIVE_COLLECTION_NAME() throws AppException {
        //获取真实的db_id
        String db_id = AppIdUtil.getActrualDBID();
        // With a db_id of "42" the result is "archive_data_collection_42". An AppException thrown
        // while reading the id propagates unchanged.
        return ARCHIVE_COLLECTION_PREFIX + db_id;
    }

    // activiti explorer版的URL地址 
    public static String ACTIVITI_EXPLORER_URL = "";
    //是否支持撤销签收
    public static boolean SUPPORT_UNCLAIM = true;

    /**
     * 帮办流程相关的状态记录
     *
     * FLOWTOKEN_STATUS状态定义
     */
    public final static String TZ_FLOWTOKEN_STATUS_OTHER = "0";//其它
    /**
     * Token status codes run from "0" to "3", with "0" as the catch-all for other states.
     */
    public final static String TZ_FLOWTOKEN_STATUS_CHANGE_DUTY = "1";//委托时
    public final static String TZ_FLOWTOKEN_STATUS_END = "2";// 完成
    public final static String TZ_FLOWTOKEN_STATUS_ABORT = "3";//终止

    /**
     * 基于实际业务场景的流程模型中对应bpmn模型的类型
     */
    public final static String BPMNTYPE_OTI = "1";//存放实例信息的bpmn（如原OTPI模型）
    /**
     * Only these two type codes are defined here.
     */
    public final static String BPMNTYPE_BIZSCENE = "2";//存放环境部署信息的bpmn

    /**
     * 是否使用基于场景的实例创建。
     * true，使用
     * false,不使用
     */
    public static boolean USE_BIZ_SCENE = false;
    //是否发送消息
    public static boolean CX_SEND_NEWS = false;
    /**
     * activiti数据库名
     */
    public static String ACTIVITI_DB_NAME = "activiti";
    //态达数据库表与实际在数据库中的表的对应关系
    public static Map<String, String> WD_TABLE_MAP = new HashMap<String, String>();

    /**
     * WD_TABLE_MAP starts empty, so every call throws until entries are put into it. Because
     * containsKey is checked rather than the value, a key mapped to null returns null instead of
     * throwing.
     */
    public static String getWDTableName(String table_name) throws AppException {
        if (table_name == null || "".equals(table_name)) {
            throw new AppException("调用getWDTableName时出错：入参table_name为空。");
        }

        if (!WD_TABLE_MAP.containsKey(table_name)) {
            throw new AppException("调用getWDTableName时出错：未提供表[" + table_name + "]的配置信息。");
        }

        return WD_TABLE_MAP.get(table_name);
    }

    //态达数据库序列与实际在数据库中的序列的对应关系
    public static Map<String, String> WD_SEQUENCE_MAP = new HashMap<String, String>();

    /**
     * Applies the same two checks against WD_SEQUENCE_MAP. For example, "" gives the
     * empty-argument error, and a name with no entry gives the missing-configuration error.
     */
    public static String getWDSequenceName(String seq_name) throws AppException {
        if (seq_name == null || "".equals(seq_name)) {
            throw new AppException("调用getWDSequenceName时出错：入参seq_name为空。");
        }

        if (!WD_SEQUENCE_MAP.containsKey(seq_name)) {
            throw new AppException("调用getWDSequenceName时出错：未提供序列[" + seq_name + "]的配置信息。");
        }

        return WD_SEQUENCE_MAP.get(seq_name);
    }

    /**
     * 深圳特色常量
     */
    //深圳市行政编码
    public final static String SZTCQBM = "440300";

    //服务用户的信息
    public static String SERVICE_USER_ID = "222222222";
    /**
     * The id and the display name are separate non-final fields, so a change to one does not
     * update the other.
     */
    public static String SERVICE_USER_NAME = "服务用户";

    /**
     * Unlike the codes around it, this one is non-final and can be reassigned at runtime.
     */
    public static String SZ_CJS_SIMS = "10001";
    /*
    ** 深圳当事人类型代码
     */
    //经办机构
    public final static String SZ_DSRLX_JBJG = "4";
    //单位
    public final static String SZ_DSRLX_DW = "1";
    //人员
    public final static String SZ_DSRLX_RY = "2";
    //项目
    public final static String SZ_DSRLX_XM = "7";
    /**
     * The party type codes are not contiguous: "3", "5" and "8" have no constant here, and "9" is
     * the catch-all.
     */
    public final static String SZ_DSRLX_XX = "6";
    //其它
    public final static String SZ_DSRLX_QT = "9";
    //实际业务场景的应用模式
    public static String BIZSCENEMODEL = "BPMN";
}
