/*
 * Prints each entry of ActiveThread's shared active-thread map to standard output, one labelled
 * block per thread, in HashMap order. ActiveThread's own listings turn NOT_SETTED times into null,
 * but this wraps every raw time in a Date, so an unset time prints as whatever Date that value
 * gives.
 */
package com.solvovex.framework.systemmonitor;

import java.util.Date;

public class ActiveThreadShow {
	
	public static void main(String[] args) {
		
		for (String uuid : ActiveThread.globalActiveThreadMap.keySet()) {
            ThreadBean tb = ActiveThread.globalActiveThreadMap.get(uuid);
            StringBuffer threadShow = new StringBuffer();
            threadShow.append("uuid :" +uuid+";\n");
            threadShow.append("istotracesql :" +tb.isToTraceSql()+";\n");
            threadShow.append("istotraceaso :" +tb.isToTraceASO()+";\n");
            threadShow.append("toTerminateThread :" +tb.isToTerminateThread()+";\n");
            threadShow.append("endTime :" +new Date(tb.getThreadClosedTime() )+";\n");
            threadShow.append("sqlbegintime :" +new Date( tb.getLastSqlBeginTime())+";\n");
            threadShow.append("sqlnumber :" +new Date( tb.getStartTime())+";\n");
            threadShow.append("username :" +tb.getUserName()+";\n");
            threadShow.append("userip :" +tb.getUserIP()+";\n");
            System.out.println(threadShow.toString());
        }
	}

}
