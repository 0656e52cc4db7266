/*
 * Exposes dASOMethod as a service entry that hands the request to an ASODebugServiceBPO under a
 * fixed anonymous user and turns any thrown exception into an ordinary result. Success and failure
 * both carry the keys exceptioninfo and outparado, so a caller reads the same keys either way;
 * failures also add __error__stack__ and __error__code__.
 */
package com.solvovex.apps.asoDebug;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.ASOException;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.ExceptionCode;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.workFlow.BPO;
import com.solvovex.lesb.workFlow.SIO;

import java.io.CharArrayWriter;
import java.io.PrintWriter;

public class ASODebugService extends SIO
{
    /**
     * Built once with the service object and reused by every call.
     */
    BPO mbpo = new ASODebugServiceBPO();
    public ASODebugService()
    {
    }

    public DataObject dASOMethod(DataObject para) throws Exception
    {
        try
        {
            // Every call runs as the anonymous user built by getAnonymousUser, whatever the
            // caller's identity.
            return mbpo.doMethod(GlobalNames.DEFAULT_BIZ,
                "dASOMethod", para, getAnonymousUser());
        }
        catch(ASOException e)
        {
            // Java takes the first matching catch clause, so ASOException gets its own text, which
            // joins the state flag and message with an HTML line break tag.
            e.printStackTrace();
            DataObject result = new DataObject();
            result.put("exceptioninfo", "ASOException.stateflag = "+e.getStateFlag()+"</br>"+"ASOException.Message = "+e.getMessage());
            result.put("outparado", "");
            CharArrayWriter cw = new CharArrayWriter();
            // Collects the trace in memory so it can be returned under __error__stack__.
            PrintWriter pw = new PrintWriter(cw, true);
            e.printStackTrace(pw);
            result.put("__error__stack__",cw.toString());
            result.put("__error__code__", ExceptionCode.defaultCode);
            return result;
        }
        catch(AppException e)
        {
            e.printStackTrace();
            DataObject result = new DataObject();
            result.put("exceptioninfo", "AppException = "+e.getMessage());
            result.put("outparado", "");
            CharArrayWriter cw = new CharArrayWriter();
            PrintWriter pw = new PrintWriter(cw, true);
            e.printStackTrace(pw);
            result.put("__error__stack__",cw.toString());
            // Only this path reports the exception's own error code; the other two use
            // ExceptionCode.defaultCode.
            result.put("__error__code__", e.getErrorCode());
            return result;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            DataObject result = new DataObject();
            result.put("exceptioninfo", "Exception = "+e.getMessage());
            result.put("outparado", "");
            CharArrayWriter cw = new CharArrayWriter();
            PrintWriter pw = new PrintWriter(cw, true);
            e.printStackTrace(pw);
            result.put("__error__stack__",cw.toString());
            result.put("__error__code__", ExceptionCode.defaultCode);
            return result;
        }
    }

      /**
       * Builds a new CurrentUser on each call, with user id anonymous and a fixed display name.
       */
      private CurrentUser getAnonymousUser() {
      CurrentUser cuser = new CurrentUser();
      cuser.setUserid("anonymous");
      cuser.setUsername("匿名");
      return cuser;

  }


}
