/*
 * Keeps one process-wide MongoDB connection and database handle, built lazily by getMongoDBUtil
 * and replaced by the resetMongoDBUtil overloads. Each public CRUD method turns DataObject input
 * into BSON documents, runs one driver call between requestStart and requestDone, and turns BSON
 * results back into DataObject and DataStore values. The conversions recurse into nested documents
 * and lists. All three reset overloads and the lazy getter lock the class monitor, so only one
 * thread can build or swap the shared instance at a time.
 */
package com.solvovex.framework.bizscene;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.BlobUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DataStoreUtil;
import com.solvovex.framework.util.DateUtil;
import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;
import com.mongodb.Mongo;
import com.mongodb.MongoOptions;
import com.mongodb.ServerAddress;
import com.mongodb.WriteConcern;

import java.io.UnsupportedEncodingException;
import java.sql.Blob;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

public class BizSceneMongoDBUtil {
	/**
	 * Must stay volatile: getMongoDBUtil reads it without the lock, and volatile makes sure that
	 * read sees a fully constructed instance.
	 */
	private static volatile BizSceneMongoDBUtil mdb = null;
	private Mongo mongo;
	private DB db;


	/**
	 * 重置BizSceneMongDBUtil，销毁原有对象，生成一个新的BizSceneMongDBUtil，数据库名为
	 * BizSceneLoggerConstant.MOGODB_DBNAME。
	 * @throws AppException
	 */
	public static void resetMongoDBUtil() throws AppException {
		synchronized (BizSceneMongoDBUtil.class) {
			// Passes no credentials, so this reset always connects without authentication, even
			// when MOGODB_LOGINNAME is set.
			resetMongoDBUtil(BizSceneLoggerConstant.MONGODB_ADDR, BizSceneLoggerConstant.MOGODB_DBNAME);
		}
	}


	/**
	 * 重置BizSceneMongDBUtil，并连接指定写入地址和数据库
	 *
	 * @param mongoAddr
	 * @param dbName
	 */
	public static void resetMongoDBUtil(String mongoAddr, String dbName)
			throws AppException {
		synchronized (BizSceneMongoDBUtil.class) {
			// The class monitor is reentrant, so taking the lock again in the nested call does not
			// deadlock.
			resetMongoDBUtil(mongoAddr, dbName, null, null);
		}
	}


	/**
	 * 重置BizSceneMongDBUtil，并连接指定写入地址和数据库，并使用用户名密码进行登录连接
	 *
	 * @param mongoAddr
	 * @param dbName
	 * @param username
	 * @param password
	 */
	public static void resetMongoDBUtil(String mongoAddr, String dbName, String username, String password) throws AppException {
		synchronized (BizSceneMongoDBUtil.class) {
			// The old instance is closed only after the new one is built. If the constructor
			// throws, mdb keeps the old, still-open instance.
			BizSceneMongoDBUtil old = mdb;
			// The authenticating constructor is chosen as soon as either the username or the
			// password is non-empty.
			if ((username == null || username.equals(""))
					&& (password == null || password.equals(""))) {
				mdb = new BizSceneMongoDBUtil(mongoAddr, dbName);
			} else {
				mdb = new BizSceneMongoDBUtil(mongoAddr, dbName, username, password);
			}
			// Callers still holding the old instance are left with a closed connection once this
			// runs.
			if (old != null && old.mongo != null) {
				old.mongo.close();
			}
		}
	}


	/**
	 * 获取BizSceneMongDBUtil 如无，则Create一个新的实例连接配置文件中定义的 mongodb地址
	 *
	 * @return BizSceneMongDBUtil
	 */
	public static BizSceneMongoDBUtil getMongoDBUtil() throws AppException {
		if (mdb == null) {
			synchronized (BizSceneMongoDBUtil.class) {
				// The check is repeated under the lock so that two threads passing the first check
				// do not both connect.
				if (mdb == null) {

					try{
						// Unlike the no-argument reset, this path logs in with the configured
						// credentials.
						resetMongoDBUtil(BizSceneLoggerConstant.MONGODB_ADDR, BizSceneLoggerConstant.MOGODB_DBNAME,
								BizSceneLoggerConstant.MOGODB_LOGINNAME, BizSceneLoggerConstant.MOGODB_PWD);
					}catch(Exception e){
						// Any failure, including an AppException, is wrapped in a new
						// AppException.
						throw new AppException(e);
					}
				}
			}
		}
		return mdb;
	}


	/**
	 * Instances built through the public constructors are standalone: they do not become the
	 * shared instance and are not closed by a reset.
	 */
	public BizSceneMongoDBUtil() throws AppException {
		this(BizSceneLoggerConstant.MONGODB_ADDR, BizSceneLoggerConstant.MOGODB_DBNAME);
	}


	public BizSceneMongoDBUtil(String mongoAddr, String dbName) throws AppException {
		connectMongoServer(mongoAddr, dbName);
	}


	private BizSceneMongoDBUtil(String mongoAddr, String dbName, String username,
			String password) throws AppException {
		connectMongoServer(mongoAddr, dbName);
		// Authentication runs after the connection is opened, so on failure the connection is
		// closed before throwing, which keeps it from leaking.
		if (!db.authenticate(username, password.toCharArray())) {
			mongo.close();
			throw new AppException("调用MongDBUtil登录认证失败，请检查用户名和密码！");
		}
	}


	/**
	 * Checks the address first, then the database name, throwing on the first one that is null or
	 * empty.
	 */
	private void connectMongoServer(String mongoAddr, String dbName) throws AppException{
		if (mongoAddr == null || mongoAddr.equals("")) {
			throw new AppException("调用MongDBUtil.connectMongoServer()出错：参数["
					+ "mongoAddr" + "]为null!");
		}
		if (dbName == null || dbName.equals("")) {
			throw new AppException("调用MongDBUtil.connectMongoServer()出错：参数["
					+ "dbName" + "]为null!");
		}
		if (mongo != null) {
			mongo.close();
		}

		// A new config is built on every connect, so only that class's defaults reach the driver.
		BizSceneMongoDBConfig mbean = new BizSceneMongoDBConfig();

		MongoOptions options = new MongoOptions();
		options.autoConnectRetry = mbean.isAUTOCONNECT_RETRY();
		options.connectionsPerHost = mbean.getCONNECTION_SPER_HOST();						// 连接池大小
		options.safe = mbean.isSAFE();
		options.w = mbean.getW();
		options.j = mbean.isJ();
		options.fsync = mbean.isFSYNC();
		options.socketKeepAlive = mbean.isSET_SOCKET_KEEP_ALIVE();
		options.setSocketKeepAlive(mbean.isSET_SOCKET_KEEP_ALIVE());
		options.maxAutoConnectRetryTime = mbean.getSET_MAX_AUTO_CONNECT_RETRY_TIME();
		options.setMaxAutoConnectRetryTime(mbean.getSET_MAX_AUTO_CONNECT_RETRY_TIME());
		options.maxWaitTime = mbean.getMAX_WAIT_TIME();
		options.socketTimeout = mbean.getSOCKET_TIME_OUT();													// 等待请求响应时间
		options.connectTimeout = mbean.getCONNECT_TIME_OUT();											// 连接超时时间
		options.threadsAllowedToBlockForConnectionMultiplier = mbean.getTHREADS_ALLOWED_TO_BLOCK_FOR_CONNECTION_MULTIPLIER();

		try {
			List<ServerAddress> addrs = new ArrayList<ServerAddress>();
			// Java's split drops trailing empty strings, so "h1:27017," gives one server.
			// "h1:27017,,h2:1" hits the empty middle entry and throws.
			String[] mongoDB_addr_arr = mongoAddr.split(",");
			for (int i = 0; i < mongoDB_addr_arr.length; i++) {
				String mongoDB_addr = mongoDB_addr_arr[i];
				if (mongoDB_addr == null || "".equals(mongoDB_addr)) {
					throw new Exception("连接池列" + mongoAddr + "配置有问题，请检查！");
				} else {
					String[] mongoDB_IP = mongoDB_addr.split(":");
					// Each entry needs exactly one colon. A port that is not a number makes
					// parseInt throw, and the outer catch wraps that as an AppException.
					if (mongoDB_IP.length != 2) {
						throw new Exception("连接池列" + mongoAddr + "配置有问题，请检查！");
					}else{
						addrs.add(new ServerAddress(mongoDB_IP[0], Integer.parseInt(mongoDB_IP[1])));
					}
				}
			}

			mongo = new Mongo(addrs, options);
			// Sets the client-wide default write concern: insert and delete pass SAFE explicitly,
			// while update uses this default.
			mongo.setWriteConcern(WriteConcern.NORMAL);
			db = mongo.getDB(dbName);
		} catch (Exception e) {
			throw new AppException(e);
		}

	}



	public void insert(String collectionName, DataObject dataObject)
			throws AppException {
		try {
			// This exception is thrown inside the try, so the catch below wraps it in a second
			// AppException.
			if (dataObject == null || dataObject.isEmpty())
				throw new AppException(
						"调用调用接口MongoDBEngineAPI.insertPI时出错：入参[doc]为空。");
			BasicDBObject doc = convertDataObject2DBObject(dataObject);
			// requestStart and requestDone keep the operation on one pooled connection, and the
			// finally block releases it even when the write throws.
			db.requestStart();
			try {
				db.getCollection(collectionName).insert(doc, WriteConcern.SAFE);
			} finally {
				db.requestDone();
			}
		} catch (Exception e) {
			throw new AppException(e);
		}

	}

	/**
	 * Both q and o must be non-empty. The legacy update(q, o) changes only the first matching
	 * document and never upserts, and an o without $ operators replaces that document whole.
	 */
	public void update(String collectionName, DataObject q,DataObject o)
			throws AppException {
		try {
			if (q == null || q.isEmpty())
				throw new AppException(
						"调用调用接口MongoDBEngineAPI.insertPI时出错：入参[q]为空。");
			if (o == null || o.isEmpty())
				throw new AppException(
						"调用调用接口MongoDBEngineAPI.insertPI时出错：入参[o]为空。");
			BasicDBObject qq = convertDataObject2DBObject(q);
			BasicDBObject oo = convertDataObject2DBObject(o);
			db.requestStart();
			try {
				db.getCollection(collectionName).update(qq ,oo);
			} finally {
				db.requestDone();
			}
		} catch (Exception e) {
			throw new AppException(e);
		}

	}

	public void delete(String collectionName, DataObject object) throws AppException {
		if (object == null || object.isEmpty())
			throw new AppException("调用接口MongoDBUtil.delete时出错：入参[" + "object"
					+ "]为空。");
		BasicDBObject dbObject = new BasicDBObject();
		// Unlike insert and update, values are copied as they are, without going through
		// convertDataObject2DBObject.
		for (Object key : object.keySet()) {
			dbObject.put((String) key, object.get(key));
		}
		db.requestStart();
		try {
			// Removes every matching document; the empty-filter check above stops this from
			// removing the whole collection.
			db.getCollection(collectionName).remove(dbObject, WriteConcern.SAFE);
		} finally {
			db.requestDone();
		}
	}

	public DataStore query(String collectionName, DataObject object)
			throws AppException {
		// Only null is rejected. An empty DataObject becomes an empty filter, which matches every
		// document in the collection.
		if (object == null)
			throw new AppException("调用接口MongoDBUtil.query时出错：入参[" + "object"
					+ "]为空。");
		BasicDBObject dbObject = new BasicDBObject();
		for (Object key : object.keySet()) {
			dbObject.put((String) key, object.get(key));
		}
		db.requestStart();
		DBCursor cursor;
		try {
			// find returns a lazy cursor, so the documents are fetched while it is read below,
			// after requestDone has already run.
			cursor = db.getCollection(collectionName).find(dbObject);
		} finally {
			db.requestDone();
		}
		// Always returns a DataStore, which is empty when nothing matches.
		DataStore result = new DataStore();
		try {
			while (cursor.hasNext())
				result.add(convertDBObject2DataObject(cursor.next()));
		} finally {
			// Closing in finally frees the server cursor even if a conversion throws partway
			// through.
			cursor.close();
		}
		return result;
	}

	/**
	 * 将入参MongDB数据对象转化成DataObject数据对象
	 *
	 * @param mongo_obj
	 *            : MongDB数据对象
	 * @return return_do: DataObject对象
	 */
	private DataObject convertDBObject2DataObject(DBObject mongo_obj)
			throws AppException {
		// The Double check comes before Number so that doubles keep their primitive value. A Date
		// comes back as a "yyyy-MM-dd HH:mm:ss" string, so a Date written through insert is read
		// back as a String.
		if (mongo_obj == null) {
			throw new AppException(
					"调用convertDBObject2DataObject将DataObject转化为DBObject时出错：入参[mongo_obj]为空。");
		}
		DataObject return_do = new DataObject();
		Set<String> key_set = mongo_obj.keySet();
		Iterator<String> iterator = key_set.iterator();

		// 由不能传递的参数看，是参数类型没有做对应转化，目前做如下实现。
		while (iterator.hasNext()) {
			String var_name = iterator.next();
			Object var_value = mongo_obj.get(var_name);
			if (var_value == null) {
				// The cast only picks the put overload; the key is kept with a null value.
				return_do.put(var_name, (String) var_value);
			} else {
				// 几种常用数据类型转换；
				if (var_value instanceof JSONArray) {
					return_do.put(var_name,
							DataStoreUtil.parseJSON(var_value.toString()));
				} else if (var_value instanceof Double) {
					return_do.put(var_name, ((Double) var_value).doubleValue());
				} else if (var_value instanceof Date) {
					return_do.put(var_name, DateUtil.FormatDate(
							(Date) var_value, "yyyy-MM-dd HH:mm:ss"));
				} else if (var_value instanceof Number) {
					return_do.put(var_name, (Number) (var_value));
				} else if (var_value instanceof Boolean) {
					return_do.put(var_name, (Boolean) var_value);
				} else if (var_value instanceof BasicDBList) {
					// 转成BasicDBList时的处理
					Iterator<Object> list_iterator = ((BasicDBList) var_value).iterator();
					DataStore list_ds = new DataStore();
					while (list_iterator.hasNext()) {
						// A list of documents becomes a DataStore. A list holding plain values, such
						// as strings or numbers, is kept as the list it was read as.
						Object list_item = list_iterator.next();
						// A list whose first item is a document but a later item is not, such as
						// [{a:1}, "x"], drops the rows already converted and keeps the raw list.
						// An empty list becomes an empty DataStore.
						if (!(list_item instanceof BasicDBObject)) {
							list_ds = null;
							break;
						}
						DataObject list_do = convertDBObject2DataObject((BasicDBObject) list_item);
						list_ds.addRow(list_do);
					}
					return_do.put(var_name, list_ds == null ? var_value : list_ds);
				} else if(var_value instanceof BasicDBObject){
					DataObject basic_obj = convertDBObject2DataObject((BasicDBObject) var_value);
					return_do.put(var_name, basic_obj);
				}else {
					// Any other type, such as the _id ObjectId, is stored as its toString form,
					// which for an ObjectId is its hex string.
					return_do.put(var_name, var_value.toString());
				}
			}
		}
		return return_do;
	}

	/**
	 * 将入参DataObject数据对象转化成MongDB数据对象
	 *
	 * @param do_obj
	 *            : DataObject数据对象
	 * @return mongo_obj: MongDB数据对象
	 */
	private BasicDBObject convertDataObject2DBObject(DataObject do_obj)
			throws AppException {
		// Mirrors convertDBObject2DataObject, except that Dates stay Dates, DataStores are passed
		// through regularizeDataStore, and unknown types become strings. Callers check do_obj for
		// null before calling this.
		BasicDBObject mongo_obj = new BasicDBObject();
		Set<String> key_set = do_obj.keySet();
		Iterator<String> iterator = key_set.iterator();
		// 几种常用数据类型转换；
		while (iterator.hasNext()) {
			String var_name = iterator.next();
			Object var_value = do_obj.get(var_name);
			if (var_value == null) {
				mongo_obj.put(var_name, (String) var_value);
			} else {
				if (var_value instanceof JSONArray) {
					mongo_obj.put(var_name,
							DataStoreUtil.parseJSON(var_value.toString()));
				} else if (var_value instanceof Double) {
					mongo_obj.put(var_name, ((Double) var_value).doubleValue());
				} else if (var_value instanceof Date) {
					mongo_obj.put(var_name, (Date) var_value);
				} else if (var_value instanceof Number) {
					mongo_obj.put(var_name, (Number) (var_value));
				} else if (var_value instanceof Boolean) {
					mongo_obj.put(var_name, (Boolean) var_value);
				} else if (var_value instanceof DataStore) {
					mongo_obj.put(var_name, regularizeDataStore((DataStore) var_value));
				} else if (var_value instanceof DataObject) {
					// A nested DataObject is converted recursively, so documents of any depth
					// become BSON.
					BasicDBObject basic_mongo_obj = convertDataObject2DBObject((DataObject) var_value);
					mongo_obj.put(var_name, basic_mongo_obj);
				}else {
					mongo_obj.put(var_name, var_value.toString());
				}
			}
		}
		return mongo_obj;
	}



	/**
	 * 针对DataStore数据进行规范化，保证规范化后的数据可以在MongDB存储；
	 *
	 * @param pds-原始数据；
	 * @return 经过规范化以后的矩阵；Blob按UTF-8编码转化为字符串输出；
	 */
	private DataStore regularizeDataStore(DataStore pds) throws AppException {
		// A null store gives null, which is what a nested null value turns into.
		if (pds == null) {
			return null;
		}
		DataStore return_ds = new DataStore();
		for (int i = 0; i < pds.rowCount(); i++) {
			// Each row fetched here is updated through put and then added to the new store.
			DataObject row_do = pds.get(i);
			Set<String> key_set = row_do.keySet();
			Iterator<String> iterator = key_set.iterator();

			while (iterator.hasNext()) {
				String var_name = iterator.next();
				Object var_value = row_do.get(var_name);
				if (var_value instanceof Number) {
					row_do.put(var_name, (Number) var_value);
				} else if (var_value instanceof Blob) {
					Blob value_blob = (Blob) var_value;
					String value_str = "";
					if (value_blob != null) {
						try{
							// Blob contents are decoded as UTF-8 text, so the stored value is a
							// String, not bytes.
							value_str = new String(BlobUtil.getBytes(value_blob),"UTF-8");
						}catch(UnsupportedEncodingException e){
							throw new AppException(e);
						}
					}
					row_do.put(var_name,value_str);
				} else if (var_value instanceof DataStore) {
					row_do.put(var_name,regularizeDataStore((DataStore) var_value));
				} else if(var_value instanceof DataObject){
					// A nested DataObject inside a row becomes a BasicDBObject. Values of types
					// not listed here, such as String or Date, are left unchanged.
					BasicDBObject basic_mongo_obj = convertDataObject2DBObject((DataObject) var_value);
					row_do.put(var_name,basic_mongo_obj);
				}
			}
			return_ds.addRow(row_do);
		}
		return return_ds;
	}

}
