/*
 * Base for objects whose entry method is invoked by reflection through doMethod, which reports
 * each call to a trace service and rolls back the current transaction when the invoked method
 * fails. doMethod runs init, resolves the method name with getCustomMethod for the stored
 * institution and invokes it inside a call-stack node. It then passes input and output to
 * logASOTraceInNormal and the session size logger. Failures are traced through
 * logASOTraceInException with a type and error code and rethrown as ASOException or AppException.
 * Both trace helpers do nothing unless ActiveThread.isTraceAso() is true.
 */
package com.solvovex.framework.workFlow;

import com.solvovex.framework.exception.ASOException;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.log.LogHandler;
import com.solvovex.framework.requestTrace.CallStackTracer;
import com.solvovex.framework.systemmonitor.ActiveThread;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.XMLUtil;
import com.solvovex.framework.util.database.Transaction;
import com.solvovex.framework.util.database.TransactionManager;
import com.solvovex.framework.util.session.SessionDataStoreSizeLogger;
import com.solvovex.lesb.serviceclient.LocalServiceClient;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class ASO extends AbstractBusinessSupport {

    public abstract DataObject entry(DataObject para) throws Exception;

    /**
     * Each factory uses the no-arg constructor and, on instantiation or access failure, prints the
     * trace and returns null.
     */
    protected <T extends ACO> T newACO(Class<T> clazz) {
        T clazzObj = null;
        try {
            clazzObj = clazz.newInstance();

        } catch (InstantiationException e) {

            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return clazzObj;
    }

    protected <T extends APO> T newAPO(Class<T> clazz) {
        T clazzObj = null;
        try {
            clazzObj = clazz.newInstance();
        } catch (InstantiationException e) {

            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return clazzObj;
    }

    protected <T extends SAPO> T newSAPO(Class<T> clazz) {
        T clazzObj = null;
        try {
            clazzObj = clazz.newInstance();
        } catch (InstantiationException e) {

            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return clazzObj;
    }

    protected <T extends SACO> T newSACO(Class<T> clazz) {
        T clazzObj = null;
        try {
            clazzObj = clazz.newInstance();
        } catch (InstantiationException e) {

            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return clazzObj;
    }

    /**
     * No institution is set here; getCustomMethod receives whatever getBizInstitution() currently
     * returns.
     */
    public DataObject doEntry(DataObject para) throws AppException, ASOException {
        return doMethod("entry", para);
    }

    @SuppressWarnings("unchecked")
    protected final DataObject doMethod(String pMethodName, DataObject para)
            throws AppException, ASOException {

        init();
        String asoClassName = this.getClass().getName();
        String pMethodFullName = asoClassName + "." + pMethodName;
        String vMethodName  = "";
        try {
            vMethodName = getCustomMethod(this.getBizInstitution(), pMethodFullName);

            CallStackTracer.startNode(this.getClass().getName(),vMethodName);
            // Only a method declared on the concrete class with one DataObject parameter is found;
            // an inherited entry gives NoSuchMethodException.
            Method method = this.getClass().getDeclaredMethod(vMethodName,
                    new Class[] { DataObject.class });
            DataObject result= (DataObject) method.invoke(this,
                    new Object[] { para });

            // The trace call comes before the size log; if the trace service fails, its
            // AppException propagates and the result is not returned.
            logASOTraceInNormal(asoClassName, para, result);
            SessionDataStoreSizeLogger.log(getClass().getName(), vMethodName, result);
            return result;

        } catch (SecurityException e) {
            String exceptionType = "AppException";
            String exceptionErrCode = "-1000";
            logASOTraceInException(asoClassName, para, exceptionType, exceptionErrCode, e);

            throw new AppException(e);
        } catch (NoSuchMethodException e) {
            String exceptionType = "AppException";
            // A missing method is the one reflection failure traced with code -1001; the others
            // use -1000.
            String exceptionErrCode = "-1001";
            logASOTraceInException(asoClassName, para, exceptionType, exceptionErrCode, e);

            throw new AppException(e);
        } catch (IllegalArgumentException e) {
            String exceptionErrCode = "-1000";
            String exceptionType = "AppException";
            logASOTraceInException(asoClassName, para, exceptionType, exceptionErrCode, e);

            throw new AppException(e);
        } catch (IllegalAccessException e) {
            String exceptionErrCode = "-1000";
            String exceptionType = "AppException";
            logASOTraceInException(asoClassName, para, exceptionType, exceptionErrCode, e);

            throw new AppException(e);
        } catch (InvocationTargetException e) {
            // A failure of the invoked method triggers a rollback: begin() is called first, and if
            // it returns 1, an AppException carrying the target exception is thrown with no
            // rollback and no trace.
            Transaction tm = TransactionManager.getTransaction();
            int tmFlag = tm.begin();
            if (tmFlag == 1) {
                throw new AppException("BKO调用ASO时，产生异常，回滚事务时出错：没有处于开启状态的事务。", e.getTargetException());
            }
            tm.rollback();
            Throwable t = e.getTargetException();
            // A target that is not an Exception, such as an Error, is traced through the
            // InvocationTargetException itself.
            Exception traced = t instanceof Exception ? (Exception) t : e;
            if (t instanceof ASOException) {
                String exceptionType = "ASOException";
                String exceptionErrCode = "-1000";
                // The target exception t is traced when it is an Exception, so the stack and
                // message recorded are those of the invoked method's failure.
                logASOTraceInException(asoClassName, para, exceptionType, exceptionErrCode, traced);

                throw (ASOException) t;
            } else if (t instanceof BusinessException) {
                String exceptionType = "ASOException";
                String exceptionErrCode = "-1000";
                logASOTraceInException(asoClassName, para, exceptionType, exceptionErrCode, traced);

                throw new ASOException(t.getMessage(), t);
            } else if (t instanceof AppException) {
                String exceptionType = "AppException";
                String exceptionErrCode = "-1000";
                logASOTraceInException(asoClassName, para, exceptionType, exceptionErrCode, traced);

                throw (AppException) t;
            } else {
                String exceptionType = "AppException";
                String exceptionErrCode = "-1000";
                logASOTraceInException(asoClassName, para, exceptionType, exceptionErrCode, traced);

                throw new AppException(t);
            }
        } finally {
            CallStackTracer.endNode();
        }

    }

    /**
     * Empty hook run at the start of every doMethod call; subclasses may override it.
     */
    protected void init() {

    }


    /**
     * Builds a record from the four arguments and saves it through LogHandler.saveASOLog; an
     * AppException there is rethrown as a plain Exception whose message holds the four values, the
     * class name and the exception's client description.
     */
    public void logAcc(String ywztlx, String ywztid, String czlx, String pjbh) throws Exception {
        try {
            DataObject log = new DataObject();
            log.put("ywztlx", ywztlx);
            log.put("ywztid", ywztid);
            log.put("czlx", czlx);
            log.put("pjbh", pjbh);
            LogHandler.saveASOLog(log);
        } catch (AppException e) {
            throw new Exception("ASO" + "【" + this.getClass().getName() + "】" + "记录日志数据" + "【业务状态类型:" + ywztlx + ";业务状态ID:" + ywztid + ";操作类型:" + czlx +
                    ";凭据编号:" + pjbh + ";】发生异常，异常信息" + "【" + e.getClientDesc() + "】", e);
        }
    }

    /**
     * Throws at once; an ASOException thrown this way inside an invoked method is rethrown
     * unchanged by doMethod.
     */
    public void asoException(String msg) throws ASOException {
        throw new ASOException(msg);
    }

    public void asoException(int stateFlag, String msg) throws ASOException {
        throw new ASOException(stateFlag, msg);
    }



    /**
     * Records a failed call with state "1": exceptionString joins the class name of each stack
     * frame, each followed by the literal "/t", and the output XML is that of an empty DataObject.
     * A BusinessException from the trace service is wrapped in AppException, which then leaves
     * doMethod in place of the exception being mapped.
     */
    private void logASOTraceInException(String asoClassName, DataObject inputPara, String exceptionType,
                                        String exceptionErrCode, Exception e) throws AppException {
        if (ActiveThread.isTraceAso()) {
            String asoExecuteState = "1";
            StackTraceElement[] stackElements = e.getStackTrace();
            String exceptionString = "";
            if (stackElements != null) {
                for (int i = 0; i < stackElements.length; i++) {
                    exceptionString += stackElements[i].getClassName() + "/t";
                }
            }
            String exceptionErrText = e.getMessage();
            String inputXml = XMLUtil.DataObjectToXmlString(inputPara);
            String outputXml = XMLUtil.DataObjectToXmlString(new DataObject());
            String clientIP = ActiveThread.getTreadIP();
            DataObject servicePara = new DataObject();
            servicePara.put("asoExecuteState", asoExecuteState);
            servicePara.put("asoClassName", asoClassName);
            servicePara.put("clientIP", clientIP);
            servicePara.put("inputXml", inputXml);
            servicePara.put("outputXml", outputXml);
            servicePara.put("exceptionType", exceptionType);
            servicePara.put("exceptionString", exceptionString);
            servicePara.put("exceptionErrCode", exceptionErrCode);
            servicePara.put("exceptionErrText", exceptionErrText);
            try {
                LocalServiceClient.invokeService("ASOTraceService", "logASOTrace",
                        servicePara);
            } catch (BusinessException e1) {
                throw new AppException(e1);
            }
        }
    }

    /**
     * Records a successful call with state "0", both payloads serialized to XML, the client IP
     * from ActiveThread and every exception field empty.
     */
    private void logASOTraceInNormal(String asoClassName, DataObject inputPara, DataObject outputResult) throws AppException {
        if (ActiveThread.isTraceAso()) {
            String asoExecuteState = "0";
            String exceptionType = "";
            String exceptionString = "";
            String exceptionErrCode = "";
            String exceptionErrText = "";
            String inputXml = XMLUtil.DataObjectToXmlString(inputPara);
            String outputXml = XMLUtil.DataObjectToXmlString(outputResult);
            String clientIP = ActiveThread.getTreadIP();
            DataObject servicePara = new DataObject();
            servicePara.put("asoExecuteState", asoExecuteState);
            servicePara.put("asoClassName", asoClassName);
            servicePara.put("clientIP", clientIP);
            servicePara.put("inputXml", inputXml);
            servicePara.put("outputXml", outputXml);
            servicePara.put("exceptionType", exceptionType);
            servicePara.put("exceptionString", exceptionString);
            servicePara.put("exceptionErrCode", exceptionErrCode);
            servicePara.put("exceptionErrText", exceptionErrText);
            try {
                LocalServiceClient.invokeService("ASOTraceService", "logASOTrace",
                        servicePara);
            } catch (BusinessException e) {
                throw new AppException(e);
            }
        }
    }
}
