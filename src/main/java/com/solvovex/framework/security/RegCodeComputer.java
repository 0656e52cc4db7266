/*
 * Derives fixed-length numeric codes from a resource name using only integer arithmetic, with no
 * stored state. Both methods append a fixed keyword to the input and fold every character into a
 * running remainder. They then reduce the result to a fixed number of decimal digits and pad it
 * with leading zeros. A null or empty name is rejected with BusinessException.
 */
package com.solvovex.framework.security;

import com.solvovex.framework.exception.BusinessException;

public class RegCodeComputer {
	
	/*
     * 根据资源名称（输入）产生特征码,长度为4;
     * @param resource The name of resource.
     * @exception Exception The Exception.<br/>
     *                      1、当资源名称为空时，系统抛出错误;<br/>
     *                      2、其他可能异常.
     * @return  A 4 digit String.
     */
	public static String getCiphercardEfinger(String resource) throws Exception
	{
		int vlen  = 0;   
		int vmax  = 0;
		char vpos_string;
		int vn  = 1;
		int vtmp  = 0;
		
		// The "".equals form is null-safe, so the null test after it is still reached and null
		// input also throws.
		if ("".equals(resource) || resource==null)
		{
			throw new BusinessException( "getCiphercardEfinger error" ); 
		}
		String matchkeyword = "DWJB_CIPHERCARD_EFINGER";
		// Each step keeps vtmp below vmax, so vtmp * 256 + a char stays under about 22.2 million
		// and never overflows an int.
		vmax = 86579;
		resource = resource + matchkeyword;
		vlen = resource.length();
		for (vn = 1 ; vn<= vlen ; vn++)
		{
	        vpos_string =  resource.charAt(vn - 1);
	        vtmp = vtmp * 256;
	        vtmp = vtmp + vpos_string;
	        vtmp = vtmp%vmax;
	    }
	    // Padding example: if vtmp ends as 42, "0000".substring(2) gives "00", and the result is
	    // "0042".
	    vtmp = vtmp % 10000 ;
	    String efinger = String.valueOf(vtmp);
	    if (efinger.length() < 4) {
	    	efinger = "0000".substring(efinger.length()) + efinger;
	    }
	    return  efinger;
	} 
	
	   /*
     * 根据资源名称（输入）产生授权码,长度为6;
     * @param resource The name of resource.
     * @exception Exception The Exception.<br/>
     *                      1、当资源名称为空时，系统抛出错误;<br/>
     *                      2、其他可能异常.
     * @return  A 6 digit String.
     */
	public static String getAuthkey(String resource) throws Exception
	{
		int vlen  = 0;   
		int vdevide  = 0;   
		int vmax  = 0;
		char vpos_string;
		int vn  = 1;
		int vj  = 0;
		int vtmp  = 0;
		
		if ("".equals(resource) || resource==null)
		{
			throw new BusinessException( "getAhthkey error" ); 
		}
		String matchkeyword = "DWJB_CIPHERCARD_AUTHKEY1";
		vdevide = 0 ;
		vmax = 6359723;
		resource = resource + matchkeyword ;
		vlen = resource.length();
		for (vn = 1 ; vn <= vlen ; vn++)
		{
	        vpos_string =  resource.charAt(vn -1);
	        // The 256 additions amount to vtmp = (vtmp + 256 * vdevide) mod vmax. vtmp carries
	        // over between characters, so it is a running sum of every earlier vdevide.
	        for (vj = 1 ; vj <= 256 ; vj++)
	        {
	            vtmp = vtmp + vdevide; 
	            vtmp = vtmp%vmax;        
	        }
	        // Both operands are below 6359723, so their sum fits in an int before the modulo.
	        vdevide = vtmp + vpos_string;
	        vdevide = vdevide%vmax;
	    }
		
	    vdevide = vdevide % 1000000 ;
	    
	    String authkey =  String.valueOf(vdevide );
	    if (authkey.length() < 6) {
	    	// Example: a value of 1234 gives "000000".substring(4) = "00", so the result is
	    	// "001234".
	    	authkey =  "000000".substring(authkey.length()) + authkey;
	    }
	    
	    return  authkey;
	}
	
	
	
}
