/*
 * Checks whether a restore-log record exists in MongoDB for a given tid by querying a per-database
 * collection through the shared BizSceneMongoDBUtil instance, which is created and connected on
 * first use.
 */
package com.solvovex.framework.bizscene;

import com.solvovex.framework.common.BusinessNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;

public class BizSceneLogger {

	/**
	 * Copied once when the class loads, so later changes to
	 * BizSceneLoggerConstant.MOGODB_COLLECTIONNAME are not seen here.
	 */
	private static final String MONGO_COLLECTION_NAME = BizSceneLoggerConstant.MOGODB_COLLECTIONNAME;

	/**
	 * 是否存在日志记录 （也即是相应的还原信息是否存在）
	 * @param tid
	 * @return 是：true；否：false
	 * @throws AppException
	 */
	public static boolean isLogExist(String tid) throws AppException{
		// The collection name is prefixed with the database id, so a DBID of "core" queries
		// "core_collection_biz_scene_log".
		String collectionName = BusinessNames.DBID + "_" + MONGO_COLLECTION_NAME;
		DataObject queryDo = new DataObject();
		queryDo.put("tid", tid);
		DataStore result = BizSceneMongoDBUtil.getMongoDBUtil().query(
		collectionName, queryDo);
		// Any number of matching documents counts, whether one or several; only an empty result
		// gives false.
		if (result != null && !result.isEmpty() && result.size() >= 1) {
			return true;
		}
		return false;
	}

}
