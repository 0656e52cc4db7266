/*
 * Loads BPZone settings once into static fields, then guards process work against them.
 * loadRunZoneInfo reads bpzone.syspara and bpzone.app_process_deploy_stamp. It publishes sequence
 * and table name maps into ProcessConstants, records the zone type, deploy stamps and version, and
 * then either sets the compatibility flag or throws. checkAppProcessDeployStamp relies on that
 * state, so loadRunZoneInfo has to run first: before it runs, the flag is false and the check
 * throws BusinessException, and isRunZone throws on the empty zone type. In a run zone outside
 * debug mode the check compares the stamps with the database; otherwise it empties the engine and
 * bean caches.
 */
package com.solvovex.apps.process.engine;

import com.solvovex.apps.process.bean.BeanCacheUtil;
import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.framework.common.BusinessNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.plugin.DebugModeConfig;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.DatabaseSessionUtil;

import java.util.HashMap;
import java.util.Map;

import org.activiti.engine.impl.cfg.ProcessEngineConfigurationImpl;
import org.activiti.engine.impl.persistence.deploy.DeploymentManager;

/**
 * 该类主要用于管理BPZone的信息。
 * 加载BPZone的类型（测试环境和运行环境）、版本及流程部署序列，并检查引擎与BPZone版本是否兼容。
 */
public class RunZoneInfo {

    /**
     * Read from syspara 'apptype'; isRunZone accepts only the exact values TestZone and RunZone,
     * and this empty starting value makes it throw.
     */
    private static String zoneType = "";//BPZone类型：RunZone、TestZone
    private static String zoneVersion = "";//BPZone的版本
    /**
     * Raw syspara text, searched by substring for a bracketed engine version such as [1.19.0]; it
     * becomes '[]' when the row exists but its column is null.
     */
    private static String zoneSupportEngineVersions = "";//BPZone支持的引擎版本的说明
    /**
     * Stamps captured at load and compared later; 0 means no row was read for this APPID, and
     * checkAppProcessDeployStamp refuses to proceed in a run zone while either stamp is 0.
     */
    private static int ThisAppProcessDeployStamp = 0;//当前APP的流程部署序列
    private static int SefCoreProcessDeployStamp = 0;//当前SEF的流程部署序列
    /**
     * Set to true only by loadRunZoneInfo once a version match is found, and never set back to
     * false in this class.
     */
    private static boolean SEWENGINE_VERSION_APPLYTO_BPZONE_VERSION = false;//当前引擎版本与BPZone版本是否兼容

    /**
     * One Sql object serves every query, and each setSql replaces the statement before
     * executeQuery. A query that finds no rows leaves the related static value as it was, except
     * the version row, whose absence throws.
     */
    public static void loadRunZoneInfo() throws AppException {
        Sql sql = new Sql();
        StringBuffer sqlBF = new StringBuffer();
        sqlBF.setLength(0);
        /*
		 * 从syspara表中查询是否运行wd机制
		 */
        sqlBF.append("select config_value  ");
        sqlBF.append("from bpzone.syspara t  ");
        sqlBF.append("where t.config_name='run_with_wd'  ");
        sql.setSql(sqlBF.toString());
        DataStore parads = sql.executeQuery();
        // When the run_with_wd row is missing, neither branch runs and both ProcessConstants maps
        // keep whatever they already held.
        if (parads != null && parads.rowCount() > 0) {
            String config_value = parads
                    .getString(0, "config_value");
            // Only the exact lowercase text true selects the WD_ columns; any other value,
            // including TRUE, falls through to the DW_ columns.
            if (config_value != null && "true".equals(config_value)) {
                /*
				 * 运行wd机制
				 */
                sqlBF.setLength(0);
                sqlBF.append("select t.SEQ_NAME, t.WD_SEQ_NAME  ");
                sqlBF.append("from bpzone.wd_sequence_config t ");

                sql.setSql(sqlBF.toString());
                DataStore seqds = sql.executeQuery();
                if (seqds != null && seqds.rowCount() != 0) {
                    Map<String, String> seqmap = new HashMap<String, String>();
                    for (int i = 0; i < seqds.rowCount(); i++) {
                        seqmap.put(
                                seqds.getString(i, "SEQ_NAME"),
                                seqds.getString(i, "WD_SEQ_NAME"));
                    }
                    // The map is replaced only when the config table has rows; an empty table
                    // leaves the earlier map in place.
                    ProcessConstants.WD_SEQUENCE_MAP = seqmap;
                }

                sqlBF.setLength(0);
                sqlBF.append("select t.TABLE_NAME, t.WD_TABLE_NAME  ");
                sqlBF.append("from bpzone.wd_table_config t ");
                sql.setSql(sqlBF.toString());
                DataStore tableds = sql.executeQuery();
                if (tableds != null && tableds.rowCount() != 0) {
                    Map<String, String> tablemap = new HashMap<String, String>();
                    for (int i = 0; i < tableds.rowCount(); i++) {
                        tablemap.put(
                                tableds.getString(i, "TABLE_NAME"),
                                tableds.getString(i, "WD_TABLE_NAME"));
                    }
                    ProcessConstants.WD_TABLE_MAP = tablemap;
                }
            } else {
                /*
				 * 不运行wd机制
				 */
                sqlBF.setLength(0);
                // Same table as above, but the mapping values come from the DW_ columns, still
                // stored into the WD_ maps.
                sqlBF.append("select t.SEQ_NAME, t.DW_SEQ_NAME  ");
                sqlBF.append("from bpzone.wd_sequence_config t ");
                sql.setSql(sqlBF.toString());
                DataStore seqds = sql.executeQuery();
                if (seqds != null && seqds.rowCount() != 0) {
                    Map<String, String> seqmap = new HashMap<String, String>();
                    for (int i = 0; i < seqds.rowCount(); i++) {
                        seqmap.put(
                                seqds.getString(i, "SEQ_NAME"),
                                seqds.getString(i, "DW_SEQ_NAME"));
                    }
                    ProcessConstants.WD_SEQUENCE_MAP = seqmap;
                }

                sqlBF.setLength(0);
                sqlBF.append("select t.TABLE_NAME, t.DW_TABLE_NAME  ");
                sqlBF.append("from bpzone.wd_table_config t ");
                sql.setSql(sqlBF.toString());
                DataStore tableds = sql.executeQuery();
                if (tableds != null && tableds.rowCount() != 0) {
                    Map<String, String> tablemap = new HashMap<String, String>();
                    for (int i = 0; i < tableds.rowCount(); i++) {
                        tablemap.put(
                                tableds.getString(i, "TABLE_NAME"),
                                tableds.getString(i, "DW_TABLE_NAME"));
                    }
                    ProcessConstants.WD_TABLE_MAP = tablemap;
                }
            }
        }


        // zoneType stays empty if apptype is absent, which later makes isRunZone throw.
        sql.setSql(" select config_value from bpzone.syspara where config_name = 'apptype' ");
        DataStore zoneTypeds = sql.executeQuery();
        if (zoneTypeds != null && zoneTypeds.rowCount() != 0) {
            zoneType = zoneTypeds.getString(0, "config_value");
        }

        sqlBF.setLength(0);
        sqlBF.append(" select appprocessdeploystamp, sefcoreprocessdeploystamp ");
        sqlBF.append("   from bpzone.app_process_deploy_stamp                  ");
        sqlBF.append("  where appid = ?                                        ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, BusinessNames.APPID);
        DataStore tempds = sql.executeQuery();
        // With no row for this APPID both stamps stay 0, which checkAppProcessDeployStamp rejects
        // in a run zone.
        if (tempds != null && tempds.rowCount() != 0) {
            SefCoreProcessDeployStamp = tempds.getInt(0, "sefcoreprocessdeploystamp");
            ThisAppProcessDeployStamp = tempds.getInt(0, "appprocessdeploystamp");
        }

        sql.setSql(" select config_value from bpzone.syspara where config_name = 'version' ");
        DataStore zoneVersionDs = sql.executeQuery();

        // A missing version row is fatal: loading throws below rather than continue with an
        // unknown version.
        if (zoneVersionDs != null && zoneVersionDs.size()!=0){
            zoneVersion = zoneVersionDs.getString(0, "config_value");
            // 0：oracle，1：postgre
            if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_ORACLE) {
                // nvl turns a null value into '[]', so zoneSupportEngineVersions receives an empty
                // bracketed list instead of a null value.
                sql.setSql(" select nvl(config_value,'[]') config_value  from bpzone.syspara where config_name = 'supportEngineVersions' ");
            } else if (DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL){
                sql.setSql(" select coalesce(config_value,'[]') config_value  from bpzone.syspara where config_name = 'supportEngineVersions' ");
            }else {
                // Any database type other than Oracle or PostgreSQL stops loading here, before the
                // compatibility check runs.
                throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"+DatabaseSessionUtil.getDBType()+"】，不支持。");
            }
            DataStore engineBaseableds = sql.executeQuery();
            if (engineBaseableds != null && engineBaseableds.size()>0){
                zoneSupportEngineVersions = engineBaseableds.getString(0, "config_value");
            }

            String sewEngineSupportBPZoneVersion = "[1.0.48]";//当前引擎支持的BPZone版本号
            String sewEngineVersion = "1.19.0";
            // Either side may declare compatibility: the bracketed zone version appears in the
            // engine's list, or the bracketed engine version appears in the zone's text. Example:
            // zoneVersion 1.0.48 gives [1.0.48], which is found in [1.0.48]; with zoneVersion
            // 1.0.50 the check passes only if the syspara text contains [1.19.0].
            if ( sewEngineSupportBPZoneVersion.indexOf("["+zoneVersion+"]") > -1 || zoneSupportEngineVersions.indexOf("["+sewEngineVersion+"]") > -1){
                SEWENGINE_VERSION_APPLYTO_BPZONE_VERSION = true;
            } else {
                throw new AppException("Exception:SEWEngine版本["+sewEngineVersion+"]支持的BPZone的版本["+sewEngineSupportBPZoneVersion+"]与BPZone支持版本["+zoneVersion+"]不兼容。");
            }
        } else {
            throw new AppException("启动时加载supportEngineVersions出错:未在BPZone.syspara配置BPZone的版本号");
        }
    }

    /**
     * Comparisons are exact and case-sensitive: RunZone gives true, TestZone gives false, and
     * anything else, including the empty value before loading, throws.
     */
    public static boolean isRunZone() throws AppException{
        if (zoneType == null || zoneType.equals("")){
            throw new AppException("RunZoneInfo.zoneType为空，BPZone类型未知。");
        } else if (zoneType.equals("TestZone") || zoneType.equals("RunZone")){
            if (zoneType.equals("RunZone")){ return true; }else { return false; }
        }else {
            throw new AppException("BPZone类型不合法，应为'TestZone'或者'RunZone'。");
        }
    }

    /**
     * Checks against the database that the stamps captured at load are still current, but only
     * after the compatibility flag set by loadRunZoneInfo allows it.
     */
    public static void checkAppProcessDeployStamp() throws AppException,BusinessException{
        //引擎版本与BPZone版本不兼容时不允许继续
        if(!SEWENGINE_VERSION_APPLYTO_BPZONE_VERSION){
            throw new BusinessException("SEWEngine[1.19.0]支持的Zone版本["+"[1.0.48]"+"]与BPZone["+zoneVersion+"]适用的Sew版本["+zoneSupportEngineVersions+"]不兼容，请先进行升级。");
        }

        StringBuffer sqlBF = new StringBuffer();
        Sql tsql = new Sql();
        // isRunZone is evaluated first and may throw; debug mode sends even a run zone to the
        // cache-clearing branch.
        if (isRunZone()&&!DebugModeConfig.getDebugMode()){
            // A 0 here means loadRunZoneInfo read no stamp row, so there is nothing to compare the
            // current values against.
            if (ThisAppProcessDeployStamp == 0 || SefCoreProcessDeployStamp == 0){throw new AppException("RunZoneInfo未成功初始化，或有流程正在升级，请重新启动应用。");}
            sqlBF.setLength(0);
            sqlBF.append(" select appprocessdeploystamp, sefcoreprocessdeploystamp ");
            sqlBF.append("   from bpzone.app_process_deploy_stamp                  ");
            sqlBF.append("  where appid = ?                                        ");
            tsql.setSql(sqlBF.toString());
            tsql.setString(1, BusinessNames.APPID);
            DataStore tempds = tsql.executeQuery();
            if (tempds != null && tempds.rowCount() != 0) {
                int appProcessDeployStamp = tempds.getInt(0, "appprocessdeploystamp");
                int sefCoreProcessDeployStamp = tempds.getInt(0, "sefcoreprocessdeploystamp");
                // A 0 stored in the database is taken as an upgrade in progress and raises
                // BusinessException, while a mismatch with the loaded values raises AppException.
                // For example, a loaded app stamp of 5 against a stored 6 means a redeployment
                // since load.
                if (appProcessDeployStamp != 0 &&  sefCoreProcessDeployStamp != 0){
                    if (appProcessDeployStamp != ThisAppProcessDeployStamp){throw new AppException("有流程进行了升级，请重新启动应用。");}
                    if (sefCoreProcessDeployStamp != SefCoreProcessDeployStamp){throw new AppException("有流程进行了升级，请重新启动应用。");}
                }else {throw new BusinessException("有流程正在升级，请等待升级完成，并重启应用。");}
            }else {throw new AppException("不存在appid为"+BusinessNames.APPID+"的AppProcessDeployStamp信息");}
        }else {
            // 非运行环境或调试模式下，清除activiti引擎内的流程定义缓存及流程bean缓存
            ProcessEngineConfigurationImpl peci = (ProcessEngineConfigurationImpl)  ProcessEngineAPI.getProcessEngine().getProcessEngineConfiguration();
            DeploymentManager deploymentCache = peci.getDeploymentManager();
            // The engine's process definition cache and the five bean caches are emptied on every
            // call, so test zones and debug runs never reuse anything cached by earlier calls.
            deploymentCache.getProcessDefinitionCache().clear() ;

            BeanCacheUtil.clearADBeanCache();
            BeanCacheUtil.clearDPBeanCache();
            BeanCacheUtil.clearPDABeanCache();
            BeanCacheUtil.clearPDBeanCache();
            BeanCacheUtil.clearTDBeanCache();
        }
    }
}
