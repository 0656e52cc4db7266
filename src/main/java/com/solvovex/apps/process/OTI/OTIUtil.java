/*
 * Static helpers for watcher rows, Activiti group membership and duplicate-label checks on item
 * definitions. Each method builds its own Sql. The item's assigner is the oti_pd_createuser column
 * in oti_d_view. isUserOTIAssignerByPiid checks it, and deleteOTIWatcher and setOTIWatchers rely
 * on it to keep the assigner's watcher row. Except for the two label checks, the methods
 * upper-case user ids before use, so these tables are written and matched with upper-case ids.
 */
package com.solvovex.apps.process.OTI;

import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.Transaction;
import com.solvovex.framework.util.database.TransactionManager;

public class OTIUtil {

    /**
     * Makes the user a member of group MEMBER@ORGROOT and creates that group first if it does not
     * exist. It does not insert a user row.
     */
    public static void createActivitiUser(String userid) throws AppException {
        userid = userid.toUpperCase();
        Sql sql = new Sql();
        Transaction transaction = TransactionManager.getTransaction();

        // The group check runs before transaction.begin(), and its result decides the group insert
        // further down.
        sql.setSql("select 1 from "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_group where id_ = 'MEMBER@ORGROOT' ");
        DataStore vds = sql.executeQuery();

        transaction.begin();
        // Removing any existing membership before inserting one means repeated calls do not add
        // duplicate membership rows.
        sql.setSql(" delete from "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_membership where user_id_ = ? and group_id_ = 'MEMBER@ORGROOT'  ");
        sql.setString(1, userid);
        sql.executeUpdate();

        // The group is inserted before the membership row that names it.
        if(vds == null || vds.rowCount() == 0){
            //创建默认的Activiti成员组
            sql.setSql(" insert into "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_group(id_,rev_,name_,type_)  values('MEMBER@ORGROOT','2','成员@顶级机构','security-role')  ");
            sql.executeUpdate();
        }

        sql.setSql(" insert into "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_membership(user_id_,group_id_)  values(?,'MEMBER@ORGROOT')  ");
        sql.setString(1, userid);
        sql.executeUpdate();

        transaction.commitWithoutStart();
    }

    /**
     * Deleting before inserting leaves a single watcher row per item and user, even if the user
     * was already watching. No transaction is used here.
     */
    public static void addOTIWatcher(String piid, String userid) throws AppException {
        userid = userid.toUpperCase();
        Sql sql = new Sql();

        sql.setSql("delete from bpzone.oti_i_watcher a where a.oti_piid = ? and a.userid = ? ");
        sql.setString(1, piid);
        sql.setString(2, userid);
        sql.executeUpdate();

        sql.setSql("insert into bpzone.oti_i_watcher(oti_piid, userid) values(?,?) ");
        sql.setString(1, piid);
        sql.setString(2, userid);
        sql.executeUpdate();
    }

    /**
     * Throws a BusinessException, whose message says the assigner cannot be removed from the
     * watchers, when the user is the item's assigner. Otherwise the watcher row is deleted.
     */
    public static void deleteOTIWatcher(String piid, String userid) throws AppException, BusinessException {
        userid = userid.toUpperCase();
        Sql sql = new Sql();

        if (isUserOTIAssignerByPiid(piid, userid)) {
            throw new BusinessException("用户为事项安排人,不允许从事项关注人中删除。");
        } else {
            sql.setSql("delete from bpzone.oti_i_watcher a where a.oti_piid = ? and a.userid = ? ");
            sql.setString(1, piid);
            sql.setString(2, userid);
            sql.executeUpdate();
        }
    }

    /**
     * Replaces an item's watcher list, and only the assigner may call it. Every watcher row except
     * the assigner's is deleted, then the userds ids are batch-inserted, skipping the assigner.
     * Example: assigner U1, existing watchers U1, U2 and U3, userds U2 and U4. U2 and U3 are
     * deleted, U2 and U4 are inserted, and the list ends as U1, U2, U4.
     */
    public static void setOTIWatchers(String currentUserid, String piid, DataStore userds) throws AppException, BusinessException {
        Sql sql = new Sql();
        StringBuffer sqlBF = new StringBuffer();

        //校验更新用户为事项安排人
        if (!isUserOTIAssignerByPiid(piid, currentUserid)) {
            throw new BusinessException("当前用户不是事项的安排人，无权修改事项关注人。");
        }

        //删除关注人
        sqlBF.setLength(0);
        sqlBF.append("delete  from bpzone.oti_i_watcher a ");
        sqlBF.append(" where a.oti_piid = ? ");
        // The NOT EXISTS keeps any row whose userid equals the item's oti_pd_createuser, so the
        // assigner stays a watcher.
        sqlBF.append("   and not exists (select * ");
        sqlBF.append("          from bpzone.oti_d_view b ");
        sqlBF.append("         where b.oti_piid = a.oti_piid ");
        sqlBF.append("           and a.userid = b.oti_pd_createuser) ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, piid);
        sql.executeUpdate();

        //添加关注人
        sql.setSql("insert into bpzone.oti_i_watcher(oti_piid, userid) values(?,?)");
        for(int i = 0 ; i < userds .size(); i++){
            String userid = userds.getString(i,"userid").toUpperCase();
            if(!OTIUtil.isUserOTIAssignerByPiid(piid, userid) ){
                sql.setString(1, piid);
                sql.setString(2, userid);
                sql.addBatch();
            }
        }
        // The batch is executed even when every row was skipped.
        sql.executeBatch();
    }

    /**
     * Returns true when oti_d_view has a row for this oti_piid whose oti_pd_createuser equals the
     * upper-cased userid.
     */
    public static boolean isUserOTIAssignerByPiid(String piid, String userid) throws AppException {
        userid = userid.toUpperCase();
        Sql sql = new Sql();
        StringBuffer sqlBF = new StringBuffer();

        sqlBF.setLength(0);
        sqlBF.append(" select 1 from bpzone.oti_d_view a where a.oti_piid = ? and a.oti_pd_createuser = ?  ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, piid);
        sql.setString(2, userid);
        DataStore vds = sql.executeQuery();

        if (vds == null || vds.rowCount() == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Checks whether another definition already uses the label, excluding oti_pdid so a definition
     * can keep its own label. It returns "" when the label is free, and otherwise a message built
     * from the first match. An empty creator gives the "already arranged" text. A creator with no
     * oti_piid gives "being arranged by" that person. A creator with an oti_piid gives
     * "arrangement completed by" that person.
     */
    public static String isOTI_PdlabelExistsExceptPdid(String oti_pdlabel, String oti_pdid) throws AppException {
        StringBuffer sqlBF = new StringBuffer();
        Sql sql = new Sql();

        sqlBF.setLength(0);
        sqlBF.append("select a.oti_pd_createuser, a.oti_piid ");
        sqlBF.append("  from bpzone.oti_d_view a ");
        sqlBF.append(" where a.oti_pdlabel = ? and a.oti_pdid <> ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, oti_pdlabel);
        sql.setString(2, oti_pdid);
        DataStore vds = sql.executeQuery();

        if (vds == null || vds.rowCount() == 0) {
            return "";
        } else {
            //取安排人
            String oti_pd_createuser = vds.getString(0, "oti_pd_createuser");
            if (oti_pd_createuser == null || oti_pd_createuser.equals("")) {
                return "事项【" + oti_pdlabel + "】已经被安排，请修改名称后继续安排或放弃安排！";
            } else {
                //取名称
                String oti_piid = vds.getString(0, "oti_piid");
                sqlBF.setLength(0);
                // The creator is shown by last_ only, and the raw id is used when no user row is
                // found.
                sqlBF.append("select b.last_ from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_id_user b where b.id_ = ? ");
                sql.setSql(sqlBF.toString());
                sql.setString(1, oti_pd_createuser);
                DataStore vds_createuser = sql.executeQuery();
                String createuser = "";
                if (vds_createuser == null || vds_createuser.rowCount() == 0) {
                    createuser = oti_pd_createuser;
                } else {
                    createuser = vds_createuser.getString(0, "last_");
                }

                if (oti_piid == null || oti_piid.equals("")) {
                    return "事项【" + oti_pdlabel + "】正在由【" + createuser + "】安排，请修改名称后继续安排或放弃安排！";
                } else {
                    return "事项【" + oti_pdlabel + "】已经由【" + createuser + "】完成安排，请修改名称后继续安排或放弃安排！";
                }
            }
        }
    }

    /**
     * Same checks and messages as isOTI_PdlabelExistsExceptPdid, but every definition with the
     * label counts, which suits a label that has no definition yet.
     */
    public static String isOTI_PdlabelExists(String oti_pdlabel) throws AppException {
        StringBuffer sqlBF = new StringBuffer();
        Sql sql = new Sql();

        sqlBF.setLength(0);
        sqlBF.append("select a.oti_pd_createuser, a.oti_piid ");
        sqlBF.append("  from bpzone.oti_d_view a ");
        sqlBF.append(" where a.oti_pdlabel = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, oti_pdlabel);
        DataStore vds = sql.executeQuery();

        if (vds == null || vds.rowCount() == 0) {
            return "";
        } else {
            //取安排人
            String oti_pd_createuser = vds.getString(0, "oti_pd_createuser");
            if (oti_pd_createuser == null || oti_pd_createuser.equals("")) {
                return "事项【" + oti_pdlabel + "】已经被安排，请修改名称后继续安排或放弃安排！";
            } else {
                //取名称
                String oti_piid = vds.getString(0, "oti_piid");
                sqlBF.setLength(0);
                sqlBF.append("select b.last_ from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_id_user b where b.id_ = ? ");
                sql.setSql(sqlBF.toString());
                sql.setString(1, oti_pd_createuser);
                DataStore vds_createuser = sql.executeQuery();
                String createuser = "";
                if (vds_createuser == null || vds_createuser.rowCount() == 0) {
                    createuser = oti_pd_createuser;
                } else {
                    createuser = vds_createuser.getString(0, "last_");
                }

                if (oti_piid == null || oti_piid.equals("")) {
                    return "事项【" + oti_pdlabel + "】正在由【" + createuser + "】安排，请修改名称后继续安排或放弃安排！";
                } else {
                    return "事项【" + oti_pdlabel + "】已经由【" + createuser + "】完成安排，请修改名称后继续安排或放弃安排！";
                }
            }
        }
    }

}
