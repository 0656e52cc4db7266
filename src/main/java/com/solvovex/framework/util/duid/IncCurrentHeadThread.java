/*
 * Advances one duid_info row's stored head inside its own transaction and reports back to the
 * thread waiting on the shared signal object. run commits or rolls back, then records either
 * nextHead with finishFlag true or the exception, and always notifies the waiter last.
 */
package com.solvovex.framework.util.duid;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.Transaction;
import com.solvovex.framework.util.database.TransactionManager;

public class IncCurrentHeadThread implements Runnable
{
	private String duidName;
	private Object waitSignal;
	private boolean finishFlag;
	private Exception exception;
    private String nextHead;
    public IncCurrentHeadThread(String duidName,Object threadFlag) throws AppException
	{
		if((duidName==null)||("".equals(duidName)))
			throw new AppException("更新currentHead，入参duidName为空。");
		else if(threadFlag==null)
		    throw new AppException("更新currentHead，入参threadFlag为Null。");
		this.duidName=duidName;
		this.waitSignal=threadFlag;
		finishFlag=false;
	}
	public void run()
	{
		try
		{
		   Transaction tm=TransactionManager.getTransaction();
		   tm.begin();
		   try
		   {
			   this.nextHead=this.IncCurrentHead();
			   // The flag is set before the commit; if the commit throws, the outer catch resets
			   // it to false so the waiter reports the error.
			   finishFlag=true;
			   tm.commitWithoutStart();
		   }
		   catch(Exception  e1)
		   {
			   tm.rollbackWithoutStart();   
			   throw e1;
		   }
		}
		catch(Exception  e1)
		{
			finishFlag=false;
		    exception=e1;
		}
		finally
		{
			// Notifying in finally wakes the waiter after success and failure alike; without it
			// the caller would block forever.
			synchronized(waitSignal)
			{
				waitSignal.notify();
			}
		}
		 
	}
    public boolean isFinishFlag()
	{
		return finishFlag;
	}
	public String getNextHead()
	{
		return nextHead;
	}
    public Exception getException()
    {
   	   return exception;
    }
	public String IncCurrentHead() throws AppException //此函数递增数据库中对应duidName的currentHead值，并返回新值。
	{
		Sql sql=new Sql();
		//先对duid_info表加锁，保证递增操作互斥
		sql.setSql(" update sep.duid_info set duidName = duidName ");
		sql.executeUpdate();
		
		sql.setSql(" select pureDigital,currentHead,fixedHeadLength from sep.duid_info where duidName = ?  ");
		sql.setString(1,duidName);
		DataStore vds = new DataStore();
		vds = sql.executeQuery();
		if (vds.rowCount() == 0)
		{
			throw new AppException("数据库中不存在duidName为【"+duidName+"】的信息！");
		}
		
		String currentHead=vds.getString(0, "currentHead");
		String pureDigital=vds.getString(0, "pureDigital");
		int fixedHeadLength=vds.getInt(0, "fixedHeadLength");
		String nextHead=DuidObjectHelper.incValue(currentHead,pureDigital,duidName);
		// Fixed-length heads wrap instead of growing, because incValue adds a character only on a
		// full carry; for length 4, 9999 becomes 00000 and then 0000.
		if(fixedHeadLength!=0)
	    {
			if(nextHead.length()!=fixedHeadLength)
			  nextHead=nextHead.substring(1);
		}
		sql.setSql(" update sep.duid_info set currentHead = ? where duidName = ?");
		sql.setString(1, nextHead);
		sql.setString(2, duidName);
		sql.executeUpdate();
		return nextHead;
	}
}
