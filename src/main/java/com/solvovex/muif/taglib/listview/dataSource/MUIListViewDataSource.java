/*
 * Holds the rows shown by a list-view tag, keeps each cell in the form its column type expects,
 * and serves those rows back as JSON, single values or sums. fillData normalizes incoming rows and
 * keeps a copy; setCellValue and appenRow keep later edits in that same form. getCellValue turns
 * any cell into a display string. The duplicate-key, required-column and sum checks build on
 * getCellValue or read raw cells. Column types, labels, required and number column lists and date
 * source masks come from the constructor and are only read afterwards; dataSource must be set by
 * setDataSource or fillData before any row method is called.
 */
package com.solvovex.muif.taglib.listview.dataSource;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.log.LogHandler;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.StringUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MUIListViewDataSource implements Serializable
{
   private static final long serialVersionUID = 1L;
   /**
    * The lock object for fillData is a string literal, which Java interns, so every instance of
    * this class shares the same lock.
    */
   private final String signal="__listview__signal";

   /* 定义数据类型 */
   public static final String COLUMN_TYPE_STRING = "string";

   public static final String COLUMN_TYPE_NUMBER = "number";

   public static final String COLUMN_TYPE_DATE = "date";

   /**
    * Only the column types are set here, so columNames, requriedColumn, numberColumn and
    * dateColumnSourceMask stay null. checkRequired, calculateSum, calculateAllSum and conversion
    * of string dates need the five-argument constructor.
    */
   public MUIListViewDataSource(HashMap<String, String> columType)
   {
      this.columType = columType;
   }

   /**
    * columType keys must be lower-case binding names, because getCellValue and setCellValue
    * lower-case the column name before looking it up.
    */
   public MUIListViewDataSource(HashMap<String, String> columNames, HashMap<String, String> columType, ArrayList<String> requriedColumn,
         ArrayList<String> numberColumn,HashMap<String,String> dateColumnSourceMask)
   {
      this.columNames = columNames;
      this.columType = columType;
      this.requriedColumn = requriedColumn;
      this.numberColumn = numberColumn;
      this.dateColumnSourceMask=dateColumnSourceMask;
   }

   private String name;

   /**
    * 该集合存储了控件中去除#{}标记的绑定名(键)与单元格显示名(值)
    */
   private HashMap<String, String> columNames = null;

   /**
    * 控件中的绑定名与单元格类型的映射(键:绑定名(所有字母必须小写)，值：单元格类型)
    */
   private HashMap<String, String> columType = null;

   /**
    * 该集合存储了MUIListView控件要显示的数据
    */
   private DataStore dataSource = null;

   /**
    * 必填列的绑定名
    */
   private ArrayList<String> requriedColumn = null;

   /**
    * 控件中的数字类型的直接绑定名
    */
   private ArrayList<String> numberColumn = null;
   
   /**
    * 日期类型的数据来源的掩码
    */
   private HashMap<String,String> dateColumnSourceMask=null;

   public void setDataSource(DataStore dataSource)
   {
      this.dataSource = dataSource;
   }

   public DataStore getDataSource()
   {
      return dataSource;
   }

   public void setName(String name)
   {
      this.name = name;
   }

   public String getName()
   {
      return name;
   }

   /**
    * 填充所有行的数据
    * 
    * @param rows
    * @return 行数
    * @throws AppException
    */
   public int fillData(DataStore rows) throws AppException
   {
	   // Only the per-row normalization runs under the shared lock; the clone below runs outside
	   // it. The DataObject rows of the argument are changed in place, so the caller's rows are
	   // normalized as well.
	   synchronized (signal) {
	       /*
	                * 1、将每行中的数据按不同的类型进行处理
	          
	          处理规则如下：
	          （1）对于字符串类型的，null赋值为""，Integer、Double、BigDecimal转换为字符串类型，其它类型保持不变。
	          （2）对于日期类型的，空串赋值为null；其它String类型按照该列配置的sourceMask转换为日期类型；Date及其它类型保持不变。
	          （3）对于数字类型的，null或空串赋值为0；其它String类型校验能否转换为数字，但保持原值；其它类型保持不变。
	          */
	         for (DataObject row : rows)
	         {
	            // Throws on the first row that cannot be converted, leaving earlier rows already
	            // normalized and dataSource unchanged.
	            normalizeRowDataByColumnDataType(row);
	         }
	   }
      /*
       * 2、生成DataStore对象并赋值给dataSource <br/>
       * 这里要注意的是，必须是利用clone()后的对象才可以。<br/>
       * 如果是：dataSource=rows; 则dataSource引用的和rows是同一个对象，<br/>
       * 这样向里面添加行时，会影响rows，拿到rows时，本身已经有了dataSource的行，这肯定是不对的。<br/>
       * 因此使用clone()，将dataSource引用的对象与rows所引用的对象分开。
       */
      dataSource = rows.clone();

      /* 3、返回行数 */
      return dataSource.rowCount();
   }

   /**
    * 将DataObject对象的具体数据按照该列指定的数据类型进行规格转换，主要表现在3个方面：<br/>
    * 1.处理空、null对象。<br/>
    * 2.处理一个类型中的数据混合存放的不统一性，达到同一类型数据的外在形式是一致的。<br/>
    * 3.不同类型的数据，存放的对象类型是不一样的。<br/>
    * 
    * @param rowData
    * @throws AppException
    */
   private void normalizeRowDataByColumnDataType(DataObject rowData) throws AppException
   {
      if (rowData == null)
      {
         throw new AppException("normalizeRowDataByColumnDataType传入的参数【rowData】为null，请检查!");
      }

      /*
       * 处理规则如下：
       * （1）对于字符串类型的，null赋值为""，Integer、Double、BigDecimal转换为字符串类型，其它类型保持不变。
       * （2）对于日期类型的，空串赋值为null；其它String类型按照该列配置的sourceMask转换为日期类型；
       * Date及其它类型保持不变。
       * （3）对于数字类型的，null或空串赋值为0；其它String类型校验能否转换为数字，但保持原值；
       * 其它类型保持不变。
       */
      if (columType.size() > 0)
      {
         // Every typed column is written back, even when the row lacks it. A missing string column
         // becomes "", a missing number column 0 and a missing date column null, which is how
         // appenRow gets a row with default values.
         Iterator<String> it = columType.keySet().iterator();
         String colName = null;
         while (it.hasNext())
         {
            colName = it.next();
            String colType = columType.get(colName);
            rowData.put(colName, normalizeCellDataByDataType(colName, rowData.getObject(colName, null), colType));
         }
      }
   }

   /**
    * 根据列名、列数据类型来规格化数据。
    * 
    * @param colName
    *           绑定名
    * @param rawData
    *           列对应的数据
    * @param type
    *           列的数据类型，目前总共分为字符串、日期和数字类型三种
    * @return 返回规格化处理后的数据。如果输入的是null，则对于字符串类型，其数据直接返回空串("")；
    *         对于数字类型，其数据为0。
    * @throws AppException
    *            当数据转换错误时，抛出异常，具体为：
    *            （1）对于日期类型，当rawData是空串("")时，直接返回null，且不报错；当需要进行字符串到日期的转换时，<br/>
    *            如果未配置sourceMask，或是将sourceMask配置为""时，报错； <br/>
    *            日期转换错误时，报错。
    *            （2）对于数字类型，rawData为空串时，或是null时，返回结果是0；<br/>
    *            如果是String类型且不能转换为数字，则报错，否则原样返回。
    */
   private Object normalizeCellDataByDataType(String colName, Object rawData, String type) throws AppException
   {
      // Type names match without regard to case. A type matching none of the three branches
      // returns the value unchanged.
      if (COLUMN_TYPE_STRING.equalsIgnoreCase(type))
      {
         if (rawData == null)
         {
            rawData = "";
         }
         else if (rawData instanceof String)
         {

         }
         else if (rawData instanceof Integer)
         {
            // Example: an Integer 7 in a string column is stored as "7", and a Double 2.5 as
            // "2.5"; other non-string objects such as Long keep their type.
            rawData = Integer.toString((Integer) rawData);
         }
         else if (rawData instanceof Double)
         {
            rawData = Double.toString((Double) rawData);
         }
         else if (rawData instanceof BigDecimal)
         {
            rawData = ((BigDecimal) rawData).toString();
         }
      }
      else if (COLUMN_TYPE_DATE.equalsIgnoreCase(type))
      {
         if (rawData == null)
         {
            /* null保持不变 */
         }
         else if (rawData instanceof String)
         {
            String t = (String) rawData;
            /*
             * 对日期数据为""进行检查，空串视为null。
             */
            if ("".equals(t.trim()))
            {
               rawData = null;
            }
            else
            {
               // The mask is looked up per binding name, so each date column fed with strings
               // needs its own entry in dateColumnSourceMask.
               String sourceMask=dateColumnSourceMask.get(colName);
               if(sourceMask==null||"".equals(sourceMask))
               {
                  throw new AppException("ListView中的<plv:ListDate>组件【"+colName+"】的日期数据来源为String类型，但未在标签上配置【sourceMask】属性，请检查!");
               }

               /*
                * stringToDate(String dateString, String source)有可能会抛出异常，
                * 因此要处理，告诉开发人员在设定的source属性上与传递过来的String类型的日期的数据格式不一致。
                */
              try{              
                 // The parse error is replaced by a message naming the column, the text and the
                 // mask; the original exception is not attached.
                 rawData = DateUtil.stringToDate(t, sourceMask);
              }catch(AppException em){
            	  throw new AppException("ListView中的<plv:ListDate>组件【" + colName + "】，将数据【" + t
	                  + "】按照sourceMask【"+ sourceMask+ "】进行转换时出错，请检查数据源格式是否与标签上配置的sourceMask属性相匹配!");
              }
            }
         }
         else if (rawData instanceof Date)
         {
            /* 当是Date类型时，直接使用，不做任何处理。 */
         }
      }
      else if (COLUMN_TYPE_NUMBER.equalsIgnoreCase(type))
      {
         if (rawData == null)
         {
            // A null or blank number cell becomes the Integer 0, so getCellValue later shows it as
            // "0", not "0.0".
            rawData = 0;
         }
         else if (rawData instanceof String)
         {
            String t = (String) rawData;
            if ("".equals(t.trim()))
            {
               rawData = 0;
            }
            else
            {
               /* 只校验能否转换为数字，不改变原值 */
               try
               {
                  // The parsed value is discarded: "12.5" stays the String "12.5" in the row, and
                  // only unparsable text such as "abc" throws.
                  StringUtil.stringToDouble(t);
               }
               catch (AppException ac)
               {
                  throw new AppException("MUIListView中的数字类型列【" + colName + "】，数据【" + t + "】不能转为Number类型，请检查!", ac);
               }

            }
         }
      }

      return rawData;
   }

   /**
    * 
    * @param startRowNumber
    *           起始行号，从0开始计数
    * @param endRowNumber
    *           结束行号，从0开始计数
    * @return 指定范围内的行
    * @throws AppException
    */
   public DataStore getRowsDS(int startRowNumber, int endRowNumber) throws AppException
   {
      /* 创建对象时，指定大小 */
      DataStore vds = new DataStore(endRowNumber - startRowNumber);

      /* 如果结束行号大于数据源的总共行数-1，则将结束行号赋值为数据源的最大行号 */
      if (endRowNumber >= dataSource.size())
      {
         endRowNumber = dataSource.size() - 1;
      }

      for (int i = startRowNumber; i <= endRowNumber; i++)
      {
         vds.addRow(dataSource.getRow(i));
      }

      return vds;
   }

   public String getRows(int startRowNumber, int endRowNumber) throws AppException
   {
      // Serializes the selected rows with DataStore.toJSON, so the result has the same shape as
      // getAllRowData but covers only the range.
      return getRowsDS(startRowNumber, endRowNumber).toJSON();
   }

   /**
    * 
    * @param rowNumber
    * @return 返回一行数据
    * @throws AppException
    */
   public String getRow(int rowNumber) throws AppException
   {
      // Returns the same JSON form as getRows with start and end equal, not a single bare object.
      return getRows(rowNumber, rowNumber);
   }

   /**
    * 获取某行、某列的值
    * 
    * @param rowNumber
    *           行号
    * @param colName
    *           列名
    * @return 返回该行、指定列的内容。 对于null值，统统返回"";
    *         如果该值是日期，则传出的值是按yyyyMMddHHmmss来进行的转换
    * @throws AppException
    */
   public String getCellValue(int rowNumber, String colName) throws AppException
   {
      // Lower-casing matches the lower-case keys that normalization writes, so callers may pass
      // names in any case.
      colName = colName.toLowerCase();
      DataObject row = dataSource.getRow(rowNumber);
      Object cellValue = row.getObject(colName, "");

      if (cellValue == null)
      {
         cellValue = "";
      }

      String strCellValue = null;

      if (cellValue instanceof Date)
      {
         Date dateValue = (Date) cellValue;

         // Dates are written as yyyyMMddHHmmss, the same pattern setCellValue parses, so a value
         // read here can be written back unchanged.
         SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
         strCellValue = sdf.format(dateValue);
      }
      else
      {
         // Numbers come out through toString, so an Integer 0 shows as "0" and a Double 0 as
         // "0.0"; checkRequired tests for both strings.
         strCellValue = cellValue.toString();
      }

      return strCellValue;
   }

   /**
    * 获取所有行的数据，并将这些数据进行了clone处理。
    * 
    * @return 所有行clone后的数据。对于DataObject对象，其数据类型为处理后的数据类型。
    * @throws AppException
    */
   public DataStore getAllDS() throws AppException
   {
      // Each row is cloned into a new store, so changes to the returned rows are not made through
      // the rows held in dataSource.
      DataStore selectedRows = new DataStore();

      for (DataObject row : dataSource)
      {
         selectedRows.addRow(row.clone());
      }

      return selectedRows;
   }

   /**
    * 获取所有数据JSON字符串
    * @return
    * @throws AppException
    */
   public String getAllRowData() throws AppException
   {
      return dataSource.toJSON();
   }

   public int getRowCount()
   {
      return dataSource.rowCount();
   }

   /**
    * 设置某行某列的值
    * 
    * @param rowIndex
    * @param colName
    * @param value
    * @throws AppException
    */
   public void setCellValue(int rowIndex, String colName, String value) throws AppException
   {
      if (rowIndex < 0)
      {
         throw new AppException("MUIListViewDataSource.setCellValue入参【rowIndex】不能小于0，请检查!");
      }
      if (colName == null || "".equals(colName))
      {
         throw new AppException("MUIListViewDataSource.setCellValue入参【colName】不能为空，请检查!");
      }
      try
      {
         colName = colName.toLowerCase();
         // The date test ignores case, but the number and string tests need the exact lower-case
         // type name. A column whose type matches none of the three is left unchanged and no error
         // is raised.
         String colDataType = columType.get(colName);
         /* 按列的数据类型进行处理 */
         if (COLUMN_TYPE_DATE.equalsIgnoreCase(colDataType))
         {
            if (value != null && !"".equals(value))
            {
               Date dateValue = DateUtil.stringToDate(value, "yyyyMMddHHmmss");
               dataSource.put(rowIndex, colName, dateValue);
            }
            else
            {
               dataSource.put(rowIndex, colName, null);
            }
         }
         else if (COLUMN_TYPE_NUMBER.equals(colDataType))
         {
            Double doubleValue = 0d;
            if (value != null && !"".equals(value))
            {
               doubleValue = StringUtil.stringToDouble(value);
            }
            dataSource.put(rowIndex, colName, doubleValue);
         }
         else if (COLUMN_TYPE_STRING.equals(colDataType))
         {
            if (value == null || "".equals(value))
            {
               value = "";
            }
            dataSource.put(rowIndex, colName, value);
         }
      }
      catch (AppException ex)
      {
         // The row in the message is one-based; for rowIndex 0 it reads as row 1.
         throw new AppException("处理第【" + (rowIndex + 1) + "】行，【" + colName + "】列，【" + value + "】数据时发生异常!", ex);
      }
   }

   /**
    * 添加一行数据
    * @return 添加行后的总行数
    * @throws AppException
    */
   public int appenRow() throws AppException
   {
      DataObject newRow = new DataObject();
      // Normalizing an empty DataObject fills every typed column with its default value before the
      // row is appended.
      normalizeRowDataByColumnDataType(newRow);
      dataSource.addRow(newRow);
      return dataSource.rowCount();
   }

   /**
    * 删除一行数据
    * @param rowNum
    */
   public void deleteRow(int rowNum)
   {
      // Removing a row shifts every later row down by one, so indexes taken before the call point
      // to different rows afterwards.
      dataSource.remove(rowNum);
   }

   public void clear() throws AppException
   {
      dataSource.clear();
   }

   /**
    * 检测指定的开始行中的，指定的列，是否有相同，<br/>
    * 
    * @param colList
    *           以逗号隔开的列名。
    * @param startRowIndex
    * @return 如果存在相等，则传出错误信息，否则返回null。错误信息例如：{"srcRowNum":1, "dstRowNum":3,
    *         "msg":"值相等"},其中srcRowNum是从小到大排，在前面的那行。
    * @throws AppException
    * 
    *            注：<br/>
    *            在指定的列中如果值为空值，则进行比较，不会被忽略。如果列是日期列，且日期的年月日时分秒是一样的，也是相等的，因此数据结果是都相等。
    *            如果要忽略空值，可使用checkRepeatedKeysIgnoreEmptyRows方法。
    */
   public String checkRepeatedKeys(String colList, int startRowIndex) throws AppException
   {
      if (colList == null || "".equals(colList))
      {
         throw new AppException("MUIListViewDataSource.checkRepeatedKeys方法的入参colList不能为空，请检查！");
      }
      // Example: "," splits to an empty array, so no row builds a key and the method returns null.
      String[] colNameArr = colList.split(",");
      HashMap<String, Integer> rowFeature = new HashMap<String, Integer>();

      String singleValueArr;
      // Rows before startRowIndex are neither compared nor stored, so a duplicate of one of them
      // is not reported.
      for (int i = startRowIndex; i < dataSource.rowCount(); i++)
      {
         if (colNameArr.length > 0)
         {
            singleValueArr = "";
            for (int j = 0; j < colNameArr.length; j++)
            {
               String curColName = StringUtil.trim(colNameArr[j]);
               if (getCellValue(i, curColName) != null)
               {
                  // Each value is prefixed with its length so that joined keys cannot collide.
                  // "ab","c" gives "2:ab1:c" while "a","bc" gives "1:a2:bc". Empty cells add "0:",
                  // so two rows that are both empty in every listed column match.
                  singleValueArr += getCellValue(i, curColName).length() + ":" + getCellValue(i, curColName);
               }
            }

            if (rowFeature.containsKey(singleValueArr))
            {
               JSONObject json = new JSONObject();
               try
               {
                  // Both row numbers are one-based. srcRowNum is the earlier row, because the map
                  // keeps the first index stored for each key until a match is found.
                  json.put("srcRowNum", rowFeature.get(singleValueArr) + 1);
                  json.put("dstRowNum", i + 1);
                  json.put("msg", "值相等");
                  return json.toString();
               }
               catch (JSONException e)
               {
                  new AppException(e);
               }
            }

            // A key seen again returns before reaching this line, so each stored key keeps the
            // first row that produced it.
            rowFeature.put(singleValueArr, i);
         }
      }
      return null;
   }

   /**
    * 检查指定的开始行中的，指定的列，是否有相同，<br/>
    * 指定列拼接后的值为空的行，不参与比较。<br/>
    * 
    * @param colList
    *           以逗号隔开的列名。
    * @param startRowIndex
    * @return 如果存在相等，则传出错误信息，否则返回null。错误信息例如：{"srcRowNum":1, "dstRowNum":3,
    *         "msg":"值相等"},其中srcRowNum是从小到大排，在前面的那行。
    * @throws AppException
    * 
    *            注：<br/>
    *            要注意的是，指定列拼接后的值为空的行，不进行比较。
    *            但是如果列是日期列，且日期的年月日时分秒是一样的，因为显示过来的内容都不是空值，因此还是相等的。
    *            如果要连空值一起比较，可使用checkRepeatedKeys方法。
    */
   public String checkRepeatedKeysIgnoreEmptyRows(String colList, int startRowIndex) throws AppException
   {
      if (colList == null || "".equals(colList))
      {
         throw new AppException("MUIListViewDataSource.checkRepeatedKeysIgnoreEmptyRows方法的入参colList不能为空，请检查！");
      }
      String[] colNameArr = colList.split(",");
      HashMap<String, Integer> rowFeature = new HashMap<String, Integer>();

      String singleValueArr;
      for (int i = startRowIndex; i < dataSource.rowCount(); i++)
      {
         if (colNameArr.length > 0)
         {
            singleValueArr = "";
            for (int j = 0; j < colNameArr.length; j++)
            {
               String curColName = StringUtil.trim(colNameArr[j]);
               if (getCellValue(i, curColName) != null)
               {
                  singleValueArr += getCellValue(i, curColName).length() + ":" + getCellValue(i, curColName);
               }
            }

            // A key made only of "0:" parts, such as "0:0:" for two empty columns, means every
            // listed column is empty. Such a row is neither compared nor stored.
            if (!singleValueArr.matches("(0:)*"))
            {

               if (rowFeature.containsKey(singleValueArr))
               {
                  JSONObject json = new JSONObject();
                  try
                  {
                     json.put("srcRowNum", rowFeature.get(singleValueArr) + 1);
                     json.put("dstRowNum", i + 1);
                     json.put("msg", "值相等");
                     return json.toString();
                  }
                  catch (JSONException e)
                  {
                     new AppException(e);
                  }
               }

               rowFeature.put(singleValueArr, i);
            }
         }
      }
      return null;
   }

   /**
    * 检查必填列是否为空
    * @param para
    * @return
    * @throws BusinessException
    * @throws AppException
    * @throws JSONException
    */
   public boolean checkRequired(DataObject para) throws BusinessException, AppException, JSONException
   {
      String columnZeroDisplayAsEmptyInfo = para.getString("columnZeroDisplayAsEmptyInfo");
      // para must carry columnZeroDisplayAsEmptyInfo as JSON text, keyed by binding name, with a
      // boolean for each required number column.
      JSONObject requiredSignObj = new JSONObject(columnZeroDisplayAsEmptyInfo);
      for (int i = 0; i < dataSource.rowCount(); i++)
      {
         for (int j = 0; j < requriedColumn.size(); j++)
         {
            String requriedColumnName = requriedColumn.get(j);
            Object cellValue = this.getCellValue(i, requriedColumnName);
            // 对数字类型的列进行处理
            String colType = columType.get(requriedColumnName);
            if (COLUMN_TYPE_NUMBER.equalsIgnoreCase(colType))
            {
               // getBoolean throws JSONException when a required number column has no entry in
               // that JSON, so every such column needs a flag.
               Boolean zeroDisplayAsEmpty = requiredSignObj.getBoolean(requriedColumnName);
               // Example: a required number cell holding 0 shows as "0" or "0.0". It counts as
               // empty only when its flag is true.
               if (("0.0".equals(cellValue) || "0".equals(cellValue)) && zeroDisplayAsEmpty)
               {
                  cellValue = "";
               }
            }

            if (cellValue == null || "".equals(cellValue))
            {
               // The message uses the display label from columNames and falls back to the binding
               // name. Only the first empty cell found, row by row, is reported.
               String columLabelValue = this.columNames.get(requriedColumnName);
               if (columLabelValue == null || "".equalsIgnoreCase(columLabelValue))
               {
                  columLabelValue = requriedColumnName;
               }
               throw new BusinessException("数据窗口中的第" + (i + 1) + "行中【" + columLabelValue + "】列为空，请检查！");
            }
         }
      }
      return true;
   }

   /**
    * 计算已配置列的合计
    * @param columnName
    * @return
    * @throws AppException
    */
   public Double calculateSum(String columnName) throws AppException
   {
      // The name must be a key of columNames as given, without lower-casing, so it must already
      // match the lower-case binding name.
      if (!columNames.containsKey(columnName))
      {
         throw new AppException("需要计算合计的列[" + columnName + "]不存在列定义。");
      }

      BigDecimal sum = new BigDecimal(0);

      Integer intValue = 0;
      Double doubleValue = 0.00;
      Long longValue = 0L;
      BigDecimal exactValue;
      String columnType = "";
      for (DataObject row : dataSource)
      {
         columnType = columType.get(columnName);
         // The type check sits inside the loop, so with no rows it never runs and the method
         // returns 0.0 for any configured column.
         if (!COLUMN_TYPE_NUMBER.equals(columnType))
         {
            throw new AppException("需要计算合计的列[" + columnName + "]类型不是数字型，无法计算。");
         }

         // Null cells and types not listed below add nothing to the sum.
         Object value = row.getObject(columnName, "");
         if (value instanceof Integer)
         {
            intValue = (Integer) value;
            exactValue = new BigDecimal(intValue);

            sum = sum.add(exactValue);
         }
         else if (value instanceof Double)
         {
            doubleValue = (Double) value;
            // new BigDecimal(double) takes the double's exact binary value. The sum is turned back
            // to double at the end, so small binary errors can appear in the result.
            exactValue = new BigDecimal(doubleValue);
            sum = sum.add(exactValue);
         }
         else if (value instanceof Long)
         {
            longValue = (Long) value;
            exactValue = new BigDecimal(longValue);
            sum = sum.add(exactValue);
         }
         else if (value instanceof BigDecimal)
         {
            exactValue = (BigDecimal) value;
            sum = sum.add(exactValue);
         }
         else if (value instanceof String)
         {
            if (value != null && !"".equals(value))
            {
               try
               {
                  doubleValue = Double.parseDouble((String) value);
                  exactValue = new BigDecimal(doubleValue);
                  sum = sum.add(exactValue);
               }
               catch (Exception e)
               {
                  // Text that cannot be parsed is logged and skipped, so one bad cell does not
                  // stop the other rows from being added.
                  e.printStackTrace();
                  LogHandler.saveException(e);
               }
            }
         }
      }

      return sum.doubleValue();
   }

   /**
    * 计算所有配置的合计列
    * @return
    * @throws AppException
    */
   public DataObject calculateAllSum() throws AppException
   {
      DataObject sumRes = new DataObject();
      // Each name in numberColumn is summed through calculateSum, so a name missing from
      // columNames or not typed as number makes the whole call throw.
      for (String sumColumn : numberColumn)
      {
         sumRes.put(sumColumn, calculateSum(sumColumn));
      }

      return sumRes;
   }

}
