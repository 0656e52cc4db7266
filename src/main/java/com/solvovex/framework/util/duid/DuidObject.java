/*
 * Hands out business codes for one duid_info row as head followed by tail. The head comes from the
 * database, and the tail is counted in memory. init reads and validates the row and sets the tail
 * to its highest value, so the first generate call already moves the head forward. Later calls
 * step the tail with DuidObjectHelper.incValue until it reaches its maximum; then incCurrentHead
 * advances the stored head on a helper thread and the tail restarts. Calls on one object are
 * serialized by its own monitor, and init must succeed before generate.
 */
package com.solvovex.framework.util.duid;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;

/* 
 该类为各类built up业务码生成实体所要具备的对象。每一种built up业务码生成实体对应该类的一个对象。
 该类的一个对象，生成该对象所对应的built up业务码，并自动维护、更新该业务码的current head。
 使用说明：
 (1)在数据库sep.duid_info表中插入一行数据：
 	（a）duidName字段值为业务码的唯一标识，例如“OrderNum”；
 	（b）pureDigital字段为1时业务码为纯数字，为0时业务码由大写英文字母和数字组成；
 	（c）fixedHeadLength字段为head部分的固定长度，为0时长度不固定；
 	（d）currentHead字段为当前业务码的head部分值。
 	例如：
 	insert into sep.duid_info(duidName,pureDigital,currentHead,fixedHeadLength) values('OrderNum','1','9999','4');
 	commit;
 	
 (2)在业务代码中生成业务码时，可调用如下语句
 String orderNum=DuidUtil.generate("OrderNum");  //其中，“OrderNum”为数据库中所要引用的built up业务码所在行的duidName字段值。
 
 说明：
 <1>fixedHeadLength小于0、为1或2时报错返回。
 <2>fixedHeadLength为0时，数据库中currentHead字段长度至少为1。
 <3>fixedHeadLength大于等于3时，数据库中currentHead字段长度须与之相等。
 <4>pureDigital为0时，currentHead自右向左每第4位为英文字母，其余为数字；tail取值为“A000”-“Z999”。
  */
public class DuidObject
{
	private String duidName;//成员变量duidName为数据库中所要使用的built up业务码所在行的duidName字段值。例如：“OrderNum”
	private String pureDigital;//成员变量pureDigital为1时：表明生成的是纯数字built up业务码。为0时：表明生成的是内含字母和数字的built up业务码（current tail如：“A000”-“A999”,“B000”-“B999”,以字母递增，数字循环）。
    /**
     * -1 is the not-initialised marker that generate checks; init replaces it with the stored
     * value.
     */
    private int fixedHeadLength=-1;//成员变量fixedHeadLength为built up业务码中current head部分的固定长度，为0时，可以为任意长度（至少为1位）,为1或2时非法，大于等于3时currentHead长度须与之相等。
    private String currentHead;//成员变量currentHead为built up业务码中current head部分。
    /**
     * Always four characters, 0000-9999 in pure-digit mode or A000-Z999 in letter mode; each code
     * is currentHead followed by this value.
     */
    private String currentTail;//成员变量currentTail为built up业务码中current tail部分。例如：“0101”。

    public void init(String duidName) throws AppException  //此函数确保成员变量pureDigital、currentHead和currentTail正确初始化。
    {
    	if((duidName==null)||("".equals(duidName)))
  		  throw new AppException("入参【duidName】不能为空！");
    	Sql sql=new Sql();
    	sql.setSql("select pureDigital,fixedHeadLength,currentHead from sep.duid_info where duidName = ? ");
    	sql.setString(1, duidName);
 	    DataStore duidInfoDs=sql.executeQuery();
 	    if(duidInfoDs.rowCount()==0)
 	    {
 	    	throw new AppException("数据库中不存在duidName为【"+duidName+"】的信息！");
 	    }
 	    this.duidName=duidName;
 	    pureDigital=duidInfoDs.getString(0, "pureDigital");
 	    fixedHeadLength=duidInfoDs.getInt(0, "fixedHeadLength");
 	    currentHead=duidInfoDs.getString(0, "currentHead");
 	    if(fixedHeadLength<0)
 	    {
 	    	throw new AppException("数据库中duidName为【"+this.duidName+"】中fixedHeadLength值为【"+fixedHeadLength+"】！fixedHeadLength值必须大于等于0！");
 	    }
 	    else if(fixedHeadLength==0)
 	    {
 	    	 int curentHeadLength=currentHead.length();
 	    	 if(curentHeadLength<1)
 		     { 
 		    	 throw new AppException("数据库中duidName为【"+this.duidName+"】中currentHead的长度必须大于等于1！");
 		     }
 	    }
 	    else
 	    {
 	    	if((fixedHeadLength>0)&&(fixedHeadLength<3))
 		    	throw new AppException("fixedHeadLength非0时，fixedHeadLength须大于等于3！数据库中duidName为【"+this.duidName+"】中fixedHeadLength值为【"+fixedHeadLength+"】！");
 	    	int curentHeadLength=currentHead.length();
 	    	if(curentHeadLength!=fixedHeadLength)
 	    	{
 	    		throw new AppException("固定长度模式下，数据库中duidName为【"+this.duidName+"】中currentHead的长度不等于fixedHeadLength值！");
 	    	}
 	    	
 	    }
     	// A head such as 0042 passes because parseInt accepts leading zeros; anything that does
     	// not parse as an int is rejected.
     	if(pureDigital.equals("1"))
  		{
			try
 			{
				Integer.parseInt(currentHead);
			}
			catch(Exception exception)
			{
				throw new AppException("duid格式为纯数字模式时，数据库中duidName为【"+duidName+"】中currentHead值为【"+currentHead+"】！非纯数字！");
			}
     	    // Starting at the maximum tail means no code is issued under the head read here: the
     	    // first code is the next head followed by 0000.
     	    currentTail="9999";
  		}
  		else if(pureDigital.equals("0"))
  		{
  			int currentHeadLength=currentHead.length();
  			for(int i=1;i<=currentHeadLength;i++)
    		{
  				// Positions count from the right starting at 1, so every fourth one must be a
  				// letter from DuidObjectHelper and all others digits; B123A456 passes, while 1A23
  				// fails because position 3 holds a letter.
  				char word=currentHead.charAt(currentHeadLength-i);
  				if(i%4==0)
  				{
  					if(!DuidObjectHelper.isEnLettersCharacter(word))
     					 throw new AppException("数据库中duidName为【"+this.duidName+"】中currentHead值不符合格式规范【A***B***D***】!");
  				}
  				else 
  				{
  					if(!DuidObjectHelper.isNumberCharacter(word))
     					 throw new AppException("数据库中duidName为【"+this.duidName+"】中currentHead值不符合格式规范【A***B***D***】!");
  				}
    		}
    		  
  			// Same reason as the 9999 start: the first call moves to the next head with tail A000.
  			currentTail="Z999";
  		}
  		else
  		{
  			 throw new AppException("数据库中duidName为【"+this.duidName+"】中pureDigital值为【"+pureDigital+"】！pureDigital可取值为【0】或【1】！");
  		}
    }
    public String generate() throws AppException //该方法基于本对象的数据值完成一条DUID的生成、保存中间状态；递增head时对数据库中duid_info记录加锁作同步控制。即多线程同时使用，能保持DUID的唯一性
    {
      if((duidName==null)||("".equals(duidName)))
		  throw new AppException("duidName为空！未初始化！");
      if((pureDigital==null)||("".equals(pureDigital)))
		  throw new AppException("pureDigital为空！未初始化！");
  	  if(fixedHeadLength==-1)
  		  throw new AppException("fixedHeadLength为空！未初始化！");
	  if((currentHead==null)||("".equals(currentHead)))
		  throw new AppException("currentHead为空！未初始化！");
	  if((currentTail==null)||("".equals(currentTail)))
		  throw new AppException("currentTail为空！未初始化！");
	  
  	  // The database call for a new head also runs while this lock is held, so other callers for
  	  // this name wait until it returns.
  	  synchronized(this)   //保持本对象的同步，即保持本对象的DUID的生成的唯一性
  	  {
	      if(pureDigital.equals("1"))
	      {
		      // Tail 0041 becomes 0042; at 9999 the head is replaced and the tail restarts at
		      // 0000, giving 10000 codes per head.
		      if(!currentTail.equals("9999"))
		      {
		          String nextTail=DuidObjectHelper.incValue(currentTail,pureDigital,duidName);
		          currentTail=nextTail;
	          }
		      else
		      {
		          String nextHead=this.incCurrentHead();
		          currentHead=nextHead;
		          currentTail="0000";
		      }
	          return currentHead+currentTail;
	      }
	      else  //pureDigital==0
	      {
		      // Letter tails run from A000 to Z999 over 24 letters, so each head yields 24000
		      // codes.
		      if(!currentTail.equals("Z999"))
		      {
		         String nextTail=DuidObjectHelper.incValue(currentTail,pureDigital,duidName);
		         currentTail=nextTail;
	          }
		      else
		      {
		         String nextHead=this.incCurrentHead();
		         currentHead=nextHead;
		         currentTail="A000";
		      }
	          return currentHead+currentTail;
	      }
  	  }
    }
	private String incCurrentHead() throws AppException //此函数在新线程的独立事务中递增数据库中的currentHead值，并返回新值。
	{
		
		  Object threadFlag=new Object(); 
		  IncCurrentHeadThread threadBody=new IncCurrentHeadThread(duidName, threadFlag);
		  Thread runThread=new Thread(threadBody);
		  try
		  {
			  synchronized(threadFlag)
			  {
				  //持有锁后再启动线程，避免线程在等待开始前就已发出通知
				  runThread.start();
				  // Wakes when the helper's finally block notifies; that notify runs under this
				  // same monitor after the helper writes its fields, so the reads below see those
				  // writes.
				  threadFlag.wait(); 
			  }
		  }
		  catch(InterruptedException  e1)
		  {
			 throw new AppException(e1);
		  }
		  boolean finishFlag=threadBody.isFinishFlag();
		  // On failure, including a failed commit, an AppException wraps the helper's exception;
		  // head and tail stay unchanged because generate assigns them only after a return.
		  if(finishFlag)
		  {
			  return threadBody.getNextHead();
		  }
		  else
		  {
			  Exception e=threadBody.getException();
			  throw new AppException(e);
		  }
	}
	
}
