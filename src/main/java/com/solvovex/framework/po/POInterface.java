/*
 * Declares the four poid lookups that POHandler forwards; getYxzjhm alone omits BusinessException,
 * so its implementations cannot throw that checked exception.
 */
package com.solvovex.framework.po;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;

public interface POInterface {
	public String getPOLabel(String poid) throws AppException, BusinessException;
	public String getGrsbdnh(String poid) throws AppException, BusinessException;
	public String getZzsbdnh(String poid) throws AppException, BusinessException;
	public String getYxzjhm(String poid) throws AppException;
}
