package com.solvovex.apps.process.bean;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;

/**
 * 用于存储【业务-岗位】定义信息的Bean类。
 */
public class DPBean {
    private String dptdid;//任务id
    private String pdid;//流程id
    private String dptdlabel;//任务点名称(岗位名称)
    private String status;//任务点状态
    /**
     * vdsRole holds the roleid and roleeffectmode columns for this pdid and dptdid.
     */
    private DataStore vdsRole;//岗位对应的参与者

    /**
     * 构造Bean的静态方法。<br>
     * 每次调用都会从数据库查询并新建DPBean对象，不使用缓存。
     * @param pdid String 岗位对应的业务pdid
     * @param dptdid String 岗位对应的dptdid
     * @return DPBean DPBean对象
     * @throws AppException
     */
    public static final DPBean createDPBean(String pdid, String dptdid) throws AppException {
        // This also builds a fresh bean from the database. Cached DPBeans come only through
        // BeanCacheUtil.getDPBean.
        return new DPBean(pdid, dptdid);
    }

    /**
     * 构造Bean的静态方法。<br>
     * 每次调用都会从数据库查询并新建DPBean对象，不会到缓存里取，也不会加入缓存。
     * @param pdid String 岗位对应的业务pdid
     * @param dptdid String 岗位对应的dptdid
     * @return DPBean DPBean对象
     * @throws AppException
     */
    public static DPBean createNewDPBean(String pdid, String dptdid) throws AppException {
        return new DPBean(pdid, dptdid);
    }

    /**
     * 私有的构造函数。<br>
     * @param pdid String 岗位对应的业务pdid
     * @param dptdid String 岗位对应的dptdid
     * @throws AppException
     */
    private DPBean(String pdid, String dptdid) throws AppException {
        //检查dptdid对应的DP是否存在
        this.pdid = pdid;
        this.dptdid = dptdid;
        Sql sql = new Sql();
        StringBuffer sb = new StringBuffer();
        sb.append(" select distinct t.dptdlabel,t.status ");
        sb.append(" from bpzone.dutyposition_task t ");
        // Unlike ADBean, dptdid and pdid are compared exactly, with no lowercasing.
        sb.append(" where t.dptdid=?  ");
        sb.append("       and t.pdid=? ");
        sql.setSql(sb.toString());
        sql.setString(1, this.dptdid);
        sql.setString(2, this.pdid);

        DataStore vdsDP = sql.executeQuery();
        // Only an empty result throws. When several distinct rows match, the first row supplies
        // the label and status.
        if (vdsDP == null || vdsDP.rowCount() == 0) {
            throw new AppException("获取岗位信息时出错：业务[" + pdid + "]不存在dptdid为[" + dptdid + "]的岗位定义。");
        }
        this.dptdlabel = vdsDP.getString(0, "dptdlabel");
        this.status = vdsDP.getString(0, "status");

        //获取岗位对应的参与者
        sb.setLength(0);
        sb.append(" select t.roleid, t.roleeffectmode ");
        sb.append(" from bpzone.dutyposition_task_role t ");
        sb.append(" where t.dptdid=?  ");
        sb.append("       and t.pdid=? ");
        sql.setSql(sb.toString());
        sql.setString(1, this.dptdid);
        sql.setString(2, this.pdid);

        // The role store is kept as returned and may have no rows; no check is made here.
        this.vdsRole = sql.executeQuery();

        return;
    }

    /**
     * 获取dptdid
     * @return
     */
    public String getDptdid() {
        return dptdid;
    }

    /**
     * 获取pdid
     * @return
     */
    public String getPdid() {
        return pdid;
    }

    /**
     * 获取岗位名称
     * @return
     */
    public String getDptdlabel() {
        return dptdlabel;
    }

    /**
     * 获取岗位状态
     * @return
     */
    public String getDpStatus() {
        return status;
    }

    /**
     * 返回岗位对应的参与者集合
     * @return
     */
    public DataStore getVdsRole() {
        return vdsRole;
    }
}
