/*
 * HTTP entry points for the yztdlc instance lookups. Three page methods each run
 * WYztdlcBPO.getActivePIAboutBOAndPD through doMethod, copy pdaid, jpara, pbiz and the returned
 * pdlabel onto the request, and forward the rows as "pivds" to a JSP; they differ only in the JSP
 * path. Two JSON methods call YztdlcBPO, a different class from WYztdlcBPO, and write a small JSON
 * object straight to the response. They return null because the body is already written.
 */
package com.solvovex.muif.process.sewWing.wyztdlc;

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

public class WYztdlcContrller extends BizDispatchControler {
    //进入根据业务要素/标准流程查询流程实例列表
    public final ModelAndView enterActivePIListAboutBOAndPD_jg(HttpServletRequest request,
            HttpServletResponse response, DataObject para) throws Exception {
        // jpara and pbiz are not used here; they are only passed back to the page.
        String pdaid = para.getString("pdaid");
        String jpara = para.getString("jpara");
        String pbiz = para.getString("pbiz");
        BPO mbpo = newBPO(WYztdlcBPO.class);
        // The result holds vds and pdlabel, and vds is an empty DataStore when no instance
        // matches.
        DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getActivePIAboutBOAndPD", para, getUser(request));
        DataStore vds = result.getDataStore("vds");
        String pdlabel = result.getString("pdlabel");
        request.setAttribute("pdaid", pdaid);
        request.setAttribute("jpara", jpara);
        request.setAttribute("pbiz", pbiz);
        request.setAttribute("pdlabel", pdlabel);
        // This forward takes a name and a value, so the rows reach the JSP under the name "pivds".
        return forward(GlobalNames.DEFAULT_BIZ, "muif/jsp/workflow/sewWing/newprocess/viewActivePIAboutBO_jg.jsp", "pivds", vds);
    }

    //进入根据业务要素/标准流程查询流程实例列表
    public ModelAndView enterActivePIListAboutBOAndPD_jz(HttpServletRequest request, HttpServletResponse response,
            DataObject para) throws Exception {
        String pdaid = para.getString("pdaid");
        String jpara = para.getString("jpara");
        String pbiz = para.getString("pbiz");
        BPO mbpo = newBPO(WYztdlcBPO.class);
        DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getActivePIAboutBOAndPD", para, getUser(request));
        DataStore vds = result.getDataStore("vds");
        String pdlabel = result.getString("pdlabel");
        request.setAttribute("pdaid", pdaid);
        request.setAttribute("jpara", jpara);
        request.setAttribute("pbiz", pbiz);
        request.setAttribute("pdlabel", pdlabel);
        // Same as the _jg method except for the JSP path.
        return forward(GlobalNames.DEFAULT_BIZ, "muif/jsp/workflow/sewWing/newprocess/viewActivePIAboutBO_jz.jsp", "pivds", vds);
    }

    //进入根据业务要素/标准流程查询流程实例列表
    public final ModelAndView enterActivePIListAboutBOAndPD_jgForMe(HttpServletRequest request,
            HttpServletResponse response, DataObject para) throws Exception {
        String pdaid = para.getString("pdaid");
        String jpara = para.getString("jpara");
        String pbiz = para.getString("pbiz");
        BPO mbpo = newBPO(WYztdlcBPO.class);
        DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getActivePIAboutBOAndPD", para, getUser(request));
        DataStore vds = result.getDataStore("vds");
        String pdlabel = result.getString("pdlabel");
        request.setAttribute("pdaid", pdaid);
        request.setAttribute("jpara", jpara);
        request.setAttribute("pbiz", pbiz);
        request.setAttribute("pdlabel", pdlabel);
        // Same as the _jg method except for the JSP path.
        return forward(GlobalNames.DEFAULT_BIZ, "muif/jsp/workflow/sewWing/newprocess/viewActivePIAboutBO_jgForMe.jsp", "pivds",
                vds);
    }

    //获取pdid配置信息
    public final ModelAndView getPdidConfigInfo(HttpServletRequest request, HttpServletResponse response,
            DataObject para) throws Exception {
        // The work is done by YztdlcBPO from the apps package, not by this package's WYztdlcBPO.
        BPO mbpo = newBPO(YztdlcBPO.class);
        DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getPdidConfigInfo", para, getUser(request));
        String yztdlc = result.getString("yztdlc");
        JSONObject jobj = new JSONObject();
        jobj.put("yztdlc", yztdlc);
        // The body is a JSON object with the single key yztdlc.
        ActionUtil.writeMessageToResponse(response, jobj.toString());
        return null;
    }

    //获取活动pi列表信息
    public final ModelAndView getActivePiidAboutBOAndPD(HttpServletRequest request, HttpServletResponse response,
            DataObject para) throws Exception {
        BPO mbpo = newBPO(YztdlcBPO.class);
        // Only vds is read from the result.
        DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getActivePiidAboutBOAndPD", para, getUser(request));
        DataStore vds = result.getDataStore("vds");
        String piid = "";
        // picount is the number of matching rows. piid stays "" unless there is at least one row,
        // and then it is the first row's piid. Two rows give piid of row 0 with picount "2"; no
        // rows give "" and "0".
        int picount = vds.rowCount();
        if (vds != null && vds.rowCount() > 0) {
            piid = vds.getString(0, "piid");
        }
        JSONObject jobj = new JSONObject();
        jobj.put("piid", piid);
        // The count is sent as a JSON string, not a number.
        jobj.put("picount", picount + "");
        ActionUtil.writeMessageToResponse(response, jobj.toString());
        return null;
    }
}
