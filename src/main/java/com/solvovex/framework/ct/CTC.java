/*
 * Collects named units of work, each either a BPO method call or a service operation, then runs
 * them all and blocks until every one has finished before storing each result under its name.
 * Callers add entries with addBPO or addService, call run, and then read results with getCTResult.
 * Names are unique across both kinds. One map holds the bean for each name, and run writes results
 * back into those beans. While waiting, run parks on a lock object that every wrapper is given,
 * and it rechecks completion each time it wakes.
 */
package com.solvovex.framework.ct;

import com.solvovex.framework.ct.bean.CTBean;
import com.solvovex.framework.ct.bean.CTBeanUtil;
import com.solvovex.framework.ct.bean.CTWrapper;
import com.solvovex.framework.ct.bpo.BPOCTWrapper;
import com.solvovex.framework.ct.service.ServiceCTWrapper;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.workFlow.BPO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Instances are not synchronized and are meant for one group of work each; CTUtil.getInstance
 * hands out a fresh one on every call.
 */
public class CTC
{
    //Cross Transaction Container
    private Map<String, CTBean> ct_container = new HashMap<String, CTBean>();

    public CTC()
    {
    }

    /**
     * 向CTC中添加一个BPO
     * @param ct_name CT名称，跨事务的名称
     * @param biz Biz名称
     * @param clazz BPO类
     * @param method_name BPO类方法名
     * @param para BPO方法的入参
     * @param cuser 当前用户
     * @return 入参中的ct_name
     * @throws AppException
     */
    public String addBPO(String ct_name,
                         String biz,
                         BPO clazz,
                         String method_name,
                         DataObject para,
                         CurrentUser cuser) throws AppException
    {
        // The name and the method must be non-empty; biz, clazz, para and cuser are passed on
        // without checks here.
        if (ct_name == null || "".equals(ct_name))
            throw new AppException("向CTC中添加BPO时出错：入参CTName为空。");
        if (method_name == null || "".equals(method_name))
            throw new AppException("向CTC中添加BPO时出错：入参method_name为空。");
        // A name already used by either kind is refused, so addBPO("x", ...) after addService("x",
        // ...) throws.
        if (this.ct_container.containsKey(ct_name))
            throw new AppException("向CTC中添加BPO时出错：已经存在CTName为["+ct_name+"]的CT信息");

        // run dispatches on the bean's type string and accepts only bpo or service, so the bean
        // built here must carry one of those.
        CTBean ct_bean = CTBeanUtil.getBPOCTBean(ct_name,biz,clazz,method_name,para,cuser);
        this.ct_container.put(ct_name,ct_bean);
        // Returning the name lets callers keep it for getCTResult after run.
        return ct_name;
    }

    /**
     * 向CTC中添加一个Service
     * @param ct_name CT名称，跨事务的名称
     * @param service_name Service名称
     * @param operation_name Service方法名
     * @param para Service方法的入参
     * @return 入参中的ct_name
     * @throws AppException
     */
    public String  addService(String ct_name,
                              String service_name,
                              String operation_name,
                              DataObject para) throws AppException
    {
        // Delegates with a timeout of 60; the unit is whatever ServiceCTWrapper applies to its
        // timeout.
        return this.addService(ct_name,service_name,operation_name,para,60);
    }

    /**
     * 向CTC中添加一个Service
     * @param ct_name CT名称，跨事务的名称
     * @param service_name Service名称
     * @param operation_name Service方法名
     * @param para  Service方法的入参
     * @param timeout  service超时时长
     * @return 入参中的ct_name
     * @throws AppException
     */
    public String  addService(String ct_name,
                              String service_name,
                              String operation_name,
                              DataObject para,
                              long timeout) throws AppException
    {
        if (ct_name == null || "".equals(ct_name))
                throw new AppException("向CTC中添加BPO时出错：入参CTName为空。");
        if (service_name == null || "".equals(service_name))
            throw new AppException("向CTC中添加BPO时出错：入参service_name为空。");
        if (operation_name == null || "".equals(operation_name))
            throw new AppException("向CTC中添加BPO时出错：入参operation_name为空。");
        // This applies the same shared-name rule as addBPO, across BPO and service entries alike.
        if (this.ct_container.containsKey(ct_name))
                throw new AppException("向CTC中添加服务时出错：已经存在CTName为["+ct_name+"]的CT信息");

        // The timeout travels in the bean and reaches ServiceCTWrapper only when run builds the
        // wrapper.
        CTBean ct_bean = CTBeanUtil.getServiceCTBean(ct_name,service_name,operation_name,para,timeout);
        this.ct_container.put(ct_name,ct_bean);
        return ct_name;
    }

    /**
     * 运行CT集合
     * @throws AppException
     */
    public void run() throws AppException
    {
        //如果CTC中没有CT
        if (this.ct_container.isEmpty())
            return;
        else
        {
            // One lock object is shared by every wrapper in this run; the wait below returns only
            // when something calls notify on it.
            Object ct_signal = new Object();
            List<CTWrapper> ct_wrapper_list = new ArrayList<CTWrapper>();

            //生成所有CT实体
            Iterator ct_iterator = ct_container.keySet().iterator();
            // HashMap iteration order is unspecified, so wrappers are not run in the order their
            // entries were added.
            while(ct_iterator.hasNext())
            {
                String ct_name = (String)ct_iterator.next();
                CTBean ct_bean = this.ct_container.get(ct_name);
                String ct_type = ct_bean.getCt_type();
                // Any type other than bpo or service aborts run with an exception. By then the
                // entries earlier in the iteration have already been run, and no result has been
                // stored.
                if ("bpo".equals(ct_type))
                {
                    BPOCTWrapper bwrapper = new BPOCTWrapper(ct_name,ct_signal,
                                                             ct_bean.getBiz(),
                                                             ct_bean.getClazz(),
                                                             ct_bean.getMethod_name(),
                                                             ct_bean.getPara(),
                                                             ct_bean.getCuser());
                    ct_wrapper_list.add(bwrapper);
                    // run is called directly on the current thread. Whether the work continues in
                    // the background is up to the wrapper; the finished check below handles either
                    // case.
                    bwrapper.run();
                }
                else if ("service".equals(ct_type))
                {
                    ServiceCTWrapper swrapper = new ServiceCTWrapper(ct_name,ct_signal,
                                                             ct_bean.getService_name(),
                                                             ct_bean.getOperation_name(),
                                                             ct_bean.getPara(),
                                                             ct_bean.getTimeout());
                    ct_wrapper_list.add(swrapper);
                    swrapper.run();
                }
                else
                    throw new AppException("执行CT时出错：当前CT类型只支持bpo、service，CTName为["+ct_name+"]的CT类型为["+ct_type+"]。");
            }
            // Loops until every wrapper reports finished. For example, with two entries of which
            // only the second is done, the scan stops at the first with is_all_done false, the
            // thread waits, and the whole scan repeats after the next wake-up.
            while(true)
            {
                boolean is_all_done = true;
                //判断CTC中的所有CT是否都执行完毕
                for (int i = 0 ; i < ct_wrapper_list.size() ; i++)
                {
                    if (!ct_wrapper_list.get(i).isFinished())
                    {
                        is_all_done = false;
                        break;
                    }
                }
                // Results are copied only once all entries are done. If run leaves early by an
                // exception, none of this run's results reach the beans.
                if (is_all_done)
                {
                    //将所有CT实体的执行结果存入CTC
                    for (int i = 0 ; i < ct_wrapper_list.size() ; i++)
                    {
                        CTWrapper ct_wrapper = ct_wrapper_list.get(i);
                        String ct_name = ct_wrapper.getCTName();
                        this.setCTResult(ct_name,ct_wrapper.getCTResult());
                    }
                    return;
                }
                try
                {
                    // wait requires holding the monitor of ct_signal, hence the synchronized
                    // block. It has no timeout, so run stays blocked until a notify arrives.
                    synchronized (ct_signal)
                    {
                         //如果没有都执行完，阻塞直到有一个完成。
                         ct_signal.wait();
                    }
                }
                catch (InterruptedException e)
                {
                    // An interrupt ends the wait and surfaces as an AppException, with no results
                    // stored.
                    throw new AppException(e);
                }
            }
        }
    }

    /**
     * 通过CTName获取该CT执行结果
     * @param ct_name CT名称
     * @return CT执行结果
     * @throws AppException
     */
    public DataObject getCTResult(String ct_name) throws AppException
    {
        // An unknown name throws instead of returning null. The value comes from the bean, which
        // run fills, so read it only after run returns.
        if (ct_name == null || "".equals(ct_name))
            throw new AppException("获取CT执行结果时出错：入参CTName为空。");
        if (!this.ct_container.containsKey(ct_name))
            throw new AppException("获取CT执行结果时出错：CTC中不存在CTName为["+ct_name+"]的CT信息");
        return this.ct_container.get(ct_name).getCt_result();
    }

    /**
     * 向CT的Result区域放入执行结果。
     * @param ct_name CT名称
     * @param ct_result 待设置的结果
     * @throws AppException
     */
    private void setCTResult(String ct_name,DataObject ct_result) throws AppException
    {
        // This is only called from run with names taken from the wrappers, which were built from
        // the map keys, so these checks fail only if a wrapper reports a different name.
        if (ct_name == null || "".equals(ct_name))
            throw new AppException("获取CT执行结果时出错：入参CTName为空。");
        if (!this.ct_container.containsKey(ct_name))
            throw new AppException("获取CT执行结果时出错：CTC中不存在CTName为["+ct_name+"]的CT信息");
        this.ct_container.get(ct_name).setCt_result(ct_result);
    }
}
