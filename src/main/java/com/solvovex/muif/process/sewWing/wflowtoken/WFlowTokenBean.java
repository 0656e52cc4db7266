/*
 * Holds what a flow token carries: a task id to open, a list of work items, a message text with
 * detail lines, and a url. getTokenDo hands all of this out as one DataObject. Callers fill the
 * token through the setters and add methods, which reject null arguments, except setURL. Before
 * the token is read, convertWlToTidWhenSingleWi can turn a list with a single work item into the
 * task to open.
 */
package com.solvovex.muif.process.sewWing.wflowtoken;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;

import org.json.JSONObject;
import org.json.JSONArray;

//本类对流程令牌进行封装
public class WFlowTokenBean {

    private String tidToOpen;//流程令牌中要打开的任务的task id
    private DataStore worklist;//流程令牌中的工作项列表(tid、label)
    private String msgText;//提示信息
    private JSONArray msgDetail;//提示明细
    private String url;

    /**
     * Every field starts empty rather than null, so getTokenDo yields empty values for anything
     * never set.
     */
    public WFlowTokenBean() {
        tidToOpen = "";
        worklist = new DataStore();
        msgText = "";
        msgDetail = new JSONArray();
        url = "";
    }

    public DataObject getTokenDo() throws AppException {
        DataObject result = new DataObject();
        result.put("tidToOpen", tidToOpen);
        result.put("worklist", worklist);
        result.put("msgText", msgText);
        // msgDetail goes out as JSON text, for example [{"msgDetail":"a"}] after one
        // addMsgDetail("a"), while worklist goes out as the DataStore itself.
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

        // The first put at index rowCount() starts a new row, so the label is written at
        // rowCount()-1 to land in that same row; on an empty list both values go to row 0.
        worklist.put(worklist.rowCount(), "tid", tid);
        worklist.put(worklist.rowCount() - 1, "label", label);
    }

    public void setMsgText(String msgText) throws AppException {
        if (msgText == null) throw new AppException("setMsgText方法入参为null，请检查");

        this.msgText = msgText;
    }

    public void addMsgDetail(String msg) throws AppException {
        if (msg == null) throw new AppException("addMsgDetail方法入参为null，请检查");

        // Each detail line is wrapped in its own object under the key msgDetail and appended in
        // call order.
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
        // Only exactly one item triggers the switch; zero or several items leave tidToOpen and
        // worklist unchanged. Afterwards the worklist is a fresh empty store, so getWorklistCount
        // returns 0.
        if (this.worklist.rowCount() == 1) {
            String tid = this.worklist.getString(0, "tid");
            this.setTidToOpen(tid);
            this.worklist = new DataStore();
        }
    }
}
