/*
 * Holds one POInterface in a static field and forwards each of the four lookups by poid to it,
 * returning null while none has been set; setPoInterface must run before the lookups give results.
 */
package com.solvovex.framework.po;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;

public class POHandler {
	/**
	 * Static, so calling the setter on any one instance changes what every caller of the static
	 * lookups sees.
	 */
	private static POInterface poInterface;
	
	public static String getPOLabel(String poid) throws AppException, BusinessException{
		if(poInterface!=null)
			return poInterface.getPOLabel(poid);
		return null;
	}
	
	public static String getGrsbdnh(String poid) throws AppException, BusinessException{
		if(poInterface!=null)
			return poInterface.getGrsbdnh(poid);
		return null;
	}
	
	public static String getZzsbdnh(String poid) throws AppException, BusinessException{
		if(poInterface!=null)
			return poInterface.getZzsbdnh(poid);
		return null;
	}
	
	public static String getYxzjhm(String poid) throws AppException, BusinessException{
		if(poInterface!=null)
			return poInterface.getYxzjhm(poid);
		return null;
	}
	
	
	public POInterface getPoInterface() {
		return poInterface;
	}

	public void setPoInterface(POInterface poInterface) {
		POHandler.poInterface = poInterface;
	}

}
