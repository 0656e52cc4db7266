package com.solvovex.apps.process.wing.mflowtoken;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;

import org.json.JSONArray;
import org.json.JSONObject;

//手机端流程令牌的封装：要打开的任务、待办列表、提示信息及提示页面的url
public class MFlowTokenBean {

    private String tidToOpen = "";//流程令牌中要打开的任务的task id
    private DataStore worklist = new DataStore();//流程令牌中的工作项列表(tid、label)
    private String msgText = "";//提示信息
    private JSONArray msgDetail = new JSONArray();//提示明细
    private String url = "";//提示页面，mflowtoken.do?method=...

    public DataObject getTokenDo() throws AppException {
        DataObject result = new DataObject();
        result.put("tidToOpen", tidToOpen);
        result.put("worklist", worklist);
        result.put("msgText", msgText);
        result.put("msgDetail", msgDetail.toString());
        result.put("url", url);
        return result;
    }

    public void setTidToOpen(String tid) throws AppException {
        if (tid == null) throw new AppException("setTidToOpen的入参tid为空，请检查");
        this.tidToOpen = tid;
    }

    public void addWorklistItem(String tid, String label) throws AppException {
        if (tid == null) throw new AppException("addWorklistItem的入参tid为空，请检查");
        if (label == null) throw new AppException("addWorklistItem的入参label为空，请检查");
        worklist.put(worklist.rowCount(), "tid", tid);
        worklist.put(worklist.rowCount() - 1, "label", label);
    }

    public void setMsgText(String msgText) throws AppException {
        if (msgText == null) throw new AppException("setMsgText方法入参为null，请检查");
        this.msgText = msgText;
    }

    public void addMsgDetail(String msg) throws AppException {
        if (msg == null) throw new AppException("addMsgDetail方法入参为null，请检查");
        JSONObject jobj = new JSONObject();
        jobj.put("msgDetail", msg);
        msgDetail.put(jobj);
    }

    public void setURL(String url) {
        this.url = url;
    }

    public String getTidToOpen() {
        return this.tidToOpen;
    }

    public int getWorklistCount() {
        return worklist.rowCount();
    }

    public String getMsgText() {
        return this.msgText;
    }

    //worklist只有一项时，改为直接打开该任务，并清空worklist
    public void convertWlToTidWhenSingleWi() throws AppException {
        if (this.worklist.rowCount() == 1) {
            String tid = this.worklist.getString(0, "tid");
            this.setTidToOpen(tid);
            this.worklist = new DataStore();
        }
    }
}
