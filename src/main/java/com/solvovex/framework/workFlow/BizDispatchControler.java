/*
 * Spring multi-action controller base that turns request-handling failures into responses and
 * offers helpers for message views, grid data and institution-specific pages. handleException
 * writes a GBK XML error document straight to the response for requests flagged as the CS client
 * type. For other requests it routes business, remote and application exceptions to a custom
 * handler or the error JSP, and saves application exceptions to the database. The fill helpers put
 * results in the session under a fresh UUID and write that UUID to the response. The forward
 * overloads resolve a JSP path through CustomizationCache before building the view.
 */
package com.solvovex.framework.workFlow;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.custom.BusinessCustomHandler;
import com.solvovex.framework.deployConfig.DeployPluginNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.exception.ExceptionCode;
import com.solvovex.framework.exception.ExceptionSolution;
import com.solvovex.framework.exception.RemoteException;
import com.solvovex.framework.log.LogWriter4DB;
import com.solvovex.framework.plugin.CustomizationCache;
import com.solvovex.framework.taglib.lanePrompt.LanePromptUtil;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.MyCustomNumberEditor;
import com.solvovex.framework.util.SessionUtil;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.StringUtil;
import com.solvovex.framework.util.XMLUtil;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.propertyeditors.CustomDateEditor;
import org.springframework.web.bind.ServletRequestDataBinder;
import org.springframework.web.servlet.ModelAndView;

/**
 * Abstract基类，BizDispatchControler前端控制器<br>
 * 
 */

public abstract class BizDispatchControler extends MultiActionController
{
  private static Log log = LogFactory.getLog(BizDispatchControler.class);

  public CurrentUser getUser(HttpServletRequest request) throws AppException
  {
    return SessionUtil.getUser(request);
  }

  public ModelAndView handleException(HttpServletRequest request, HttpServletResponse response, Throwable ex)
  {
    // Stays null for a Throwable that is not an Exception, so such errors produce no view.
    ModelAndView model = null;
    String csClientFlag = request.getParameter(GlobalNames.CLIENT_TYPE);
    if (GlobalNames.CS_CLIENT.equals(csClientFlag))
    {
      PrintWriter out = null;
      Map para = new HashMap();
      CharArrayWriter cw = new CharArrayWriter();
      PrintWriter pw = new PrintWriter(cw, true);
      // The full stack trace is captured as text so it can be shipped to the client inside the
      // error XML.
      ex.printStackTrace(pw);
      int errorCode;
      String errorMessage;
      // Types are tested in this order and the first match decides code and message; a
      // BusinessException always maps to the Application code.
      if (ex instanceof BusinessException)
      {
        errorCode = ExceptionCode.Application;
        errorMessage = ex.getMessage();
      } else if (ex instanceof RemoteException)
      {
        errorCode = ((RemoteException) ex).getErrorCode();
        errorMessage = ((RemoteException) ex).getClientDesc();
      } else if (ex instanceof AppException)
      {
        errorCode = ((AppException) ex).getErrorCode();
        errorMessage = ((AppException) ex).getClientDesc();
      } else
      {
        errorCode = ExceptionCode.defaultCode;
        errorMessage = ex.getMessage();
      }
      para.put("__error__code__", errorCode);
      para.put("__error__info__", errorMessage);
      para.put("__error__stack__", cw.toString());

      try
      {
        String xml = XMLUtil.DataObjectToXmlString(new DataObject((HashMap) para));
        response.setCharacterEncoding("GBK");
        // Content length is computed from the GBK bytes because the response encoding was set to
        // GBK just above.
        response.setContentLength(xml.getBytes("GBK").length);
        out = response.getWriter();
        out.println(xml);
        out.flush();
        // Returning null tells Spring the response is already written and no view should be
        // rendered.
        return null;
      } catch (Exception e)
      {
        e.printStackTrace(pw);
        // Fallback when building or writing the XML fails: a minimal hand-built document carrying
        // the default code, a fixed IO text and both stack traces, with characters not valid in
        // XML removed so the attribute still parses.
        String xml = "<?xml version=\"1.0\" encoding=\"GBK\" ?><p><s __errorinfo=\""
            + ExceptionCode.defaultCode + "|IO错误|" + XMLUtil.stripNonValidXMLCharacters(cw.toString()) + "\" /></p>";
        response.setCharacterEncoding("GBK");
        try
        {
          response.setContentLength(xml.getBytes("GBK").length);
        } catch (UnsupportedEncodingException e1)
        {
          e1.printStackTrace();
        }
        try
        {
          // Reuses the writer if getWriter had already succeeded before the failure.
          if (out == null)
          {
            out = response.getWriter();
          }
          out.println(xml);
          out.flush();
        } catch (IOException e1)
        {
          e1.printStackTrace();
        }
        return null;
      }
    }
    // Any unfinished lane prompt is terminated before a browser error response is produced.
    if (!LanePromptUtil.isComplete())
    {
      LanePromptUtil.terminate();
    }
    if (ex instanceof BusinessException)
    {
      try
      {
        DataObject para = new DataObject();
        para.put("message", ((BusinessException) ex).getMessage());
        // The custom handler chooses the view; if it fails, the generic error page shows the
        // exception text instead.
        return BusinessCustomHandler.handleApplicationException(para);
      } catch (Exception e)
      {
        log.error("处理BusinessException异常时出错", e);
        request.setAttribute("exception", ex);
        model = new ModelAndView("/jsp/errorPage.jsp", "message", ex.toString());
        return model;
      }
    } else if (ex instanceof RemoteException)
    {
      log.error("RemoteException", ex);
      String msg = ((RemoteException) ex).getClientDesc();
      try
      {
        DataObject para = new DataObject();
        // Unlike the BusinessException branch, the current user is passed along; if getUser
        // throws, the fallback error page still shows the remote description.
        para.put("user", getUser(request));
        para.put("message", msg);
        return BusinessCustomHandler.handleApplicationException(para);
      } catch (Exception e)
      {
        log.error("处理RemoteException异常时出错", e);
        request.setAttribute("exception", ex);
        model = new ModelAndView("/jsp/errorPage.jsp", "message", msg);
        return model;
      }
    } else if (ex instanceof AppException)
    {
      int code = ((AppException) ex).getErrorCode();
      // Solution text comes from the database when configured, otherwise CONNECTDW; a LOST_CONN
      // code switches it to NET, overriding both.
      String solution = getAppExceptionSolutionStr();
      if (solution == null)
      {
        solution = ExceptionSolution.CONNECTDW;
      }
      if (code == ExceptionCode.LOST_CONN)
      {
        solution = ExceptionSolution.NET;        
      }
      String msg = ((AppException) ex).getClientDesc();

      CharArrayWriter cw = new CharArrayWriter();
      PrintWriter pw = new PrintWriter(cw, true);
      ex.printStackTrace(pw);

      try
      {
        // The request URI, every parameter as key=value lines, the message and the stack are saved
        // unless either deployment check reports a front-end deployment; a failure here is only
        // logged, so the error page is still shown.
        if (!DeployPluginNames.isDeployAsFe() && !DeployPluginNames.isDeployAsLesbFe())
        {
          StringBuffer sbReqParas = new StringBuffer();
          for (Enumeration<String> reqParaEnum = request.getParameterNames(); reqParaEnum.hasMoreElements();)
          {
            String reqKey = reqParaEnum.nextElement();
            String reqVal = request.getParameter(reqKey);
            sbReqParas.append(reqKey).append("=").append(reqVal).append("\r\n");
          }

          LogWriter4DB.saveLog(request.getRequestURI(), sbReqParas.toString(), ex.getMessage(), cw.toString(),
              new Date());
        }
      } catch (Exception e)
      {
        log.error("记录AppException到数据库异常", e);
      }

      log.error("AppException", ex);
      request.setAttribute("exception", ex);
      // The client description and the solution are joined with an HTML line break for the error
      // page.
      model = new ModelAndView("/jsp/errorPage.jsp", "message", msg + "<br>" + solution);

    } else if (ex instanceof Exception)
    {
      // Other exceptions are logged and shown with their raw message.
      log.error("Exception", ex);
      request.setAttribute("exception", ex);
      model = new ModelAndView("/jsp/errorPage.jsp", "message", ex.getMessage());
    }
    return model;
  }

  /**
   * Returns csz from the first row of the APPEXCEPTIONINFO entry, or null when there is no row or
   * the query fails.
   */
  private String getAppExceptionSolutionStr()
  {
    try
    {
      Sql sql = new Sql();
      sql.setSql(" SELECT csz FROM sep.exceptioninfo where csbh = 'APPEXCEPTIONINFO' ");
      DataStore result = sql.executeQuery();
      String exceptionSolutionStr = null;
      if (result.size() > 0)
      {
        exceptionSolutionStr = result.getString(0, "csz");
      }

      return exceptionSolutionStr;
    } catch (Exception e)
    {
      log.error("读取[sep.exceptioninfo]出错", e);
      return null;
    }
  }

  /**
   * This and the helpers below put the text under the model key "message" for a fixed JSP; the
   * alert variants only delegate to their show counterparts.
   */
  public ModelAndView showErrorMessage(String message)
  {
    return new ModelAndView("/jsp/errorMessage.jsp", "message", message);
  }

  public ModelAndView showMessage(String message)
  {
    return new ModelAndView("/jsp/message.jsp", "message", message);
  }

  public ModelAndView alertMessage(String message)
  {
    return this.showMessage(message);
  }

  public ModelAndView showSuccessMessage(String message)
  {
    return new ModelAndView("/jsp/successMessage.jsp", "message", message);
  }

  public ModelAndView alertSuccessMessage(String message)
  {
    return this.showSuccessMessage(message);
  }

  public ModelAndView showMessageForFileUpLoad(String message)
  {
    return new ModelAndView("/jsp/messageForFileUpload.jsp", "message", message);
  }

  public ModelAndView alertMessageForFileUpLoad(String message)
  {
    return this.showMessageForFileUpLoad(message);
  }

  public ModelAndView showSuccessMessageForFileUpLoad(String message)
  {
    return new ModelAndView("/jsp/successMessageForFileUpload.jsp", "message", message);
  }

  public ModelAndView showMessageForFileUploadWithAfterAction(String message)
  {
    return new ModelAndView("/jsp/messageForFileUploadWithAfterAction.jsp", "message", message);
  }

  // 注册日期及数值类型的绑定编辑器
  @Override
  protected void initBinder(HttpServletRequest request, ServletRequestDataBinder binder) throws Exception
  {
    super.initBinder(request, binder);

    // Dates bind with the global format; the true flag makes empty input bind as null instead of
    // failing.
    SimpleDateFormat format = new SimpleDateFormat(GlobalNames.DateFormatString);
    binder.registerCustomEditor(java.util.Date.class, new CustomDateEditor(format, true));
    // The null property path registers each editor for every field of that type.
    binder.registerCustomEditor(int.class, null, new MyCustomNumberEditor(Integer.class, null, true));
    binder.registerCustomEditor(double.class, null, new MyCustomNumberEditor(Double.class, null, true));
    binder.registerCustomEditor(java.math.BigDecimal.class, null, new MyCustomNumberEditor(BigDecimal.class, null,
        true));

  }

  /*
   * 将DataObject中的全部值作为模型返回
   */
  public ModelAndView flushResult2Client(DataObject vdo)
  {
    // Every key and value of vdo becomes a model attribute; no view name is set.
    return new ModelAndView().addAllObjects(vdo);
  }

  /**
   * 分页模式GRID，将分页信息以JSON形式写入响应，供前台填充分页工具条。<BR>
   * 
   * @param request
   *          HttpServletRequest
   * @param response
   *          HttpServletResponse
   * @param pagerSummaryInfo
   *          DataObject，其中必须包含row_count字段，指明grid的总行数。<BR>
   * @throws AppException
   */

  public ModelAndView fillPagerGridInfo(HttpServletRequest request, HttpServletResponse response,
      DataObject pagerSummaryInfo) throws AppException
  {
	  if(pagerSummaryInfo == null)
		  throw new AppException("分页模式GRID，入参【pagerSummaryInfo】不能为null，请检查!");
	  // row_count is checked before any conversion, so a missing total fails early with
	  // AppException instead of writing partial paging info.
	  if(!pagerSummaryInfo.containsKey("row_count"))
		  throw new AppException("分页模式GRID，入参【pagerSummaryInfo】中必须包含关键字【row_count】，用以指明分页GRID的总行数，请检查!");
	  JSONObject o =new JSONObject();
	  try
	  {
		  // All keys are copied, e.g. a DataObject with row_count 120 and page 2 becomes a JSON
		  // object with those two members, and its text is written as the whole response.
		  if(pagerSummaryInfo != null){
			  Set<String> set = pagerSummaryInfo.keySet();
			  for(String key : set){
				  o.put(key,pagerSummaryInfo.getObject(key)); 
			  }
		  }
	  }catch(JSONException e)
	  {
		  throw new AppException(e);
	  }
	  ActionUtil.writeMessageToResponse(response, o.toString());
	  return null;
  }  

  /**
   * 向前台填充可分页的GRID结果集合。<br>
   * 
   * @param request
   *          HttpServletRequest
   * @param response
   *          HttpServletResponse
   * @param vds
   *          DataStore，被封装为DataObject传递给前台
   * @throws AppException
   */
  public ModelAndView fillGrid(HttpServletRequest request, HttpServletResponse response, DataStore vds)
      throws AppException
  {
    DataObject vdo = new DataObject();
    // The DataStore is stored under "__pageablegridds" inside the session object that fillData
    // creates.
    vdo.put("__pageablegridds", vds);
    return fillData(request, response, vdo);
  }

  public ModelAndView fillData(HttpServletRequest request, HttpServletResponse response, DataObject vdo)
  {
    try
    {
      // A fresh UUID keys the object in the session, and only that key is written back, not the
      // data itself.
      String uuid = StringUtil.getUUID();
      SessionUtil.putObjectAlone(request, uuid, vdo);
      ActionUtil.writeMessageToResponse(response, uuid);
      return null;
    } catch (AppException e)
    {
      // AppException is checked, so it is wrapped to keep this method free of a throws clause.
      throw new RuntimeException(e);
    }
  }
  
  /**
   * 动态LOV查询，需要前后台缓存的查询结果
   */
  public ModelAndView fillSearchLovObject(HttpServletRequest request, HttpServletResponse response, DataStore vds)
      throws AppException
  {
    DataObject vdo = new DataObject();
    // Same as fillGrid but under the "__searchlovobjds__" key.
    vdo.put("__searchlovobjds__", vds);
    return fillData(request, response, vdo);
  }
  
  /**
   * newBPO throws an unchecked exception when instantiation fails; newUTO returns null then and
   * only prints the exception.
   */
  protected  <T extends BPO> T newBPO(Class<T> clazz)
  {
     T clazzObj = null;
     try
	{
		clazzObj = clazz.newInstance();
	} catch (InstantiationException e)
	{
		throw new IllegalStateException(e);
	} catch (IllegalAccessException e)
	{
		throw new IllegalStateException(e);
	}
     return clazzObj;
  }
  
  protected  <T extends UTO> T newUTO(Class<T> clazz)
  {
     T clazzObj = null;
     try
	{
		clazzObj = clazz.newInstance();
	} catch (InstantiationException e)
	{
		e.printStackTrace();
	} catch (IllegalAccessException e)
	{
		e.printStackTrace();
	}
     return clazzObj;
  }
  
  protected ModelAndView forward(String pBizInstitution, String pJspPath)
  {   
  	// Each overload resolves an institution-specific JSP path first, then builds the view with the
  	// given model data.
  	String customJspPath = getCustomJSP(pBizInstitution, pJspPath);
  	
    return new ModelAndView(customJspPath);    
  }
  
  protected ModelAndView forward(String pBizInstitution, String pJspPath, DataObject para)
  {
  	String customJspPath = getCustomJSP(pBizInstitution, pJspPath);
  	
    return new ModelAndView(customJspPath, para);
  }  
  
  protected ModelAndView forward(String pBizInstitution, String pJspPath, String pDsName, DataStore pDs)
  {
  	String customJspPath = getCustomJSP(pBizInstitution, pJspPath);
  	
    return new ModelAndView(customJspPath, pDsName, pDs);
  }
  
  protected ModelAndView forward(String pBizInstitution, String pJspPath, DataObject para, DataObject customPara) throws AppException 
  {
  	String customJspPath = getCustomJSP(pBizInstitution, pJspPath);
  	
  	// A null para is replaced by a new DataObject; a non-null one is modified in place, so the
  	// caller sees the added "__jsp_custom_para" entry.
  	if(para == null)
  		para = new DataObject();
  	
  	para.put("__jsp_custom_para", customPara);
  	
    return new ModelAndView(customJspPath, para);
  }
  
  /**
   * Falls back to the trimmed path when no customization exists, e.g. " /jsp/a.jsp " becomes
   * "/jsp/a.jsp"; a registered customization is returned as stored, without trimming.
   */
  protected String getCustomJSP(String pBizInstitution, String pJspPath)
  {
  	String trimmedJspPath = pJspPath.trim();
  	String customName = CustomizationCache.getCustomization(pBizInstitution, trimmedJspPath);
  	if(customName == null)
  	{
  		return trimmedJspPath;
  	}
  	
  	return customName;  	
  }
  
}
