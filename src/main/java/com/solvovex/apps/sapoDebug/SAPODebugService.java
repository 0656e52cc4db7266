/*
 * Exposes a debugging entry point as a service that runs a named SAPO class. The call goes to
 * SAPODebugServiceBPO under a fixed anonymous user, and that BPO calls SAPODebugServiceBKO, which
 * in turn calls SAPODebugServiceASO. Failures are turned into the same "exceptioninfo"/"outparado"
 * result shape the BPO uses on success.
 */
package com.solvovex.apps.sapoDebug;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.ASOException;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.workFlow.BPO;
import com.solvovex.lesb.workFlow.SIO;

public class SAPODebugService extends SIO {
	
	
	BPO mbpo = new SAPODebugServiceBPO();
	
	public DataObject dSAPOMethod(DataObject para) throws Exception {
		try{
			// Unlike the SACO service, the BPO result is returned as is, because
			// SAPODebugServiceBPO already builds both keys.
			return mbpo.doMethod(GlobalNames.DEFAULT_BIZ,"dSAPOMethod",para,getAnonymousUser());
		}catch(ASOException e){
			e.printStackTrace();
			DataObject result = new DataObject();
			// The state flag and message are separated by an HTML line-break tag so they show on
			// separate lines in a page.
			result.put("exceptioninfo", "ASOException.stateflag = "+e.getStateFlag()+"</br>"+"ASOException.Message = "+e.getMessage());
			result.put("outparado", "");
			return result;
		}catch(AppException e){
			e.printStackTrace();
			DataObject result = new DataObject();
			result.put("exceptioninfo", "AppException = "+e.getMessage());
			result.put("outparado", "");
			return result;
		}catch(Exception e){
			e.printStackTrace();
			DataObject result = new DataObject();
			result.put("exceptioninfo", "Exception = "+e.getMessage());
			result.put("outparado", "");
			return result;
		}
	}
	
	/**
	 * Builds a fresh user on each call with only an id and display name set.
	 */
	private CurrentUser getAnonymousUser(){
		CurrentUser cuser = new CurrentUser();
		cuser.setUserid("anonymous");
		cuser.setUsername("匿名");
		return cuser;
	}
}
