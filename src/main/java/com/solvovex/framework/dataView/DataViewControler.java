/*
 * Web handlers for the SQL trial page. The two trial handlers pass the request data and the
 * current user to DataViewBPO through doMethod under the default business name, then forward the
 * result to the same JSP. exportToFile formats the SQL text and streams it to the client as a
 * download named sql.txt.
 */
package com.solvovex.framework.dataView;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.systemmonitor.BasicFormatterImpl;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.workFlow.BPO;
import com.solvovex.framework.workFlow.BizDispatchControler;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

/**
 * <p>Title: 数据查询控制类 </p>
 */
public class DataViewControler extends BizDispatchControler
{
   /**
    * 尝试执行sql，最多返回300条内容
    * 
    * @param request
    *           HttpServletRequest
    * @param para
    *           DataObject
    *           trysqlstr = 试执行的sql语句
    * @return ModelAndView 返回执行结果,并跳转到结果页面
    * @throws Exception
    */
   public ModelAndView tryToExecuteSqlWithIn300(HttpServletRequest request, HttpServletResponse response, DataObject para)
         throws Exception
   {
      DataObject vdo = new DataObject();
      BPO ibpo = newBPO(DataViewBPO.class);
      // The method name is passed as a string, so it must match a public method name in
      // DataViewBPO exactly.
      vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "tryToExecuteSqlWithIn300", para, getUser(request));
      return forward(GlobalNames.DEFAULT_BIZ, "/jsp/dataView/tryToExecuteSql.jsp", vdo);
   }
   
   /**
    * 尝试执行sql，返回全部记录
    * 
    * @param para
    *           DataObject
    *           trysqlstr = 试执行的sql语句
    * @return ModelAndView 返回执行结果,并跳转到结果页面
    * @throws Exception
    */
   public ModelAndView tryToExecuteSqlAll(HttpServletRequest request, HttpServletResponse response, DataObject para)
         throws Exception
   {
      DataObject vdo = new DataObject();
      BPO ibpo = newBPO(DataViewBPO.class);
      // The result goes to the same JSP as the capped variant, and its showgetallrowsbtn is always
      // "false".
      vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "tryToExecuteSqlAll", para, getUser(request));
      return forward(GlobalNames.DEFAULT_BIZ, "/jsp/dataView/tryToExecuteSql.jsp", vdo);
   }

   /**
    * 导出sql到文件
    * 
    * @param request
    *           HttpServletRequest
    * @param response
    *           HttpServletResponse
    * @param para
    *           DataObject
    *           trysqlstr = 试执行的sql语句
    * @return null
    * @throws Exception
    */
   public ModelAndView exportToFile(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
   {
      OutputStream os = null;
      String sqlString = para.getString("trysqlstr");
      // Formatting runs before any header is set or the stream is opened, so a failure here writes
      // nothing to the response.
      String sqlStrFormatted = new BasicFormatterImpl().formatSql(sqlString);
      response.setHeader("Content-disposition", "attachment;filename=sql.txt");
      response.setContentType("application/octet-stream; charset=utf-8");
      try
      {
         os = response.getOutputStream();

         // The bytes are encoded as UTF-8 to match the charset declared in the content type.
         os.write(sqlStrFormatted.getBytes("UTF-8"));
         // Returning null means no view is rendered, because the response body has already been
         // written.
         return null;
      }
      catch (IOException ex)
      {
         // IO failures while writing are rethrown as AppException.
         throw new AppException(ex);
      }
      finally
      {
         //如果流不为空，则关闭
         if (os != null)
         {
            // The stream is closed in finally whether or not the write succeeded.
            os.close();
         }
      }
   }
}
