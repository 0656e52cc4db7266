/*
 * Exposes the payment-result task to the web layer as four request handlers. Each builds an
 * AnalysisIPayFruitUTO and calls one of its methods by name through doMethod, with the default biz
 * and the request's user. fwAnalysisIPayFruitUTC hands the task's flag, report and time to a JSP.
 * refreshStatus and reAnalysisIPayFruit return those fields as JSON, while canDoNext writes a bare
 * flag; these three return null because they answer through the response directly.
 */
package com.solvovex.apps.process.component.iPay.publicUT.analysisIPayFruit;

import com.solvovex.apps.process.util.ProcessTool;
import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.workFlow.BizDispatchControler;
import com.solvovex.framework.workFlow.UTO;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.springframework.web.servlet.ModelAndView;

public class AnalysisIPayFruitController extends BizDispatchControler
{
    /**
     * 业务调度Action:
     * 支付结果处理
     *
     * @param para DataObject   页面参数对象
     * <p>请求参数：
     * <br>tid  任务ID
     * @return 页面执行的模型
     * @throws Exception
     */
    public ModelAndView fwAnalysisIPayFruitUTC(HttpServletRequest request,
        HttpServletResponse response, DataObject para) throws Exception
    {
        //编写具体业务逻辑,并返回结果页面
        UTO iuto = newUTO(AnalysisIPayFruitUTO.class);
        // The method name string must match a public method of AnalysisIPayFruitUTO; that method
        // reads the tid from para.
        DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ, 
                "fwAnalysisIPayFruitUTC", para,this.getUser(request));
        String workflag=result.getString("workflag");
        
        // The values travel to analysisIPayFruitUTC.jsp as request attributes rather than in the
        // returned model.
        request.setAttribute("workflag", workflag);
        
        request.setAttribute("reporttext", result.getString("reportText"));        
        request.setAttribute("exetime", result.getString("exetime"));
        return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/component/iPay/publicUT/analysisIPayFruit/analysisIPayFruitUTC.jsp");
    }
    
    //前端调用，判断是否可以继续后续处理
        public ModelAndView canDoNext(HttpServletRequest request,
                HttpServletResponse response, DataObject para) throws Exception {
            UTO iuto = newUTO(AnalysisIPayFruitUTO.class);
            DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ,
                    "canDoNext", para, this.getUser(request));

            // The UTO puts "true" or "false" under candofalg, and that text is written as the
            // whole response body.
            String candofalg = result.getString("candofalg");
            ActionUtil.writeMessageToResponse(response, candofalg);
            return null;
        }
    
    /**
     * json刷新状态
     * @param request
     * @param response
     * @param para
     * @return
     * @throws Exception
     */
    public ModelAndView refreshStatus(HttpServletRequest request,
            HttpServletResponse response, DataObject para) throws Exception {
        // Reads the same task state as fwAnalysisIPayFruitUTC but returns it as a JSON object, so
        // it can be fetched without rendering the JSP.
        JSONObject jobj = new JSONObject();
        String workflag = "";
        String reportText = "";
        String exetime = "";
        // 编写具体业务逻辑,并返回结果页面
        UTO iuto = newUTO(AnalysisIPayFruitUTO.class);
        DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ,
                "fwAnalysisIPayFruitUTC", para, this.getUser(request));
        workflag = result.getString("workflag");
        reportText = result.getString("reporttext");
        exetime = result.getString("exetime");
        
        jobj.put("workflag", workflag);
        jobj.put("exetime", exetime);
        // Only reporttext passes through JsonEncode before going into the object; workflag and
        // exetime go in as read.
        ProcessTool proUtil = new ProcessTool();
        jobj.put("reporttext", proUtil.JsonEncode(reportText));
        ActionUtil.writeMessageToResponse(response, jobj.toString());
        return null;
    }
    
    /**
     * 重新处理
     * @param request
     * @param response
     * @param para
     * @return
     * @throws Exception
     */
    public ModelAndView reAnalysisIPayFruit(HttpServletRequest request,
            HttpServletResponse response, DataObject para) throws Exception {
        JSONObject jobj = new JSONObject();
        String workflag = "";
        String reportText = "";
        String exetime = "";
        // 编写具体业务逻辑,并返回结果页面
        UTO iuto = newUTO(AnalysisIPayFruitUTO.class);
        // Unlike refreshStatus, this calls the UTO method that runs the automatic step again
        // before reading back the task state.
        DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ, "reAnalysisIPayFruit",
                para, this.getUser(request));

        workflag = result.getString("workflag");
        reportText = result.getString("reporttext");
        exetime = result.getString("exetime");
        jobj.put("workflag", workflag);
        jobj.put("exetime", exetime);
        // 添加json编码
        ProcessTool proUtil = new ProcessTool();
        jobj.put("reporttext", proUtil.JsonEncode(reportText));
        ActionUtil.writeMessageToResponse(response, jobj.toString());
        return null;
    }       
}
