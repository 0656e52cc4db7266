/*
 * Owns one process-wide MongoDB client built from MongoDBConfigBean and uses it to store, fetch
 * and remove archived process instances in the archive_pi_instance database, matching documents on
 * their piid field. Writes convert a DataObject tree into driver objects, normalising numbers,
 * dates, JSON arrays, blobs and nested tables. Reads convert a fetched document back into
 * DataObject and DataStore values. The collection name is taken from ProcessConstants on every
 * call, and the instance must come from getDefaultMongoDBEngineAPI because the constructor is
 * private.
 */
package com.solvovex.apps.process.archive.mongodb;

import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.BlobUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DataStoreUtil;
import com.solvovex.framework.util.DateUtil;
import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.mongodb.Mongo;
import com.mongodb.MongoException;
import com.mongodb.MongoOptions;
import com.mongodb.ServerAddress;
import com.mongodb.WriteConcern;

import java.io.UnsupportedEncodingException;
import java.sql.Blob;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

public class MongoDBEngineAPI{
	/**
	 * volatile lets the double-checked lock below publish a fully built instance to threads that
	 * skip the synchronized block.
	 */
	private static volatile MongoDBEngineAPI mdb = null;
	private Mongo mongo;
	
	/**
	 * The first caller builds the client inside the class lock, and later callers get the cached
	 * instance. Any construction failure, a bad port number included, is printed and wrapped in
	 * AppException; mdb then stays null, so the next call tries again.
	 */
	public static MongoDBEngineAPI getDefaultMongoDBEngineAPI() throws AppException{
		if (mdb == null) {
			synchronized (MongoDBEngineAPI.class) {
				if (mdb == null) {
					try {
						mdb = new MongoDBEngineAPI();
					} catch (Exception e) {
						e.printStackTrace();
						throw new AppException(e);
					}
				}
			}
		}
		return mdb;
	}
	
	/**
	 * Reads the configuration, copies it into MongoOptions, parses the server list and opens the
	 * client; a MongoException raised here is rethrown as a plain Exception that carries its
	 * message.
	 */
	private MongoDBEngineAPI() throws Exception {		
		try {
			// 在整个服务器中第一次加载MongoDB服务连接池
			if(mongo == null){
				MongoDBConfigBean mbean = new MongoDBConfigBean();
				MongoOptions options = new MongoOptions();
				options.autoConnectRetry = mbean.isAUTOCONNECT_RETRY();
				options.connectionsPerHost = mbean.getCONNECTION_SPER_HOST();
				options.safe = mbean.isSAFE();
				options.w = mbean.getW();
				options.j = mbean.isJ();
				options.fsync = mbean.isFSYNC();
				options.socketKeepAlive = mbean.isSET_SOCKET_KEEP_ALIVE();
				options.setSocketKeepAlive(mbean.isSET_SOCKET_KEEP_ALIVE());
				options.maxAutoConnectRetryTime = mbean.getSET_MAX_AUTO_CONNECT_RETRY_TIME();
				options.setMaxAutoConnectRetryTime(mbean.getSET_MAX_AUTO_CONNECT_RETRY_TIME());
				options.maxWaitTime = mbean.getMAX_WAIT_TIME();
				options.socketTimeout = mbean.getSOCKET_TIME_OUT();
				options.connectTimeout = mbean.getCONNECT_TIME_OUT();
				options.threadsAllowedToBlockForConnectionMultiplier = mbean.getTHREADS_ALLOWED_TO_BLOCK_FOR_CONNECTION_MULTIPLIER();
				List<ServerAddress> addrs = new ArrayList<ServerAddress>();
				// Example: "hostA:27017,hostB:27018" yields two addresses. An empty entry, such as
				// the middle one in "hostA:1,,hostB:2", or an empty list throws; a trailing comma
				// is dropped by split and passes.
				String mongoDB_addr_arr[] = mbean.getMONGODB_SERVER_LIST().split(",");
				for(int i=0; i<mongoDB_addr_arr.length; i++){
					String mongoDB_addr = mongoDB_addr_arr[i];
					if(mongoDB_addr == null || "".equals(mongoDB_addr)){
						throw new Exception("连接池列" + mbean.getMONGODB_SERVER_LIST() + "配置有问题，请检查！");
					}
					String mongoDB_IP[] = mongoDB_addr.split(":");
					// Each entry needs exactly one colon, so a bare "hostA" is rejected; a
					// non-numeric port makes Integer.parseInt throw.
					if(mongoDB_IP.length != 2){
						throw new Exception("连接池列" + mbean.getMONGODB_SERVER_LIST() + "配置有问题，请检查！");
					}
					addrs.add(new ServerAddress(mongoDB_IP[0], Integer.parseInt(mongoDB_IP[1])));
				}
				mongo = new Mongo(addrs, options);
				// NORMAL is only the client default; insertPI and deletePI pass SAFE on their own
				// calls, so those writes wait for the server's reply.
				mongo.setWriteConcern(WriteConcern.NORMAL);
			}
		} catch (MongoException e) {
			e.printStackTrace();
			throw new Exception("连接池打开失败,无法与MongoDB连接!" + e.getMessage());
		} 
	}
	
	public DB getDB(String db_name){
		return mongo.getDB(db_name);
	}
	
	public DBCollection getDBCollection(String db_name, String collection_name){
		return mongo.getDB(db_name).getCollection(collection_name);
	}
	
	/**
	 * Returns the first document whose piid equals the argument, converted to a DataObject, or
	 * null when none matches; a null or empty piid throws.
	 */
	public DataObject queryPIByPiid(String piid) throws AppException{
		if(piid == null || "".equals(piid)){
			throw new AppException("调用接口MongoDBEngineAPI.getPIByPiid时出错：入参[piid]为空。");
		}
		BasicDBObject pi_query_obj=new BasicDBObject();
		pi_query_obj.put("piid", piid);
		DBObject pi_mongo_obj = mongo.getDB("archive_pi_instance").getCollection(ProcessConstants.getARCHIVE_COLLECTION_NAME()).findOne(pi_query_obj);
		if(pi_mongo_obj == null){
			return null;
		}
		return convertDBObject2DataObject(pi_mongo_obj);
	}
	
	public void insertPI(DataObject pi_do) throws AppException{
		if(pi_do == null || pi_do.isEmpty()){
			throw new AppException("调用接口MongoDBEngineAPI.insertPI时出错：入参[pi_do]为空。");
		}
		String piid = pi_do.getString("piid", "");
		if(piid == null || "".equals(piid)){
			throw new AppException("调用接口MongoDBEngineAPI.insertPI时出错：入参[pi_do]中piid为空。");
		}
		BasicDBObject pi_mongo_obj = convertDataObject2DBObject(pi_do);
		DB db = mongo.getDB("archive_pi_instance");
        // requestStart and requestDone keep the insert on one pooled connection, and the finally
        // block releases it even when the insert throws.
        db.requestStart();
        try {
            db.getCollection(ProcessConstants.getARCHIVE_COLLECTION_NAME()).insert(pi_mongo_obj, WriteConcern.SAFE);
        } finally {
            db.requestDone();
        }
	}
	
	/**
	 * Removes every document with the given piid, not just the first one.
	 */
	public void deletePI(String piid) throws AppException {
		if(piid == null || "".equals(piid)){
			throw new AppException("调用接口MongoDBEngineAPI.deletePI时出错：入参[piid]为空。");
		}
		BasicDBObject pi_obj=new BasicDBObject();
		pi_obj.put("piid", piid);
		DB db = mongo.getDB("archive_pi_instance");
        db.requestStart();
        try {
            db.getCollection(ProcessConstants.getARCHIVE_COLLECTION_NAME()).remove(pi_obj, WriteConcern.SAFE);
        } finally {
            db.requestDone();
        }
	} 
	
	//################################## private三剑客 start ##############################################
	/**
	 * 将DataObject转化为BasicDBObject.
	 * 
	 * @param do_obj
	 * @return
	 */
	private BasicDBObject convertDataObject2DBObject(DataObject do_obj) throws AppException{
		// Walks the top-level keys. The instanceof checks are ordered so Double is caught before
		// the general Number branch, and a Date becomes a yyyyMMddHHmmss string rather than a
		// stored date.
		BasicDBObject mongo_obj = new BasicDBObject();
		Iterator<String> iterator = do_obj.keySet().iterator();
		while (iterator.hasNext()) {
			String var_name = iterator.next();
			Object var_value = do_obj.get(var_name);
			if (var_value == null) {
				mongo_obj.put(var_name, null);
			} else if (var_value instanceof JSONArray) {
				// The array is parsed again from its JSON text by DataStoreUtil.
				mongo_obj.put(var_name,
						DataStoreUtil.parseJSON(var_value.toString()));
			} else if (var_value instanceof Double) {
				mongo_obj.put(var_name, ((Double) var_value)
						.doubleValue());
			} else if (var_value instanceof Date) {
				mongo_obj.put(var_name, DateUtil.FormatDate((Date) var_value,"yyyyMMddHHmmss"));
			} else if (var_value instanceof Number) {
				// Every other Number keeps its value. Whole numbers in int range are stored as int,
				// larger whole numbers as long, and the rest as double.
				mongo_obj.put(var_name, toStorableNumber((Number) var_value));
			} else if (var_value instanceof Boolean) {
				mongo_obj.put(var_name, (Boolean) var_value);
			} else if (var_value instanceof DataStore) {
				mongo_obj.put(var_name, regularizeDataStore((DataStore) var_value));
			}else if(var_value instanceof DataObject){
				BasicDBObject basic_mongo_obj = convertDataObject2DBObject((DataObject)var_value);
				mongo_obj.put(var_name, basic_mongo_obj);
			}else {
				// Anything else, Strings included, is stored as its toString text.
				mongo_obj.put(var_name, var_value.toString());
			}
		}
		return mongo_obj;
	}
	
	//整理DataStore
	private DataStore regularizeDataStore(DataStore pds) throws AppException {
		// Copies each row into a new DataObject and leaves the input store's rows as they were;
		// values that match none of the branches below, Dates and nulls included, are copied
		// without conversion.
		if (pds == null) {
			return null;
		}
		DataStore return_ds = new DataStore();
		for (int i = 0; i < pds.rowCount(); i++) {
			DataObject row_do = pds.get(i);
			DataObject new_row_do = new DataObject();
			Iterator<String> iterator = row_do.keySet().iterator();
			while (iterator.hasNext()) {
				String var_name = iterator.next();
				Object var_value = row_do.get(var_name);
				// As at the top level, numbers inside rows keep their value.
				if (var_value instanceof Number) {
					new_row_do.put(var_name, toStorableNumber((Number) var_value));
				}else if(var_value instanceof Blob){
					Blob value_blob = (Blob)var_value;
					String value_str = "";
					if(value_blob != null){
						try {
							// Blob contents are decoded as UTF-8, so binary data is stored as a
							// string.
							value_str = new String(BlobUtil.getBytes(value_blob), "UTF-8");
						} catch (UnsupportedEncodingException e) {
							throw new AppException(e);
						}
					}
					new_row_do.put(var_name, value_str);
				}else if(var_value instanceof DataStore){
					new_row_do.put(var_name, regularizeDataStore((DataStore)var_value));
				}else if(var_value instanceof DataObject){
					BasicDBObject basic_mongo_obj = convertDataObject2DBObject((DataObject)var_value);
					new_row_do.put(var_name, basic_mongo_obj);
				}else {
					new_row_do.put(var_name, var_value);
				}
			}
			return_ds.addRow(new_row_do);
		}
		return return_ds;
	}
	
	/**
	 * Compares the double and long views of the value to choose a type: 3.0 gives int 3, 2.5 gives
	 * double 2.5, and 5000000000 gives a long. NaN and the infinities differ from their long view,
	 * so they stay double.
	 */
	private static Object toStorableNumber(Number n) {
		double d = n.doubleValue();
		long l = n.longValue();
		if (d != l) {
			return d;
		}
		if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE) {
			return (int) l;
		}
		return l;
	}
	
	/**
	 * 将DBObject转化为DataObject<br>
	 * 规则：<br>
	 * 1、将元素都是文档的BasicDBList对象及其所含有的元素转换为 DataStore，含普通值（字符串、数字等）的BasicDBList原样保留 <br>
	 * 2、将BasicDBObject对象及其所含有的元素转换为 DataObject <br>
	 * @param mongo_obj
	 * @return
	 * @throws AppException
	 */
	private DataObject convertDBObject2DataObject(DBObject mongo_obj) throws AppException{
		if(mongo_obj == null){
			throw new AppException("调用convertDBObject2DataObject将DataObject转化为DBObject时出错：入参[mongo_obj]为空。");
		}
		// Reverses the write conversion, except that Dates read back become yyyy-MM-dd HH:mm:ss
		// strings; fields that were written as yyyyMMddHHmmss strings come back as those strings.
		DataObject return_do = new DataObject();
		Iterator<String> iterator = mongo_obj.keySet().iterator();
		while (iterator.hasNext()) {
			String var_name = iterator.next();
			Object var_value = mongo_obj.get(var_name);
			if (var_value == null) {
				return_do.put(var_name, null);
			} else if (var_value instanceof JSONArray) {
				return_do.put(var_name, DataStoreUtil.parseJSON(var_value.toString()));
			} else if (var_value instanceof Double) {
				return_do.put(var_name, ((Double) var_value).doubleValue());
			} else if (var_value instanceof Date) {
				return_do.put(var_name, DateUtil.FormatDate((Date) var_value, "yyyy-MM-dd HH:mm:ss"));
			} else if (var_value instanceof Number) {
				return_do.put(var_name, (Number) var_value);
			} else if (var_value instanceof Boolean) {
				return_do.put(var_name, (Boolean) var_value);
			}else if (var_value instanceof BasicDBList) {
				// An empty list yields an empty DataStore, because the loop never clears list_ds.
				// Example: a list of two documents becomes a two-row DataStore, while a single
				// string element anywhere keeps the list as it was read.
				Iterator<Object> list_iterator = ((BasicDBList)var_value).iterator();
				DataStore list_ds = new DataStore();
				while(list_iterator.hasNext()){
					// A list holding plain values, such as strings or numbers, is kept as the list
					// it was read as.
					Object list_item = list_iterator.next();
					if(!(list_item instanceof BasicDBObject)){
						list_ds = null;
						break;
					}
					DataObject list_do = convertDBObject2DataObject((BasicDBObject)list_item);
					list_ds.addRow(list_do);
				}
				return_do.put(var_name, list_ds == null ? var_value : list_ds);
			}else if (var_value instanceof BasicDBObject) {
				DataObject basic_obj = convertDBObject2DataObject((BasicDBObject)var_value);
				return_do.put(var_name, basic_obj);
			} else {
				// Any remaining type is stored as its toString text.
				return_do.put(var_name, var_value.toString());
			}
		}
		return return_do;
	}
	//################################## private三剑客 end ############################################## 
}
