/*
 * Serves the data behind a dropdown grid widget from two tables: sep.ddgrid_data caches each
 * grid's data per name and patentid, and sep.ddgrid_data_info holds the grid's init SQL, column
 * definitions, visible columns and width settings. getDataFileFinger returns the cached MD5
 * fingerprint. When no cache row exists yet, it builds one by running the init SQL, translating
 * coded values, serialising to JSON and inserting the JSON, its MD5 and the row count. getDataFile
 * only returns data once such a row exists. getGridInfo merges column definitions with visibility
 * and width settings for layout.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DataStoreUtil;
import com.solvovex.framework.util.Md5Util;
import com.solvovex.framework.util.SecUtil;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.workFlow.BPO;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DropdownGridBPO extends BPO
{
	private static Log log = LogFactory.getLog(DropdownGridBPO.class);
	/**
	 * Reads the cached grid data for dataFileName and patentId and returns it base64-encoded under
	 * "base64". A missing patentId becomes "", so it matches rows stored with an empty patentid.
	 * When no row exists, the result is "" rather than an error.
	 */
	public DataObject getDataFile(DataObject para) throws Exception
	{
		String dataFileName = null;
		String patentId = null;
		try
		{
			dataFileName = para.getString("dataFileName");
			patentId = para.getString("patentId", "");

			// Rejects a null or empty name before any query runs.
			if (dataFileName == null || "".equals(dataFileName))
			{
				throw new AppException("传入的数据文件名称为空，请检查");
			}
			Sql sql = new Sql();
			sql.setSql("select ddgriddata from sep.ddgrid_data where ddgriddataname = ? and patentid = ?");
			sql.setString(1, dataFileName);
			sql.setString(2, patentId);
			DataStore ds = sql.executeQuery();
			byte[] data = null;
			String base64 = "";
			if(ds.size()>0)
			{
				data = ds.getBlob(0, "ddgriddata").getBytes("UTF-8");
				base64 = SecUtil.base64Encode(data, "UTF-8");
			}
			DataObject vdo = new DataObject();
			vdo.put("base64", base64);
			log.info("获取数据文件[" + patentId + ":" + dataFileName + ":" + base64.length() + "]成功");
			return vdo;
		}
		catch (Exception ex)
		{
			// Logs and rethrows the same exception, so the caller sees the original failure.
			log.error("获取数据文件[" + patentId + ":" + dataFileName + "]失败", ex);
			throw ex;
		}
	}
	
	/**
	 * Returns the MD5 of the cached grid data under "md5". It fills the cache on first use, so it
	 * needs to run before getDataFile can find anything.
	 */
	public DataObject getDataFileFinger(DataObject para) throws Exception
	{
		String dataFileName = null;
		String patentId = null;
		try
		{
			dataFileName = para.getString("dataFileName");
			patentId = para.getString("patentId", "");

			if (dataFileName == null || "".equals(dataFileName))
			{
				throw new AppException("传入的数据文件名称为空，请检查");
			}
			Sql md5Sql = new Sql();
			md5Sql.setSql("select md5 from sep.ddgrid_data where ddgriddataname = ? and patentid = ?");
			md5Sql.setString(1, dataFileName);
			md5Sql.setString(2, patentId);
			DataStore md5DS = md5Sql.executeQuery();
			String md5 = "";
			String initData = "";
			// An existing row is returned as is; its data is not rebuilt while the row exists.
			if (md5DS.size() > 0)
			{
				md5 = md5DS.getString(0, "md5");
			}
			else
			{
				Sql gridInfoSql = new Sql();
				gridInfoSql.setSql(
						"select initsql, griddefine from sep.ddgrid_data_info where ddgriddataname = ?");
				gridInfoSql.setString(1, dataFileName);
				DataStore gridInfo = gridInfoSql.executeQuery();
				// If there is no info row, no init SQL or no init data, md5 stays "" and nothing
				// is inserted.
				if (gridInfo.rowCount() > 0)
				{
					String initsql = gridInfo.getClobAsString(0, "initsql");
					if (initsql != null)
					{
						Sql completeInitSql = new Sql();
						completeInitSql.setSql(initsql);
						// Any '?' in the init SQL makes patentId the first bound parameter; no
						// other parameters are bound.
						if (initsql.indexOf("?") != -1)
						{
							completeInitSql.setString(1, patentId);
						}
						DataStore initDataDS = completeInitSql.executeQuery();
						if (initDataDS.rowCount() > 0)
						{
							DataStore gridDefine = new DataStore();
							// A null griddefine leaves gridDefine empty, so no values are
							// translated.
							if(gridInfo.getClobAsString(0, "griddefine")!=null)
							{
							    gridDefine = DataStoreUtil
								    .parseJSON(gridInfo.getClobAsString(0, "griddefine"));
							}
							for (int i = 0; i < gridDefine.rowCount(); i++)
							{
								// Each entry of "code" has the form raw:display, separated by
								// commas. Example: code "1:Male,2:Female" for colname "sex" turns
								// every row whose sex is "1" into "Male".
								String[] codes = gridDefine.getString(i, "code").split(",");
								String colname = gridDefine.getString(i, "colname");
								// The loop stops at the first empty entry, so with "1:A,,2:B" only
								// "1:A" is applied.
								for (int l = 0; l < codes.length &&! "".equalsIgnoreCase(codes[l]); l++)
								{
									for (int j = 0; j < initDataDS.rowCount(); j++)
									{
										if (codes[l].split(":")[0]
												.equalsIgnoreCase(initDataDS.getString(j, colname)))
										{
											initDataDS.put(j, colname, codes[l].split(":")[1]);
										}
									}
								}
							}
							initData = initDataDS.toJSON();
							// The hash covers the translated JSON as UTF-8 bytes, so it matches
							// what getDataFile later encodes.
							md5 = Md5Util.hex_md5(initData.getBytes("UTF-8"));
							
							Sql  updateDataSql = new Sql();
							// The insert is positional: name, patentid, data, md5, row count, in
							// the table's column order.
							updateDataSql.setSql("insert into sep.ddgrid_data values(?,?,?,?,?)");
							updateDataSql.setString(1, dataFileName);
							updateDataSql.setString(2, patentId);
							updateDataSql.setBlob(3, initData);
							updateDataSql.setClob(4, md5);
							updateDataSql.setInt(5, initDataDS.size());
							updateDataSql.executeUpdate();
						}
					}
				}
			}
			DataObject vdo = new DataObject();
			vdo.put("md5", md5);
			log.info("获取数据指纹[" + patentId + ":" + dataFileName + ":" + md5 + "]成功");
			return vdo;
		}
		catch (Exception ex)
		{
			// Failure is logged at info level, then rethrown.
			log.info("获取数据指纹[" + patentId + ":" + dataFileName + "]失败", ex);
			throw ex;
		}
	}
	
	/**
	 * Builds the column layout for a grid: per-column name, mask, type, header and width, plus
	 * total width, cached row count and searchable columns. Note the input key here is
	 * "ddgridDataName", not "dataFileName".
	 */
	public DataObject getGridInfo(DataObject para) throws Exception
	{
		String ddgridDataName = para.getString("ddgridDataName");
		String patentId = para.getString("patentId", "");
		String[] widthConfigBQ = null;
		String[] widthConfigDB = null;
		String[] visiableColNames = null;
		DataObject resultObj = new DataObject();
		// 获取网格列信息
		Sql gridInfoSql = new Sql();
		gridInfoSql.setSql(
				"select griddefine, searchablecolumns, visiablecolumns, widthconfig  from sep.ddgrid_data_info where  ddgriddataname = ?");
		gridInfoSql.setString(1, ddgridDataName);
		DataStore gridInfoDS = gridInfoSql.executeQuery();
		// Without an info row, the result carries only existData "false".
		if (gridInfoDS.size() > 0)
		{
			String searchablecolumns = gridInfoDS.getClobAsString(0, "searchablecolumns");
			// 解析grid定义信息为datastore
			DataStore gridDefine = DataStoreUtil
					.parseJSON(gridInfoDS.getClobAsString(0, "griddefine"));
			// 获取数据行数
			Sql dataRowCountSql = new Sql();
			dataRowCountSql.setSql(
					"select datarowcount from sep.ddgrid_data where ddgriddataname = ? and patentid = ?");
			dataRowCountSql.setString(1, ddgridDataName);
			dataRowCountSql.setString(2, patentId);
			DataStore dataVds = dataRowCountSql.executeQuery();
			// Stays 0 when getDataFileFinger has not yet cached data for this patentId.
			int datarowcount = 0;
			if (dataVds.rowCount() > 0)
			{
				datarowcount = dataVds.getInt(0, "datarowcount");
			}
			int gridWidth = 0;
			if(!"".equalsIgnoreCase(para.getString("visiableColNames")))
			{// 标签上的可见字段配置优先级最高，如果标签上设置了，就使用
				visiableColNames = para.getString("visiableColNames").split(",");
			}
			else if(gridInfoDS.getClobAsString(0, "visiablecolumns")!=null)
			{// 数据库上的可见字段配置优先级次之
				visiableColNames = gridInfoDS.getClobAsString(0, "visiablecolumns").split(",");
			}
			// Both width sources are parsed. Per column, the request entry wins, and the stored
			// entry is used only when no request entry matched.
			if(!"".equalsIgnoreCase(para.getString("widthConfig")))
			{// 标签上的宽度配置优先级最高，如果标签上设置了，就使用
				widthConfigBQ = para.getString("widthConfig").split(",");
			}
			if(gridInfoDS.getClobAsString(0, "widthconfig")!=null)
			{// 数据库上的宽度配置优先级次之
				widthConfigDB = gridInfoDS.getClobAsString(0, "widthconfig").split(",");
			}
			
			DataStore gridDefines = new DataStore();
			for (int i = 0; i < gridDefine.size(); i++)
			{
				DataObject obj = new DataObject();
				obj.put("colname", gridDefine.getString(i, "colname"));
				obj.put("colmask", gridDefine.getString(i, "colmask"));
				obj.put("coltype", gridDefine.getString(i, "coltype"));
				obj.put("colhead", gridDefine.getString(i, "colhead"));
				
				String colName = gridDefine.getString(i, "colname");
				String colwidth = null;
				// Only visible columns get a width; others get "0". Example: visible "name,age",
				// request "name:100", stored "name:80,age:50" gives name 100, age 50 and gridWidth
				// 150. Each matching entry adds to gridWidth, so duplicates add twice.
				if (null != visiableColNames)
				{
					for (int l = 0; l < visiableColNames.length; l++)
					{
						if (colName.equalsIgnoreCase(visiableColNames[l]))
						{
							if(widthConfigBQ!=null)
							{
								for(int j=0;j<widthConfigBQ.length;j++)
								{
									if(widthConfigBQ[j].split(":")[0].equalsIgnoreCase(colName))
									{
										colwidth = widthConfigBQ[j].split(":")[1];
										gridWidth+=Integer.parseInt(widthConfigBQ[j].split(":")[1]);
									}
								}
							}
							if(colwidth==null&&widthConfigDB!=null)
							{
								for (int j = 0; j < widthConfigDB.length; j++)
								{
									if (widthConfigDB[j].split(":")[0].equalsIgnoreCase(colName))
									{
										colwidth = widthConfigDB[j].split(":")[1];
										gridWidth+=Integer.parseInt(widthConfigDB[j].split(":")[1]);
									}
								}
							}
						}
					}
				}
				if(colwidth==null)
				{
					colwidth = "0";
				}
				obj.put("colwidth", colwidth);
				gridDefines.addRow(obj);
			}
			resultObj.put("existData", "true");
			resultObj.put("searchablecolumns", searchablecolumns);
			resultObj.put("griddefine", gridDefines.toJSON());
			resultObj.put("gridWidth", gridWidth);
			resultObj.put("gridRowCount", datarowcount);
		}
		else
		{
			resultObj.put("existData", "false");
		}
		return resultObj;
	}
}
