/*
 * Spring multi-action controller base that picks the handler method from the request's method
 * parameter, fills a DataObject from the request, and wraps each request in run-monitor and
 * thread-bound bookkeeping. handleRequestInternal opens the monitor entry and binds the lane ID
 * before Spring dispatches, and clears them afterwards whatever the outcome. bind runs when Spring
 * builds the DataObject argument.
 */
package com.solvovex.framework.workFlow;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.web.bind.ServletRequestDataBinder;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.ParameterMethodNameResolver;

import com.solvovex.framework.systemmonitor.ActiveThread;
import com.solvovex.framework.taglib.lanePrompt.LaneIDThreadUtil;
import com.solvovex.framework.taglib.sprompt.SPromptUtil;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;

/**
 * 多动作控制器基类<br>
 * 按请求参数method分派到子类的public方法 ModelAndView x(HttpServletRequest, HttpServletResponse, DataObject)，
 * 第三个参数由请求参数填充。方法抛出的异常交给子类的 handleException(HttpServletRequest, HttpServletResponse, Throwable)。
 * 每个请求在运行监控中登记为一个活动线程（按客户端IP跟踪SQL），请求参数_laneID在请求期间绑定到线程（进度条）。
 */
public abstract class MultiActionController extends org.springframework.web.servlet.mvc.multiaction.MultiActionController
{
  public MultiActionController()
  {
    ParameterMethodNameResolver resolver = new ParameterMethodNameResolver();
    // A request such as ?method=save dispatches to the subclass method save.
    resolver.setParamName("method");
    setMethodNameResolver(resolver);
  }

  @Override
  protected ModelAndView handleRequestInternal(HttpServletRequest request, HttpServletResponse response)
      throws Exception
  {
    // getSession(false) does not create a session; with no session or no __usersession_uuid
    // parameter the user stays unknown and an empty user name is logged.
    HttpSession session = request.getSession(false);
    String uuid = request.getParameter("__usersession_uuid");
    Object user = session == null || uuid == null ? null : session.getAttribute(uuid);
    ActiveThread.openThread(request.getRequestURI() + "?method=" + request.getParameter("method"),
        user instanceof CurrentUser ? ((CurrentUser) user).getUsername() : "", request.getRemoteAddr());
    LaneIDThreadUtil.setLaneID(request.getParameter("_laneID"));
    // Set only after the handler returns, so an exception reaches closingThread as false.
    boolean done = false;
    try
    {
      ModelAndView view = super.handleRequestInternal(request, response);
      done = true;
      return view;
    } finally
    {
      // Cleanup runs in finally so a pooled thread does not carry this request's lane ID or prompt
      // into the next request.
      LaneIDThreadUtil.removeLaneID();
      SPromptUtil.removeSPrompt();
      ActiveThread.closingThread(done);
    }
  }

  /**
   * 将请求参数逐个放入DataObject（同名参数取第一个值），再按initBinder注册的编辑器绑定
   */
  @Override
  protected void bind(HttpServletRequest request, Object command) throws Exception
  {
    if (command instanceof DataObject)
    {
      DataObject para = (DataObject) command;
      for (Enumeration<String> names = request.getParameterNames(); names.hasMoreElements();)
      {
        String name = names.nextElement();
        para.put(name, request.getParameter(name));
      }
    }
    ServletRequestDataBinder binder = createBinder(request, command);
    binder.bind(request);
    // closeNoCatch throws a binding exception when binding recorded errors, so a failed conversion
    // aborts the request instead of reaching the handler.
    binder.closeNoCatch();
  }
}
