/*
 * Spring MVC handlers for printer configuration. Each data handler calls PrintConfigBPO through
 * doMethod with a business method name and the request's user. getPrintConfig pairs every print
 * type with its configured printer model. The two getPrinterName handlers write a bare printer
 * model string to the response, or throw a BusinessException when no configuration is found. The
 * handlers put "dylx" into the shared para object before calling getPrintConfigFromDB, so that
 * lookup always reads its print type from para.
 */
package com.solvovex.framework.smartPrinter;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.workFlow.BPO;
import com.solvovex.framework.workFlow.BizDispatchControler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class PrintConfigController extends BizDispatchControler
{

	public ModelAndView fwdCommonResPrintConfig(HttpServletRequest request, HttpServletResponse response,DataObject para) throws Exception
	{
		return forward(GlobalNames.DEFAULT_BIZ,"/jsp/sprinter/doCommonPrintConfigInRes.jsp");
	}
	
	public ModelAndView getPrintConfig(HttpServletRequest request, HttpServletResponse response, DataObject para)throws Exception 
	{
		DataObject vdo = new DataObject();
		BPO ibpo=newBPO(PrintConfigBPO.class);
		// getAllDylx returns the print types as the DataStore under "vds". The loop below fills in
		// a printer model for each of its rows.
		vdo=ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "getAllDylx", para, getUser(request));
		DataStore vds_dylx = vdo.getDataStore("vds");
		for(int n=0;n<vds_dylx.rowCount();n++)
		{
			// Each pass overwrites "dylx" in para, so each lookup sees only the current row's
			// type. After the loop, para still holds the last row's type.
			para.put("dylx", vds_dylx.getString(n, "dylx"));
			vdo=ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "getPrintConfigFromDB", para, getUser(request));
			// The result is written back into the same row as a new "dyjxh" column. For example,
			// rows for types A and B each end up holding their own printer model.
			vds_dylx.put(n, "dyjxh", vdo.getString("dyjxh"));
		}
		DataObject result = new DataObject();
		result.put("dsprintconfig", vds_dylx);
		return fillData(request, response, result);
	}
	
	public ModelAndView savePrintConfig(HttpServletRequest request, HttpServletResponse response, DataObject para)throws AppException
	{
		try
		{
			BPO ibpo=newBPO(PrintConfigBPO.class);
			ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "savePrintConfigToDB", para,getUser(request));
		} 
		catch (Exception e)
		{
			// Every failure from the BPO call is rethrown as an AppException that wraps the cause.
			throw new AppException("保存打印配置出错!",e);
		}
		// Returns no view. The client only learns of success by the absence of an exception.
		return null;
	}

	public ModelAndView getPrinterNameByMbmc(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{
		DataObject vdo = new DataObject();
		BPO ibpo = newBPO(PrintConfigBPO.class);
		// The print type is resolved from para, which carries the template name "mbmc".
		vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "getDylx", para, getUser(request));
		String dylx = vdo.getString("dylx");
		String mbmc = para.getString("mbmc");
		if(dylx==null||"".equals(dylx))
			throw new BusinessException("名称为【"+mbmc+"】的打印模板未配置【打印类型】！");
		// The resolved type replaces any "dylx" the caller sent, so the printer lookup uses the
		// template's type.
		para.put("dylx", dylx);
		vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "getPrintConfigFromDB", para, getUser(request));
		String dyjxh = vdo.getString("dyjxh");
		// The value is trimmed, so a value of only spaces counts as "no printer configured".
		if(dyjxh==null||"".equals(dyjxh.trim()))
			throw new BusinessException("名称为【"+mbmc+"】的模板在系统中没有配置打印机,请先在系统中配置模版类型对应打印机！");
		// The plain printer model string is the whole response body.
		ActionUtil.writeMessageToResponse(response, dyjxh);
		return null;
	}

	public ModelAndView getPrinterNameByDylx(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{
		DataObject vdo = new DataObject();
		BPO ibpo = newBPO(PrintConfigBPO.class);
		// Unlike the lookup by template name, para must already carry "dylx" from the caller.
		vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "getPrintConfigFromDB", para, getUser(request));
		String dyjxh = vdo.getString("dyjxh");
		if(dyjxh==null||"".equals(dyjxh.trim()))
			throw new BusinessException("请先在系统中配置模版类型对应打印机！");
		ActionUtil.writeMessageToResponse(response, dyjxh);
		return null;
	}

	public ModelAndView fwdPrintConfigRes(HttpServletRequest request,
			HttpServletResponse response, DataObject para)throws Exception
	{
		return forward(GlobalNames.DEFAULT_BIZ,"/jsp/sprinter/getPrintConfigRes.jsp");
	}
	

	
}
