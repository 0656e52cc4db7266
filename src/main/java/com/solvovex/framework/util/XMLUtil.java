/*
 * Converts between a DataObject and a compact XML layout. Its root holds "s" children whose
 * attributes are single values, and "d" children, named by their "k" attribute, holding one "r"
 * element per DataStore row with one attribute per column. Each parser first copies every "s"
 * attribute into the result and then builds one DataStore per "d", turning the NULL_CHAR marker
 * back into null; they differ in how row values are typed. DataObjectToXmlString writes the same
 * layout, escaping strings through stripNonValidXMLCharacters and adding a "typelistfor"+name
 * single value for each DataStore, which isAllDataStoreWithTypeList checks and the type-converting
 * parser reads. XML strings pass checkXXE before parsing, and uploaded files are read with DOCTYPE
 * declarations disallowed.
 */
package com.solvovex.framework.util;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.taglib.theme.ThemeNames;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.web.multipart.commons.CommonsMultipartFile;

public class XMLUtil {
	/**
	 * These name the layout's parts: d is a data set element, s a single-value element, r a row,
	 * and k the data set attribute that holds its name.
	 */
	private static final String DataWindow_QName = "d";
	private static final String SingleValue_QName = "s";
	private static final String Row_QName = "r";
	private static final String DataWindow_Name = "k";
	/**
	 * This attribute value stands for null: addValueToStringBuffer writes it for a null value, and
	 * each parser maps it back to null.
	 */
	private static final String NULL_CHAR = "`k";
	/**
	 * 功能说明：
	 * <br>以XML串为输入，转换为DataObject对象。<br>
	 * 此XML串的格式示例如下：<br>
	 * <code>
	 * <p><s name="mwnk" age="pwd" height="178.85"/><d k="datawindow1"><r aa="add" bb="2003-4-5" effectivedates="20030303"/></d></p>
	 * </code><br>
	 * 此串转换为DataObject对象为：<br>
	 * <code>
	 * DataObject( <br>
	 * &nbsp;&nbsp; name:"mwnk"<br>
	 * &nbsp;&nbsp; age :"pwd"<br>
	 * &nbsp;&nbsp; height:"178.85"<br>
	 * &nbsp;&nbsp; datawindow1:DataStore(<br>
	 * &nbsp;&nbsp; &nbsp;&nbsp; rowno1: DataObject(aa:"add",bb:"2003-4-5",effectivedates:"20030303")<br>
	 * &nbsp;&nbsp; )<br>
	 * ) <br>
	 * </code><br>
	 * 
	 * @param xmlString	输入的XML字符串
	 * @return	输出的DataObject对象
	 * @exception AppException
	 */
	public static DataObject xmlStringToDataObject(String xmlString)  throws AppException {
		// Single values come back as Strings or null, and each data set sits under its k name. Row
		// values stay Strings except in columns named in that data set's dateColNames attribute.
		return parseByDom4j(xmlString);
	}
	
	/**
	 * 检查所有datastore是否带有typelist信息
	 * @param xmlString
	 * @return
	 * @throws AppException
	 */
	public static boolean isAllDataStoreWithTypeList(String xmlString) throws AppException {
		checkXXE(xmlString);
		
		Document doc = null;
		try 
		{
			doc = DocumentHelper.parseText(xmlString);
		} 
		catch (DocumentException e) 
		{
			// A parse failure is rethrown as AppException code -50 carrying the parser's message,
			// the same way in the other string parsers.
			throw new AppException(-50, "解析XML出错,错误原因:[" + e.getMessage()+ "]");
		}
		Element root = doc.getRootElement();
		// Only attribute names are collected, so a typelistfor attribute counts even when its
		// value is NULL_CHAR.
		Set<String> singleParaNames = new HashSet<String>();
		List<Element> singleParaNodes = root.elements(SingleValue_QName);
		for (Iterator<Element> iterator = singleParaNodes.iterator(); iterator.hasNext();) {
			Element s = iterator.next();
			for (int i = 0; i < s.attributeCount(); i++) {
				Attribute attr = s.attribute(i);
				singleParaNames.add(attr.getName());
			}

		}
		List<Element> datawindowNodes = root.elements(DataWindow_QName);
		for (Iterator<Element> it = datawindowNodes.iterator(); it.hasNext();) {
			Element dataWindowElement = it.next();
			String typeListName = "typelistfor" + dataWindowElement.attributeValue(DataWindow_Name);
			// The method returns false at the first "d" with no matching "typelistfor"+k single
			// value, and true when every "d" has one, including when there are none.
			if (!singleParaNames.contains(typeListName)) {
				return false;
			}
		}
		return true;
	}
	//按单值typelistfor+数据集名称中的类型转换数据集各列的值
	public static DataObject xmlStringToDataObjectWithDSTypeConvert(String xmlString)  throws AppException {
		return parseByDom4jWithDSTypeConvert(xmlString);
	}
	
	/**
	 * Single values are read before any data set, so result already holds the "typelistfor"+name
	 * string by the time each DataStore's type list is set from it.
	 */
	private static DataObject parseByDom4jWithDSTypeConvert(String xmlString)  throws AppException {
		
		checkXXE(xmlString);
		
		Document doc = null;
		try 
		{
			doc = DocumentHelper.parseText(xmlString);
		} 
		catch (DocumentException e) 
		{
			throw new AppException(-50, "解析XML出错,错误原因:[" + e.getMessage()+ "]");
		}
		DataObject result = new DataObject();
		Element root = doc.getRootElement();
		List<Element> singleParaNodes = root.elements(SingleValue_QName);
		for (Iterator<Element> iterator = singleParaNodes.iterator(); iterator.hasNext();) {
			Element s = iterator.next();
			for (int i = 0; i < s.attributeCount(); i++) {
				Attribute attr = s.attribute(i);
				
				String data = attr.getData().toString();
				if (NULL_CHAR.equals(data)) {
					result.put(attr.getName(),null);
				} else {
					result.put(attr.getName(),data);
				}
			}

		}
		List<Element> datawindowNodes = root.elements(DataWindow_QName);
		for (Iterator<Element> it = datawindowNodes.iterator(); it.hasNext();) {
			Element dataWindowElement = it.next();
			DataStore vds = new DataStore();
			// For example, a data set with k "ds1" takes its column types from the single value
			// "typelistfords1".
			String typelist = result.getString("typelistfor" + dataWindowElement.attributeValue(DataWindow_Name));
			vds.setTypeList(typelist);
			List<Element> datawindowRowNodes = dataWindowElement.elements(Row_QName);
			for (Iterator<Element> iterator1 = datawindowRowNodes.iterator(); iterator1.hasNext();) {
				Element rowElement = iterator1.next();
				DataObject rowObject = new DataObject();
				for (int i = 0; i < rowElement.attributeCount(); i++) {
					Attribute attr = rowElement.attribute(i);
					
					String data = attr.getData().toString();
					if (NULL_CHAR.equals(data)) {
						rowObject.put(attr.getName(),null);
					} else {
							//如果能找到这个列对应的类型列表,那么看看是不是真正该列的类型
							//如果找不到,要不客户端没有传，要不就是SELECT的列得不到类型列表，按字符串处理
							String type = vds.getTypeMap().get(attr.getName());
							// A column missing from the type map, or typed string, stays a String;
							// the "null" type and any unrecognised type also keep the raw text.
							if(type == null || type.equalsIgnoreCase("string"))
							{
								rowObject.put(attr.getName(),data.toString());
							}
							else if(type.equalsIgnoreCase("number"))
							{
								// A number goes through StringUtil.stringToDouble and a date
								// through the one-argument DateUtil.stringToDate.
								rowObject.put(attr.getName(),StringUtil.stringToDouble(data.toString()));
							}
							else if(type.equalsIgnoreCase("date"))
							{
								rowObject.put(attr.getName(),DateUtil.stringToDate(data.toString()));
							}
							else if(type.equalsIgnoreCase("boolean"))
							{
								// new Boolean(data) is true only for "true" in any letter case,
								// and any other text gives false.
								rowObject.put(attr.getName(),new Boolean(data));
							}
							else if(type.equalsIgnoreCase("null"))
							{
								rowObject.put(attr.getName(),data);
							}
							else
							{
								rowObject.put(attr.getName(),data);
							}
					}
				}
				vds.addRow(rowObject);
			}
			result.put(dataWindowElement.attributeValue(DataWindow_Name),vds);
		}
		return result;
	}
	
	private static DataObject parseByDom4j(String xmlString)  throws AppException {
		
		checkXXE(xmlString);
		
		Document doc = null;
		String[] colNames = null;
		List<String> dateColNameList = null;
		try 
		{
			doc = DocumentHelper.parseText(xmlString);
		} 
		catch (DocumentException e) 
		{
			throw new AppException(-50, "解析XML出错,错误原因:[" + e.getMessage()+ "]");
		}
		DataObject result = new DataObject();
		Element root = doc.getRootElement();
		List<Element> singleParaNodes = root.elements(SingleValue_QName);
		for (Iterator<Element> iterator = singleParaNodes.iterator(); iterator.hasNext();) {
			Element s = iterator.next();
			for (int i = 0; i < s.attributeCount(); i++) {
				Attribute attr = s.attribute(i);
				
				String data = attr.getData().toString();
				if (NULL_CHAR.equals(data)) {
					result.put(attr.getName(),null);
				} else {
					result.put(attr.getName(),data);
				}
			}

		}
		List<Element> datawindowNodes = root.elements(DataWindow_QName);
		for (Iterator<Element> it = datawindowNodes.iterator(); it.hasNext();) {
			Element dataWindowElement = it.next();
			// Resetting the list for each data set stops one set's dateColNames from applying to a
			// later set that lacks the attribute.
			dateColNameList = null;
			for (int j = 0; j < dataWindowElement.attributeCount(); j++) {
				Attribute attr = dataWindowElement.attribute(j);
				// Only columns listed in dateColNames, comma-separated, are parsed as dates with
				// "yyyyMMddHHmmss", and an empty value there becomes null. All other values stay
				// strings.
				if("dateColNames".equals(attr.getName())){
					String data = attr.getData().toString();
					// The names are split on "," without trimming, so "a, b" yields " b", which
					// matches no column.
					colNames = data.split(",");//若xml中无该属性，值为null;
					dateColNameList = Arrays.asList(colNames);
				}
			}
			
			DataStore vds = new DataStore();
			List<Element> datawindowRowNodes = dataWindowElement.elements(Row_QName);
			for (Iterator<Element> iterator1 = datawindowRowNodes.iterator(); iterator1.hasNext();) {
				Element rowElement = iterator1.next();
				DataObject rowObject = new DataObject();
				for (int i = 0; i < rowElement.attributeCount(); i++) {
					Attribute attr = rowElement.attribute(i);
					
					String data = attr.getData().toString();
					String colName = attr.getName();
					if (NULL_CHAR.equals(data)) {
						rowObject.put(attr.getName(),null);
					}else{
						if(dateColNameList==null || !dateColNameList.contains(colName)){
							rowObject.put(attr.getName(),data);
						}else{
							//对于日期类型特殊处理,值可以为null和有效日期
							if(data==null || "".equals(data)){
								rowObject.put(attr.getName(),null);
							}else{
								// For example, "20030303120000" is parsed as a Date, while values
								// in other columns stay Strings.
								rowObject.put(attr.getName(),DateUtil.stringToDate(data, "yyyyMMddHHmmss"));
							}
						}
					}
				}
				vds.addRow(rowObject);
			}
			
			
			result.put(dataWindowElement.attributeValue(DataWindow_Name),vds);
		}
		return result;
	}


  public static String DataObjectToXmlString(DataObject result) throws AppException
  {
  	// The declaration names GBK, and the elements are wrapped in a root "p"; a null DataObject
  	// gives just the declaration and an empty "p" element.
  	StringBuffer sb = new StringBuffer("<?xml version=\"1.0\" encoding=\"GBK\"?><p>");
		sb.append(doParseByDom4j(result)).append("</p>");
		return sb.toString();
  }
  
  private static String doParseByDom4j(DataObject result) throws AppException
  {
		if(result == null)
		{
			return "";
		}
		// Single values and data sets build up in separate buffers and are joined with all "s"
		// elements first, so every single value, including each typelistfor entry, comes before
		// the first "d".
		StringBuffer sb_sp = new StringBuffer();
		StringBuffer sb_ds = new StringBuffer();
		// 组装单值
		
		
		String key = null;
		Object value = null;
		for (Iterator<String> it = result.keySet().iterator(); it.hasNext();) {
			key = it.next();
			value = result.get(key);

			// A nested DataObject's entries become attributes of one "s" element and its own key
			// is not written, so parsing returns those entries as top-level single values.
			if (value instanceof DataObject)// 子DataObject的各项写入同一个单值元素
			{
				sb_sp.append("<").append(SingleValue_QName).append(" ");
				DataObject childDataObject = (DataObject) value;
				Iterator<String> childit = childDataObject.keySet().iterator();
				String childKey = null;
				Object childValue = null;
				while (childit.hasNext()) {
					childKey = childit.next();
					childValue = childDataObject.get(childKey);
					addValueToStringBuffer(sb_sp, childKey, childValue);
				}
				sb_sp.append("/>");
			} else {
				// 是数据集
				if (value instanceof DataStore) {
					// Each row becomes one "r" element whose attributes are that row's keys and
					// formatted values.
					sb_ds.append("<d k=\"").append(key).append("\" >");
					for (int i = 0; i < ((DataStore) value).rowCount(); i++) {
						DataObject childDataObject = ((DataStore) value).get(i);
						Iterator<String> childit = childDataObject.keySet().iterator();
						String childKey = null;

						Object childValue = null;
						sb_ds.append("<").append(Row_QName).append(" ");
						while (childit.hasNext()) {
							childKey = childit.next();
							childValue = childDataObject.get(childKey);
							addValueToStringBuffer(sb_ds, childKey, childValue);
						}
						sb_ds.append("/>");
					}
					sb_ds.append("</d>");
					// 在单值里面写typelistfor+datawindowname
					sb_sp.append("<").append(SingleValue_QName).append(" ")
							.append("typelistfor").append(key).append("=\"")
							.append(((DataStore) value).getTypeList()).append(
									"\" />");
				} else {
					// Every other top-level value, null included, gets its own "s" element, and
					// addValueToStringBuffer throws for an unsupported type.
					sb_sp.append("<").append(SingleValue_QName).append(" ");
					addValueToStringBuffer(sb_sp, key, value);
					sb_sp.append("/>");
				}
			}
		}
		return sb_sp.append(sb_ds).toString();
	}

	/**
	 * 根据value的类型，自动处理并加到StringBuffer里, 此StringBuffer用来准备转换为发送XMl串
	 * @param sb
	 * @param key
	 * @param value
	 * @throws AppException
	 * @return 返回结果同时回加到sb里
	 */
	private static StringBuffer addValueToStringBuffer(StringBuffer sb, String key, Object value) throws AppException{
		// Each branch appends key="text" followed by a space, so the attributes of one element are
		// space-separated. null matches no instanceof test and reaches the final else.
		if (value instanceof Date) {
			sb.append(key).append("=\"").append(DateUtil.dateTimeToString((Date) value)).append("\" ");
		} else if (value instanceof Integer) {
			sb.append(key).append("=\"").append(DataFormat.formatInt((Integer) value)).append("\" ");
		} else if (value instanceof BigDecimal) {
			// BigDecimal output depends on ThemeNames.THEME_TYPE: "default" formats its double
			// value with DataFormat.formatDouble(…, 8), and "ext" writes BigDecimal.toString.
			if(ThemeNames.THEME_TYPE.equalsIgnoreCase("default"))
			{
				//默认值为 8, 老标签使用此配置
				sb.append(key).append("=\"").append(DataFormat.formatDouble(((BigDecimal) value).doubleValue(), 8)).append("\" ");
			}
			else if(ThemeNames.THEME_TYPE.equalsIgnoreCase("ext"))
			{
				//EXT 标签使用此配置
				sb.append(key).append("=\"").append(((BigDecimal) value).toString()).append("\" ");
			}
		}
		// long类型处理,大数字字段对应java中long型
		else if (value instanceof Long) {
			// A Long is rejected with AppException under the "default" theme and written as plain
			// decimal text under "ext".
			if(ThemeNames.THEME_TYPE.equalsIgnoreCase("default"))
			{
				throw new AppException(-50,"服务传入参数值【" + value + "】的格式为【" + value.getClass().getName() + "】,可接受的格式为：Date,int,double,String,boolean!");
			}
			else if(ThemeNames.THEME_TYPE.equalsIgnoreCase("ext"))
			{
				//EXT 标签使用此配置
				sb.append(key).append("=\"").append(Long.toString((Long) value)).append("\" ");
			}
			
		} else if (value instanceof Double) {
			sb.append(key).append("=\"").append(DataFormat.formatDouble(((Double) value).doubleValue(), 8)).append("\" ");
		} else if (value instanceof Boolean) {
			sb.append(key).append("=\"").append(DataFormat.formatBoolean(((Boolean) value).booleanValue())).append("\" ");
		} else if (value instanceof String) {
			//先输出字符串
			value = replaceSpecialChr((String) value);
			// Only String values are filtered and escaped; numeric, date and boolean text is
			// appended exactly as formatted.
			sb.append(key).append("=\"").append((String) value).append("\" ");
		} else {
			if (value == null) {
				// A null value is written as NULL_CHAR, which the parsers read back as null.
				sb.append(key).append("=\"").append(NULL_CHAR).append("\" ");
			} else {
				throw new AppException(-50,"服务传入参数值【" + value + "】的格式为【" + value.getClass().getName()
						+ "】,可接受的格式为：Date,int,double,String,boolean!");
			}
		}
		return sb;
	}
	
	/**
	 * 检查特殊字符并替换处理
	 * @param o
	 * @return
	 */
	public static Object replaceSpecialChr(String o)
	{
		// The String result is returned typed as Object, so callers cast it back, as
		// addValueToStringBuffer does.
		return stripNonValidXMLCharacters(o);
	}
	
	/**
	 * 将XML特殊字符转义为实体
	 * @param in
	 * @return
	 */
	private static String filterSpecialChars(char in) {
		switch(in)
		{
		// Newline, carriage return and tab become character references because XML attribute-value
		// normalization turns literal ones into spaces. "a\nb" is written as "a&#xA;b" and reads
		// back with its newline.
		case '<' : return "&lt;"; 
		case '>' : return "&gt;"; 
		case '&' : return "&amp;"; 
		case '\'' : return "&apos;"; 
		case '\"' : return "&quot;"; 
		//换行符
		case 0x0A : return "&#xA;";
		case 0xD : return "&#xD;";
		//制表符
		case 0x9 : return "&#x9;";
		}
		// Any other char is returned unchanged, so 'a' gives "a".
		return String.valueOf(in);
	}
	
	/**
	 * Keeps only code points in the XML 1.0 Char ranges, silently drops the rest, and escapes the
	 * kept BMP characters through filterSpecialChars; for example "a<b" followed by U+0001 becomes
	 * "a&lt;b".
	 */
	public static String stripNonValidXMLCharacters(String in) { 
		StringBuffer out = new StringBuffer(); // Used to hold the output. 
		int current; // Used to reference the current code point. 
		
		if ("".equals(in)) return ""; // vacancy test. 
		// Stepping by Character.charCount moves past both chars of a surrogate pair so it is read
		// as one code point. A lone surrogate comes back from codePointAt as its own value,
		// between 0xD800 and 0xDFFF, which lies outside every kept range and is dropped.
		for (int i = 0; i < in.length(); i += Character.charCount(current)) { 
			current = in.codePointAt(i); // NOTE: No IndexOutOfBoundsException caught here; it should not happen. 
			if ((current == 0x9) || 
					(current == 0xA) || 
					(current == 0xD) || 
					((current >= 0x20) && (current <= 0xD7FF)) || 
					((current >= 0xE000) && (current <= 0xFFFD)) || 
					((current >= 0x10000) && (current <= 0x10FFFF))) {
				// A code point above 0xFFFF cannot be cast to one char, so it is appended as its
				// surrogate pair without escaping, since none of the escaped characters is in that
				// range.
				out.append(current <= 0xFFFF ? filterSpecialChars((char) current) : new String(Character.toChars(current)));
			}
		} 
		return out.toString(); 
	} 
	
	/**
	 * ****************************************************************
	 * 功能说明: 解析上传的XML文件,封装成DataObject
	 * @param attachFile XML文件,类型为CommonsMultipartFile
	 *
	 ****************************************************************
	 * 
	 */
	public static DataObject xmlFileToDataObject(CommonsMultipartFile attachFile) throws AppException 
	{
		
		return parseFileByDom4j(attachFile);
	}
	
	/**
	 * Unlike the string parsers, this one applies neither dateColNames nor type lists: every value
	 * stays a String, with NULL_CHAR mapped to null.
	 */
	private static DataObject parseFileByDom4j(CommonsMultipartFile attachFile) throws AppException 
	{
		//使用dom4j对xml文件进行解析
		SAXReader saxReader = new SAXReader();
		Document doc = null;
		
		try 
		{
			//禁止DOCTYPE声明,防止外部实体注入
			saxReader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			doc = saxReader.read(attachFile.getInputStream());
		} 
		catch (Exception e) 
		{
			throw new AppException(-50, "解析XML出错,错误原因:[" + e.getMessage()+ "]");
		}
		
		DataObject result = new DataObject();
		Element root = doc.getRootElement();
		List<Element> singleParaNodes = root.elements(SingleValue_QName);
		for (Iterator<Element> iterator = singleParaNodes.iterator(); iterator.hasNext();) 
		{
			Element s = iterator.next();
			for (int i = 0; i < s.attributeCount(); i++) 
			{
				Attribute attr = s.attribute(i);
				String data = attr.getData().toString();
				if (NULL_CHAR.equals(data)) 
				{
					result.put(attr.getName(),null);
				} 
				else 
				{
					result.put(attr.getName(),data);
				}
			}

		}
		List<Element> datawindowNodes = root.elements(DataWindow_QName);
		for (Iterator<Element> it = datawindowNodes.iterator(); it.hasNext();) 
		{
			Element dataWindowElement = it.next();
			DataStore vds = new DataStore();
			List<Element> datawindowRowNodes = dataWindowElement.elements(Row_QName);
			for (Iterator<Element> iterator1 = datawindowRowNodes.iterator(); iterator1.hasNext();) 
			{	
				
				Element rowElement = iterator1.next();
				DataObject rowObject = new DataObject();
				for (int i = 0; i < rowElement.attributeCount(); i++) 
				{
					Attribute attr = rowElement.attribute(i);
					
					String data = attr.getData().toString();
					if (NULL_CHAR.equals(data)) 
					{
						rowObject.put(attr.getName(),null);
					} 
					else 
					{
						rowObject.put(attr.getName(),data);
					}
				}
				vds.addRow(rowObject);
			}
			result.put(dataWindowElement.attributeValue(DataWindow_Name),vds);
		}
		return result;
		
	}
	/**
	 * This is a plain substring test on the raw text, made before DocumentHelper.parseText. A null
	 * string returns without a check, and the exception message quotes the whole input.
	 */
	private static void checkXXE(String xmlStr) throws AppException 
	{
		if(xmlStr == null)
		{
			return;
		}
		else if(xmlStr.indexOf("<!DOCTYPE") > -1 || xmlStr.indexOf("<!ENTITY") > -1)
		{
			throw new AppException("xml中不能携带【ENTITY】或【DOCTYPE】信息: 【" + xmlStr + "】");
		}
	}

	public static void main(String[] args) throws AppException
	{
		String xmlStr = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE a [<!ENTITY test SYSTEM \"http://203.0.113.10:8089/sef/demo.do?method=verifyDDA\">]><root>&test;</root>";
		// This input contains "<!DOCTYPE", so checkXXE throws AppException here and the exception
		// propagates out of main.
		xmlStringToDataObject(xmlStr);
		DataObject vdo = new DataObject();
		vdo.put("a","a\nb");
		String xml = DataObjectToXmlString(vdo);
		System.out.println(xml);
		
		DataObject vdo2 = xmlStringToDataObject(xml);
		System.out.println(vdo2);
	}
}
