/*
 * Sets, clears and reads a follow-up process for a process instance identified by piid, all
 * through ProcessUtil. The follow-up parameters live in the process variable
 * "_process_followedprocess_para". The check and read methods both look up that one variable.
 */
package com.solvovex.apps.process.component.followedProcess;

import com.solvovex.apps.process.util.ProcessUtil;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.workFlow.BPO;

public class FollowedProcessBPO extends BPO {
    //1.设置后续流程。取出piid、pdid，其余参数交由ProcessUtil保存
    public DataObject setFollowedProcess(DataObject para) throws AppException {
        String piid = para.getString("piid");
        String pdid = para.getString("pdid");
        // Removing piid and pdid leaves only the remaining fields to be stored as parameters. This
        // changes the caller's para object.
        para.remove("piid");
        para.remove("pdid");
        ProcessUtil.setFollowedProcess(piid, pdid, para);

        return null;
    }

    //2.清除后续流程。
    public DataObject clearFollowedProcess(DataObject para) throws AppException
    {
        String piid = para.getString("piid");
        ProcessUtil.clearFollowedProcess(piid);
        return null;
    }

    //3.获取后续流程。
    //isHaveFollowedProcess(piid)检查流程变量中是否有后续流程，有则flag为1
    public DataObject isHaveFollowedProcess(DataObject para) throws AppException
    {
        String piid = para.getString("piid");
        // The flag is a string, "1" when the variable exists and "0" otherwise.
        String flag = "0";
        if(ProcessUtil.containsTEEVarByPiid(piid, "_process_followedprocess_para"))
            flag = "1";
        DataObject result = new DataObject();
        result.put("flag",flag);
        return result;
    }

    //getFollowedProcess(piid)只查后续流程参数这一个流程变量
    public DataObject getFollowedProcess(DataObject para) throws AppException
    {
        String piid = para.getString("piid");

        // The cast requires the stored variable to be a DataObject.
        return (DataObject)ProcessUtil.getTEEVarByPiid(piid, "_process_followedprocess_para");
    }
}
