/*
 * Executes an automatic task. It looks up the task's ids in bpzone.ti_view, reads the configured
 * execution class and method from the task definition's extra attributes, and dispatches by the
 * class name's suffix. Classes ending in BKO, WSO or PTO are loaded by reflection and run through
 * their own entry point, and the PRBean they return becomes the result. Every failure reaches the
 * caller as a BusinessException or an AppException.
 */
package com.solvovex.apps.process.component.at.aut;

import com.solvovex.apps.process.bean.TDBean;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.PRBean;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.workFlow.ATO;
import com.solvovex.framework.workFlow.BKO;
import com.solvovex.framework.workFlow.PTO;
import com.solvovex.framework.workFlow.WSO;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 自动任务组件执行类
 *
 */
public class AutoUserTaskATO  extends ATO{

	private static Log log = LogFactory.getLog(AutoUserTaskATO.class);
	/**
	 * Overrides the ATO hook. The tid must exist in ti_view with non-empty tpid and piid values,
	 * while eid is passed on without being checked.
	 */
	@Override
	public PRBean autoExcuteMethod(String tid, CurrentUser cuser)throws AppException, BusinessException {
		Sql sql = new Sql();
		sql.setSql(" select eid,piid,tpid from bpzone.ti_view t where t.tid=? ");
		sql.setString(1, tid);
		DataStore tids = sql.executeQuery();
		if(tids==null || tids.rowCount()==0){
			throw new BusinessException("执行AutoUserTaskATO时出错，任务号"+tid+"在ti_view中不存在，请联系开发人员！");
		}

		String tpid = tids.getString(0, "tpid");
		String piid = tids.getString(0, "piid");
		String eid = tids.getString(0, "eid");

		if(tpid==null || tpid.equals("")){
			throw new BusinessException("执行AutoUserTaskATO时出错，任务号"+tid+"的tpid为空，请联系开发人员！");
		}

		if(piid==null || piid.equals("")){
			throw new BusinessException("执行AutoUserTaskATO时出错，任务号"+tid+"的piid为空，请联系开发人员！");
		}

		// The task definition built from tpid supplies the "executeclass" and "executemethod"
		// entries through getFjsxMap.
		TDBean tdBean = TDBean.createTDBean(tpid);
		// The suffix check below guarantees that one of the three branches replaces this empty
		// PRBean.
		PRBean prbean=new PRBean( );

		String executeClass = tdBean.getFjsxMap().get("executeclass");//执行类
		// Only the name's suffix is checked, not the actual type, so any class name ending in BKO,
		// WSO or PTO gets past this point.
		if(!executeClass.endsWith("BKO") && !executeClass.endsWith("WSO") && !executeClass.endsWith("PTO")){
			throw new AppException("配置的执行类【"+executeClass+"】不合法，【"+executeClass+"】必须是BKO、WSO或PTO的子类。");
		}
		String executeMethod = tdBean.getFjsxMap().get("executemethod");

		try {
			DataObject paraIn = new DataObject();
			paraIn.put("tid", tid);
			paraIn.put("eid", eid);
			paraIn.put("piid", piid);
			
			long ti = System.currentTimeMillis(); 
			if(executeClass.endsWith("BKO")){
				Class bkoClass = Class.forName(executeClass);
				BKO mbko = this.newBKO(bkoClass);

				// Only the BKO path passes the user inside paraIn, under "_user"; WSO receives it
				// as an argument and PTO through setCuser.
				paraIn.put("_user", cuser);
				prbean = mbko.doMethod(executeMethod, paraIn); //执行业务逻辑方法
				
			}else if(executeClass.endsWith("WSO")){
				Class wsoClass = Class.forName(executeClass);
				WSO mwso = this.newWSO(wsoClass);

				prbean = mwso.doSTMMethod(executeMethod, paraIn, cuser); //执行业务逻辑方法
				
			}else if(executeClass.endsWith("PTO")){
				Class tpoClass = Class.forName(executeClass);
				// PTO is created directly with newInstance, which needs an accessible no-arg
				// constructor, and is run through doTS; executeMethod is not used on this path.
				PTO mpto = (PTO)tpoClass.newInstance();
				mpto.setCuser(cuser);

				prbean = mpto.doTS(paraIn); //执行业务逻辑方法
			}
			long t2 = System.currentTimeMillis(); 
			// The message reports elapsed milliseconds as t2 minus ti, measured around the
			// dispatch only.
			if(log.isDebugEnabled()){
				log.info("执行类："+executeClass+";执行方法："+executeMethod+";业务流水号："+piid+";任务号："+tid+"耗时："+(t2-ti));
			}
		} catch (Exception e) {
			// BusinessException and AppException are rethrown unchanged; any other exception, such
			// as ClassNotFoundException from an unknown executeclass, is wrapped in an
			// AppException.
			if (e instanceof BusinessException)
				throw (BusinessException)e;
			else if (e instanceof AppException)
				throw (AppException)e;
			else if (e instanceof ClassNotFoundException)
				throw new AppException(e);
			else if (e instanceof IllegalAccessException)
				throw new AppException(e);
			else
				throw new AppException(e);
		}

		return prbean;
	}

}
