/*
 * Process-wide owner of one Quartz scheduler. initQuartz starts it, then reads the server's
 * allowed instance IDs from pwe.xml into WorkConfig.serverAvaliblePwiList. It then schedules two
 * jobs: "solvovexPWE" in the default group, which runs WorkEngine once a minute between 0:00 and
 * 23:50 today, and "innerWork", which runs InnerWorkEngine daily at 23:55. loadWorkforInnerWork
 * replaces the first job with the same every-minute schedule for the following day. Stop, pause,
 * resume and remove delegate to the scheduler and wrap SchedulerException in WorkException.
 */
package com.solvovex.framework.pwe.core;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.util.DateUtil;

import java.io.File;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.quartz.CronTrigger;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.impl.StdSchedulerFactory;

/**
 * 定时器引擎类，应用系统启动时需要启动该引擎类，引擎类负责对定时作业进行装载、启动、停止、暂停、恢复以及移除等操作。
 */
public class PlanedWorkEngine {
	/**
	 * Created lazily by getInstance and then shared for the life of the class.
	 */
	private static PlanedWorkEngine pwe = null;

	/**
	 * Null until initQuartz runs; stop, pause, resume and remove all dereference it, so init must
	 * come first.
	 */
	public Scheduler scheduler;

	/**
	 * 私有空构造函数
	 */
	private PlanedWorkEngine() {
	}

	/**
	 * 获取对象的单例。
	 * @return PlanedWorkEngine
	 */
	public static PlanedWorkEngine getInstance() {
		// The null check and the creation share one lock, so concurrent first callers cannot build
		// two engines.
		synchronized (PlanedWorkEngine.class) {
			if (pwe == null) {
				pwe = new PlanedWorkEngine();
			}
		}
		return pwe;
	}

	/**
	 * 计划作业引擎初始化时调用的方法，调用该方法会初始化 quartz调度引擎，并装载定时器作业。
	 * @throws Exception 初始化调度失败会抛出
	 */
	public void init() throws Exception {
			initQuartz();
	}

	/**
	 * 初始化quartz调度引擎。
	 * @throws Exception 初始化quartz失败会抛出
	 */
	public void initQuartz() throws Exception {
		SchedulerFactory sf = new StdSchedulerFactory();
		scheduler = sf.getScheduler();
		// The scheduler is started before any job is added; the ID list is loaded before either
		// job is scheduled.
		scheduler.start();
		this.loadAvaliblePWI();
		this.loadWork();
		this.loadInnerWork();
	}


	/**
	 * 装载独立工作的调度作业，当天 0:00 至 23:50 每分钟触发一次。
	 * @throws Exception 数据装载过程中发生的错误
	 */

	public void loadWork() throws Exception {
		// Quartz rejects a job name that already exists in the group, so any earlier solvovexPWE
		// job is deleted first.
		JobDetail job = scheduler.getJobDetail("solvovexPWE",
				WorkConfig.DefaultGroup);
		if (job != null) {
			removeWork("solvovexPWE");
		}
		job = new JobDetail("solvovexPWE", WorkConfig.DefaultGroup,
				WorkEngine.class);
		Date endTime = null;
		Calendar calendar = new GregorianCalendar();
		// Only the time of day is changed, so both bounds fall on today's date. Example: init on
		// day D gives start D 00:00 and end D 23:50, with a repeat every 60000 ms.
		calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), 23, 50, 0);
		endTime = calendar.getTime();
		calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		Date startTime = null;
		startTime = calendar.getTime();
		Trigger trigger = new SimpleTrigger("solvovexPWE_trigger",
				WorkConfig.DefaultGroup, "solvovexPWE", WorkConfig.DefaultGroup,
				startTime, endTime, SimpleTrigger.REPEAT_INDEFINITELY,
				1 * 60 * 1000L);
		scheduler.scheduleJob(job, trigger);

	}

	/**
	 * 内嵌作业调度，每天 23:55 启动。
	 */
	public void loadInnerWork() throws Exception {
		JobDetail job = new JobDetail("innerWork", WorkConfig.InnerGroup,
				InnerWorkEngine.class);
		JobDataMap jobDataMap = new JobDataMap();
		// The scheduler is stored under the key "schedular", so anything reading it back must use
		// that exact spelling.
		jobDataMap.put("schedular", scheduler);
		job.setJobDataMap(jobDataMap);
		// Fires daily at 23:55:00, after the solvovexPWE trigger ends at 23:50.
		String cronExpression = "0 55 23 * * ?";
		Trigger trigger = new CronTrigger("innerWork_trigger",
				WorkConfig.InnerGroup, "innerWork", WorkConfig.InnerGroup,
				cronExpression);
		scheduler.scheduleJob(job, trigger);

	}

	/**
	 * 为次日重新装载独立工作的调度作业，次日 0:00 至 23:50 每分钟触发一次。
	 * @throws Exception
	 */

	public void loadWorkforInnerWork() throws Exception {
		JobDetail job = scheduler.getJobDetail("solvovexPWE",
				WorkConfig.DefaultGroup);
		if (job != null) {
			// The previous schedule uses the same job name, so it must be deleted before the new
			// job can be added.
			removeWork("solvovexPWE");
		}
		job = new JobDetail("solvovexPWE", WorkConfig.DefaultGroup,
				WorkEngine.class);
		Date endTime = null;
		Calendar calendar = new GregorianCalendar();
		calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), 23, 50, 0);
		// Both bounds are built on today's date and then moved one day on. Example: a call at
		// 23:55 on day D gives start D+1 00:00 and end D+1 23:50.
		endTime = DateUtil.addDay(calendar.getTime(), 1);
		calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		Date startTime = null;
		startTime = DateUtil.addDay(calendar.getTime(), 1);
		Trigger trigger = new SimpleTrigger("solvovexPWE_trigger",
				WorkConfig.DefaultGroup, "solvovexPWE", WorkConfig.DefaultGroup,
				startTime, endTime, SimpleTrigger.REPEAT_INDEFINITELY,
				1 * 60 * 1000L);
		scheduler.scheduleJob(job, trigger);

	}

	/**
	 * 停止引擎。
	 * @throws WorkException
	 */
	public void stopPlanedWorkEngine() throws WorkException {
		try {
			this.scheduler.shutdown();
		} catch (SchedulerException e) {
			throw new WorkException(e);
		}
	}

	/**
	 * 暂停工作。
	 * @param pwiid
	 * @throws WorkException
	 */
	public void pauseWork(String pwiid) throws WorkException {
		try {
			// The ID is used as a job name in the default group; in this class the only job
			// scheduled there is "solvovexPWE".
			this.scheduler.pauseJob(pwiid, WorkConfig.DefaultGroup);
		} catch (SchedulerException e) {
			throw new WorkException(e);
		}
	}

	/**
	 * 恢复工作。
	 * @param pwiid
	 * @throws WorkException
	 */
	public void resumeWork(String pwiid) throws WorkException {
		try {
			this.scheduler.resumeJob(pwiid, WorkConfig.DefaultGroup);
		} catch (SchedulerException e) {
			throw new WorkException(e);
		}
	}

	/**
	 * 移除工作。
	 * @param pwiid
	 * @throws WorkException
	 */
	public void removeWork(String pwiid) throws WorkException {
		try {
			this.scheduler.deleteJob(pwiid, WorkConfig.DefaultGroup);
		} catch (SchedulerException e) {
			throw new WorkException(e);
		}
	}
	
	/**
	 * 从 pwe.xml 读取本服务器可运行的业务逻辑实例ID。
	 */
	public void loadAvaliblePWI(){
		// Any exception is printed, leaving the list with whatever was added before it.
		try {
			SAXReader reader=new SAXReader();
			// Turning off external general entities, parameter entities and external DTD loading
			// keeps parsing limited to the file's own content.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document document=null;
			// When the flag is the string "true", pwe.xml is read from the classpath root.
			// Otherwise it is read from "dwconf" + WEB_APP + "/pwe.xml", a path relative to the
			// working directory.
			if(("true").equals(GlobalNames.CONFIGINWAR)){
				URL resourceURL=PlanedWorkEngine.class.getResource("/pwe.xml");
				document=reader.read(resourceURL);
			}else{
				File file = new File("dwconf"+GlobalNames.WEB_APP+"/pwe.xml");
			    document = reader.read(file);
			}
		    // Every child of the root adds its pwiid text to WorkConfig.serverAvaliblePwiList.
		    Element root = document.getRootElement();
		    for (Iterator i = root.elementIterator(); i.hasNext();) {
		    	Element element = (Element) i.next();
		    	// dom4j's elementText returns null when a child has no pwiid element, and that
		    	// null is still added to the list.
		    	String pwiid=element.elementText("pwiid");
		    	// The shared list is appended to and never cleared, so calling this method again
		    	// adds duplicate IDs.
		    	WorkConfig.serverAvaliblePwiList.add(pwiid);
		    }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
