/*
 * Exposes a debugging entry point as a service that runs a named SACO class through
 * SACODebugServiceBPO on behalf of a fixed anonymous user. On success it serializes the BPO output
 * to an XML string. Every exception is caught and returned in the same two-key shape:
 * "exceptioninfo" carries the message and "outparado" is left empty.
 */
package com.solvovex.apps.sacoDebug;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.ASOException;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.XMLUtil;
import com.solvovex.framework.workFlow.BPO;
import com.solvovex.lesb.workFlow.SIO;

public class SACODebugService extends SIO {
	
	
	/**
	 * One BPO instance is created per service object and reused for every call.
	 */
	BPO mbpo = new SACODebugServiceBPO();
	
	public DataObject dSACOMethod(DataObject para) throws Exception {
		try{
			// The BPO runs under a synthetic anonymous user, because this service call has no
			// logged-in user of its own.
			DataObject outpara = mbpo.doMethod(GlobalNames.DEFAULT_BIZ,"dSACOMethod",para,getAnonymousUser());
			DataObject result = new DataObject();
			result.put("exceptioninfo", "");
			// An empty "exceptioninfo" marks success; the output is returned as XML text, not as a
			// DataObject.
			result.put("outparado", XMLUtil.DataObjectToXmlString(outpara));
			return result;
		}catch(ASOException e){
			e.printStackTrace();
			DataObject result = new DataObject();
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
	 * A new user object is built on each call with a fixed id and display name; no other fields
	 * are set.
	 */
	private CurrentUser getAnonymousUser(){
		CurrentUser cuser = new CurrentUser();
		cuser.setUserid("anonymous");
		cuser.setUsername("匿名");
		return cuser;
	}
}
