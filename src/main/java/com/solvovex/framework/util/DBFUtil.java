/*
 * Reads uploaded DBF tables into DataStore rows and writes DataStore rows out as DBF tables,
 * reading and writing text fields as GBK. An upload is first turned into an in-memory stream by
 * getStreamByFile, passed to getDataStoreFromDBF or importToDS, and then released with
 * closeInputStream. The readers map file columns to dataset keys in one of two ways: through a
 * tableInfo DataStore, or through a "datasetName:fileColumn:type" string. Cells are converted by
 * the DBF field's type code and the requested type. The three writers build DBFField definitions
 * from the same kinds of description, then fill one record per dataset row.
 */
package com.solvovex.framework.util;

import com.solvovex.framework.exception.Alert;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.linuxense.javadbf.DBFException;
import com.linuxense.javadbf.DBFField;
import com.linuxense.javadbf.DBFReader;
import com.linuxense.javadbf.DBFWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.servlet.http.HttpServletResponse;

import org.springframework.web.multipart.commons.CommonsMultipartFile;

/**
 * DBF文件读取
 */
public class DBFUtil {
	
	/**
	 * <p>
	 * 将传入的web文件转换为InputStream
	 * </p>
	 * 
	 * @param file
	 *            文件对象
	 * @return InputStream 文件流
	 * @throws AppException
	 *             应用异常
	 * @throws BusinessException
	 *             业务异常
	 */
	public static InputStream getStreamByFile(CommonsMultipartFile file)
			throws AppException, BusinessException {
		// A null upload is not an error: the method returns null, so callers must handle a null
		// stream.
		InputStream inputstream = null;
		if (file != null) {
			String fileName = file.getOriginalFilename();
			// The check accepts any name that contains ".DBF" in any letter case, not only names
			// that end with it.
			if (fileName.toUpperCase().indexOf(".DBF") < 0) {
				// The reported suffix runs from the last dot to the end, so "report.xls" reports
				// ".xls"; a name without a dot reports the whole name.
				throw new BusinessException(
						"文件读取失败，系统不支持【"
								+ fileName.substring(Math.max(fileName.lastIndexOf("."), 0), fileName
										.length()) + "】数据文件,请检查！");
			}

			try {
				// The whole upload is copied into memory, so the returned stream needs no file
				// handle. Any read failure becomes a BusinessException that carries the cause's
				// message.
				inputstream = new ByteArrayInputStream(file.getBytes());
			} catch (Exception e) {
				throw new BusinessException("文件读取异常，获取文件流时出错!错误信息为："
						+ e.getMessage());
			}
		}

		return inputstream;

	}

	/**
	 * <p>
	 * 关闭InputStream
	 * </p>
	 * 
	 * @param inputstream
	 *            文件流
	 * @throws AppException
	 *             应用异常
	 */
	public static void closeInputStream(InputStream inputstream)
			throws AppException {
		try {
			if (inputstream != null) {
				inputstream.close();
				inputstream = null;
			}
		} catch (Exception e) {
			// A close failure is handed to Alert.FileError rather than thrown from here.
			Alert.FileError("文件读取异常，关闭文件流时出错!错误信息为：" + e.getMessage());
		}
	}

	/**
	 * 将DBF文件中内容按照给定的内容读取文件组成DataStore对象
	 * 
	 * @param inputstream
	 *            文件流
	 * @param startLine
	 *            开始读取的行号,从0开始
	 * @param tableInfo
	 *            表结构对象，可以有“name、columnName、type、required”属性，
	 *            如果没有定义将以DBF的字段名作为标题
	 * @return 文件内容组成的结果集对象
	 * @throws AppException
	 *             应用异常
	 * @throws BusinessException
	 */
	public static DataStore getDataStoreFromDBF(InputStream inputstream,
			int startLine, DataStore tableInfo) throws AppException, BusinessException
	{
		// The large endLine bound is clamped to the file's record count in the range overload, so
		// this reads from startLine to the last record.
		return getDataStoreFromDBF(inputstream, startLine, 100000000, tableInfo);
	}
	
	/**
	 * 将DBF文件中指定行范围的内容按照给定的表结构读取，组成DataStore对象
	 * 
	 * @param inputstream
	 *            文件流
	 * @param startLine
	 *            开始读取的行号,从0开始 
	 * @param endLine
	 *            读取到指定的行号 
	 * @param tableInfo
	 *            表结构对象，可以有“name、columnName、type、required”属性，
	 *            如果没有定义将以DBF的字段名作为标题
	 * @return 文件内容组成的结果集对象
	 * @throws AppException
	 *             应用异常
	 * @throws BusinessException
	 */
	public static DataStore getDataStoreFromDBF(InputStream inputstream,
			int startLine, int endLine, DataStore tableInfo)
			throws AppException, BusinessException {
		// 声明result
		DataStore vds = new DataStore();

		String[] title = null;
		int length = 0;

		try {

			DBFReader dbfReader = new DBFReader(inputstream);

			// The character set is set before any record is read, so text cells are decoded as
			// GBK.
			dbfReader.setCharactersetName("GBK");
			// 参数合法性判断
			if (startLine > endLine) {
				throw new BusinessException("开始行行号大于结束行行号");
			}
			// 参数合法性判断
			if (dbfReader.getRecordCount() < endLine) {
				// endLine is exclusive and is clamped to the record count. For example, startLine
				// 2 and endLine 5 return records 2, 3 and 4 (counting from 0).
				endLine = dbfReader.getRecordCount();
			}
			int titleLenght = 0;
			// 获取标题信息
			title = getColumnsByDBF(dbfReader);
			// These are the file's field names, trimmed and upper-cased, and they are the names
			// that columnName values are matched against.
			titleLenght = title.length;
			// With no tableInfo, every DBF field becomes a column, with the upper-cased header
			// used as both key and column name.
			if (tableInfo == null || tableInfo.size() == 0)

			{
				tableInfo = new DataStore();

				length = titleLenght;
			} else {

				// With tableInfo, only the listed rows are read, in tableInfo order; file fields
				// that are not listed are ignored.
				length = tableInfo.size();

			}

			String[] keyArray = new String[length];

			// 以文件中的标题或者定义的columnNames为依赖信息

			String[] valueArray = new String[length];

			String[] typeArray = new String[length];

			String[] requiredArray = new String[length];

			for (int i = 0; i < length; i++) {
				// When a tableInfo row has no columnName, valueArray[i] stays null. That row then
				// matches no header below.
				if (tableInfo.size() > 0 && tableInfo.containsItem(i, "columnName"))

					valueArray[i] = tableInfo.getString(i, "columnName");
				else if (tableInfo.size() == 0)
					valueArray[i] = title[i];

				// The result key falls back to the file column name, so an unnamed column is
				// stored under its header text.
				if (tableInfo.size() > 0 && tableInfo.containsItem(i, "name"))

					keyArray[i] = tableInfo.getString(i, "name");

				else
					keyArray[i] = valueArray[i];
				if (tableInfo.size() > 0 && tableInfo.containsItem(i, "type"))
					typeArray[i] = tableInfo.getString(i, "type");

				// Columns are required unless tableInfo says otherwise. A required column that is
				// missing from the file aborts the whole read.
				if (tableInfo.size() > 0 && tableInfo.containsItem(i, "required"))

					requiredArray[i] = tableInfo.getString(i, "required");
				else
					requiredArray[i] = "true";

			}

			// The type list is attached only when the first column declares a type; it maps each
			// result key to its lower-cased type.
			if (typeArray.length > 0 && typeArray[0] != null && !typeArray[0].equalsIgnoreCase(""))

			{
				HashMap<String, String> typeMap = new HashMap<String, String>();

				for (int i = 0; i < typeArray.length; i++) {

					typeMap.put(keyArray[i], typeArray[i].toLowerCase());

				}

				vds.setTypeList(typeMap);

			}
			// 实现从指定行开始读文件

			for (int i = 0; i < endLine; i++) {

				// Records before startLine still have to be read with nextRecord, because the
				// reader only moves forward.
				if (i >= startLine)

				{
					DataObject temp = new DataObject();

					// A null record adds no row but still counts toward endLine.
					Object[] aobj = dbfReader.nextRecord();

					if (aobj != null) {
						for (int j = 0; j < keyArray.length; j++) {
							String key = keyArray[j];

							String type = typeArray[j];

							String columnName = valueArray[j];

							String required = requiredArray[j];

							int index = -1;

							// File columns are found by a case-insensitive header match, so
							// tableInfo column order need not follow the file.
							if (title != null) {
								for (int j2 = 0; j2 < title.length; j2++)

								{
									if (title[j2].equalsIgnoreCase(columnName))

									{
										index = j2;

										break;
									}
								}

								// A non-required missing column is skipped, so its key is simply
								// absent from that row's DataObject.
								if (index == -1) {
									if (required.equalsIgnoreCase("true"))
										throw new BusinessException(
												"DBF中不存在列名为【" + columnName + "】的列");

									else
										continue;
								}
							} else

								index = j;

							// Conversion depends on both the requested type and the field's DBF
							// type code. The codes 67, 78 and 68 are the ones the writers below
							// assign to string, number and date fields.
							DBFField field = dbfReader.getField(index);

							if (type != null && !type.equalsIgnoreCase("")) {
								// For a "string" column, number cells become their trimmed
								// toString form and date cells are formatted with
								// DateUtil.dateToString.
								if (type.equalsIgnoreCase("string")) {
									String value = "";
									if (67 == field.getDataType())
									{

										value = ((String) aobj[index]).trim();
									}
									else if (78 == field.getDataType()) {
										// A null numeric cell becomes an empty string here, not
										// null.
										value = aobj[index] == null ? "" : aobj[index].toString().trim();
									} else if (68 == field.getDataType()) {
										value = DateUtil
												.dateToString((Date) aobj[index]);
									} else {
										value = ((String) aobj[index]).trim();
									}
									temp.put(key, value);
								} else if (type.equalsIgnoreCase("number")) {
									// For a "number" column, text cells are parsed with
									// Double.valueOf, numeric cells are stored as Double, and date
									// or other cells are rejected.
									if (67 == field.getDataType()) {
										try {
											String text = ((String) aobj[index]);

											double value;

											// Blank text becomes 0 rather than null, so empty
											// cells and zero cannot be told apart.
											if (text.trim().equalsIgnoreCase(""))
												value = 0;
											else
												value = Double.valueOf(text);
											temp.put(key, value);
										} catch (Exception e) {
											// The row in the message is i + 1, the record's
											// position in the whole file (counting from 1), not
											// its position in the result. The column is the file
											// column position, also counting from 1.
											throw new BusinessException("第"
													+ (i + 1)
													+ "行"
													+ "第"
													+ (index + 1)
													+ "列期望数字类型的值，但存在文本类型的值");
										}
									} else if (78 == field.getDataType()) {
										// An empty numeric cell is stored as null, unlike the text
										// branch above, which stores 0.
										if (aobj[index] == null) {
											temp.put(key, null);
										} else {
											temp.put(key, (Double) aobj[index]);
										}
									} else if (68 == field.getDataType()) {
										throw new BusinessException("第"
												+ (i + 1) + "行" + "第"
												+ (index + 1) + "列期望数字类型的值，但存在日期类型的值");
									} else {
										throw new BusinessException("第"
												+ (i + 1) + "行" + "第"
												+ (index + 1) + "列期望数字类型的值，但存在非法类型的值");
									}
								} else if (type.equalsIgnoreCase("date")) {
									Date date = null;
									// For a "date" column, blank text gives null, other text is
									// parsed by DateUtil.stringToDate, and any parse failure
									// becomes a BusinessException.
									if (67 == field.getDataType()) {
										try {
											String text = ((String) aobj[index]).trim();
											if (text.trim().equalsIgnoreCase(""))
												date = null;
											else
												date = DateUtil.stringToDate(text);
										} catch (Exception e) {
											throw new BusinessException("第"
													+ (i + 1) + "行" + "第"
													+ (index + 1) + "列期望日期类型的值，但存在文本类型的值");
										}
									} else if (78 == field.getDataType()) {
										throw new BusinessException("第"
												+ (i + 1) + "行" + "第"
												+ (index + 1) + "列期望日期类型的值，但存在数字类型的值");
									} else if (68 == field.getDataType()) {
										date = (Date) aobj[index];
									} else {
										throw new BusinessException("第"
												+ (i + 1) + "行" + "第"
												+ (index + 1) + "列期望日期类型的值，但存在非法类型的值");
									}
									temp.put(key, date);
								} else {
									// Only string, number and date (in any letter case) are
									// accepted as declared types.
									throw new BusinessException("第"
											+ (index + 1) + "列定义了非法的数据类型");
								}
							} else {

								// With no declared type, the cell is stored as the reader returned
								// it, except that text is trimmed.
								if (67 == field.getDataType())

								{
									String value = ((String) aobj[index]).trim();
									temp.put(key, value);
								} else if (78 == field.getDataType()) {
									Double value = (Double) aobj[index];
									temp.put(key, value);
								} else if (68 == field.getDataType()) {
									Date date = (Date) aobj[index];
									temp.put(key, date);
								} else {
									temp.put(key, aobj[index]);
								}
							}
						}
						vds.addRow(temp);
					}
				} 
				else{
					// The record is read and discarded, only to move the reader forward to
					// startLine.
					dbfReader.nextRecord();
				}

			}

		} catch (DBFException e) {
			// Only DBFException is wrapped here; BusinessExceptions thrown inside the loop pass
			// through unchanged.
			throw new BusinessException("DBF文件中读取数据出错!", e);

		}
		return vds;

	}

	/**
	 * 从DBF中将内容读取出来，作为标题信息
	 * 
	 * @param dbfReader
	 * @return String[]
	 */
	private static String[] getColumnsByDBF(DBFReader dbfReader)
			throws BusinessException {
		try {
			// 从DBF中将内容读取出来，作为标题
			int count = dbfReader.getFieldCount();
			String[] title = new String[count];
			for (int i = 0; i < count; i++) {
				// Trimming and upper-casing here is why header lookups elsewhere match regardless
				// of padding or case.
				title[i] = dbfReader.getField(i).getName().trim().toUpperCase();
			}
			return title;
		} catch (DBFException e) {
			// The DBFException cause is not attached to this exception.
			throw new BusinessException("从DBF里获取标题信息时出错！");
		}
	}
	
	/**
	 * 按照结构定义导出DBF文件，定义格式为：数据集列名:DBF列名:长度，多列以逗号分隔，
	 * 数字列的长度可写为“整数位.小数位”，如：amount:AMT:20.2
	 * 
	 * @param response
	 * @param fileName
	 * @param vds
	 * @param structureDefinition
	 * @throws AppException
	 */
	public static void exportFromDS(HttpServletResponse response,
			String fileName, DataStore vds,
			String structureDefinition)
			throws AppException {
		// The type map is looked up by lower-cased dataset column name, so its keys have to be
		// lower-case to be found.
		LinkedHashMap<String, String> typeMap = vds.getTypeMap();
		// Each entry reads "datasetColumn:dbfColumn:length", for example "amount:AMT:20.2".
		String[] colInfo = structureDefinition.split(",");
		String dsColName = null;
		String dbfColName = null;
		String length = null;
		String type = null;
		int len = 0;
		int decimalCount = 0;
		OutputStream out = null;
		DBFField[] fields = new DBFField[colInfo.length];
		for(int i = 0; i < colInfo.length; i++){
			// An entry without exactly three colon-separated parts rejects the whole definition
			// before anything is written.
			if(colInfo[i].split(":").length != 3){
				throw new AppException("配置的DBF导出信息格式【"+structureDefinition+"】错误，请检查！");
			}
			dsColName = colInfo[i].split(":")[0];
			dbfColName = colInfo[i].split(":")[1];
			length = colInfo[i].split(":")[2];
			// The short forms "s", "n" and "d" are treated the same as "string", "number" and
			// "date".
			type = typeMap.get(dsColName.toLowerCase());
			if("string".equals(type) || "s".equals(type)){
				type = "string";
				if(length.indexOf(".") != -1){
					throw new AppException("只有数字列支持【"+length+"】长度配置方式！");
				}
				len = Integer.parseInt(length);
			}else if("number".equals(type) || "n".equals(type)){
				type = "number";
				if(length.indexOf(".") != -1){
					// "20.2" gives decimalCount 2 and field length 20 + 2 + 1 = 23, so the total
					// length includes the decimal point.
					decimalCount = Integer.parseInt(length.split("\\.")[1], 10);
					len = Integer.parseInt(length.split("\\.")[0], 10) + Integer.parseInt(length.split("\\.")[1], 10) + 1;
				}else{
					decimalCount = 0;
					len = Integer.parseInt(length);
				}
			}else if("date".equals(type) || "d".equals(type)){
				// A date length that contains a dot is rejected. For date columns, len is not set
				// from the entry.
				if(length.indexOf(".") != -1){
					throw new AppException("只有数字列支持【"+length+"】长度配置方式！");
				}
				type = "date";
			}else{
				// A column with no known type is exported as text, but a dotted length is still
				// accepted and summed the same way as for numbers.
				type = "string";
				if(length.indexOf(".") != -1){
					decimalCount = Integer.parseInt(length.split("\\.")[1], 10);
					len = Integer.parseInt(length.split("\\.")[0], 10) + Integer.parseInt(length.split("\\.")[1], 10) + 1;
				}else{
					len = Integer.parseInt(length);
				}
			}
			fields[i] = new DBFField();
			fields[i].setName(dbfColName);
			fields[i].setFieldLength(len);
			if ("string".equalsIgnoreCase(type))
			{
				fields[i].setDataType((byte) 67);

			} else if ("number".equalsIgnoreCase(type))
			{

				fields[i].setDataType((byte) 78);
				fields[i].setDecimalCount(decimalCount);

			} else if ("date".equalsIgnoreCase(type)) {
				fields[i].setDataType((byte) 68);

			} else {
				throw new AppException("导出文件设置中有不允许的列类型");
			}
		}
		try
		{
			DBFWriter writer = new DBFWriter();
			writer.setFields(fields);
			Object[] rowData = null;
			String name = null;
			// Each dataset row becomes one record, with cells in definition order.
			for (int i = 0; i < vds.size(); i++)
			{
				rowData = new Object[colInfo.length];
				for(int j = 0; j < colInfo.length; j++){
					// The type is resolved again for each cell, so this mapping has to stay in
					// step with the field definitions built above.
					name = colInfo[j].split(":")[0].toLowerCase();
					type = typeMap.get(name);
					if("string".equals(type) || "s".equals(type)){
						type = "string";
					}else if("number".equals(type) || "n".equals(type)){
						type = "number";
					}else if("date".equals(type) || "d".equals(type)){
						type = "date";
					}
					
					if ("string".equalsIgnoreCase(type))
					{
						rowData[j] = vds.getString(i, name);

					}else if ("number".equalsIgnoreCase(type))
					{
						// Number cells always go through getDouble and are written as Double
						// values.
						rowData[j] = new Double(vds.getDouble(i, name));

					} else if ("date".equalsIgnoreCase(type))
					{
						rowData[j] = vds.getDate(i, name);
					} else {
						rowData[j] = vds.getString(i, name);
					}
				}
				
				writer.addRecord(rowData);
			}
			
			// The response is reset before the download headers are set, so earlier headers and
			// buffered output are discarded.
			response.reset();
			// The file name is URL-encoded as UTF-8 so that non-ASCII names survive the
			// Content-Disposition header.
			fileName = URLEncoder.encode(fileName, "UTF-8");

			response.setContentType("application/x-download");
			response.addHeader("Content-Disposition", "attachment; filename="
					+ fileName);
			out = response.getOutputStream();
			// write text fields as GBK
			writer.setCharactersetName("GBK");
			// The GBK character set is set just before the write, so text fields are encoded as
			// GBK.
			writer.write(out);
			out.flush();
		}
		catch (IOException e)
		{
			throw new AppException(e);
		}
		finally
		{
			try
			{
				// The stream is closed even after a failed write; a close failure is passed to
				// Alert.FileError and not thrown.
				if (out != null)
				{
					out.close();
				}
			}
			catch (Exception e)
			{
				Alert.FileError("文件读取异常，可能是文件损坏或不存在!错误信息为："
						+ e.getMessage());
			}
		}
	}

	/**
	 * Each tableinfo row describes one DBF field: columnName gives the field name, name gives the
	 * dataset key, and type, length and mask give the field type, length and decimal places. The
	 * file is sent as a download.
	 */
	public static void writeDataStoreToDBF(HttpServletResponse response,
			String fileName, DataStore vds, DataStore tableinfo)
			throws AppException
	{
		// 校验数据集列数与表结构列数一致
		if (vds.getColumnName().length != tableinfo.size())
		{
			// The dataset must have exactly as many columns as tableinfo has rows; otherwise
			// nothing is written.
			throw new AppException("数据集的列数和您给出的标题的列数不一致，请检查");
		}

		OutputStream out = null;
		DBFField[] fields = new DBFField[tableinfo.size()];

		for (int i = 0; i < tableinfo.size(); i++)
		{
			// 建立DBF字段
			String columnName = tableinfo.getString(i, "columnName");
			String type = tableinfo.getString(i, "type");
			// mask is used only for number fields, to derive the decimal count.
			String mask = tableinfo.getString(i, "mask");

			int length = tableinfo.getInt(i, "length");

			fields[i] = new DBFField();
			fields[i].setName(columnName);
			fields[i].setFieldLength(length);
			if (type.equalsIgnoreCase("string"))
			{
				fields[i].setDataType((byte) 67);

			} else if (type.equalsIgnoreCase("number"))
			{

				fields[i].setDataType((byte) 78);
				// The decimal count is the number of characters after the dot, and it is set only
				// when the dot is past the second character. For example, "#0.00" (dot at 2,
				// length 5) gives 5 - 1 - 2 = 2; "0.00" sets none.
				if (mask.indexOf(".") > 1)
					fields[i].setDecimalCount(mask.length() - 1 - mask.indexOf("."));

			} else if (type.equalsIgnoreCase("date"))
			{
				fields[i].setDataType((byte) 68);

			} else
			{
				throw new AppException("导出文件设置中有不允许的列类型");
			}
		}

		try
		{

			// now create the writter establish the database
			DBFWriter writer = new DBFWriter();
			writer.setFields(fields);
			int len = vds.size();
			for (int i = 0; i < len; i++)
			{
				Object[] rowData = new Object[tableinfo.size()];
				for (int j = 0; j < tableinfo.size(); j++)
				{
					// Values are read by the "name" key, while the DBF field takes its name from
					// "columnName".
					String name = tableinfo.getString(j, "name");
					String type = tableinfo.getString(j, "type");
					if (type.equalsIgnoreCase("string"))
					{
						String value = vds.getString(i, name);
						rowData[j] = value;

					} else if (type.equalsIgnoreCase("number"))
					{
						double value = vds.getDouble(i, name);
						rowData[j] = new Double(value);

					} else if (type.equalsIgnoreCase("date"))
					{
						Date value = vds.getDate(i, name);
						rowData[j] = value;
					} else
					{
						rowData[j] = vds.getString(i, name);
					}
				}
				writer.addRecord(rowData);
			}
			// The response is reset so that the download headers replace anything set earlier.
			response.reset();
			fileName = URLEncoder.encode(fileName, "UTF-8");

			response.setContentType("application/x-download");
			response.addHeader("Content-Disposition", "attachment; filename="
					+ fileName);
			out = response.getOutputStream();
			// write text fields as GBK
			writer.setCharactersetName("GBK");
			writer.write(out);
			out.flush();
		} catch (IOException e)
		{
			throw new AppException(e);
		} finally
		{
			try
			{
				if (out != null)
				{
					out.close();
				}
			} catch (Exception e)
			{
				Alert.FileError("文件读取异常，可能是文件损坏或不存在!错误信息为："
						+ e.getMessage());
			}
		}

	}

	/**
	 * Builds the same DBF file as writeDataStoreToDBF, but returns its bytes instead of writing to
	 * an HTTP response.
	 */
	public static byte[] genDBFByDataStore(DataStore vds, DataStore tableinfo)
			throws AppException
	{
		// 校验数据集列数与表结构列数一致
		if (vds.getColumnName().length != tableinfo.size())
		{
			throw new AppException("数据集的列数和您给出的标题的列数不一致，请检查");
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DBFField[] fields = new DBFField[tableinfo.size()];

		for (int i = 0; i < tableinfo.size(); i++)
		{
			// 建立DBF字段
			String columnName = tableinfo.getString(i, "columnName");
			String type = tableinfo.getString(i, "type");
			String mask = tableinfo.getString(i, "mask");

			int length = tableinfo.getInt(i, "length");

			fields[i] = new DBFField();
			fields[i].setName(columnName);
			fields[i].setFieldLength(length);
			if (type.equalsIgnoreCase("string"))
			{
				fields[i].setDataType((byte) 67);

			} else if (type.equalsIgnoreCase("number"))
			{

				fields[i].setDataType((byte) 78);
				if (mask.indexOf(".") > 1)
					fields[i].setDecimalCount(mask.length() - 1 - mask.indexOf("."));

			} else if (type.equalsIgnoreCase("date"))
			{
				fields[i].setDataType((byte) 68);

			} else
			{
				throw new AppException("导出文件设置中有不允许的列类型");
			}
		}

		try
		{

			// now create the writter establish the database
			DBFWriter writer = new DBFWriter();
			writer.setFields(fields);
			int len = vds.size();
			for (int i = 0; i < len; i++)
			{
				Object[] rowData = new Object[tableinfo.size()];
				for (int j = 0; j < tableinfo.size(); j++)
				{
					String name = tableinfo.getString(j, "name");
					String type = tableinfo.getString(j, "type");
					if (type.equalsIgnoreCase("string"))
					{
						String value = vds.getString(i, name);
						rowData[j] = value;

					} else if (type.equalsIgnoreCase("number"))
					{
						double value = vds.getDouble(i, name);
						rowData[j] = new Double(value);

					} else if (type.equalsIgnoreCase("date"))
					{
						Date value = vds.getDate(i, name);
						rowData[j] = value;
					} else
					{
						rowData[j] = vds.getString(i, name);
					}
				}
				writer.addRecord(rowData);
			}
			// write text fields as GBK
			writer.setCharactersetName("GBK");
			writer.write(out);
			out.flush();
			// The bytes are taken after flush, so they hold the complete file.
			byte[] b = out.toByteArray();
			return b;

		} catch (IOException e)
		{
			throw new AppException(e);
		} finally
		{
			try
			{
				if (out != null)
				{
					out.close();
				}
			} catch (IOException e)
			{
				// Unlike the response writers, this method rethrows a close failure as an
				// AppException.
				throw new AppException(e);
			}
		}

	}
	
	/**
	 * 按照结构定义读取DBF文件，定义格式为：数据集列名:DBF列名或列号(从1开始):类型，多列以逗号分隔
	 */
	public static DataStore importToDS(InputStream inputstream, String structureDefinition)
			throws AppException, BusinessException {
		// 声明result
		DataStore vds = new DataStore();

		try {
			// Each entry reads "datasetColumn:fileColumn:type", where fileColumn is either a
			// header name or a column position counting from 1, and type is string, double, int or
			// date.
			String[] importInfo = structureDefinition.split(",");
			String[] fileColNames = new String[importInfo.length];
			String[] vdsColNames = new String[importInfo.length];
			String[] types= new String[importInfo.length];
			for(int i = 0; i < importInfo.length; i++){
				// Entries are checked before the file is opened, so a bad definition fails without
				// reading any record.
				if(importInfo[i].split(":").length != 3){
					throw new AppException("配置的DBF导出信息格式【"+structureDefinition+"】错误，请检查！");
				}
				vdsColNames[i] = importInfo[i].split(":")[0];
				fileColNames[i] = importInfo[i].split(":")[1];
				types[i] = importInfo[i].split(":")[2];
			}

			DBFReader dbfReader = new DBFReader(inputstream);

			// Text cells are decoded as GBK.
			dbfReader.setCharactersetName("GBK");
			int titleLenght = 0;
			// 获取标题信息
			String [] titles= getColumnsByDBF(dbfReader);
			titleLenght = titles.length;
			
			// Both int and double are recorded as "number" in the result's type list, while the
			// cells keep their Integer or Double values.
			if (types.length > 0 && types[0] != null && !types[0].equalsIgnoreCase(""))

			{
				HashMap<String, String> typeMap = new HashMap<String, String>();

				for (int i = 0; i < types.length; i++) {
					if( "int".equalsIgnoreCase( types[i].toLowerCase()) || "double".equalsIgnoreCase( types[i].toLowerCase())){
						typeMap.put( vdsColNames[i],"number");
					}else{
						typeMap.put( vdsColNames[i], types[i].toLowerCase());
					}
				}

				vds.setTypeList(typeMap);

			}
			// 逐行读取文件

			for (int i = 0; i < dbfReader.getRecordCount(); i++) {
					DataObject temp = new DataObject();
					// Every record is read; a null record is skipped without adding a row.
					Object[] aobj = dbfReader.nextRecord();
					if (aobj != null) {
						for (int j = 0; j < vdsColNames.length; j++) {
							String vdsName = vdsColNames[j];
							String type = types[j];

							String fileColName = fileColNames[j];

							int index = -1;
							try{
								// "3" selects the third field (index 2). A name fails to parse and
								// falls through to the header search. "0" also yields -1, so it is
								// looked up as a header name.
								index = Integer.parseInt(fileColName)-1;
							}catch(Exception e){
								index = -1;
							}
							//如果按字符串查找，进行遍历互相等的进行获取内容,如果索引为空进行遍历
							if (titles != null && index == -1) {
								 
								for (int j2 = 0; j2 < titles.length; j2++)

								{
									if (titles[j2].equalsIgnoreCase(fileColName))

									{
										index = j2;

										break;
									}
								}

								 
							}
							// Every configured column is mandatory here; none can be marked
							// optional.
							if (index == -1) {
								throw new AppException(
										"导入的DBF文件中不存在配置的列【" + fileColName + "】");
								}
							DBFField field = dbfReader.getField(index);

							if (type != null && !"".equalsIgnoreCase(type)) {
								if ("string".equalsIgnoreCase(type)) {
									String value = "";
									if (67 == field.getDataType())
									{
										value = ((String) aobj[index]).trim();
									}
									else if (78 == field.getDataType()) {
										value = aobj[index] == null ? "" : aobj[index].toString().trim();
									} else if (68 == field.getDataType()) {
										value = DateUtil
												.dateToString((Date) aobj[index]);
									} else {
										value = ((String) aobj[index]).trim();
									}
									temp.put(vdsName, value);
								} else if ("double".equalsIgnoreCase(type) ) {
									// For "double", blank text and null numeric cells both become
									// 0.
									double value;
									if (67 == field.getDataType()) {
										try {
											String text = ((String) aobj[index]);

											if (text.trim().equalsIgnoreCase(""))
												value = 0;
											else
												value = Double.valueOf(text);
										} catch (Exception e) {
											throw new BusinessException("第"
													+ (i + 1)
													+ "行"
													+ "第"
													+ (index + 1)
													+ "列期望数字类型的值，但存在文本类型的值");
										}
									} else if (78 == field.getDataType()) {
										value = aobj[index] == null ? 0 : (Double) aobj[index];
									} else if (68 == field.getDataType()) {
										throw new BusinessException("第"
												+ (i + 1) + "行" + "第"
												+ (index + 1) + "列期望数字类型的值，但存在日期类型的值");
									} else {
										throw new BusinessException("第"
												+ (i + 1) + "行" + "第"
												+ (index + 1) + "列期望数字类型的值，但存在非法类型的值");
									}
									temp.put(vdsName, value);
								} else if ("int".equalsIgnoreCase(type)) {
									// For "int", text is parsed with Integer.valueOf after
									// trimming, so text such as "3.5" fails and is reported as a
									// text value.
									int value;
									if (67 == field.getDataType()) {
										try {
											String text = ((String) aobj[index]);

											if (text.trim().equalsIgnoreCase(""))
												value = 0;
											else
												value = Integer.valueOf(text.trim());
										} catch (Exception e) {
											throw new BusinessException("第"
													+ (i + 1)
													+ "行"
													+ "第"
													+ (index + 1)
													+ "列期望数字类型的值，但存在文本类型的值");
										}
									} else if (78 == field.getDataType()) {
										
										// Numeric cells are cut to int by intValue, so 3.9 becomes
										// 3.
										value = aobj[index] == null ? 0 : ((Number) aobj[index]).intValue();
										 
									} else if (68 == field.getDataType()) {
										throw new BusinessException("第"
												+ (i + 1) + "行" + "第"
												+ (index + 1) + "列期望数字类型的值，但存在日期类型的值");
									} else {
										throw new BusinessException("第"
												+ (i + 1) + "行" + "第"
												+ (index + 1) + "列期望数字类型的值，但存在非法类型的值");
									}
									
									temp.put(vdsName, value);
								} else if ("date".equalsIgnoreCase(type)) {
									Date date = null;
									if (67 == field.getDataType()) {
										try {
											String text = ((String) aobj[index]).trim();
											if (text.trim().equalsIgnoreCase(""))
												date = null;
											else
												date = DateUtil.stringToDate(text);
										} catch (Exception e) {
											throw new BusinessException("第"
													+ (i + 1) + "行" + "第"
													+ (index + 1) + "列期望日期类型的值，但存在文本类型的值");
										}
									} else if (78 == field.getDataType()) {
										throw new BusinessException("第"
												+ (i + 1) + "行" + "第"
												+ (index + 1) + "列期望日期类型的值，但存在数字类型的值");
									} else if (68 == field.getDataType()) {
										date = (Date) aobj[index];
									} else {
										throw new BusinessException("第"
												+ (i + 1) + "行" + "第"
												+ (index + 1) + "列期望日期类型的值，但存在非法类型的值");
									}
									temp.put(vdsName, date);
								} else {
									// Besides an empty type, only string, double, int and date are
									// accepted; "number" is rejected here even though the type
									// list stores it.
									throw new BusinessException("第"
											+ (index + 1) + "列定义了非法的数据类型");
								}
							} else {

								if (67 == field.getDataType())

								{
									String value = ((String) aobj[index]).trim();
									temp.put(vdsName, value);
								} else if (78 == field.getDataType()) {
									Double value = (Double) aobj[index];
									temp.put(vdsName, value);
								} else if (68 == field.getDataType()) {
									Date date = (Date) aobj[index];
									temp.put(vdsName, date);
								} else {
									temp.put(vdsName, aobj[index]);
								}
							}
						}
						vds.addRow(temp);
					}
				 

			}

		} catch (DBFException e) {
			// Only DBFException is wrapped; AppException and BusinessException thrown inside the
			// loop pass through unchanged.
			throw new BusinessException("DBF文件中读取数据出错!", e);

		}
		return vds;

	}
}
