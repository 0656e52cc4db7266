/*
 * Builds a PrintInfo from an XML file read with dom4j. buildFromXml checks the name, then parses
 * the file with external entities and external DTD loading turned off. It walks the root's
 * children: ROWDATA elements become DataStores, and every other child is treated as a group whose
 * children become single values. This matches the layout PrintInfo.toXmlString writes, so its
 * ALIASDATA and ROWDATA blocks read back into a PrintInfo.
 */
package com.solvovex.framework.printer.data;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.printer.assemble.exception.PrinterAssembleException;
import com.solvovex.framework.util.DataStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class PrintInfoFactory
{
	public static PrintInfo buildFromXml(String xmlFileName) throws PrinterAssembleException,AppException
	{
		String fileName=xmlFileName;
		// A null name is refused before any file access.
		if(null==fileName)
		{
			throw new PrinterAssembleException("xml文件名为空!");
		}

		PrintInfoFactory pif=new PrintInfoFactory();
		Document doc=pif.getDocumentByFileName(fileName);
		return pif.getPiFromXML(doc);		
		
	}
	public PrintInfo buildEmptyInfo()
	{
		return new PrintInfo();
	}
	

	private Document getDocumentByFileName(String fileName) throws PrinterAssembleException
	{
		SAXReader reader=new SAXReader();
		File fname = new File(fileName);
		Document document=null;

		// The file must exist; otherwise the missing-file exception below is thrown.
		if (fname.exists() || fname.isFile()  )
		{
			try
			{
				// 禁止解析外部实体
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				// Any failure from setting the features or from parsing, including malformed XML,
				// is reported as one open-failed exception naming the file.
				document=reader.read(fname);
			}catch (Exception e)
			{
				throw new PrinterAssembleException("xml文件["+fileName+"]打开失败!");
			}
		}
		else
		{
			throw new PrinterAssembleException("xml文件["+fileName+"]不存在!");
		}
		return  document;
	}
	
	

	private Element getRootElement(Document doc)
	{
		if(null==doc)
		{
			return null;
		}
		return doc.getRootElement();
	}
	
	
	
	private PrintInfo getPiFromXML(Document doc) throws PrinterAssembleException, AppException
	{
		PrintInfo pi=this.buildEmptyInfo();
		Element element=getRootElement(doc);
		Element vElement=element;
		// A null document or root yields an empty PrintInfo instead of an error.
		if(vElement==null)
		{
			return pi;
		}
		ArrayList al=this.getChildElement(vElement);
		for(int i=0;i<al.size();i++)
		{
			Element elmnt=(Element)al.get(i);
			String name=elmnt.getName();
			// The tag check ignores case, so rowdata also counts; any other tag, such as
			// ALIASDATA, is read as a group of single values.
			if("ROWDATA".equalsIgnoreCase(name))
			{ 
				this.getDsPiFromXml(elmnt,pi);
			}
			else
			{
				this.getSinglePiFromElement(elmnt,pi);
			}
		}//end for
		
		return pi;		
		
	}//end getPiFromXML

	/**
	 * 获取element下一层的所有子元素
	 * @param element
	 */
	private ArrayList getChildElement(Element element)
	{
		ArrayList arraylist=new ArrayList();
		Element vElement=element;
		if(null==vElement)
		{
			return arraylist;
		}
		// Only direct children are collected; deeper levels are left to the callers.
		Iterator i=vElement.elementIterator();
		while(i.hasNext())
		{
			Element elmnt=(Element)i.next();
			arraylist.add(elmnt);
		}
		return arraylist;
	}
	private void getSinglePiFromElement(Element e,PrintInfo pInfo) throws PrinterAssembleException
	{
		PrintInfo pi=pInfo;
		Element element=e;
		if(element==null)
		{
			throw new PrinterAssembleException("处理xml文件得到变量时，传入元素为空!");
		}
		Iterator j=element.elementIterator();
		while(j.hasNext())
		{
			Element et=(Element)j.next();
			// Each child's name and text become one single value stored as a String; a name
			// repeated here or in another group overwrites the earlier value.
			pi.putSingleValue(et.getName(),et.getText());
		}//end while(j)
	}	
		
	private void getDsPiFromXml(Element e,PrintInfo pInfo) throws PrinterAssembleException, AppException
	{
		PrintInfo pi=pInfo;
		Element element=e;
		if(element==null)
		{
			throw new PrinterAssembleException("处理xml文件得到数据集时，传入元素为空!");
		}
		// The data set name comes from the name attribute; a repeated name replaces the DataStore
		// stored earlier under it.
		String vDsName = element.valueOf("@name");
		DataStore vds = getDsFromDataElement(element);
		pi.putDataStore(vDsName,vds);							
	}
		
	private DataStore getDsFromDataElement(Element e) throws PrinterAssembleException, AppException
	{
		DataStore vds=new DataStore();
		Element element=e;
		if(e==null)
		{
			return vds;
		}
		int i=0;
		Iterator j=element.elementIterator();
		while(j.hasNext())
		{
			// Every child counts as a row whatever its tag, and i tracks its index: the second
			// child is row 1, and each of its own children is put into that row as column name and
			// text.
			Element elmnt=(Element)j.next();
			vds.addRow();
			Iterator k=elmnt.elementIterator();
			while(k.hasNext())
			{
				Element et=(Element)k.next();
				try
				{
					vds.put(i,et.getName(),et.getText());
				}catch(AppException appe)
				{
					// The message names the row index, column and value, so a failing cell in the
					// second row reports row [1].
					throw new PrinterAssembleException("DataStore put参数不成功，第["+i+"]行，名字["
										+et.getName()+"]，值["+et.getText()+"]有误!");
				}
			}//end while(k)
			i++;
		}//end while(j)
		
		return vds;
	}

}
