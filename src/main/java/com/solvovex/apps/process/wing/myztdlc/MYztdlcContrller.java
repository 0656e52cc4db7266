/*
 * Serves web requests that look up in-progress process instances. Each handler creates a YztdlcBPO
 * and calls one of its business methods through doMethod, passing the default business name, the
 * request parameters and the requesting user. The two lookup handlers write a small JSON string
 * straight to the response and return null, so no view is rendered. The three list handlers all
 * run the same query, copy the request parameters and the returned label onto request attributes,
 * and forward to a JSP; they differ only in which page they forward to.
 */
package com.solvovex.apps.process.wing.myztdlc;

import com.solvovex.apps.process.component.yztdlc.YztdlcBPO;
import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.workFlow.BPO;
import com.solvovex.framework.workFlow.BizDispatchControler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.springframework.web.servlet.ModelAndView;

public class MYztdlcContrller extends BizDispatchControler {
	
	public final ModelAndView getPdidConfigInfo(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception {
		BPO mbpo = newBPO(YztdlcBPO.class);
		DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getPdidConfigInfo", para, getUser(request));
		// Only the "yztdlc" string from the BPO result reaches the client; any other keys in the
		// result are dropped.
		String yztdlc = result.getString("yztdlc");
		
		JSONObject jobj = new JSONObject();
		jobj.put("yztdlc", yztdlc);
		ActionUtil.writeMessageToResponse(response, jobj.toString());
		
		// The body is already written, so returning null tells the dispatcher there is no view to
		// render.
		return null;
	}
	
	public final ModelAndView getActivePiidAboutBOAndPD(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception {
		BPO mbpo = newBPO(YztdlcBPO.class);
		DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getActivePiidAboutBOAndPD", para, getUser(request));
		DataStore vds = result.getDataStore("vds");
		String piid = "";
		// A missing data store counts as zero instances rather than failing.
		int picount = vds == null ? 0 : vds.rowCount();
        // Only the first row's piid is sent. For example, with 3 rows the client gets row 0's piid
        // and picount "3"; with no rows it gets an empty piid and "0".
        if(vds!=null && vds.rowCount()>0){
        	piid = vds.getString(0, "piid");
        }
		
		JSONObject jobj = new JSONObject();
		jobj.put("piid", piid);
		// The count is concatenated into a string, so the JSON value is text, not a number.
		jobj.put("picount", picount+"");
		ActionUtil.writeMessageToResponse(response, jobj.toString());
		
		return null;
	}
	
	//查询在途实例，转到在途实例列表页面(_jg)。
    public final ModelAndView enterActivePIListAboutBOAndPD_jg(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception {
    	// These three parameters are read before the query and echoed back as request attributes,
    	// so the list page can carry them into its follow-up requests.
    	String pdaid = para.getString("pdaid");
    	String jpara = para.getString("jpara");
    	String pbiz = para.getString("pbiz");
    	BPO mbpo = newBPO(YztdlcBPO.class);
		DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getActivePIAboutBOAndPD", para, getUser(request));
		DataStore vds = result.getDataStore("vds");
		String pdlabel = result.getString("pdlabel");
		request.setAttribute("pdaid", pdaid);
		request.setAttribute("jpara", jpara);
		request.setAttribute("pbiz", pbiz);
		request.setAttribute("pdlabel", pdlabel);
    	
		// The instance rows reach the page under the name "pivds", together with the attributes
		// set above.
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/wing/mnewprocess/viewActivePIAboutBO_jg.jsp", "pivds", vds);
    }
    
    public final ModelAndView enterActivePIListAboutBOAndPD_jgForMe(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception {
    	String pdaid = para.getString("pdaid");
    	String jpara = para.getString("jpara");
    	String pbiz = para.getString("pbiz");
    	BPO mbpo = newBPO(YztdlcBPO.class);
		DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getActivePIAboutBOAndPD", para, getUser(request));
		DataStore vds = result.getDataStore("vds");
		String pdlabel = result.getString("pdlabel");
		request.setAttribute("pdaid", pdaid);
		request.setAttribute("jpara", jpara);
		request.setAttribute("pbiz", pbiz);
		request.setAttribute("pdlabel", pdlabel);
    	
		// Same query and attributes as the _jg handler; only the target JSP differs.
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/wing/mnewprocess/viewActivePIAboutBO_jgForMe.jsp", "pivds", vds);
    }
    
  //查询在途实例，转到在途实例列表页面(_jz)。
    public ModelAndView enterActivePIListAboutBOAndPD_jz(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception {
    	String pdaid = para.getString("pdaid");
    	String jpara = para.getString("jpara");
    	String pbiz = para.getString("pbiz");
    	BPO mbpo = newBPO(YztdlcBPO.class);
		DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getActivePIAboutBOAndPD", para, getUser(request));
		DataStore vds = result.getDataStore("vds");
		String pdlabel = result.getString("pdlabel");
		request.setAttribute("pdaid", pdaid);
		request.setAttribute("jpara", jpara);
		request.setAttribute("pbiz", pbiz);
		request.setAttribute("pdlabel", pdlabel);
    	
		// Same query and attributes again; only the _jz page differs.
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/wing/mnewprocess/viewActivePIAboutBO_jz.jsp", "pivds", vds);
	}
}
