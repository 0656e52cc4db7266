/*
 * Serves the resource-monitoring screens: each handler receives the request parameters as para and
 * either forwards to a JSP, calls a business object by method name, or calls static ActiveThread
 * methods. Business calls go through newBPO(...).doMethod with GlobalNames.DEFAULT_BIZ and
 * getUser(request), and the returned DataObject goes to a page (forward), back to the requesting
 * page (fillData) or straight into the response as text. The pages come in pairs: a view or fwd
 * handler opens a JSP, and a refresh or query handler later supplies that page's data. Handlers
 * that return null have either written the response themselves or send no body.
 */
package com.solvovex.framework.systemmonitor;

import com.solvovex.framework.cert.CertManageBPO;
import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.workFlow.BPO;
import com.solvovex.framework.workFlow.BizDispatchControler;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class SystemMonitorControler  extends BizDispatchControler {

      /**
        * 进入资源监测模块首页
       *
       * */
      public ModelAndView openSystemMonitor(HttpServletRequest request,
                                 HttpServletResponse response,
                                 DataObject para) throws Exception {

         // Opens the monitoring home page with no model data, so nothing is queried here.
         return forward(GlobalNames.DEFAULT_BIZ,
                        "/jsp/systemmonitor/systemMonitorRes.jsp");
     }
     public ModelAndView openSysInfoPage(HttpServletRequest request,
                                         HttpServletResponse response,
                                         DataObject para)
         throws Exception {
         // Unlike the other handlers, this one asks CertManageBPO for certificate issue
         // information, and that result becomes the model of the runtime environment page.
         BPO ibpo = newBPO(CertManageBPO.class);
         DataObject result = null;
         result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ,
                                "getCertIssueInfo",
                                para,
                                getUser(request));
         /**进入运行环境*/
         return forward(GlobalNames.DEFAULT_BIZ,
                        "/jsp/lane/enterSysInfoPage.jsp",
                        result);
     }
  //查看运行中线程
     public ModelAndView viewActiveThreadDetail(HttpServletRequest request,
                                 HttpServletResponse response,
                                 DataObject para) throws Exception {
         // The empty DataObject is only a placeholder; it is replaced by whatever getFlag returns,
         // and that object is the page model.
         DataObject vdo = new DataObject();
         BPO ibpo = newBPO(SystemMonitorBPO.class);
         vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ,
                                         "getFlag",
                                         para,
                                         getUser(request));
         return forward(GlobalNames.DEFAULT_BIZ,
                        "/jsp/systemmonitor/activethread/viewActiveThreadInRes.jsp",
                        vdo);
     }

     public ModelAndView refreshActiveThreadInfo(HttpServletRequest request,
                                 HttpServletResponse response,
                                 DataObject para) throws Exception {
     DataObject vdo = new DataObject();
     BPO ibpo = newBPO(SystemMonitorBPO.class);
     vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ,
                                     "getActiveThreadInfo",
                                     para,
                                     getUser(request));
     // fillData returns the active-thread list to the page that asked for it instead of navigating
     // to a new view.
     return fillData(request,
                            response,
                            vdo);
     }

     public ModelAndView getDetailInfoByThreadId(HttpServletRequest request,
                                     HttpServletResponse response,
                                     DataObject para) throws Exception {
         DataObject vdo = new DataObject();
         BPO ibpo = newBPO(SystemMonitorBPO.class);
         vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "getDetailInfoByThreadId", para, getUser(request));
         // A null result from getDetailInfoByThreadId is answered with the fixed JSON
         // {"closeflag":1}, so the caller always receives a JSON body.
         if(vdo != null)
             ActionUtil.writeMessageToResponse(response, vdo.toJSON());
         else
             ActionUtil.writeMessageToResponse(response, "{\"closeflag\":1}");
         // Null tells the dispatcher that no view is to be rendered, because the body was already
         // written above.
         return null;
     }

     public ModelAndView viewThreadTarceDetail(HttpServletRequest request,
                                 HttpServletResponse response,
                                 DataObject para) throws Exception {
         // The request parameters are forwarded unchanged, so the trace page receives the same
         // values (such as a thread uuid) that the list page sent.
         return forward(GlobalNames.DEFAULT_BIZ,
                        "/jsp/systemmonitor/activethread/traceThreadDetailInRes.jsp",
                        para);
     }

     public ModelAndView viewThreadSQLTarce(HttpServletRequest request,
                                 HttpServletResponse response,
                                 DataObject para) throws Exception {
         return forward(GlobalNames.DEFAULT_BIZ,
                        "/jsp/systemmonitor/activethread/traceSqlDetailInRes.jsp",
                        para);
     }

     public ModelAndView queryTraceSqlDetail(HttpServletRequest request,
                                 HttpServletResponse response,
                                 DataObject para) throws Exception {
        DataObject vdo = new DataObject();
        BPO ibpo = newBPO(SystemMonitorBPO.class);
        vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ,
                                        "queryTraceSqlDetail",
                                        para,
                                        getUser(request));
        return fillData(request,
                             response,
                             vdo);
     }

     public ModelAndView queryThreadLastSqlDetail(HttpServletRequest request,
                                     HttpServletResponse response,
                                     DataObject para) throws Exception {
         // The uuid is read before the business calls and put back into the model at the end, so
         // the page keeps the thread id whatever the BPO results contain.
         String uuid = para.getString("uuid");
         DataObject vdo = new DataObject();
         BPO ibpo = newBPO(SystemMonitorBPO.class);
         // Two lookups with the same para: first the last SQL of the thread, then the thread's own
         // detail by uuid.
         vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ,
                                         "queryLastSqlDetail",
                                         para,
                                         getUser(request));
         DataStore threadInfo = new DataStore();
         DataObject vdodata = ibpo.doMethod(GlobalNames.DEFAULT_BIZ,
                                                        "getDetailInfoByuuid",
                                                        para,
                                                        getUser(request));
         // The single thread detail is wrapped in a one-row DataStore under "threadinfo", so the
         // page can treat it like any other table result.
         threadInfo.addRow(vdodata);
         vdo.put("threadinfo",threadInfo);

         vdo.put("uuid",uuid);
         return forward(GlobalNames.DEFAULT_BIZ,
                        "/jsp/systemmonitor/activethread/viewlastSqlInRes.jsp",
                        vdo);
     }
     /**
      * Builds the same model as queryThreadLastSqlDetail (last SQL, one-row "threadinfo" and
      * "uuid") and forwards to the same page.
      */
     public ModelAndView queryLastSqlDetail(HttpServletRequest request,
                                   HttpServletResponse response,
                                   DataObject para) throws Exception {
       String uuid = para.getString("uuid");
       DataObject vdo = new DataObject();
       BPO ibpo = newBPO(SystemMonitorBPO.class);
       vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ,
                                       "queryLastSqlDetail",
                                       para,
                                       getUser(request));
       DataObject vdodata = ibpo.doMethod(GlobalNames.DEFAULT_BIZ,
                                                      "getDetailInfoByuuid",
                                                      para,
                                                      getUser(request));
       DataStore threadInfo = new DataStore();
       threadInfo.addRow(vdodata);
       vdo.put("threadinfo",threadInfo);

       vdo.put("uuid",uuid);
       return forward(GlobalNames.DEFAULT_BIZ,
                      "/jsp/systemmonitor/activethread/viewlastSqlInRes.jsp",
                      vdo);
  }

     /**
      * Refresh for the last-SQL page: the thread detail comes from the BPO, the last SQL comes
      * from ActiveThread, and each becomes a one-row DataStore returned through fillData.
      */
     public ModelAndView refreshThreadLastSql(HttpServletRequest request,
                                     HttpServletResponse response,
                                     DataObject para) throws Exception {
         String uuid = para.getString("uuid");
         DataObject vdo = new DataObject();
         DataStore threadinfo = new DataStore();
         DataStore sqlDetail = new DataStore();
         DataObject vdodata = new DataObject();
         BPO ibpo = newBPO(SystemMonitorBPO.class);
         vdodata = ibpo.doMethod(GlobalNames.DEFAULT_BIZ,
                                                        "getDetailInfoByuuid",
                                                        para,
                                                        getUser(request));
         threadinfo.addRow(vdodata);

         // The last SQL is read from ActiveThread by uuid rather than through SystemMonitorBPO.
         DataObject lastSql = ActiveThread.getLastSqlInfoOfActiveThread(uuid);
         sqlDetail.addRow(lastSql);
         vdo.put("sqldetail",sqlDetail);
         vdo.put("threadinfo",threadinfo);


         return fillData(request,response,vdo);
     }


    public ModelAndView endThread(HttpServletRequest request,
                                     HttpServletResponse response,
                                     DataObject para) throws Exception {
        String uuid = para.getString("uuid");
        // Only marks the thread identified by uuid for closing through ActiveThread; no response
        // body is written.
        ActiveThread.setThreadToClose(uuid);
        return null;
    }


    public ModelAndView trackSql(HttpServletRequest request,
                                     HttpServletResponse response,
                                     DataObject para) throws Exception {

        String uuid = para.getString("uuid");
        // Turns on SQL tracing for the thread with this uuid; endTrackSql below is the matching
        // call that turns it off.
        ActiveThread.beginTraceSql(uuid);
        return null;
    }

    public ModelAndView endTrackSql(HttpServletRequest request,
                                     HttpServletResponse response,
                                     DataObject para) throws Exception {

        String uuid = para.getString("uuid");
        // Turns off SQL tracing for the thread with this uuid.
        ActiveThread.endTraceSql(uuid);
        return null;
    }


    public ModelAndView delAllEndThread(HttpServletRequest request,
                                    HttpServletResponse response,
                                    DataObject para) throws Exception {

        // Makes the same ActiveThread call as deleteAllThreadSQLTrace further down, so both
        // requests remove every saved thread trace.
        ActiveThread.deleteAllThreadSQLTrace();
        return null;
    }


    public ModelAndView viewClosedThreadDetail(HttpServletRequest request,
                                     HttpServletResponse response,
                                     DataObject para) throws Exception {
        // Opens the closed-thread page with the request parameters as its model;
        // refreshClosedThreadInfo supplies its rows.
        return forward(GlobalNames.DEFAULT_BIZ,
                       "/jsp/systemmonitor/closetread/viewCloseThreadInRes.jsp",
                       para);
    }

    public ModelAndView startThread(HttpServletRequest request,
                                     HttpServletResponse response,
                                     DataObject para) throws Exception {
        // Runs 10,000 queries on one Sql object. Only iteration i == 2 runs the be3.xxx query, and
        // its AppException is printed so the loop continues; an exception from any other iteration
        // leaves the handler.
        Sql sql = new Sql();
        for(int i=0;i<10000;i++){
          if(i==2){
           try{
            sql.setSql("select 1 from be3.xxx;");
            sql.executeQuery();
            }catch(AppException e){
                e.printStackTrace();
            }
          }else{
          sql.setSql("select 1 from dual");
          sql.executeQuery();}
        }
        return null;
    }

     public ModelAndView refreshClosedThreadInfo(HttpServletRequest request,
                                   HttpServletResponse response,
                                   DataObject para) throws Exception {
     DataObject vdo = new DataObject();
     BPO ibpo = newBPO(SystemMonitorBPO.class);
     vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ,
                                     "getClosedThreadInfo",
                                     para,
                                     getUser(request));
     return fillData(request,
                          response,
                          vdo);
     }

     public ModelAndView getClosedThreadInfoById(HttpServletRequest request,
                                  HttpServletResponse response,
                                  DataObject para) throws Exception {
     DataObject vdo = new DataObject();
     BPO ibpo = newBPO(SystemMonitorBPO.class);
     vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ,
                                     "getClosedThreadInfoById",
                                     para,
                                     getUser(request));
        // A null result is answered with "[]" so the caller still receives a JSON array.
        if(vdo != null)
          ActionUtil.writeMessageToResponse(response, vdo.toJSON());
        else
          ActionUtil.writeMessageToResponse(response, "[]");

        return null;
     }


     public ModelAndView delCurrentTreadTrace(HttpServletRequest request,
                                     HttpServletResponse response,
                                     DataObject para) throws Exception {

       String uuid = para.getString("uuid");
       // Removes the saved SQL trace of the single thread named by uuid.
       ActiveThread.deleteThreadSQLTrace(uuid);
       return null;
     }


     public ModelAndView viewclosedThreadSQLTarce(HttpServletRequest request,
                                     HttpServletResponse response,
                                     DataObject para) throws Exception {
          // Forwards the request parameters to the closed-thread SQL page;
          // queryclosedThreadSQLDetail supplies its rows.
          return forward(GlobalNames.DEFAULT_BIZ,
                         "/jsp/systemmonitor/closetread/viewclosedThreadSQLInRes.jsp",
                         para);
      }

      public ModelAndView queryclosedThreadSQLDetail(HttpServletRequest request,
                                     HttpServletResponse response,
                                     DataObject para) throws Exception {
          DataObject vdo = new DataObject();
          BPO ibpo = newBPO(SystemMonitorBPO.class);
          vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ,
                                          "queryclosedThreadSQLDetail",
                                          para,
                                          getUser(request));
          // Returns the closed thread's SQL rows to the requesting page through fillData.
          return fillData(request,
                          response,
                          vdo);
      }


      /**
       * Sends the bytes that printSqlByDsToTxt puts under "result" as a download named sql.txt;
       * the byte array is written exactly as given.
       */
      public ModelAndView printSqlByDsToTxt(HttpServletRequest request,
                                HttpServletResponse response,
                                DataObject para) throws Exception {

        OutputStream os = null;
        BPO appbpo = newBPO(SystemMonitorBPO.class);
        DataObject result = appbpo.doMethod(GlobalNames.DEFAULT_BIZ,
            "printSqlByDsToTxt", para, getUser(request));
        // The attachment header and content type must be set before the output stream is written,
        // because headers cannot change once the body is committed.
        response.setHeader("Content-disposition",
                           "attachment;filename=sql.txt");
        response.setContentType("application/octet-stream; charset=GBK");
        try {
            os = response.getOutputStream();
            os.write( (byte[])result.get("result"));
            return null;
        } catch (IOException ex) {
            // An IOException while writing is wrapped in AppException; the finally block still
            // closes the stream on both the normal return and the error path.
            throw new AppException(ex);
        } finally {
            if (os != null)
                os.close();
        }
    }


    public ModelAndView fwdThreadConfig(HttpServletRequest request,
                                    HttpServletResponse response,
                                    DataObject para) throws Exception {

        // Opens the thread configuration page with the request parameters as model;
        // refreshThreadConfig supplies its data.
        return forward(GlobalNames.DEFAULT_BIZ,
                       "/jsp/systemmonitor/config/threadConfigInRes.jsp",
                       para);
    }


    public ModelAndView refreshThreadConfig(HttpServletRequest request,
                                 HttpServletResponse response,
                                 DataObject para) throws Exception {
    DataObject vdo = new DataObject();
    BPO ibpo = newBPO(SystemMonitorBPO.class);
    vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ,
                                    "refreshThreadConfig",
                                    para,
                                    getUser(request));
    return fillData(request,
                         response,
                         vdo);
    }


    /**
     * 开始跟踪一个客户端上所有新开线程上的sql 和当前事务
     * */
    public ModelAndView beginTraceASOInNewThreadByClient(HttpServletRequest request,
                                HttpServletResponse response,
                                DataObject para) throws Exception {

        // One request covers both directions: trackaso true starts tracing for clientip and false
        // stops it, so the client must always send the flag.
        boolean trackasoflag = para.getBoolean("trackaso");
        String clientip = para.getString("clientip");
        if(trackasoflag){
            ActiveThread.beginTraceASOInNewThreadByClient(clientip);
        }
        else{
            ActiveThread.endTraceAsoInNewThreadByClient(clientip);
        }
        return null;
    }

    /**
     * 跟踪一个用户的新开线程上的所有SQL
     * */
    public ModelAndView beginTraceNewThreadSQLByClient(HttpServletRequest request,
                                     HttpServletResponse response,
                                     DataObject para) throws Exception {

         // Same pattern as above for new-thread SQL tracing: trackthread true starts it for
         // clientip and false ends it.
         boolean trackthreadflag = para.getBoolean("trackthread");
         String clientip = para.getString("clientip");
         if(trackthreadflag){
             ActiveThread.beginTraceNewThreadSQLByClient(clientip);
         }
         else{
              ActiveThread.endTraceNewThreadSQLByClient(clientip);
         }
         return null;
    }

    public ModelAndView deleteAllThreadSQLTrace(HttpServletRequest request,
                                     HttpServletResponse response,
                                     DataObject para) throws Exception {
    ActiveThread.deleteAllThreadSQLTrace();
    return null;
    }


    public ModelAndView deleteAllThreadSQlTraceByClient(HttpServletRequest request,
                                     HttpServletResponse response,
                                     DataObject para) throws Exception {
    String ip = para.getString("clientip");
    // The client address is read from the "clientip" parameter and handed to ActiveThread as it
    // is.
    ActiveThread.deleteAllThreadSQlTraceByClient(ip);
    return null;
    }
    //查看已结束线程中的SQL
    public ModelAndView fwdSQLinClosedTread(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception {
        // Opens the page listing SQL of closed threads; querySQLinClosedTread supplies its rows.
        return forward(GlobalNames.DEFAULT_BIZ,
                       "/jsp/systemmonitor/sqlinclosedtread/viewSqlInclosedThread.jsp",
                       para);
    }

    public ModelAndView querySQLinClosedTread(HttpServletRequest request,
                                     HttpServletResponse response,
                                     DataObject para) throws Exception {
        DataObject vdo = new DataObject();
        BPO ibpo = newBPO(SystemMonitorBPO.class);
        vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ,
            "querySQLinClosedTread",
            para,
            getUser(request));
        return fillData(request,
            response,
            vdo);

    }

    /**
     * 检测某条sql语句可否执行
     * */
    public ModelAndView checkSqlCanExecute(HttpServletRequest request,
                               HttpServletResponse response,
                               DataObject para) throws Exception {
      // Writes only the "errormessage" string of the check result as the response body, so the
      // caller receives that text rather than JSON.
      BPO ibpo = newBPO(SystemMonitorBPO.class);
      DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ,
          "checkSqlCanExecute",
          para,
          getUser(request));
      ActionUtil.writeMessageToResponse(response, result.getString("errormessage"));
      return null;
   }




    /**
    * 尝试执行某条sql语句
    * */
   public ModelAndView tryToExecuteSql(HttpServletRequest request,
                                    HttpServletResponse response,
                                    DataObject para) throws Exception {
   DataObject vdo = new DataObject();
   BPO ibpo = newBPO(SystemMonitorBPO.class);
   // The result of trying the statement is rendered on its own page through forward, rather than
   // returned with fillData.
   vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ,
       "tryToExecuteSql",
       para,
       getUser(request));
   return forward(GlobalNames.DEFAULT_BIZ,
                  "/jsp/systemmonitor/closetread/tryToExecuteSql.jsp",
                  vdo);

   }

}
