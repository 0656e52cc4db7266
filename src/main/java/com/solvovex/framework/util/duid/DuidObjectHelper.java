/*
 * Stateless string counter used for both tail and head increments. incValue adds one starting from
 * the rightmost character and carries leftwards: digits cycle 0-9 and, in letter mode, every
 * fourth position from the right cycles through a 24-letter alphabet. isEnLettersCharacter and
 * isNumberCharacter let DuidObject check stored heads against the same alphabets.
 */
package com.solvovex.framework.util.duid;

import com.solvovex.framework.exception.AppException;

//该类为工具类，无内部状态维护信息，故可以为静态方法，多线程调用不会有问题
public class DuidObjectHelper
{
	private static final String enLetters="ABCDEFGHJKLMNPQRSTUVWXYZ"; 
	private static final String  numbers="0123456789";
	private static char incEnLeter(char word) throws AppException //此函数不用加sharelock和事务，本身是工具函数。
	{
		// A character outside the alphabet gives index -1, which becomes index 0, so it turns into
		// A rather than failing; incNumber does the same with 0.
		int startIndex=DuidObjectHelper.enLetters.indexOf(word);
		int endIndex=(startIndex+1)%DuidObjectHelper.enLetters.length();
		return DuidObjectHelper.enLetters.charAt(endIndex);
	}
	private static char incNumber(char word) throws AppException //此函数不用加sharelock和事务，本身是工具函数。
	{
		int startIndex=DuidObjectHelper.numbers.indexOf(word);
		int endIndex=(startIndex+1)%DuidObjectHelper.numbers.length();
		return DuidObjectHelper.numbers.charAt(endIndex);
		
	}
	public static String incValue(String val,String pureDigital,String duidName) throws AppException //此函数不用加sharelock和事务，本身是工具函数。
	{
      if(val==null||(val.equals("")))
		  throw new AppException("入参val为空！");
      if(pureDigital.equals("1"))
      {
  	    try
		{
  	     	Integer.parseInt(val);
		}
		catch(Exception exception)
		{
			throw new AppException("val入参非数字！duidName为【"+duidName+"】！");
		}
      }
      String frontVal=val;
      String targetValue="";
      boolean carryFlag=true;
      int valLength=val.length();
      // The loop stops at the first position that does not wrap, and frontVal then holds the
      // untouched prefix; in letter mode B999 wraps the three 9s to 0 and turns B into C, giving
      // C000.
      for(int i=1;(i<=valLength)&&carryFlag;i++)
	  {
    	  frontVal=val.substring(0,valLength-i);
    	  char word=val.charAt(valLength-i);
    	  if(pureDigital.equals("1"))
    	  {
    	      // Only 9 carries; its wrapped 0 is kept and the loop moves one position left.
    	      if(DuidObjectHelper.numbers.indexOf(word)==DuidObjectHelper.numbers.length()-1)
    		  {
    	         
    	    	  word=DuidObjectHelper.incNumber(word);
    	    	  targetValue=word+targetValue;
    		  }
    	      else
    	      {
    	    	  word=DuidObjectHelper.incNumber(word);
    	    	  targetValue=word+targetValue;
   		    	  carryFlag=false;
    		  }
    	   }
    	   else
     	   {
    		   // Positions 4, 8 and so on from the right hold letters, matching the check in
    		   // DuidObject.init.
    		   if(i%4==0)
	   		   { 
	   		       if(DuidObjectHelper.enLetters.indexOf(word)==DuidObjectHelper.enLetters.length()-1)
	   			   {
	    	           
	    	    	   word=DuidObjectHelper.incEnLeter(word);
	    	    	   targetValue=word+targetValue;
	   			   }
	   		       else
	   		       {
	   		    	   word=DuidObjectHelper.incEnLeter(word);
		    	       targetValue=word+targetValue;
   		    	       carryFlag=false;
	   			   } 		   
	   	   	   }
    	   	   else
    	   	   {
    			   if(DuidObjectHelper.numbers.indexOf(word)==DuidObjectHelper.numbers.length()-1)
	   		       {
	   	    	     
	   	    	       word=DuidObjectHelper.incNumber(word);
	   	    	       targetValue=word+targetValue;
	   		       }
	   	           else
	   		       {
	        	       word=DuidObjectHelper.incNumber(word);
	        	       targetValue=word+targetValue;
			           carryFlag=false;
	   		       }  
    	   	   } 
    	  }
      }
      if(!carryFlag)
	  {
		  // Some position absorbed the carry, so the prefix is joined to the rewritten part; 0999
		  // in digit mode gives 1000.
		  targetValue=frontVal+targetValue;
	  }
      else if(pureDigital.equals("1"))
      {
    	  // Every position wrapped, so one character is added in front: 9999 in digit mode becomes
    	  // 00000.
    	  targetValue="0"+targetValue;
      }
	  else
	  {
			// The new position's index is length+1, which is a letter only when the length leaves
			// remainder 3; Z999 has remainder 0 and becomes 0A000.
			int remainder=val.length()%4;
			if(remainder==0||remainder==1||remainder==2)
			    targetValue='0'+targetValue;
			else
			    targetValue='A'+targetValue;
	  }
      return targetValue;  
    }
	
	public static boolean isEnLettersCharacter(char word)
	{
		if(DuidObjectHelper.enLetters.indexOf(word)!=-1)
			return true;
			else
			return false;
	}
	
	public static boolean isNumberCharacter(char word)
	{
		if(DuidObjectHelper.numbers.indexOf(word)!=-1)
			return true;
			else
			return false;
	}
	
	/**
	 * Prints test1->C000 and test2->1000.
	 */
	public static void main(String agrs[]) throws AppException
	{
        String s2=DuidObjectHelper.incValue("B999","0","test1");
        System.out.println("test1->"+s2);
		String s1=DuidObjectHelper.incValue("0999","1","test2");
		System.out.println("test2->"+s1);

	}
}
