/*
 * Adapts a DataStore to Jasper's row-cursor data source. next moves a row index that starts at -1,
 * and getFieldValue reads the named column of the current row.
 */
package com.solvovex.framework.smartPrinter;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataStore;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

/**
 * 打印参数加载类，从DataStore中加载打印参数 供Jasper引擎使用
 */
public class DataStoreLoader implements JRDataSource {
	private DataStore iDsToPrint;
	private int iCurrentLine = -1;
	
	public DataStoreLoader(DataStore vds)
	{
		iDsToPrint = vds;
		iCurrentLine = -1;
	}
	
	/**
	 * 供jasper引擎调用，获取当前行指定字段的值  
	 * @param field  域 	
	 * @return  域值
	 */
	public Object getFieldValue(JRField field) throws JRException {
		if (null == iDsToPrint)
		{
			return null;
		}
		// Past the last row, null is returned instead of reading out of range.
		if (iCurrentLine > (iDsToPrint.rowCount()-1))
		{
			return null;
		}
		else
		{
			try{
				return iDsToPrint.getObject(iCurrentLine, field.getName());
			}catch(AppException e)
			{
				throw new JRException("获取数据集中的变量"+ field.getName()+"】时，出现错误：" + e.getMessage());
			}
		}
		
	}

	/**
	 * 供jasper引擎调用，数据集游标下移 指向下一行
	 * @return  下一行是否存在，存在返回true，不存在返回false
	 */
	public boolean next() throws JRException {
		if (null == iDsToPrint)
		{
			return false;
		}
		if (0 == iDsToPrint.rowCount())
		{
			return false;
		}
		
		// With two rows, next moves the index to 0 and then 1, returning true each time, then
		// moves it to 2 and returns false.
		iCurrentLine += 1;
		if (iCurrentLine < iDsToPrint.rowCount())
		{
			return true;
		}
		else
		{
			return false;
		}

	}
	
	public int rowCount(){
		if(null == iDsToPrint){
			return 0;
		}
		return iDsToPrint.rowCount();
	}
	
	public void reset(){
		// Dropping the DataStore makes later next calls return false and rowCount return 0 until a
		// new loader is built.
		iDsToPrint = null;
		iCurrentLine = -1;
	}
}
