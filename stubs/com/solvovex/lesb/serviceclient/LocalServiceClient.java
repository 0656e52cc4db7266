/*
 * Stand-in for the service-bus (LESB) client library, which no registry serves. It routes a service
 * name to one of this application's own SIO classes, named in the plain mapping file
 * /lesbServices.properties on the class path (service name = SIO class), and calls the operation
 * as the public method DataObject operation(DataObject) of a new instance. A service that is not in
 * the file is refused with LESBException: the bus's other systems are not here.
 */
package com.solvovex.lesb.serviceclient;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.lesb.exception.LESBException;

public class LocalServiceClient
{
    private static final String MAPPING_FILE = "/lesbServices.properties";

    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static DataObject invokeService(String serviceName, String operationName, DataObject para)
            throws AppException, BusinessException
    {
        try
        {
            Class<?> sioClass = Class.forName(getSioClassName(serviceName));
            Object sio = sioClass.newInstance();
            return (DataObject) sioClass.getMethod(operationName, DataObject.class).invoke(sio, para);
        } catch (NoSuchMethodException e)
        {
            throw new LESBException(-1, "服务【" + serviceName + "】没有操作【" + operationName + "】");
        } catch (InvocationTargetException e)
        {
            throw rethrow(e.getTargetException());
        } catch (ReflectiveOperationException e)
        {
            throw new AppException(e);
        }
    }

    /**
     * 服务抛出的AppException、BusinessException原样交给调用方，其他异常包装为AppException
     */
    private static AppException rethrow(Throwable cause) throws BusinessException
    {
        if (cause instanceof BusinessException)
        {
            throw (BusinessException) cause;
        }
        if (cause instanceof RuntimeException)
        {
            throw (RuntimeException) cause;
        }
        return cause instanceof AppException ? (AppException) cause : new AppException(cause);
    }

    /**
     * waitTime毫秒内没有返回时，以超时错误结束
     */
    public static DataObject invokeServiceWithWaitTime(final String serviceName, final String operationName,
            final DataObject para, long waitTime) throws AppException, BusinessException
    {
        getSioClassName(serviceName);
        Future<DataObject> result = executor.submit(() -> invokeService(serviceName, operationName, para));
        try
        {
            return result.get(waitTime, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e)
        {
            result.cancel(true);
            throw new LESBException(-102, "调用服务【" + serviceName + "." + operationName + "】超时");
        } catch (ExecutionException e)
        {
            throw rethrow(e.getCause());
        } catch (InterruptedException e)
        {
            throw new AppException(e);
        }
    }

    /**
     * 按应用地址调用：本替代品只有本应用，地址不用
     */
    public static DataObject invokeServiceByAppUrl(String appUrl, String serviceName, String operationName,
            DataObject para, long waitTime) throws AppException, BusinessException
    {
        return invokeServiceWithWaitTime(serviceName, operationName, para, waitTime);
    }

    /**
     * 按UDDI地址调用：本替代品只有本应用，地址不用
     */
    public static DataObject invokeServiceByUddiAddress(String uddiAddress, String serviceName, String operationName,
            DataObject para, long waitTime) throws AppException, BusinessException
    {
        return invokeServiceWithWaitTime(serviceName, operationName, para, waitTime);
    }

    private static String getSioClassName(String serviceName) throws AppException
    {
        Properties mapping = new Properties();
        try (InputStream in = LocalServiceClient.class.getResourceAsStream(MAPPING_FILE))
        {
            if (in != null)
            {
                mapping.load(in);
            }
        } catch (IOException e)
        {
            throw new AppException(e);
        }
        String className = mapping.getProperty(serviceName);
        if (className == null || className.trim().isEmpty())
        {
            throw new LESBException(-1, "服务总线上没有注册服务【" + serviceName + "】");
        }
        return className.trim();
    }
}
