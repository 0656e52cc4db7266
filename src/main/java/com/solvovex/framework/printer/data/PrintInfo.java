/*
 * Collects the data for one print job in two maps, one of named DataStores for tabular data and
 * one of named single values, and serialises both into one XML string. The protected constructor
 * limits creation to this package and subclasses; PrintInfoFactory builds instances and fills them
 * through the put methods. The getters throw PrinterAssembleException for unknown names.
 * toXmlString writes an ALIASDATA block of single values, then one ROWDATA block per DataStore,
 * the same layout PrintInfoFactory reads back.
 */
package com.solvovex.framework.printer.data;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.printer.assemble.exception.PrinterAssembleException;
import com.solvovex.framework.util.DataStore;

import java.util.HashMap;
import java.util.Set;

public class PrintInfo 
{

	/**
	 * Maps names to DataStore objects; the casts in getDataStore rely on putDataStore being the
	 * only writer.
	 */
	private HashMap allDS = null;			
	/**
	 * Maps names to single values of any type; a null value is allowed and reads back as an empty
	 * string.
	 */
	private HashMap allSingleValue = null;	
	
	
	protected PrintInfo()
	{
		allDS=new HashMap();
		allSingleValue = new HashMap();
	}
		
	/**
	 * Reusing a name replaces the earlier DataStore.
	 */
	public void putDataStore(String paraName,DataStore paraValue) throws PrinterAssembleException
	{
		if(allDS==null)
			throw new PrinterAssembleException("PrintInfo初始化失败，不能执行putDataStore方法!");
		else
			allDS.put(paraName,paraValue);	
	}
	
	public DataStore getDataStore(String paraName) throws PrinterAssembleException
	{
		// A missing name throws, while a name stored with a null DataStore returns null.
		if(!allDS.containsKey(paraName))					
			throw new PrinterAssembleException("PrintInfo不存在名称为:"+paraName+"的DataStore");
		else
			return (DataStore)allDS.get(paraName);		
	}
	
	public void putSingleValue(String paraName,Object obj) throws PrinterAssembleException
	{
		if(allSingleValue==null)
			throw new PrinterAssembleException("PrintInfo初始化失败，不能执行putSingleValue方法!");
		else
			allSingleValue.put(paraName,obj);	
	}
	
	public Object getSingleValue(String paraName) throws PrinterAssembleException 
	{
		Object item = null;
		if(!allSingleValue.containsKey(paraName))
			throw new PrinterAssembleException("不存在名称为:"+paraName+"的Item!");
		else
		{
			Object vSingleValue = allSingleValue.get(paraName);
			// A key stored with null reads back as "", so toXmlString writes an empty element
			// instead of the text null.
			if(null==vSingleValue)
			{
				item = "";
			}else 
			{
				item = vSingleValue;
			}
		}
		return item;		
	}
	
	// 转义XML文本中的特殊字符
	private static String escapeXml(String text)
	{
		// & must be replaced first, or the entities added afterwards would be escaped again: '<'
		// gives &lt;, not &amp;lt;.
		return text.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;").replace("\"","&quot;");
	}
	
	public String toXmlString() throws  PrinterAssembleException, AppException
	{
		StringBuffer sb=new StringBuffer();
			sb.append("<?xml version=\"1.0\" encoding=\"GBK\" ?>");  //编码方式
			sb.append("<EtCell>");
			if(allSingleValue!=null)
			{
				sb.append("<ALIASDATA>");
				// Keys come out in HashMap order, not insertion order, so element order in the
				// output may differ from the order values were put.
				Set keys=allSingleValue.keySet();
				Object[] obj=keys.toArray();
				for(int i=0;i<obj.length;i++)
				{
					String sname=obj[i].toString();
					// Keys and column names become element names without escaping; only text
					// content and the name attribute go through escapeXml.
					sb.append("<").append(sname).append(">");
					Object scontent=this.getSingleValue(sname);
					sb.append(escapeXml(String.valueOf(scontent)));
					sb.append("</").append(sname).append(">");
				}// end for
				sb.append("</ALIASDATA>");  
			}//end if(allSingleValue!=null)
		
			
		if(allDS!=null)
		{
			Set dsSet = allDS.keySet();
			Object[] obj=dsSet.toArray();
			
				for(int i=0;i<obj.length;i++)
				{
					String dsname=obj[i].toString();
					DataStore vds=this.getDataStore(dsname);
					sb.append("<ROWDATA name=\"").append(escapeXml(dsname)).append("\">");
					// Each DataStore row becomes one ROW element with one child per column; a null
					// cell gives an empty element, e.g. <ROW><A>1</A><B></B></ROW>.
					for(int j=0;j<vds.rowCount();j++)
					{
						sb.append("<ROW>");
						String[] columns=vds.getColumnName();
						for(int k=0;k<columns.length;k++)
						{
							String columnname=columns[k];
							sb.append("<").append(columnname).append(">");
							Object object=vds.getObject(j,columnname);
							if(object==null)
							{
								
							}else
							{
								sb.append(escapeXml(object.toString()));
							}
							sb.append("</").append(columnname).append(">");
						}//end for(int k=0;k<columns.length;k++)
						sb.append("</ROW>");						
					}//end for
					sb.append("</ROWDATA>");					
				} //end for
			
		}// end if(allDS!=null)
		
			sb.append("</EtCell>");
			
			
		
		return sb.toString();
	}
	
	
	
}	//end class PrintInfo
