/*
 * Spring MVC handlers that each pass the request's DataObject to a PdaVAPBPO method chosen by
 * name, with the DEFAULT_BIZ key and the user from getUser(request), and then turn the returned
 * DataObject into a response. Results reach the client in one of four ways: a forward to a JSP
 * with the result, a hand-off to fillData, a PNG byte array streamed straight into the response,
 * or a small JSON string written through ActionUtil.writeMessageToResponse. Some handlers also
 * copy single values into request attributes before forwarding, taken either from the incoming
 * para or from the first row of a returned DataStore. The class holds no fields, so handlers share
 * no state and need no call order, and each handler builds its own BPO with newBPO.
 */
package com.solvovex.apps.process.detail.debug;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.workFlow.BPO;
import com.solvovex.framework.workFlow.BizDispatchControler;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.springframework.web.servlet.ModelAndView;

public class PdaVAPController extends BizDispatchControler
{

	public final ModelAndView fwPagePdaInfoJsp(
			HttpServletRequest request,
			HttpServletResponse response,
			DataObject para)
			throws Exception
	{
		BPO ibpo = newBPO(PdaVAPBPO.class);
		// The BPO method is named by a string literal, here "fwPagePdvInfo", which is spelled
		// differently from this handler's name, so the two cannot be matched by name alone.
		DataObject vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "fwPagePdvInfo", para, getUser(request));
		
		// Only row 0 of the "vds" DataStore is read, and further rows are ignored. versiontype
		// comes from the top level of the result rather than from the store, and both values reach
		// the page as request attributes next to the forwarded vdo.
		DataStore vds = vdo.getDataStore("vds");
		String wso_fullname = vds.getString(0,"wso_fullname");
		
		String versiontype = vdo.getString("versiontype");
		
		request.setAttribute("wso_fullname", wso_fullname);
		request.setAttribute("versiontype", versiontype);
				
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/debug/pdavap/pdainfo/pagePDAInfo.jsp", vdo);		
	}
	
	public final ModelAndView fwPagedutyPositioJsp(
			HttpServletRequest request,
			HttpServletResponse response,
			DataObject para)
			throws Exception
	{
		BPO ibpo = newBPO(PdaVAPBPO.class);
		DataObject vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "fwdutyPosition", para, getUser(request));		
		
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/debug/pdavap/taskpoint/pageTaskPoint.jsp", vdo);		
	}
	
	public final ModelAndView fwPageWorkSheetTableJsp(
			HttpServletRequest request,
			HttpServletResponse response,
			DataObject para)
			throws Exception
	{
		BPO ibpo = newBPO(PdaVAPBPO.class);
		DataObject vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "fwPageWorkSheet", para, getUser(request));		
		
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/debug/pdavap/worksheet/pageWorkSheetTable.jsp", vdo);		
	}
	
	public final ModelAndView fwPageLoadWorkSheetTableJsp(
			HttpServletRequest request,
			HttpServletResponse response,
			DataObject para)
			throws Exception
	{
		BPO ibpo = newBPO(PdaVAPBPO.class);
		DataObject vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "fwPageLoadWorkSheetTableJsp", para, getUser(request));		
		
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/debug/pdavap/worksheet/pageLoadWorkSheetTable.jsp", vdo);		
	}
	
	public final ModelAndView fwPageProcessVarJsp(
			HttpServletRequest request,
			HttpServletResponse response,
			DataObject para)
			throws Exception
	{
		BPO ibpo = newBPO(PdaVAPBPO.class);
		DataObject vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "fwPageProcessVar", para, getUser(request));		
		
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/debug/pdavap/processvar/pageProcessVar.jsp", vdo);		
	}
	
	public final ModelAndView fwPagePostTaskJsp(
			HttpServletRequest request,
			HttpServletResponse response,
			DataObject para)
			throws Exception
	{
		BPO ibpo = newBPO(PdaVAPBPO.class);
		DataObject vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "fwPagePostTask", para, getUser(request));
		
		// pdaid is copied from the incoming para, not from the BPO result, so the page sees the
		// value the client sent.
		String pdaid = para.getString("pdaid");
		request.setAttribute("pdaid", pdaid);
		
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/debug/pdavap/dutyposition/pageDutyPositionTask.jsp", vdo);		
	}
	
	public final ModelAndView fwDutyPosLabel(
			HttpServletRequest request,
			HttpServletResponse response,
			DataObject para)
			throws Exception
	{
		// pdaid is set from para before the BPO call, and the page then gets it as a request
		// attribute together with the "dutypos" result.
		String pdaid = para.getString("pdaid");
		request.setAttribute("pdaid", pdaid);
		
		BPO ibpo = newBPO(PdaVAPBPO.class);
		DataObject vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "dutypos", para, getUser(request));
		
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/debug/pdavap/dutyposition/pageDutyPositionTaskLabel.jsp", vdo);		
	}
	
	public final ModelAndView dptDptDiagram(
			HttpServletRequest request,
			HttpServletResponse response,
			DataObject para) throws Exception{
		
		// No BPO call here: the two ids are taken from para and set as request attributes, and
		// para itself is forwarded as the page data.
		String pdaid = para.getString("pdaid");
        request.setAttribute("pdaid", pdaid);        
        String dptdid = para.getString("dptdid");
        request.setAttribute("dptdid", dptdid);        
        
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/debug/pdavap/dutyposition/dutypropng/pageDptDiagram.jsp", para);
	}
	
	/**
	 * Writes the diagram image bytes directly to the response and returns null, so no view is
	 * rendered. Any exception, including one from the BPO, is printed and then rethrown.
	 */
	public final ModelAndView viewDptDiagramWithRed(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception{
		DataObject result = new DataObject();
		try
		{
			BPO mbpo = newBPO(PdaVAPBPO.class);
			
			// Only the "imageStream" entry of this result is used; nothing else in it reaches the
			// client.
			result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "viewDptDiagramWithRed", para, getUser(request));

			// The BPO result must hold a byte[] under "imageStream". A null there makes the
			// ByteArrayInputStream constructor throw, and the catch block below rethrows it.
			InputStream imageStream = new ByteArrayInputStream((byte[]) result.get("imageStream"));
			// The content type is set before getOutputStream and any write, because once bytes are
			// flushed the response is committed and a later header change would not reach the
			// client.
			response.setContentType("image/png");

			ServletOutputStream fos = response.getOutputStream();
			int i = 0;
			// For a ByteArrayInputStream, available() is the whole remaining length, so the buffer
			// fits the image in one read. A 2048-byte PNG gives a 2048-byte buffer, one write of
			// 2048 bytes, and then read returns -1. An empty array gives a zero-length buffer,
			// read returns -1 at once, and an empty body is sent.
			byte[] buffer = new byte[imageStream.available()];
			while ((i = imageStream.read(buffer)) != -1)
			{
				fos.write(buffer, 0, i);
			}
			fos.flush();
			imageStream.close();
			fos.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw e;
		}
		return null;
	}
	
	public final ModelAndView fwViewDPMNPngJsp(
			HttpServletRequest request,
			HttpServletResponse response,
			DataObject para) throws Exception{
		
		// As in dptDptDiagram, there is no BPO call: pdaid goes to a request attribute and para is
		// forwarded unchanged.
		String pdaid = para.getString("pdaid");
		request.setAttribute("pdaid", pdaid);
		
		
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/debug/pdavap/dutyposition/dutypropng/viewDPMNPng.jsp", para);
		
	}
	
	/**
	 * Same streaming as viewDptDiagramWithRed, but the bytes come from the BPO method
	 * "viewDPMNPng". The same rules apply: a byte[] under "imageStream", exceptions printed and
	 * rethrown, and a null return.
	 */
	public final ModelAndView viewDPMNPng(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception{
		DataObject result = new DataObject();
		try
		{
			BPO mbpo = newBPO(PdaVAPBPO.class);
			
			result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "viewDPMNPng", para, getUser(request));

			InputStream imageStream = new ByteArrayInputStream((byte[]) result.get("imageStream"));
			response.setContentType("image/png");

			ServletOutputStream fos = response.getOutputStream();
			int i = 0;
			// This is the same single-pass copy as in viewDptDiagramWithRed: available() is the
			// full byte array length, so the first read takes every byte and the second returns
			// -1.
			byte[] buffer = new byte[imageStream.available()];
			while ((i = imageStream.read(buffer)) != -1)
			{
				fos.write(buffer, 0, i);
			}
			fos.flush();
			imageStream.close();
			fos.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw e;
		}
		return null;
	}
	
	public final ModelAndView fwPageProcessVapJsp(
			HttpServletRequest request,
			HttpServletResponse response,
			DataObject para) throws Exception{
		BPO bpo = newBPO(PdaVAPBPO.class);
		
		DataObject result = bpo.doMethod(GlobalNames.DEFAULT_BIZ, "fwPageProcessVapJsp", para, getUser(request));
		
		return  forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/debug/pdavap/vapinfo/pageProcessVap.jsp", result);
		
	}
	
	public final ModelAndView fillVapInfoPanelData(
			HttpServletRequest request,
			HttpServletResponse response,
			DataObject para) throws Exception{
		
		BPO bpo = newBPO(PdaVAPBPO.class);
		
		DataObject result = bpo.doMethod(GlobalNames.DEFAULT_BIZ, "fillVapInfoPanelData", para, getUser(request));
		
		// All four values come from row 0 of "vapinfo" and reach the JSP as separate request
		// attributes, while the whole result is forwarded as well; any further rows are ignored.
		DataStore vapinfo = result.getDataStore("vapinfo");
		String vaptreeclassname = vapinfo.getString(0, "vaptreeclassname");
		String vapurl = vapinfo.getString(0, "vapurl");
		String vaptreepara = vapinfo.getString(0, "vaptreepara");
		String vaptreeinitmethod = vapinfo.getString(0, "vaptreeinitmethod");
		
		request.setAttribute("vaptreeclassname", vaptreeclassname);
		request.setAttribute("vapurl", vapurl);
		request.setAttribute("vaptreepara", vaptreepara);
		request.setAttribute("vaptreeinitmethod", vaptreeinitmethod);
		
		return  forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/debug/pdavap/vapinfo/pageProcessVapInfo.jsp", result);
	}
	
	public final ModelAndView getVapRow(
			HttpServletRequest request,
			HttpServletResponse response,
			DataObject para) throws Exception{
		
		BPO bpo = newBPO(PdaVAPBPO.class);
		DataObject result = bpo.doMethod(GlobalNames.DEFAULT_BIZ, "getVapRow", para, getUser(request));
		
		// The BPO's rowNum string is wrapped as {"rowNum": value}, so "3" becomes {"rowNum":"3"}.
		// If the value is null, org.json's put drops the key and the body is {}. Returning null
		// tells Spring the response has already been written.
		String rowNum =  result.getString("rowNum");
		
		JSONObject jobj = new JSONObject();
		jobj.put("rowNum", rowNum);
		ActionUtil.writeMessageToResponse(response, jobj.toString());
		
		return null;
		
	}
	
	
	
	public final ModelAndView fwPageHsuPortal(
			HttpServletRequest request,
			HttpServletResponse response,
			DataObject para)
			throws Exception
	{
		BPO ibpo = newBPO(PdaVAPBPO.class);
		// The result goes to fillData instead of to a fixed JSP, as it also does in
		// fwHsuPortalSearchPdid, searchHsuBP and fwPageHsuProcessInLeaf.
		DataObject vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "fwPageHsuPortal", para, getUser(request));		
		
		return fillData(request, response,vdo);
	}
	
	public final ModelAndView fwHsuPortalSearchPdid(
			HttpServletRequest request,
			HttpServletResponse response,
			DataObject para)throws Exception
	{
		BPO ibpo = newBPO(PdaVAPBPO.class);
		DataObject vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "fwHsuPortalSearchPdid", para, getUser(request));		
		
		return fillData(request, response,vdo);
		
	}
	
	public final ModelAndView searchHsuBP(
			HttpServletRequest request,
			HttpServletResponse response,
			DataObject para)throws Exception
	{
		BPO ibpo = newBPO(PdaVAPBPO.class);
		DataObject vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "searchHsuBP", para, getUser(request));		
		
		return fillData(request, response,vdo);
		
	}
	
	
	public final ModelAndView modifyHsuProcssMedel(
			HttpServletRequest request,
			HttpServletResponse response,
			DataObject para)throws Exception
	{
		BPO ibpo = newBPO(PdaVAPBPO.class);
		
		// The BPO result is discarded and nothing is written, so the caller gets an empty reply
		// unless doMethod throws, in which case the exception propagates out of this handler.
		ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "modifyHsuProcssMedel", para, getUser(request));		
		
		return null;
		
	}
	
	public final ModelAndView fwPageHsuProcess(
			HttpServletRequest request,
			HttpServletResponse response,
			DataObject para)throws Exception
	{
		BPO ibpo = newBPO(PdaVAPBPO.class);
		DataObject vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "fwPageHsuProcess", para, getUser(request));		
		
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/debug/pdbop/pageHSUinfo.jsp", vdo);
		
	}
	
	public final ModelAndView fwPagePDAHsuProcess(
			HttpServletRequest request,
			HttpServletResponse response,
			DataObject para)throws Exception
	{
		BPO ibpo = newBPO(PdaVAPBPO.class);
		DataObject vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "fwPagePDAHsuProcess", para, getUser(request));		
		
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/debug/pdavap/pagePDAHsuProcess.jsp", vdo);
		
	}
	
	public final ModelAndView fwPageHsuProcessInLeaf(
			HttpServletRequest request,
			HttpServletResponse response,
			DataObject para)throws Exception
	{
		BPO ibpo = newBPO(PdaVAPBPO.class);
		// This uses the same BPO method as fwPageHsuProcess, but the result goes to fillData
		// instead of to pageHSUinfo.jsp.
		DataObject vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "fwPageHsuProcess", para, getUser(request));		
		
		return fillData(request, response,vdo);
		
	}
	
	public final ModelAndView fwPageYwgfcEjdwJsp(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception{
		
		BPO ibpo = newBPO(PdaVAPBPO.class);
		// This handler and fwPagePDYwgfcEjdwJsp forward to the same pageYwfcEjdw.jsp and differ
		// only in the BPO query they run: queryYwfcEjdw here and queryPDYwfcEjdw there.
		DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "queryYwfcEjdw", para, getUser(request));
		
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/debug/pdavap/ywfc/pageYwfcEjdw.jsp", result);
		
	}
	
	public final ModelAndView fwPagePDYwgfcEjdwJsp(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception{
		
		BPO ibpo = newBPO(PdaVAPBPO.class);
		DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "queryPDYwfcEjdw", para, getUser(request));
		
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/debug/pdavap/ywfc/pageYwfcEjdw.jsp", result);
		
	}
	
	public final ModelAndView fwCatInfo(
			HttpServletRequest request,
			HttpServletResponse response,
			DataObject para)
			throws Exception
	{
		BPO ibpo = newBPO(PdaVAPBPO.class);
		DataObject vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "fwCATInfo", para, getUser(request));
		
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/debug/pdavap/callactiviti/pageCATInfo.jsp", vdo);
	}
	
	public final ModelAndView checkPdExist(
			HttpServletRequest request,
			HttpServletResponse response,
			DataObject para)
			throws Exception
	{
		BPO ibpo = newBPO(PdaVAPBPO.class);
		DataObject vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "checkPdExist", para, getUser(request));
		
		// The BPO's string is passed through as {"exist": value}. As in getVapRow, a null value
		// makes put drop the key, and the reply is {}.
		String exist =vdo.getString("exist");
		
		JSONObject jobj = new JSONObject();
		jobj.put("exist", exist);
		
		ActionUtil.writeMessageToResponse(response, jobj.toString());
		
		return null;
	}

}
