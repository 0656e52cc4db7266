/*
 * Backs the watcher screens of a one-off item. getOTIPiid resolves the item's oti_piid and lists
 * its watchers, leaving out the current user. getOTIWatcher searches Activiti users as candidates
 * to add. Both methods run their queries through the inherited sql object.
 */
package com.solvovex.apps.process.OTI;

import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.workFlow.UTO;

public class OTIWatcherUTO extends UTO {
    public OTIWatcherUTO() {
    }

    public DataObject getOTIPiid(DataObject para) throws AppException, BusinessException {
        String oti_piid = "";
        StringBuffer sqlBF = new StringBuffer();

        // If both keys are present, piid wins and oti_piid is ignored. If neither key is present,
        // an AppException is thrown.
        if(para.containsKey("piid")){
            String piid = para.getString("piid");
            sqlBF.setLength(0);
            sqlBF.append("select a.oti_piid from bpzone.ws_oti_d a where a.piid = ? ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, piid);
            DataStore vds = sql.executeQuery();
            if(vds == null || vds.rowCount() == 0){
                // A piid with no ws_oti_d row fails with an AppException, whose message says the
                // item did not start successfully.
                throw new AppException("一次性事项未成功开启");
            }
            oti_piid = vds.getString(0,"oti_piid");
        }else if(para.containsKey("oti_piid")){
            oti_piid = para.getString("oti_piid");
        }else{
            throw new AppException("无法获取到业务流水号");
        }

        sqlBF.setLength(0);
        // Watchers come from oti_i_watcher_view joined to act_id_user, so a watcher id with no
        // user row is left out. Names are last_ followed by first_.
        sqlBF.append("select a.userid watcherid,b.last_||b.first_ watchername ");
        sqlBF.append("  from bpzone.oti_i_watcher_view a, " + ProcessConstants.ACTIVITI_DB_NAME + ".act_id_user b ");
        sqlBF.append(" where a.userid = b.id_ ");
        sqlBF.append("   and a.oti_piid = ? ");
        // The current user's id from getUser() is bound as given, without upper-casing, to exclude
        // that user.
        sqlBF.append("   and a.userid <> ? ");
        sqlBF.append("  order by watcherid ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, oti_piid);
        sql.setString(2, this.getUser().getUserid());
        DataStore watchervds = sql.executeQuery();

        DataObject vdo = new DataObject();
        vdo.put("oti_piid", oti_piid);
        vdo.put("watcherlist", watchervds);
        return vdo;
    }

    /**
     * A missing or empty username lists every user. Otherwise the term is upper-cased and matched
     * as a substring against id_, last_ and first_, so "li" becomes "%LI%". The rows are returned
     * under "userinfor", sorted by userid.
     */
    public DataObject getOTIWatcher(DataObject para) throws AppException, BusinessException {
        String username = para.getString("username");
        DataStore vds = new DataStore();

        StringBuffer sqlBF = new StringBuffer();
        if(username!=null && !username.equals("")){
            sqlBF.setLength(0);
            sqlBF.append(" select a.last_||a.first_ username,a.id_ userid  ");
            sqlBF.append("    from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_id_user a ");
            sqlBF.append("     where a.id_ like ? or a.last_ like ? or a.first_ like ?  ");
            sqlBF.append("   order by userid\t ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, "%" + username.toUpperCase() + "%");
            sql.setString(2, "%" + username.toUpperCase() + "%");
            sql.setString(3, "%" + username.toUpperCase() + "%");
            vds = sql.executeQuery();
        }else{
            sqlBF.setLength(0);
            sqlBF.append(" select a.last_||a.first_ username,a.id_ userid  ");
            sqlBF.append("    from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_id_user a ");
            sqlBF.append("   order by userid\t ");
            sql.setSql(sqlBF.toString());
            vds = sql.executeQuery();
        }

        DataObject vdo = new DataObject();
        vdo.put("userinfor",vds);

        return vdo;
    }
}
