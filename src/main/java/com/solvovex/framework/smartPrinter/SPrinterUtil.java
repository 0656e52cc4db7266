/*
 * Converts a raw print string into JSON for the browser. It strips page-size markers, takes the
 * first template name, and removes every template-name marker. It then puts the content into
 * "html", "lodop" or both, next to "mbmc". Strings containing "~n" are first turned into HTML by
 * SPrinter and then run through the same method again.
 */
package com.solvovex.framework.smartPrinter;

import com.solvovex.framework.exception.AppException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class SPrinterUtil
{
	/**
	 * 打印串中可能带有形如<--pageSizeBegin:...pageSizeEnd-->的纸张信息，
	 * 需要去掉此信息再传递给浏览器
	 * 另外还需要单独将打印模板名称分割出来
	 * @throws AppException
	 */
	public static String convert_DataToBePrinted_To_DataToBeTransferredToBrowser(String dataToBePrinted) throws AppException
	{
		try
		{
			// Page-size info is stripped first. The template name must be read before
			// removeTemplateName deletes all the name markers.
			dataToBePrinted = removePageSizeInfo(dataToBePrinted);
			String mbmc = getTemplateName(dataToBePrinted);
			
			String dataToBePrintedWithoutMbmc = removeTemplateName(dataToBePrinted);

			// Null or empty input, or input that held only markers, yields null instead of JSON.
			if(dataToBePrintedWithoutMbmc==null||"".equals(dataToBePrintedWithoutMbmc))
				return null;
			
			//如果打印串中包含~n这种条码回车换行符，则需要将其解析成html
			if(dataToBePrintedWithoutMbmc.indexOf("~n")!=-1)
			{
				// The converted HTML goes through this whole method again, and mbmc is the one
				// read above.
				SPrinter sPrinter = new SPrinter();
				String converted = SPrinterUtil.convert_DataToBePrinted_To_DataToBeTransferredToBrowser(sPrinter.resolveTxtStrToHTML(dataToBePrintedWithoutMbmc));
				// A null result from the nested call is passed straight through.
				if(converted==null)
					return null;
				JSONObject r = new JSONObject(converted);
				r.put("mbmc",mbmc);
				return r.toString();
			}
			
			//如果有html预览串，则放到html字段中，打印串放到lodop字段中
			if(dataToBePrintedWithoutMbmc.indexOf("this.LODOP")!=-1&&dataToBePrintedWithoutMbmc.indexOf("<!--dw-htmlpreviewstr-begin-->")!=-1)
			{
				StringBuffer htmlPreview = new StringBuffer();
				// The lookbehind and lookahead keep the markers themselves out of the match. The
				// lazy quantifier keeps each begin/end pair separate. For example, blocks "a" and
				// "b" are concatenated into html "ab".
				String regx4HtmlPreview = "(?<=<!--dw-htmlpreviewstr-begin-->)[\\s\\S]*?(?=<!--dw-htmlpreviewstr-end-->)";
				Pattern pattern4HtmlPreview = Pattern.compile(regx4HtmlPreview);
				Matcher matcher4HtmlPreview = pattern4HtmlPreview.matcher(dataToBePrintedWithoutMbmc);
				while(matcher4HtmlPreview.find())
				{
					htmlPreview.append(matcher4HtmlPreview.group());
				}
				
				// Removes each preview block together with its markers, leaving only the LODOP
				// script.
				String lodop = dataToBePrintedWithoutMbmc.replaceAll("<!--dw-htmlpreviewstr-begin-->[\\s\\S]*?<!--dw-htmlpreviewstr-end-->", "");
				JSONObject o = new JSONObject();
				o = new JSONObject();
				o.put("html", htmlPreview.toString());
				o.put("mbmc",mbmc);
				o.put("lodop", lodop);
				return o.toString();
			}
			
			//如果压根没有html预览串，则全部放到lodop字段中
			if(dataToBePrintedWithoutMbmc.indexOf("this.LODOP")!=-1&&dataToBePrintedWithoutMbmc.indexOf("<!--dw-htmlpreviewstr-begin-->")==-1)
			{
				JSONObject o = new JSONObject();
				o = new JSONObject();
				o.put("mbmc",mbmc);
				o.put("lodop", dataToBePrintedWithoutMbmc);
				return o.toString();
			}
			
			//默认只有html打印串
			JSONObject o = new JSONObject();
			o = new JSONObject();
			o.put("mbmc",mbmc);
			o.put("html", dataToBePrintedWithoutMbmc);
	        return o.toString();

		} catch (Exception ex)
		{
			// Any failure, including a JSON parse error of the nested result, is wrapped as
			// AppException.
			throw new AppException(ex);
		}
	}
	
	
	/**
	 * 字符串中可能含有多个<!--dw-mbmc:模板名称-->，
	 * 下面的函数只取第一个<!--dw-mbmc:及后面对应的模板名称
	 */
	private static String  getTemplateName(String dataToBePrinted)
	{
		if(dataToBePrinted==null||"".equals(dataToBePrinted))
			return null;

		// "." does not match line breaks, and the lazy match stops at the first "-->". So a name
		// cannot span lines or contain "-->". Only the first marker found is used.
		String regx4Mbmc = "(?<=<!--dw-mbmc:).*?(?=-->)";
		Pattern pattern4Mbmc = Pattern.compile(regx4Mbmc);
		Matcher matcher4Mbmc = pattern4Mbmc.matcher(dataToBePrinted);
		if(matcher4Mbmc.find()){
			return matcher4Mbmc.group();
		}else
			return null;
	}
	
	private static String removeTemplateName(String dataToBePrinted)
	{
		if(dataToBePrinted==null||"".equals(dataToBePrinted))
			return null;

		
		// Removes every marker, not only the first one read by getTemplateName.
		return dataToBePrinted.replaceAll("<!--dw-mbmc:.*?-->", "");
	}
	
	private static String removePageSizeInfo(String dataToBePrinted)
	{
		if(dataToBePrinted==null||"".equals(dataToBePrinted))
			return null;
		
		// This marker starts with "<--", not "<!--". Without DOTALL, a marker spanning lines is
		// left in place.
		return dataToBePrinted.replaceAll("<--pageSizeBegin:.*?pageSizeEnd-->", "");
	}
}
