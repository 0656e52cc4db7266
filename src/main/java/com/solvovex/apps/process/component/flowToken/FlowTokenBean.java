/*
 * Collects the result of one flow step and hands it back as a single DataObject from getTokenDo.
 * The result holds a process to jump to (tidToOpen), a list of candidate work items, a short
 * message with detail rows, and a callback page and script with their variables. Callers fill the
 * bean through the setters and add methods first, then call getTokenDo last, because that call may
 * write a default short message. Null inputs are rejected with AppException rather than stored.
 * convertWlToTidWhenSingleWi folds a one-item worklist into tidToOpen.
 */
package com.solvovex.apps.process.component.flowToken;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.plugin.DebugModeConfig;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;

import org.json.JSONException;
import org.json.JSONObject;

public class FlowTokenBean {
    private String tidToOpen = "";//跳转流程，tid
    private DataStore worklist = new DataStore();//跳出多个待办，tid，label
    private String msgText = "";//提示信息，简单描述
    private DataStore msgDetail = new DataStore();//提示信息，详细内容
    private String desktopadjustjsp="";//回调jsp。BeaconSelectWorklist页面用
    private String desktopadjustjs="";//回调js。BeaconSelectWorklist页面用
    private JSONObject desktopadjustjsVarObj= new JSONObject();//回调js需要的变量数据，BeaconSelectWorklist页面用
    /**
     * The setter stores any value here unchecked, null included, and getTokenDo passes it through
     * as is.
     */
    private String tzFlowTokenStatus = "0";//0：默认值

    //汇总token内容；无简单描述但有详细内容时，补一条默认提示
    public DataObject getTokenDo()throws AppException{
        // The default text is written into the field, so it stays for later calls. For example,
        // with msgText "" and one detail row, the message becomes the debug hint unless setMsgText
        // replaces it afterwards.
        if(msgText.equals("") && msgDetail.rowCount() != 0){
            msgText = "有debug信息，请查阅。";
        }

        DataObject result = new DataObject();
        result.put("tidToOpen", this.tidToOpen);
        result.put("worklist", this.worklist);
        result.put("msgText", this.msgText);
        result.put("msgDetail",this.msgDetail);
        //回调jsp和js
        result.put("desktopadjustjsp",this.desktopadjustjsp);
        result.put("desktopadjustjs",this.desktopadjustjs);
        // The variables are sent as a JSON string, which is "{}" when none were added.
        result.put("desktopadjustjsvar",this.desktopadjustjsVarObj.toString());

        result.put("tzFlowTokenStatus",this.tzFlowTokenStatus);
        return result;
 }

    public void setTidToOpen(String tid) throws AppException {
        if(tid == null){
            throw new AppException("setTidToOpen的入参tid为空，请检查");
        }
        this.tidToOpen = tid;
    }

    public void addWorklistItem(String tid,String label) throws AppException {
        if(tid == null){
            throw new AppException("addWorklistItem的入参tid为空，请检查");
        }
        if(label == null){
            throw new AppException("addWorklistItem的入参label为空，请检查");
        }
        // Writing at index rowCount appends a new row holding tid. rowCount-1 then points at that
        // same row, so the label lands beside its tid. Swapping these two lines would split the
        // pair across rows.
        this.worklist.put(this.worklist.rowCount(), "tid", tid);
        this.worklist.put(this.worklist.rowCount()-1, "label", label);
    }

    public void setCallBack(String desktopadjustjsp,String desktopadjustjs) throws AppException {
        if(desktopadjustjsp== null || "".equals(desktopadjustjsp)){
            throw new AppException("setCallBack方法入参【desktopadjustjsp】为空，请检查");
        }
        if(desktopadjustjs== null || "".equals(desktopadjustjs)){
            throw new AppException("setCallBack方法入参【desktopadjustjs】为空，请检查");
        }
        // The match ignores case, so "none" or "None" in either argument clears both fields. The
        // callback is therefore kept as a pair or not at all.
        if(desktopadjustjsp.toUpperCase().equals("NONE") || desktopadjustjs.toUpperCase().equals("NONE")) {
            this.desktopadjustjsp = "";
            this.desktopadjustjs = "";
        }else{
            this.desktopadjustjsp = desktopadjustjsp;
            this.desktopadjustjs = desktopadjustjs;
        }
    }

    public void addDesktopadjustjsVar(String varname,Object varvalue) throws AppException {
        if(varname== null || "".equals(varname)){
            throw new AppException("addDesktopadjustjsVar方法入参【varname】为空，请检查");
        }
        try {
            this.desktopadjustjsVarObj.put(varname,varvalue);
        } catch (JSONException e) {
            // The JSONException is rethrown as AppException, with the variable name added to the
            // message.
            throw new AppException("addDesktopadjustjsVar方法添加变量【" + varname + "】失败：" + e.getMessage());
        }
    }

    //设置提示信息：简单描述，不可为null
    public void setMsgText(String msgText)throws AppException{
        if(msgText==null){
            throw new AppException("setMsgText方法入参为null，请检查");
        }
        this.msgText = msgText;
    }

    //设置提示信息，详细内容，不可为null。添加一条，key为msgDetail，行数无限制
    public void addMsgDetail(String msg)throws AppException{
        if(msg==null){
            throw new AppException("setMsgTsxt方法入参为null，请检查");
        }
        DataObject msgObj = new DataObject();
        msgObj.put("msgDetail", msg);
        // Each detail is a row under the key msgDetail, the same key addDebugMsgDetail writes.
        // getTokenDo therefore sees one uniform column.
        this.msgDetail.addRow(msgObj);
    }
    //设置debug模式的提示信息，详细内容。1.入参不可为null。2.debugmode==false的情况下，设置无效
    public void addDebugMsgDetail(String debugMsg)throws AppException{
        // Debug mode is checked before the null check, so a null message is ignored silently when
        // debug mode is off.
        if(DebugModeConfig.getDebugMode()==false){
            return;
        }
        if(debugMsg==null){
            throw new AppException("addDebugMsgDetail方法入参为null，请检查");
        }
        this.msgDetail.put(this.msgDetail.rowCount(), "msgDetail", debugMsg);
    }

    public String getTidToOpen() {
        return tidToOpen;
    }

    public int getWorklistCount(){
        return  this.worklist.rowCount();
    }

    public String getMsgText() {
        return msgText;
    }

    /**
     * worklist中只有一条待办时，将其转换为tidToOpen，并清空worklist
     * @throws AppException
     */
    public void convertWlToTidWhenSingleWi()throws AppException{
        // Only exactly one row converts. With zero or several rows the worklist is left unchanged.
        if (worklist.rowCount() ==1){
            String tid = worklist.getString(0, "tid");
            // setTidToOpen throws if the row has no tid value.
            setTidToOpen(tid);
            // The worklist is replaced rather than cleared, so getWorklistCount returns 0
            // afterwards.
            worklist = new DataStore();
        }
    }

    public void setTZFlowTokenStatus(String tzFlowTokenStatus) {
        this.tzFlowTokenStatus = tzFlowTokenStatus;
    }
}
