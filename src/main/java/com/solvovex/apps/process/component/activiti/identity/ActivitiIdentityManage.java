/*
 * Keeps the Activiti identity tables act_id_user, act_id_group and act_id_membership, in the
 * schema named by ProcessConstants.ACTIVITI_DB_NAME, in step with application users and roles. It
 * does this by running SQL directly through the framework Sql helper. Each write method first
 * rejects a null or empty id or name with AppException, then uses the matching check...Exist query
 * to decide whether to throw, return quietly or go on. Deletes remove membership rows before the
 * user or group row. addActivitiMembership needs both the group and the user to exist already, so
 * callers must create them before linking them. No state is shared between calls, because each
 * method builds its own Sql object.
 */
package com.solvovex.apps.process.component.activiti.identity;

import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;

public class ActivitiIdentityManage {
    /**
     * Returns true when at least one act_id_user row has ID_ equal to userid, and treats a null
     * DataStore or zero rows as absent. The add, modify, delete and membership methods all use it
     * as their existence guard.
     */
    public boolean checkActivitiUserExist(String userid) throws AppException {
        if (userid == null || "".equals(userid))
            throw new AppException("校验Activiti用户时出错：入参userid为空。");

        Sql sql = new Sql();
        StringBuffer sb = new StringBuffer();
        sb.append(" select *  ");
        // The schema name is joined into the statement text, while the id is bound as a parameter.
        sb.append(" from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_id_user t ");
        sb.append(" where t.id_=?  ");
        sql.setSql(sb.toString());
        sql.setString(1, userid);
        DataStore vdsUser = sql.executeQuery();
        if (vdsUser != null && vdsUser.rowCount() != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Inserts a user with REV_ 1, the display name stored in LAST_ and every other column set to
     * an empty string.
     */
    public void addActivitiUser(String userid, String username) throws AppException {
        if (userid == null || "".equals(userid))
            throw new AppException("新增Activiti用户时出错：入参userid为空。");
        if (username == null || "".equals(username))
            throw new AppException("新增Activiti用户时出错：入参username为空。");

        // A separate query runs before the insert, so a duplicate id comes back as an AppException
        // naming that id instead of being overwritten.
        if (checkActivitiUserExist(userid) == true)
            throw new AppException("新增Activiti用户时出错：userid为[" + userid + "]的用户在Activiti中已存在。");

        Sql sql = new Sql();
        StringBuffer sb = new StringBuffer();
        sb.append(" insert into " + ProcessConstants.ACTIVITI_DB_NAME + ".act_id_user " +
                "(ID_, REV_, FIRST_, LAST_, EMAIL_, PWD_, PICTURE_ID_) ");
        sb.append(" values (?, 1, '', ?, '', '', '') ");
        sql.setSql(sb.toString());
        sql.setString(1, userid);
        sql.setString(2, username);
        sql.executeUpdate();
    }

    /**
     * Updates only LAST_, the column where addActivitiUser stores the name, and leaves REV_ and
     * the other columns unchanged.
     */
    public void modifyActivitiUser(String userid, String username) throws AppException {
        if (userid == null || "".equals(userid))
            throw new AppException("修改Activiti用户时出错：入参userid为空。");
        if (username == null || "".equals(username))
            throw new AppException("修改Activiti用户时出错：入参username为空。");

        if (!checkActivitiUserExist(userid))
            throw new AppException("修改Activiti用户时出错：userid为[" + userid + "]的用户在Activiti中不存在。");

        Sql sql = new Sql();
        StringBuffer sb = new StringBuffer();
        sb.append(" update " + ProcessConstants.ACTIVITI_DB_NAME + ".act_id_user  ");
        sb.append(" set LAST_=?  ");
        sb.append(" where id_=?  ");
        sql.setSql(sb.toString());
        // The bind order follows the placeholders: the name goes to SET as parameter 1 and the id
        // goes to WHERE as parameter 2.
        sql.setString(1, username);
        sql.setString(2, userid);
        sql.executeUpdate();
    }

    /**
     * Unlike modifyActivitiUser, an unknown user is not an error here, because the method just
     * returns, so calling it twice for the same id does nothing the second time.
     */
    public void deleteActivitiUser(String userid) throws AppException {
        if (userid == null || "".equals(userid))
            throw new AppException("修改Activiti用户时出错：入参userid为空。");

        if (!checkActivitiUserExist(userid))
            return;

        Sql sql = new Sql();
        StringBuffer sb = new StringBuffer();
        // Memberships that point to the user are removed before the act_id_user row, so no
        // membership row is left referring to a deleted user. The same Sql object is reused for
        // the second statement, with new text and a new parameter.
        sb.append(" delete " + ProcessConstants.ACTIVITI_DB_NAME + ".act_id_membership t ");
        sb.append("  where t.user_id_=? ");
        sql.setSql(sb.toString());
        sql.setString(1, userid);
        sql.executeUpdate();

        sb = new StringBuffer();
        sb.append(" delete " + ProcessConstants.ACTIVITI_DB_NAME + ".act_id_user t ");
        sb.append("  where t.id_=? ");
        sql.setSql(sb.toString());
        sql.setString(1, userid);
        sql.executeUpdate();
    }

    /**
     * Runs the same lookup as checkActivitiUserExist, against act_id_group, with roleid matched to
     * the group's ID_.
     */
    public boolean checkActivitiGroupExist(String roleid) throws AppException {
        if (roleid == null || "".equals(roleid))
            throw new AppException("校验Activiti角色时出错：入参roleid为空。");

        Sql sql = new Sql();
        StringBuffer sb = new StringBuffer();
        sb.append(" select *  ");
        sb.append(" from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_id_group t ");
        sb.append(" where t.id_=?  ");
        sql.setSql(sb.toString());
        sql.setString(1, roleid);
        DataStore vdsRole = sql.executeQuery();
        if (vdsRole != null && vdsRole.rowCount() != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Creates the group with REV_ 1, NAME_ taken from rolename and an empty TYPE_, and throws
     * instead of overwriting when the id is already present.
     */
    public void addActivitiGroup(String roleid, String rolename) throws AppException {
        if (roleid == null || "".equals(roleid))
            throw new AppException("新增Activiti角色时出错：入参roleid为空。");
        if (rolename == null || "".equals(rolename))
            throw new AppException("新增Activiti角色时出错：入参rolename为空。");

        if (checkActivitiGroupExist(roleid) == true)
            throw new AppException("新增Activiti角色时出错：roleid为[" + roleid + "]的角色在Activiti中已存在。");

        Sql sql = new Sql();
        StringBuffer sb = new StringBuffer();
        sb.append(" insert into " + ProcessConstants.ACTIVITI_DB_NAME + ".act_id_group (ID_, REV_, NAME_, TYPE_) ");
        sb.append(" values (?, 1, ?, '') ");
        sql.setSql(sb.toString());
        sql.setString(1, roleid);
        sql.setString(2, rolename);
        sql.executeUpdate();
    }

    /**
     * Updates only NAME_, and a missing group is reported as AppException instead of updating zero
     * rows.
     */
    public void modifyActivitiGroup(String roleid, String rolename) throws AppException {
        if (roleid == null || "".equals(roleid))
            throw new AppException("修改Activiti角色时出错：入参roleid为空。");
        if (rolename == null || "".equals(rolename))
            throw new AppException("修改Activiti角色时出错：入参rolename为空。");

        if (!checkActivitiGroupExist(roleid))
            throw new AppException("修改Activiti角色时出错：roleid为[" + roleid + "]的角色在Activiti中不存在。");

        Sql sql = new Sql();
        StringBuffer sb = new StringBuffer();
        sb.append(" update " + ProcessConstants.ACTIVITI_DB_NAME + ".act_id_group  ");
        sb.append(" set NAME_=?  ");
        sb.append(" where id_=?  ");
        sql.setSql(sb.toString());
        sql.setString(1, rolename);
        sql.setString(2, roleid);
        sql.executeUpdate();
    }

    /**
     * A missing group makes the method return quietly. Otherwise memberships matched by group_id_
     * are deleted first, then the group row.
     */
    public void deleteActivitiGroup(String roleid) throws AppException {
        if (roleid == null || "".equals(roleid))
            throw new AppException("修改Activiti角色时出错：入参roleid为空。");

        if (!checkActivitiGroupExist(roleid))
            return;

        Sql sql = new Sql();
        StringBuffer sb = new StringBuffer();
        sb.append(" delete " + ProcessConstants.ACTIVITI_DB_NAME + ".act_id_membership t ");
        sb.append("  where t.group_id_=? ");
        sql.setSql(sb.toString());
        sql.setString(1, roleid);
        sql.executeUpdate();

        sb = new StringBuffer();
        sb.append(" delete " + ProcessConstants.ACTIVITI_DB_NAME + ".act_id_group t ");
        sb.append("  where t.id_=? ");
        sql.setSql(sb.toString());
        sql.setString(1, roleid);
        sql.executeUpdate();
    }

    /**
     * The role is validated before the user, in both the emptiness and the existence checks, so
     * when both are missing the role error is the one reported. An existing pair is a no-op:
     * calling twice with ("u1", "r1") inserts one row, and the second call returns once the select
     * finds it.
     */
    public void addActivitiMembership(String userid, String roleid) throws AppException {
        if (roleid == null || "".equals(roleid))
            throw new AppException("新增Activiti中角色与用户关系时出错：入参roleid为空。");
        if (userid == null || "".equals(userid))
            throw new AppException("新增Activiti中角色与用户关系时出错：入参userid为空。");

        if (!checkActivitiGroupExist(roleid))
            throw new AppException("新增Activiti中角色与用户关系时出错：roleid为[" + roleid + "]的角色在Activiti中不存在。");
        if (!checkActivitiUserExist(userid))
            throw new AppException("新增Activiti中角色与用户关系时出错：userid为[" + userid + "]的用户在Activiti中不存在。");

        Sql sql = new Sql();
        StringBuffer sb = new StringBuffer();
        sb.append(" select * ");
        sb.append(" from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_id_membership t ");
        sb.append(" where t.group_id_=? ");
        sb.append("       and t.user_id_=? ");
        sql.setSql(sb.toString());
        sql.setString(1, roleid);
        sql.setString(2, userid);
        DataStore vdsMembership = sql.executeQuery();
        if (vdsMembership != null && vdsMembership.rowCount() > 0) {
            return;
        } else {
            sb = new StringBuffer();
            // The insert lists user_id_ before group_id_, the reverse of the select above, so
            // userid is bound first here and roleid second.
            sb.append(" insert into  " + ProcessConstants.ACTIVITI_DB_NAME + ".act_id_membership(user_id_, group_id_) ");
            sb.append(" values(?,?) ");
            sql.setSql(sb.toString());
            sql.setString(1, userid);
            sql.setString(2, roleid);
            sql.executeUpdate();
        }
    }

    /**
     * No existence check runs here. When no row matches the pair, the method itself raises
     * nothing.
     */
    public void deleteActivitiMembership(String userid, String roleid) throws AppException {
        if (roleid == null || "".equals(roleid))
            throw new AppException("删除Activiti中角色与用户关系时出错：入参roleid为空。");
        if (userid == null || "".equals(userid))
            throw new AppException("删除Activiti中角色与用户关系时出错：入参userid为空。");

        Sql sql = new Sql();
        StringBuffer sb = new StringBuffer();
        sb.append(" delete " + ProcessConstants.ACTIVITI_DB_NAME + ".act_id_membership t ");
        sb.append("  where t.group_id_=? ");
        sb.append("        and t.user_id_=? ");
        sql.setSql(sb.toString());
        sql.setString(1, roleid);
        sql.setString(2, userid);
        sql.executeUpdate();
    }
}
