/*
 * Converts between delimited text and DataStore rows, in both directions. The three Txt2Ds
 * overloads differ only in which lines they keep: every line, a 0-based inclusive range, or
 * everything from a start index. Each reads the uploaded file line by line in the platform default
 * charset and joins the kept lines with "\n". It then hands the text to
 * fileContentToDataStoreBySeparator, which splits it into rows and fields and fills the caller's
 * DataStore in place, so the returned object is the one passed in. Ds2Str writes rows as
 * separator-terminated fields ending in "\r\n", with dates as yyyyMMdd, the same date pattern the
 * parser reads.
 */
package com.solvovex.framework.util;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.springframework.web.multipart.commons.CommonsMultipartFile;

public class TxtTool {
	
	/**
	 * *****************************************************************
	 * 功能说明: 本函数可以读取XXXX.txt格式,并更新传入数据集
	 * 			
	 * 1.按分隔符生成数据集([separator]可为#01等字符)
	 * 2.为了生成正确数据集,请求传入的数据集vds必须包含传入文件内所有字段,且字段名称一致
	 * 3.方法调用范例:
	 * 		首先定义数据集:
	 * 			DataStore vds = new DataStore();
	 * 			String[] colNames = {"COL1","COL2","COL3","COL4"};
	 * 			String[] colTypes = {"string","string","string","string"};
	 * 			vds.setColumnNames(colNames);
	 * 			vds.setColumnTypes(colTypes);	
	 * 		调用该方法:
	 * 			DataStore dbStart = TxtTool.Txt2Ds(cmf,vds,"#01");		
	 * *****************************************************************
	 * 
	 */
	public static DataStore Txt2Ds(CommonsMultipartFile file,DataStore vds,String separator) throws Exception {
		StringBuffer out = new StringBuffer();
        String vstr = null;
        String line = null;
		InputStream in = file.getInputStream();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		try {

        for (line = reader.readLine(); line != null; line = reader.readLine()) {
          // readLine strips the line terminator, whether "\n" or "\r\n", so "\n" is added back
          // because the parser later splits the text on "\n".
          out.append(line);
          out.append("\n");
        }
		} finally {
			// Closing the BufferedReader also closes the wrapped reader and the upload stream, and
			// the finally block does this even when a read fails.
			reader.close();
		}
        vstr = out.toString();
		
		fileContentToDataStoreBySeparator(vds, separator, vstr);
		

		return vds;
	}

	/**
	 * *****************************************************************
	 * 功能说明: 本函数可以读取XXXX.txt格式,并更新传入数据集
	 *	该函数可以在txt中过滤不要的行，包含beginLine和endLine		
	 * 1.按分隔符生成数据集([separator]可为#01等字符)
	 * 2.为了生成正确数据集,请求传入的数据集vds必须包含传入文件内所有字段,且字段名称一致
	 * 3.方法调用范例:
	 * 		首先定义数据集:
	 * 			DataStore vds = new DataStore();
	 * 			String[] colNames = {"COL1","COL2","COL3","COL4"};
	 * 			String[] colTypes = {"string","string","string","string"};
	 * 			vds.setColumnNames(colNames);
	 * 			vds.setColumnTypes(colTypes);	
	 * 		调用该方法:
	 * 			DataStore dbStart = TxtTool.Txt2Ds(cmf,vds,"#01",0,10);		
	 * *****************************************************************
	 * 
	 */
	public static DataStore Txt2Ds(CommonsMultipartFile file, DataStore vds,
			String separator, int beginLine, int endLine) throws Exception {
		StringBuffer out = new StringBuffer();
		String vstr = null;
		String line = null;
		InputStream in = file.getInputStream();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		int index = 0;
		try {
		for (line = reader.readLine(); line != null; line = reader.readLine()) {
			// index is 0-based and both bounds are inclusive, so beginLine 0 and endLine 10 keep
			// the first 11 lines. If beginLine is greater than endLine, nothing is kept and the
			// parser throws its empty-content BusinessException.
			if (index >= beginLine && index <= endLine) {
				out.append(line);
				out.append("\n");
			} else if (index > endLine) {
				// Once index passes endLine, the rest of the file is not read at all.
				break;
			}
			index++;
		}
		} finally {
			reader.close();
		}
		vstr = out.toString();

		fileContentToDataStoreBySeparator(vds, separator, vstr);

		return vds;
	}

	/**
	 * *****************************************************************
	 * 功能说明: 本函数可以读取XXXX.txt格式,并更新传入数据集
	 *	该函数可以在txt中过滤不要的行,只包含beginline		
	 * 1.按分隔符生成数据集([separator]可为#01等字符)
	 * 2.为了生成正确数据集,请求传入的数据集vds必须包含传入文件内所有字段,且字段名称一致
	 * 3.方法调用范例:
	 * 		首先定义数据集:
	 * 			DataStore vds = new DataStore();
	 * 			String[] colNames = {"COL1","COL2","COL3","COL4"};
	 * 			String[] colTypes = {"string","string","string","string"};
	 * 			vds.setColumnNames(colNames);
	 * 			vds.setColumnTypes(colTypes);	
	 * 		调用该方法:
	 * 			DataStore dbStart = TxtTool.Txt2Ds(cmf,vds,"#01",0);		
	 * *****************************************************************
	 * 
	 */
	public static DataStore Txt2Ds(CommonsMultipartFile file, DataStore vds,
			String separator, int beginLine) throws Exception {
		StringBuffer out = new StringBuffer();
		String vstr = null;
		String line = null;
		InputStream in = file.getInputStream();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		int index = 0;
		try {
		for (line = reader.readLine(); line != null; line = reader.readLine()) {
			if (index >= beginLine) {
				out.append(line);
				out.append("\n");
			}
			index++;
		}
		} finally {
			reader.close();
		}
		vstr = out.toString();

		fileContentToDataStoreBySeparator(vds, separator, vstr);

		return vds;
	}
	
	/**
	 * 功能说明：
	 * 根据分隔符和字段名，转换DataStore为文本文档字符串
	 * 
	 * @param pDs input，数据集
	 * @param pColNames input，字段数组
	 * @param pSeparator input, 分隔符号
	 * 
	 *  范例：
	 *  String[] vcols = (String[])vRequestData.get("columns");
	 *  String[] myStmt = vcols;
	 *  Bankaccount obj = (Bankaccount)ade.queryObject(Bankaccount.class,myStmt,filter,null);
	 *  String re_str = TxtTool.Ds2Str(obj.getBaccs(),myStmt,"#01");
	 *  vResponse.add("re_str",re_str);
	 * 
	 * @return
	 * 	返回已分隔符的文本字符长，换行符为\r\n
	 * @throws Exception
	 */
	public static String Ds2Str(DataStore pDs,String[] pColNames,String pSeparator) throws Exception {
		
		String colType = null;
		StringBuffer textBF = new StringBuffer();
		Object dob = new Object();
		int colNum = 0;
		String sep = pSeparator;
		
		colNum = pColNames.length;
		// An empty column array is rejected before any row is read, while a DataStore with no rows
		// yields "".
		if(colNum<1) throw new BusinessException("要转换的字段为空！");
		int rowNum = pDs.rowCount();
    for (int i = 0; i < rowNum; i++) 
    {
    	for(int colIdx=0;colIdx<colNum;colIdx++)
    	{
    		// Only the last column's separator is followed by "\r\n", so each line still ends with
    		// the separator: columns A,B with values x,y and "#01" give "x#01y#01\r\n".
    		if(colIdx==colNum-1) sep = pSeparator+"\r\n"; else sep = pSeparator;
    		
    		colType = pDs.getColumnType(pColNames[colIdx]);
    		dob = pDs.getObject(i,pColNames[colIdx]);
    		// A null cell becomes "" so it prints as an empty field, and the date branch checks
    		// for that "" so it is not cast to Date.
    		if(dob==null) dob = "";
    		if(colType.equals("string")||colType.equals("number")||colType.equals("boolean"))
    		{
        	textBF.append(dob.toString()+sep);    			
    		}
    		else if(colType.equals("date"))
    		{
        	textBF.append(("".equals(dob) ? "" : DateUtil.dateToString((Date)dob, "yyyyMMdd"))+sep);
    		}
    	}
      
    }		
    
    return textBF.toString();
	}

	/**
	 * 按分隔符把文本内容逐行拆分，按列类型写入数据集vds
	 */
	private static void fileContentToDataStoreBySeparator(DataStore vds, String separator, String vstr)
			throws BusinessException, AppException {
		String vcolType = null;
		String[] vrows = null;
		String[] vcols = null;
		String[] vcolNames = null;
		// Null or empty text falls to the final else and throws the empty-content
		// BusinessException, and a vds without column names throws the other one.
		if (vstr != null && !"".equals(vstr))
		{
		    vcolNames = vds.getColumnName();
		    if (null != vcolNames && vcolNames.length != 0) 
		    {		    	
		      // split drops trailing empty strings, so the "\n" appended after the last kept line
		      // does not create an extra row.
		      vrows = vstr.split("\n");
		      int n = vrows.length;
		      for (int i = 0; i < n; i++)
		      {
		        // The separator is used as a regular expression by split. Trailing empty fields
		        // vanish here, so a row whose last field is empty comes back short.
		        vcols = vrows[i].split(separator);
		        if (vcols.length != vcolNames.length)
		        {//特殊处理，以排除某些txt文件中dataStore列数与txt中列数不一致的问题
		        	// Inserting the marker between separators keeps empty fields as real elements.
		        	// With two columns, "x#01#01" becomes "x#01$sep$#01#01$sep$#01", which splits
		        	// into ["x","$sep$","","$sep$"], and removing "$sep$" leaves ["x",""]. The
		        	// "\\$" escapes make the replacement insert a literal $sep$.
		        	String[] vcolstemp = vrows[i].replaceAll(separator, separator+"\\$sep\\$"+separator).split(separator); 
		        	ArrayList<String> vcolsList = new ArrayList<String>(Arrays.asList(vcolstemp)); 
		        	vcolsList.removeAll(Arrays.asList(new String[]{"$sep$"})); 
		        	vcols = new String[vcolsList.size()];
		        	vcolsList.toArray(vcols);
		        	// The reported row number i+1 counts kept lines only, so with beginLine 3 the
		        	// file's fourth line is reported as row 1.
		        	if(vcols.length!=vcolNames.length){
			            throw new BusinessException("第" + (i + 1) + "行数据列数与要求列数不符合，请检查！"); 			        		
		        	}
		        }
		        // Values are written to row index i, which is the row just added only when vds had
		        // no rows before this call.
		        vds.addRow();
		        int colCount = vcolNames.length;
		        for (int col = 0; col < colCount; col++)
		        {
		          vcolType = vds.getColumnType(vcolNames[col]);
		          // Type names are compared exactly. A "number" field goes through
		          // Double.parseDouble, which throws NumberFormatException on an empty or
		          // non-numeric field, and a "date" field is parsed with yyyyMMdd.
		          if (vcolType.equals("string"))
		          {
		            vds.put(i, vcolNames[col], vcols[col]);
		          }
		          else if (vcolType.equals("number"))
		          {
		            vds.put(i, vcolNames[col], Double.parseDouble(vcols[col]));
		          }
		          else if (vcolType.equals("date"))
		          {
		            vds.put(i, vcolNames[col], DateUtil.stringToDate(vcols[col], "yyyyMMdd"));
		          }
		        }
		      }
		    }
		    else
		    {

		      throw new BusinessException("数据转换列为空，请检查！");
		    }
		}
		else {
		    throw new BusinessException("上传文件内容为空，请检查！");
		}
	}
	

}
