/*
 * Builds the markup and scripts for a lookup-list panel: a sized container div with hidden trace
 * info and the children's HTML, plus a script that defines the confirm function and builds a
 * LayoutPanel from this impl's JSON and the children's scripts. isSingleBack detects a store with
 * exactly one row whose value matches a query parameter. In that case genHTML outputs nothing and
 * genJS queues a script that closes the dialog at once with that row; genAfterInitJS later emits
 * that script. Callers therefore must call genJS before genAfterInitJS.
 */
package com.solvovex.framework.taglib.sgrid;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;

import java.util.ArrayList;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class LovBodyTagImpl extends SImpl{
    private boolean haveLovButtons ;
    private String returnAction;
    private String dataWindowName;
    private String domID;
    private String jspPath;
    private String callStackJson;
    /**
     * Scripts queued by addAfterInitJS, emitted in insertion order by genAfterInitJS.
     */
    private ArrayList<String> afterInitFun = new ArrayList<String>();
    /**
     * Comma-separated "parameter:column" pairs, for example "code:CODE,name:NAME", compared by
     * isSingleBack.
     */
    private String autoFillCondition = null;
    private DataObject queryParamsDO;
    private DataStore lovDS;
    private GridTagImpl lovImpl;
    
    public LovBodyTagImpl(){
    }
    
    public void init() throws JspException{
    	
    }
    
    /**
     * True only if the store has exactly one row, query parameters exist, the condition is
     * non-empty, and some pair's parameter value equals row 0's column value; for example, with
     * "id:ID", id=7 and row 0 ID=7 it returns true. The first matching pair ends the loop, so
     * pairs act as alternatives.
     */
    private boolean isSingleBack() throws AppException{
    	
    	if(lovDS!=null&&lovDS.rowCount()==1&&queryParamsDO!=null&&autoFillCondition!=null&&!"".equals(autoFillCondition)){
    		String[] cdnPairs = null;
    		String cdnKey = null,cdnValue = null;
    		cdnPairs = this.autoFillCondition.split(",");
    		for(int i=0;i<cdnPairs.length;i++){
    			cdnKey = cdnPairs[i].split(":")[0];
    			cdnValue = cdnPairs[i].split(":")[1];
    			// A pair whose parameter is absent throws instead of being skipped, but only if no
    			// earlier pair already matched.
    			if(!queryParamsDO.containsKey(cdnKey)){
    				throw new AppException("单行回填出错：openLOV的请求中，不包含关键字为【"+cdnKey+"】的参数，请检查!");
    			}
    			try {
					if(queryParamsDO.getString(cdnKey).equals(lovDS.getString(0, cdnValue))){
						return true;
					}
				} catch (AppException e) {
					throw new AppException("单行回填解析出错",e);
				}
    		}
    	}
    	return false;
    }

    public String genHTML() throws JspException{
    	try {
			// With a single matching row the dialog closes itself from the after-init script, so
			// no markup is produced.
			if(isSingleBack()){
				return "";
			}
		} catch (AppException e) {
			throw new JspException(e);
		}

		StringBuffer sb = new StringBuffer();
		// The container takes this impl's content size from SImpl and carries domID, which toJSON
		// also exports so the client-side LayoutPanel can find the div.
		sb.append("<div id=\""+domID+"\" class=\"dw-body\" style=\"width:"+getContentWidth()+"px; height:"+getContentHeight()+"px;\""+"_frame_refreshable"+">");
		//代码追踪辅助区
		sb.append("<div id=\"callStackTraceInfo_" + domID + "\" style=\"display:none;\">");
			sb.append("<div id=\"jspPath\">" + this.getJspPath() + "</div>");
			sb.append("<div id=\"callStack\">" + this.getCallStackJson() + "</div>");
		sb.append("</div>");		
		
			for(int i=0;i<getChildren().size();i++){
				String html=(getChildren().get(i)).genHTML();
				// Children that return null or an empty string add nothing.
				if(html!=null&&!"".equals(html)){
					sb.append(html);
				}
			}		
		sb.append("</div>");

    	return sb.toString();
    }
    
    public String genJS() throws JspException{
    	try {
			// Single-row case: the store is serialized to JSON, row 0's keys are copied into a
			// HashMap, and getRES().closeRES(map) returns it; the script is queued for after init
			// and nothing is returned here.
			if(isSingleBack()){
				StringBuffer sb = new StringBuffer();
				String vdoString = lovDS.toJSON();
				sb.append("(function(){\t\t");
				sb.append("\t\tvar rawObj = "+vdoString+";\t\t\t ");
				sb.append("\t\tvar map = new HashMap();\t\t\t");
				sb.append("\t\tfor(var key in rawObj[0]){\t\t\t");
				sb.append("\t\t\tmap.put(key, rawObj[0][key]);\t");
				sb.append("\t\t}\t\t\t\t\t\t\t\t\t");
				sb.append("\t\tgetRES().closeRES(map);\t\t\t\t");
				sb.append("}());");
				addAfterInitJS(sb.toString());
				return "";
			}else{
		    	// Normal case: the inner function defines window[returnAction]. It returns null if
		    	// the grid named dataWindowName is missing, closes with no value if no row is
		    	// current, and otherwise closes with the current row's fields.
		    	StringBuffer sb = new StringBuffer();
				sb.append("(function(){");
				sb.append("\t\t;(function(){");
				sb.append("\t\t\twindow."+returnAction+" = function(){");
				sb.append("\t\t\t\ttry{");
				sb.append("\t\t\t\t\tvar lovTableObj = getObject('"+this.dataWindowName+"');");
				sb.append("\t\t\t\t\tif(!lovTableObj){");
				sb.append("\t\t\t\t\t\treturn null;");
				sb.append("\t\t\t\t\t}");
				sb.append("\t\t\t\t\tvar curRowNum = lovTableObj.getCurrentRow();");
				sb.append("\t\t\t\t\tif(!curRowNum){");
				sb.append("\t\t\t\t\t\tgetRES().closeRES();");
				sb.append("\t\t\t\t\t\treturn;");
				sb.append("\t\t\t\t\t}");
				sb.append("\t\t\t\t\tvar curRowData = lovTableObj.getRowData(curRowNum);");
				sb.append("\t\t\t\t\tvar key = null;");
				sb.append("\t\t\t\t\tvar map = new HashMap();");
				sb.append("\t\t\t\t\tfor(key in curRowData){");
				sb.append("\t\t\t\t\t\tmap.put(key, curRowData[key]);");
				sb.append("\t\t\t\t\t}");
				sb.append("\t\t\t\t\tgetRES().closeRES(map);");
				sb.append("\t\t\t\t}catch(oE){");
				sb.append("\t\t\t\t\tException.handler('LovBody处理回填时出错', oE);");
				sb.append("\t\t\t\t}");
				sb.append("\t\t\t} ");
				sb.append("\t\t}());");
				
				// The LayoutPanel receives this impl's JSON first, then each child's non-empty
				// script, each separated by a comma.
				sb.append("\t\treturn new LayoutPanel(");
				sb.append(this.toJSON());
				for(int i=0;i<getChildren().size();i++){
					String tagJS=getChildren().get(i).genJS();
					if(tagJS!=null&&!"".equals(tagJS)){
						sb.append(","+tagJS);
					}
				}
				sb.append("\t\t);");
				sb.append("}())");
				return sb.toString();
			}
		} catch (Exception ex) {			
			throw new JspException(ex);
		}
    }
    
    /**
     * Extends the base JSON from SImpl with domID; a JSON parse failure becomes a JspException.
     */
    public String toJSON() throws JspException{
		try {
	    	String jsonStr = super.toJSON();
			JSONObject jsonObject = new JSONObject(jsonStr);
			jsonObject.put("domID", this.domID);
			return jsonObject.toString();
		} catch (JSONException e) {
			throw new JspException(e);
		}
    }
	
	public int calculateHeight() throws JspException{
		return 0;
	}
	
	public int calculateWidth() throws JspException{
		return 10;
	}
	
	/**
	 * Joins the queued scripts in one function, each prefixed with ";"; entries A and B give
	 * ";(function(){;A;B}());", and an empty queue gives an empty function.
	 */
	public String genAfterInitJS() throws JspException{
		StringBuffer sb = new StringBuffer();
		sb.append(";(function(){");
		for(int i=0;i<this.afterInitFun.size();i++){
			sb.append(";"+afterInitFun.get(i));
		}
		sb.append("}());");
		return sb.toString();
	}

	public boolean isHaveLovButtons() {
		return haveLovButtons;
	}

	public void setHaveLovButtons(boolean haveLovButtons) {
		this.haveLovButtons = haveLovButtons;
	}

	public String getReturnAction() {
		return returnAction;
	}

	public void setReturnAction(String returnAction) {
		this.returnAction = returnAction;
	}

	public String getDataWindowName() {
		return dataWindowName;
	}

	public void setDataWindowName(String dataWindowName) {
		this.dataWindowName = dataWindowName;
	}

	public String getDomID() {
		return domID;
	}

	public void setDomID(String domID) {
		this.domID = domID;
	}
	
	public void addAfterInitJS(String afterInitJS) throws JspException{
		this.afterInitFun.add(afterInitJS);
	}

	public String getAutoFillCondition() {
		return autoFillCondition;
	}

	public void setAutoFillCondition(String autoFillCondition) {
		this.autoFillCondition = autoFillCondition;
	}

	public void setQueryParamsDO(DataObject queryParamsDO) {
		this.queryParamsDO = queryParamsDO;
	}

	public void setLovDS(DataStore lovDS) {
		this.lovDS = lovDS;
	}

	
	public void setLovImpl(GridTagImpl lovImpl){
		this.lovImpl = lovImpl;
	}

	public void setJspPath(String jspPath) {
		this.jspPath = jspPath;
	}

	public String getJspPath() {
		return jspPath;
	}

	public void setCallStackJson(String callStackJson) {
		this.callStackJson = callStackJson;
	}

	public String getCallStackJson() {
		return callStackJson;
	}
	
}
