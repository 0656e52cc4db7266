/*
 * Exposes the three DUKeySBPO operations as web handlers. Each one creates a fresh DUKeySBPO
 * through newBPO, calls the named method through doMethod under GlobalNames.DEFAULT_BIZ, and
 * writes a single field of the result to the response as plain text.
 */
package com.solvovex.framework.dukey;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.workFlow.BPO;
import com.solvovex.framework.workFlow.BizDispatchControler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class DUKeySController extends BizDispatchControler {
	//获取DUKEY数据文件大小
    public ModelAndView getDUKeySize(HttpServletRequest request, HttpServletResponse response, DataObject para)throws Exception {
        BPO ibpo = newBPO(DUKeySBPO.class);
        // The method name string must match the DUKeySBPO method exactly, so renaming either side
        // breaks this call.
        DataObject rdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ,"getDUKeySize", para, null);
        ActionUtil.writeMessageToResponse(response, rdo.getString("filesize"));
        // Null is returned because the reply has already been written to the response.
        return null;
    }
    
    
    //获取待加密验证的数
    public ModelAndView getChallengeNumber(HttpServletRequest request, HttpServletResponse response, DataObject para)
            throws Exception {
    	BPO ibpo = newBPO(DUKeySBPO.class);
    	DataObject vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "getChallengeNumber", para, null);
    	// The challenge lives in the caller's session, so this must be called in the same session
    	// before assertDUKeyValid.
    	ActionUtil.writeMessageToResponse(response, vdo.getString("challengeNumber"));
        return null;
    }
    
    //验证应战数跟生成的随机数是否匹配，匹配返回t，否则返回f
	public ModelAndView assertDUKeyValid(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception {
    	BPO ibpo = newBPO(DUKeySBPO.class);
    	DataObject vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "assertDUKeyValid", para, null);
    	// The response body is just "t" or "f".
    	ActionUtil.writeMessageToResponse(response, vdo.getString("rv"));
		return null;
	
	}
}
