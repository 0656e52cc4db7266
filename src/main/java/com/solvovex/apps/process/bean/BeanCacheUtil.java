/*
 * Keeps one lazily created BeanCache per bean type (PDA, PD, AD, DP, TD) so that repeat lookups
 * skip the database. Each get method looks up its key, and on a miss builds the bean with that
 * type's createNew factory and adds it. Each remove method drops one key, and each clear method
 * empties a whole cache, so the next get reloads from the database. A cache field is created by
 * its first get or clear call, and the assignment happens while holding writeSignal.
 */
package com.solvovex.apps.process.bean;

import com.solvovex.framework.cache.BeanCache;
import com.solvovex.framework.exception.AppException;

/**
 * 用于缓存各种Bean的工具类，避免每次都去从数据库查询相关信息。<br>
 * 使用这个类的时候要注意：<br>
 * 如果要取缓存中的某个对象就要确保不会出现该对象的相关配置信息变更的情况。<br>
 * 如果有这情况就需要在后台配置和维护程序中增加清除缓存的功能。
 */
public class BeanCacheUtil {

    /**
     * Shared lock used only while assigning a newly created cache to its field.
     */
    private static final Object writeSignal = new Object();
    /**
     * Names passed to each BeanCache constructor, one per cache.
     */
    private final static String PDBEAN_KEY_STRING = "pdbean";
    private final static String PDABEAN_KEY_STRING= "pdabean";
    private final static String ADBEAN_KEY_STRING = "adbean";
    private final static String DPBEAN_KEY_STRING = "dpbean";
    private final static String TDBEAN_KEY_STRING = "tdbean";

    /**
     * Each stays null until the first get or clear for its type; remove never creates it.
     */
    private static BeanCache<PDABean> pdaBeanCache = null;
    private static BeanCache<PDBean> pdBeanCache = null;
    private static BeanCache<ADBean> adBeanCache = null;
    private static BeanCache<DPBean> dpBeanCache = null;
    private static BeanCache<TDBean> tdBeanCache = null;

    /**
     * All members are static, so instances carry no state.
     */
    public BeanCacheUtil() {
    }

    /**
     * 获取PDA业务的PDABean，如果Cache中没有该对象，会用该pdaid新建一个并加入Cache
     * @param pdaid String PDA业务pdaid
     * @return PDABean
     * @throws AppException
     */
    public static PDABean getPDABean(String pdaid) throws AppException {
        //确保beanCache已创建
        if (null == pdaBeanCache) {
            // The null check above runs outside the lock, and the lock covers only the assignment.
            synchronized (writeSignal) {
                pdaBeanCache = new BeanCache<PDABean>(PDABEAN_KEY_STRING);
            }
        }
        //根据pdaid到Cache中取pdaBean，如果Cache中没有，会创建一个新的pdaBean到Cache中
        PDABean pdabean = pdaBeanCache.get(pdaid);
        if (pdabean == null) {
            // On a miss the bean is built first; if construction throws, nothing is added and the
            // exception propagates.
            pdabean = PDABean.createNewPDABean(pdaid);
            pdaBeanCache.add(pdaid, pdabean);
        }
        return pdabean;
    }

    /**
     * 清空PDABeanCache
     * @throws AppException
     */
    public static void clearPDABeanCache() throws AppException {
        // Clear creates the cache if it is absent, then empties it while holding the cache
        // object's own monitor.
        if (null == pdaBeanCache) {
            synchronized (writeSignal) {
                pdaBeanCache = new BeanCache<PDABean>(PDABEAN_KEY_STRING);
            }
        }
        synchronized (pdaBeanCache) {
            pdaBeanCache.clear();
        }
    }

    /**
     * 清除pdaBeanCache中的对应pdaid的cache
     * @param pdaid String 需要清除cache的pdaid
     * @throws AppException
     */
    public static void removePDABean(String pdaid) throws AppException {
        // Returns before validating, so removePDABean(null) succeeds quietly before any get but
        // throws once the cache exists.
        if (null == pdaBeanCache) {
            return;
        }
        if (pdaid == null || pdaid.equals(""))
            throw new AppException("传入的pdaid为空。");
        // A key that is not cached returns without taking the lock.
        if (pdaBeanCache.get(pdaid) == null) {
            return;
        }
        synchronized (pdaBeanCache) {
            pdaBeanCache.remove(pdaid);
        }
    }

    /**
     * 获取PD定义的PDBean，如果Cache中没有该对象，会用该pdid新建一个并加入Cache
     * @param pdid String 业务pdid
     * @return PDBean
     * @throws AppException
     */
    public static PDBean getPDBean(String pdid) throws AppException {
        //确保beanCache已创建
        if (null == pdBeanCache) {
            synchronized (writeSignal) {
                pdBeanCache = new BeanCache<PDBean>(PDBEAN_KEY_STRING);
            }
        }
        //根据pdid到Cache中取pdBean，如果Cache中没有，会创建一个新的pdBean到Cache中
        PDBean pdbean = pdBeanCache.get(pdid);
        if (pdbean == null) {
            // Same get-or-build pattern as getPDABean, keyed by pdid.
            pdbean = PDBean.createNewPDBean(pdid);
            pdBeanCache.add(pdid, pdbean);
        }
        return pdbean;
    }

    /**
     * 清空PDBeanCache
     * @throws AppException
     */
    public static void clearPDBeanCache() throws AppException {
        if (null == pdBeanCache) {
            synchronized (writeSignal) {
                // Same rule as clearPDABeanCache: create if absent, then clear.
                pdBeanCache = new BeanCache<PDBean>(PDBEAN_KEY_STRING);
            }
        }
        synchronized (pdBeanCache) {
            pdBeanCache.clear();
        }
    }

    /**
     * 清除pdBeanCache中的对应pdid的cache
     * @param pdid String 需要清除cache的pdid
     * @throws AppException
     */
    public static void removePDBean(String pdid) throws AppException {
        // An absent cache means there is nothing to remove, so a null or empty id is not checked
        // in that case.
        if (null == pdBeanCache) {
            return;
        }
        if (pdid == null || pdid.equals(""))
            throw new AppException("传入的pdid为空。");
        if (pdBeanCache.get(pdid) == null) {
            return;
        }
        synchronized (pdBeanCache) {
            pdBeanCache.remove(pdid);
        }
    }

    /**
     * 获取ADBean，如果Cache中没有该对象，会用该adid新建一个并加入Cache
     * @param adid String 需要获取的adid
     * @return ADBean
     * @throws AppException
     */
    public static ADBean getADBean(String adid) throws AppException {
        //确保beanCache已创建
        if (null == adBeanCache) {
            synchronized (writeSignal) {
                adBeanCache = new BeanCache<ADBean>(ADBEAN_KEY_STRING);
            }
        }
        //根据adid到Cache中取adBean，如果Cache中没有，会创建一个新的adBean到Cache中
        ADBean adbean = adBeanCache.get(adid);
        if (adbean == null) {
            // This is the path that ADBean.createADBean reaches; the key is the adid exactly as
            // passed.
            adbean = ADBean.createNewADBean(adid);
            adBeanCache.add(adid, adbean);
        }
        return adbean;
    }

    /**
     * 清空ADBeanCache
     * @throws AppException
     */
    public static void clearADBeanCache() throws AppException {
        if (null == adBeanCache) {
            synchronized (writeSignal) {
                // Same rule as clearPDABeanCache: create if absent, then clear.
                adBeanCache = new BeanCache<ADBean>(ADBEAN_KEY_STRING);
            }
        }
        synchronized (adBeanCache) {
            adBeanCache.clear();
        }
    }

    /**
     * 清除adBeanCache中的对应adid的cache
     * @param adid String 需要清除cache的adid
     * @throws AppException
     */
    public static void removeADBean(String adid) throws AppException {
        // Same early return as removePDABean when no AD cache exists yet.
        if (null == adBeanCache) {
            return;
        }
        if (adid == null || adid.equals(""))
            throw new AppException("传入的adid为空。");
        if (adBeanCache.get(adid) == null) {
            return;
        }
        synchronized (adBeanCache) {
            adBeanCache.remove(adid);
        }
    }

    /**
     * 获取岗位DPBean，如果Cache中没有该对象，会用该pdid和dptdid新建一个并加入Cache
     * @param pdid String 岗位对应的业务pdid
     * @param dptdid String 岗位对应的dptdid
     * @return DPBean
     * @throws AppException
     */
    public static DPBean getDPBean(String pdid, String dptdid) throws AppException {
        //确保beanCache已创建
        if (null == dpBeanCache) {
            synchronized (writeSignal) {
                dpBeanCache = new BeanCache<DPBean>(DPBEAN_KEY_STRING);
            }
        }
        //根据pdid, dptdid到Cache中取dpBean，如果Cache中没有，会创建一个新的dpBean到Cache中
        DPBean dpbean = dpBeanCache.get(pdid + "$" + dptdid);
        if (dpbean == null) {
            dpbean = DPBean.createNewDPBean(pdid, dptdid);
            // The key is built exactly as in the lookup, so a later get finds this entry.
            dpBeanCache.add(pdid + "$" + dptdid, dpbean);
        }
        return dpbean;
    }

    /**
     * 清空DPBeanCache
     * @throws AppException
     */
    public static void clearDPBeanCache() throws AppException {
        if (null == dpBeanCache) {
            synchronized (writeSignal) {
                dpBeanCache = new BeanCache<DPBean>(DPBEAN_KEY_STRING);
            }
        }
        synchronized (dpBeanCache) {
            dpBeanCache.clear();
        }
    }

    /**
     * 清除dpBeanCache中的对应pdid, dptdid的cache
     * @param pdid String 需要清除cache的pdid
     * @param dptdid String 需要清除cache的岗位id
     * @throws AppException
     */
    public static void removeDPBean(String pdid, String dptdid) throws AppException {
        if (null == dpBeanCache) {
            return;
        }
        // Both parts of the composite key must be non-empty, and pdid is checked first.
        if (pdid == null || pdid.equals(""))
            throw new AppException("传入的pdid为空。");
        if (dptdid == null || dptdid.equals(""))
            throw new AppException("传入的dptdid为空。");
        // The key is rebuilt the same way as in getDPBean, so the entry removed is the one that
        // was added.
        if (dpBeanCache.get(pdid + "$" + dptdid) == null) {
            return;
        }
        synchronized (dpBeanCache) {
            dpBeanCache.remove(pdid + "$" + dptdid);
        }
    }

    /**
     * 获取TDBean，如果Cache中没有该对象，会用该tpid新建一个并加入Cache
     * @param tpid String 需要获取的tpid
     * @return TDBean
     * @throws AppException
     */
    public static TDBean getTDBean(String tpid) throws AppException {
        //确保beanCache已创建
        if (null == tdBeanCache) {
            synchronized (writeSignal) {
                tdBeanCache = new BeanCache<TDBean>(TDBEAN_KEY_STRING);
            }
        }
        //根据tpid到Cache中取tdBean，如果Cache中没有，会创建一个新的tdBean到Cache中
        TDBean tdbean = tdBeanCache.get(tpid);
        if (tdbean == null) {
            // A miss builds a TDBean from the tpid and caches it under that tpid.
            tdbean = TDBean.createNewTDBean(tpid);
            tdBeanCache.add(tpid, tdbean);
        }
        return tdbean;
    }

    /**
     * 清空TDBeanCache
     * @throws AppException
     */
    public static void clearTDBeanCache() throws AppException {
        if (null == tdBeanCache) {
            synchronized (writeSignal) {
                // Same rule as clearPDABeanCache: create if absent, then clear.
                tdBeanCache = new BeanCache<TDBean>(TDBEAN_KEY_STRING);
            }
        }
        synchronized (tdBeanCache) {
            tdBeanCache.clear();
        }
    }

    /**
     * 清除tdBeanCache中的对应tpid的cache
     * @param tpid String 需要清除cache的tpid
     * @throws AppException
     */
    public static void removeTDBean(String tpid) throws AppException {
        if (null == tdBeanCache) {
            return;
        }
        // Validation happens only after the cache is known to exist, as in the other remove
        // methods.
        if (tpid == null || tpid.equals(""))
            throw new AppException("传入的tpid为空。");
        if (tdBeanCache.get(tpid) == null) {
            return;
        }
        synchronized (tdBeanCache) {
            tdBeanCache.remove(tpid);
        }
    }
}
