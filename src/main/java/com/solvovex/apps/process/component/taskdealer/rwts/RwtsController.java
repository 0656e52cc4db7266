/*
 * Web entry points for task pushing. Each one creates a RwtsBPO and invokes its methods by name
 * through doMethod under the default business context. The request's para and the logged-in user
 * are passed through unchanged. The entry page loads the candidate list and the task's to-do
 * summary and forwards both to the push JSP. The other two endpoints re-query candidates and
 * perform the push.
 */
package com.solvovex.apps.process.component.taskdealer.rwts;

import com.solvovex.apps.process.bean.TIBean;
import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.workFlow.BPO;
import com.solvovex.framework.workFlow.BizDispatchControler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

/**
 * 任务推送 Controller
 */
public class RwtsController extends BizDispatchControler {

    /**
     * 入口页面
     *
     * @return jsp
     * @throws Exception
     */
    public ModelAndView enterRESSelectRwtsr(HttpServletRequest request, HttpServletResponse response,
                                            DataObject para) throws Exception {
        // tid is read here only for the request attribute and TIBean; the whole para, including an
        // optional ryid filter, goes to the BPO.
        String tid = para.getString("tid");

        BPO mbpo = newBPO(RwtsBPO.class);
        DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "queryCandidateUserByTid", para, getUser(request));//需要传入tid和ryid（允许空）
        DataStore ryds = result.getDataStore("ryds");

        request.setAttribute("tid", tid);

        // The to-do summary is built from the same tid and exposed to the JSP next to the
        // candidates.
        TIBean tiBean = new TIBean(tid);
        String todoAbstractModel = tiBean.getToDoAbstractModel();

        request.setAttribute("todoAbstractModel", todoAbstractModel);


        // The candidate DataStore reaches the page under the key "ryds".
        return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/component/taskdealer/rwts/resRwts.jsp", "ryds", ryds);
    }

    /**
     * 查询任务推送人员列表
     *
     * @throws Exception
     */
    public ModelAndView queryRwtsr(HttpServletRequest request, HttpServletResponse response,
                                   DataObject para) throws Exception {
        BPO ibpo = newBPO(RwtsBPO.class);
        DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "queryCandidateUserByTid", para, getUser(request));//需要传入tid和ryid（允许空）

        // The candidate list is returned as data rather than a page, for refreshing the list with
        // a new ryid filter.
        return fillData(request, response, result);
    }

    /**
     * 推送任务
     *
     * @throws Exception
     */
    public ModelAndView rwts(HttpServletRequest request, HttpServletResponse response, DataObject para)
            throws Exception {
        BPO ibpo = newBPO(RwtsBPO.class);
        ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "rwts", para, getUser(request));//需要传入tid和ryid（不能为空）

        // No view is returned after a push.
        return null;

    }
}
