/*
 * Serves the client side of a tree whose SmartTree instance lives in the HTTP session, stored
 * under the value of the treeSessionId request parameter (SmartTreeTag below creates that entry).
 * Most handlers bind the request with RequestLocalUtil, load the tree, call one SmartTree
 * operation, write the outcome as plain text to the response, and store the same instance back
 * under the same key. A null result is written as an empty string. clear and release remove the
 * session entry instead, and enterTreeVAP only forwards to a JSP. The three session helpers share
 * the same checks: the key must be present and non-empty, or an AppException is thrown before the
 * session is touched.
 */
package com.solvovex.framework.taglib.smarttree;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.sessionmonitor.RequestLocalUtil;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.SessionUtil;
import com.solvovex.framework.workFlow.BizDispatchControler;

import java.net.URLDecoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.web.servlet.ModelAndView;

public class SmartTreeController extends BizDispatchControler
{
	/**
	 * The value under this para key is used directly as the session attribute name; SmartTreeTag
	 * sets it to a fresh UUID each time the tag starts.
	 */
	public static final String SmartTree_SESSIONID_KEY_IN_PARA="treeSessionId";//在para中存放树的sessionId的key值
	
	/**
	 * 
	 * 根据request,response,para参数，从session中找到treeSessionId的对应的smartTree实例
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws AppException 如果缺少treeSessionId或session中没有对应的smartTree实例，则抛异常
	 */
	private SmartTree getSmartTreeFromSession(HttpServletRequest request,HttpServletResponse response,DataObject para) throws AppException
	{
		String treeSessionId = null;
		SmartTree smartTree = null;
		if(!para.containsKey(SmartTree_SESSIONID_KEY_IN_PARA))
		{
			throw new AppException("请求的URL中不包含关键字【"+SmartTree_SESSIONID_KEY_IN_PARA+"】，无法在Session中获取SmartTree实例!");
		}
		treeSessionId = para.getString(SmartTree_SESSIONID_KEY_IN_PARA);
		if(treeSessionId==null||"".equals(treeSessionId))
		{
			throw new AppException("请求的URL中键字【"+SmartTree_SESSIONID_KEY_IN_PARA+"】的值为空，无法在Session中获取SmartTree实例!");
		}
		// The cast throws ClassCastException rather than AppException if a non-SmartTree object is
		// stored under this key.
		smartTree = (SmartTree) SessionUtil.getObjectAlone(request, treeSessionId);
		if(smartTree==null)
		{
			throw new AppException("SESSION中不存在以【"+treeSessionId+"】为Key的smartTree实例!");
		}
		return smartTree;
	}
	
	/**
	 * Applies the same two key checks as the lookup, but does not require a tree to exist before
	 * asking SessionUtil to remove it.
	 */
	private void removeSmartTreeFromSession(HttpServletRequest request,HttpServletResponse response,DataObject para) throws AppException
	{
		String treeSessionId = null;
		if(!para.containsKey(SmartTree_SESSIONID_KEY_IN_PARA))
		{
			throw new AppException("请求的URL中不包含关键字【"+SmartTree_SESSIONID_KEY_IN_PARA+"】，无法在Session中获取SmartTree实例!");
		}
		treeSessionId = para.getString(SmartTree_SESSIONID_KEY_IN_PARA);
		if(treeSessionId==null||"".equals(treeSessionId))
		{
			throw new AppException("请求的URL中键字【"+SmartTree_SESSIONID_KEY_IN_PARA+"】的值为空，无法在Session中获取SmartTree实例!");
		}
		
		SessionUtil.removeObjectAlone(request, treeSessionId);
	}
	
	
	/**
	 * 处理完业务后，更新session中的smartTree实例。
	 * @param request
	 * @param response
	 * @param para
	 * @param smartTree
	 * @throws AppException
	 */
	private void putSmartTreeIntoSession(HttpServletRequest request,HttpServletResponse response,DataObject para,SmartTree smartTree) throws AppException
	{
		String treeSessionId = null;
		if(!para.containsKey(SmartTree_SESSIONID_KEY_IN_PARA))
		{
			throw new AppException("请求的URL中不包含关键字【"+SmartTree_SESSIONID_KEY_IN_PARA+"】，无法在Session中获取SmartTree实例!");
		}
		treeSessionId = para.getString(SmartTree_SESSIONID_KEY_IN_PARA);
		if(treeSessionId==null||"".equals(treeSessionId))
		{
			throw new AppException("请求的URL中键字【"+SmartTree_SESSIONID_KEY_IN_PARA+"】的值为空，无法在Session中获取SmartTree实例!");
		}
		// Handlers call this even after read-only lookups, so the session entry under this key
		// always refers to the instance the request just used.
		SessionUtil.putObjectAlone(request, treeSessionId, smartTree);
	}
	
	/**
	 * 该方法被ajax初始化根节点时与依据父节点加载子节点时共用
	 * 若传了nodeId，则加载该节点的子节点
	 * 若未传nodeId，则说明是ajax加载树的根节点
	 */
	public ModelAndView getChildNodesByNodeId(HttpServletRequest request,
			HttpServletResponse response,DataObject para) throws Exception
	{
		RequestLocalUtil.setRequest(request);
		// A missing parameter is mapped to "" so the request falls into the root branch below;
		// nodeId is read from the raw request here, while the other handlers read it from para.
		String nodeId = (request.getParameter("nodeId")==null?"":request.getParameter("nodeId"));
		// The tree is loaded before branching, so a missing or unknown treeSessionId fails even
		// when loading the root.
		SmartTree smartTree = getSmartTreeFromSession(request, response, para);
		if(nodeId==null||"".equals(nodeId))  //说明是ajax加载树的根节点
		{
			String className = request.getParameter("className");
			String userParameter = request.getParameter("userParameter");
			String initMethod = request.getParameter("initMethod");
			DataObject userPara = new DataObject();
			// With no className, any non-empty userParameter is rejected; with no userParameter,
			// userPara stays an empty DataObject either way.
			if(className==null||"".equals(className))
			{
				if(userParameter!=null&&!"".equals(userParameter))
				{
					throw new AppException("当前树没有配置后台对应java类，但传入初始化参数，使用方式不正确！");
				}
			}
			else
			{
				if(userParameter!=null&&!"".equals(userParameter))
				{
					// The value arrives URL-encoded and is decoded as UTF-8 before JSON parsing;
					// for example, %7B%22a%22%3A1%7D becomes {"a":1}.
					userParameter=URLDecoder.decode(userParameter, "UTF-8");
					userPara =DataObject.parseJSON(userParameter);
				}
				
			}
			
			ActionUtil.writeMessageToResponse(response, smartTree.getRoot(request,className,initMethod,userPara));
		}
		else
		{
			ActionUtil.writeMessageToResponse(response, smartTree.getChildNode(request, nodeId));
		}
		
		// Reached only after the reply is written; an exception from getRoot or getChildNode skips
		// storing the tree back.
		putSmartTreeIntoSession(request, response, para, smartTree);
		return null;
	}
	
	public ModelAndView searchItemByKey(HttpServletRequest request,
			HttpServletResponse response,DataObject para) throws Exception
	{
		RequestLocalUtil.setRequest(request);
		// The key is the lower-case "nodekey", unlike the "nodeId" key used elsewhere.
		String nodeKey = para.getString("nodekey");
		SmartTree smartTree = getSmartTreeFromSession(request, response, para);
		
		String nodeId = smartTree.SearchItemByKey(request, nodeKey);
		// The tree is stored back before the reply is written, so an empty reply still leaves the
		// session updated.
		putSmartTreeIntoSession(request, response, para, smartTree);
		if(nodeId ==null){
			ActionUtil.writeMessageToResponse(response, "");
		}else{
			ActionUtil.writeMessageToResponse(response, nodeId);
		}
		return null;
	}
	
	public ModelAndView searchItemByPath(HttpServletRequest request,
			HttpServletResponse response,DataObject para) throws Exception
	{
		RequestLocalUtil.setRequest(request);
		// Read from the lower-case "nodepath" key.
		String nodePath = para.getString("nodepath");
		SmartTree smartTree = getSmartTreeFromSession(request, response, para);
		
		String nodeId = smartTree.SearchItemByPath(request, nodePath);
		putSmartTreeIntoSession(request, response, para, smartTree);
		if(nodeId ==null){
			ActionUtil.writeMessageToResponse(response, "");
		}else{
			ActionUtil.writeMessageToResponse(response, nodeId);
		}
		return null;
	}
	
	public ModelAndView getChildNodeIdList(HttpServletRequest request,
			HttpServletResponse response,DataObject para) throws Exception
	{
		RequestLocalUtil.setRequest(request);
		String nodeId = para.getString("nodeId");
		// This empty array is replaced by whatever getChildNodeIdList returns, including null.
		JSONArray jsonArray = new JSONArray();
		SmartTree smartTree = getSmartTreeFromSession(request, response, para);
		
		jsonArray = smartTree.getChildNodeIdList(request,nodeId);
		
		putSmartTreeIntoSession(request, response, para, smartTree);
		if(jsonArray ==null){
			ActionUtil.writeMessageToResponse(response, "");
		}else{
			// Sent as JSON array text, for example ["a","b"].
			ActionUtil.writeMessageToResponse(response, jsonArray.toString());
		}
		return null;
	}
	
	public ModelAndView deleteItem(HttpServletRequest request,
			HttpServletResponse response,DataObject para) throws Exception
	{
		RequestLocalUtil.setRequest(request);
		String nodeId = para.getString("nodeId");

		SmartTree smartTree = getSmartTreeFromSession(request, response, para);
		
		// Nothing is written to the response; the client gets an empty body unless an exception is
		// thrown.
		smartTree.deleteItem(request,nodeId);
		putSmartTreeIntoSession(request, response, para, smartTree);
		return null;
	}
	
	public ModelAndView getItem(HttpServletRequest request,
			HttpServletResponse response,DataObject para) throws Exception
	{
		RequestLocalUtil.setRequest(request);
		String nodeId = para.getString("nodeId");

		SmartTree smartTree = getSmartTreeFromSession(request, response, para);
		
		// Unlike most tree calls here, getItem is not passed the request.
		TreeItemImpl treeItem = smartTree.getItem(nodeId);
		
		putSmartTreeIntoSession(request, response, para, smartTree);
		if(treeItem == null){
			ActionUtil.writeMessageToResponse(response, "");
		}else{
			// The item's JSON object is sent as text; an item without one also yields an empty
			// reply.
			JSONObject jsonObj = treeItem.getJsonObj();
			if(jsonObj == null){
				ActionUtil.writeMessageToResponse(response, "");
			}else{
				ActionUtil.writeMessageToResponse(response, jsonObj.toString());
			}
		}
		return null;
	}
	
	public ModelAndView setEmpty(HttpServletRequest request,
			HttpServletResponse response,DataObject para) throws Exception
	{
		RequestLocalUtil.setRequest(request);
		SmartTree smartTree = getSmartTreeFromSession(request, response, para);
		
		// setEmpty writes no reply, matching deleteItem.
		smartTree.setEmpty(request);
		putSmartTreeIntoSession(request, response, para, smartTree);
		return null;
	}
	
	public ModelAndView clear(HttpServletRequest request,
			HttpServletResponse response,DataObject para) throws Exception
	{
		RequestLocalUtil.setRequest(request);
		// Behaves the same as release: the entry is removed without being loaded first.
		removeSmartTreeFromSession(request, response, para);
		return null;
	}
	
	public ModelAndView getNodePath(HttpServletRequest request,
			HttpServletResponse response,DataObject para) throws Exception
	{
		RequestLocalUtil.setRequest(request);
		String nodeId = para.getString("nodeId");

		SmartTree smartTree = getSmartTreeFromSession(request, response, para);
		
		String nodePath = smartTree.getNodePath(nodeId);
		
		putSmartTreeIntoSession(request, response, para, smartTree);
		if(nodePath == null){
			ActionUtil.writeMessageToResponse(response, "");
		}else{
			ActionUtil.writeMessageToResponse(response, nodePath);
		}
		return null;
	}
	public ModelAndView getNodeIdPath(HttpServletRequest request,
			HttpServletResponse response,DataObject para) throws Exception
	{
		RequestLocalUtil.setRequest(request);
		String nodeId = para.getString("nodeId");

		SmartTree smartTree = getSmartTreeFromSession(request, response, para);
		
		String nodeIdPath = smartTree.getNodeIdPath(nodeId);
		
		putSmartTreeIntoSession(request, response, para, smartTree);
		if(nodeIdPath == null){
			ActionUtil.writeMessageToResponse(response, "");
		}else{
			ActionUtil.writeMessageToResponse(response, nodeIdPath);
		}
		return null;
	}
	
	
	public ModelAndView refreshNode(HttpServletRequest request,
			HttpServletResponse response,DataObject para) throws Exception
	{
		RequestLocalUtil.setRequest(request);
		String nodeId = para.getString("nodeId");

		SmartTree smartTree = getSmartTreeFromSession(request, response, para);
		
		// The int returned by buildChildNode is sent as decimal text, for example 3 becomes "3".
		int nodeNum = smartTree.buildChildNode(request,nodeId);
		
		putSmartTreeIntoSession(request, response, para, smartTree);
		
		ActionUtil.writeMessageToResponse(response, Integer.toString(nodeNum));
		return null;
	}
	
	
	public ModelAndView enterTreeVAP(HttpServletRequest request,
			HttpServletResponse response,DataObject para) throws Exception
	{
		RequestLocalUtil.setRequest(request);
		// Uses para as the view model and neither reads nor writes the session.
		return new ModelAndView("/jsp/treeVap/treeViewVAP.jsp",para);
	}
	
	/**
	 * 从session中移除当前树的smartTree实例。
	 */
	public ModelAndView release(HttpServletRequest request,HttpServletResponse response,DataObject para) throws Exception
	{
		RequestLocalUtil.setRequest(request);
		removeSmartTreeFromSession(request, response, para);
		return null;
	}
	
	public ModelAndView canCut(HttpServletRequest request,HttpServletResponse response,DataObject para) throws Exception
	{
		RequestLocalUtil.setRequest(request);
		String nodeId = para.getString("nodeId");
		
		SmartTree smartTree = getSmartTreeFromSession(request, response, para);
		
		boolean canCut = smartTree.canCut(nodeId);
		
		putSmartTreeIntoSession(request, response, para, smartTree);
		
		// Sent as "true" or "false".
		ActionUtil.writeMessageToResponse(response, Boolean.toString(canCut));
		return null;
	}
	public ModelAndView canPaste(HttpServletRequest request,HttpServletResponse response,DataObject para) throws Exception
	{
		RequestLocalUtil.setRequest(request);
		String targetNodeId = para.getString("nodeId");
		// The paste check reads target from "nodeId" and source from "cutNodeId", while the paste
		// handlers below use "targetNodeId" and "sourceNodeId".
		String sourceNodeId = para.getString("cutNodeId");
		
		
		SmartTree smartTree = getSmartTreeFromSession(request, response, para);
		JSONObject canPaste = smartTree.canPaste(sourceNodeId,targetNodeId);
		putSmartTreeIntoSession(request, response, para, smartTree);
		
		// The reply is the JSON text of the object returned by canPaste.
		ActionUtil.writeMessageToResponse(response, canPaste.toString());
		return null;
	}
	
	public ModelAndView pasteAsChild(HttpServletRequest request,HttpServletResponse response,DataObject para) throws Exception
	{
		RequestLocalUtil.setRequest(request);
		String targetNodeId = para.getString("targetNodeId");
		String sourceNodeId = para.getString("sourceNodeId");
		SmartTree smartTree = getSmartTreeFromSession(request, response, para);
		
		// SmartTree paste methods take the source node first and the target second.
		boolean ret =smartTree.pasteAsChild(sourceNodeId,targetNodeId);
		
		putSmartTreeIntoSession(request, response, para, smartTree);
		
		ActionUtil.writeMessageToResponse(response, Boolean.toString(ret));
		return null;
	}
	public ModelAndView pasteToFront(HttpServletRequest request,HttpServletResponse response,DataObject para) throws Exception
	{
		RequestLocalUtil.setRequest(request);
		String targetNodeId = para.getString("targetNodeId");
		String sourceNodeId = para.getString("sourceNodeId");
		SmartTree smartTree = getSmartTreeFromSession(request, response, para);
		
		// Same parameter keys and argument order as pasteAsChild; the result is sent as "true" or
		// "false".
		boolean ret =smartTree.pasteToFront(sourceNodeId,targetNodeId);
		
		putSmartTreeIntoSession(request, response, para, smartTree);
		
		ActionUtil.writeMessageToResponse(response, Boolean.toString(ret));
		return null;
	}
	public ModelAndView pasteToBehind(HttpServletRequest request,HttpServletResponse response,DataObject para) throws Exception
	{
		RequestLocalUtil.setRequest(request);
		String targetNodeId = para.getString("targetNodeId");
		String sourceNodeId = para.getString("sourceNodeId");
		SmartTree smartTree = getSmartTreeFromSession(request, response, para);
		// Same flow as pasteToFront, calling pasteToBehind.
		boolean ret =smartTree.pasteToBehind(sourceNodeId,targetNodeId);
		
		putSmartTreeIntoSession(request, response, para, smartTree);
		
		ActionUtil.writeMessageToResponse(response, Boolean.toString(ret));
		return null;
	}

	
	
	
}
