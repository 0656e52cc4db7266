/*
 * Keeps one shared MongoDB client behind a lazily created singleton and converts records between
 * the framework's DataObject and DataStore types and driver documents. getMongoDBUtil builds the
 * instance on first use from the GridParas settings; every resetMongoDBUtil overload ends in the
 * five-argument one, which builds a replacement under the class lock and then closes the previous
 * client. Each constructor goes through connectMongoServer, which checks the address, copies
 * MongoDBConfig values into MongoOptions and opens the database handle. insert converts its input
 * with convertDataObject2DBObject, and query converts each document it reads back with
 * convertDBObject2DataObject.
 */
package com.solvovex.framework.mongoDB;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.taglib.sgrid.GridParas;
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
import java.net.UnknownHostException;
import java.sql.Blob;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;

/**
 * 本类包含对MongoDB数据相关的操作。
 * 
 */
public class MongoDBUtil {
	/**
	 * volatile lets the unlocked null check in getMongoDBUtil see a fully built object once the
	 * reference is non-null, which double-checked locking needs.
	 */
	private static volatile MongoDBUtil mdb=null;
	/**
	 * Driver client that owns the connection pool; connectMongoServer assigns it, and the
	 * five-argument reset closes the replaced instance's client.
	 */
	private Mongo mongo;
	private DB db;
	
	/**
	 * 重新设置MongoDBUtil.mdb,该方法从GridParas读取数据库设置。
	 * 
	 * @throws AppException
	 */
	public static void resetMongoDBUtil() throws AppException {
		// Takes the same class monitor as the other overloads; Java monitors are reentrant, so the
		// nested synchronized blocks in the overloads it calls do not deadlock.
		synchronized(MongoDBUtil.class){
			//用默认设置重新设定数据库参数
			resetMongoDBUtil(GridParas.MOGODB_IP, GridParas.MOGODB_PORT, GridParas.MOGODB_DBNAME);
		}
	}
	
	/**
	 * 该方法用于重新设置MongoDBUtil.mdb。*
	 * @param ip MongoDB服务器IP
	 * @param port MongoDB服务器端口
	 * @param dbName 数据库名称
	 * @throws AppException
	 */
	public static void resetMongoDBUtil(String ip,int port,String dbName) throws AppException {
		synchronized(MongoDBUtil.class){
			//因用户名和密码为空用该方法重置数据库连接
			resetMongoDBUtil(ip, port, dbName,null,null);
		}
		
	}
	
	
	/**
	 * 该方法用于重新设置MongoDBUtil.mdb。
	 * 
	 * @param ip MongoDB服务器IP
	 * @param port MongoDB服务器端口
	 * @param dbname 数据库名称
	 * @param username 用户名
	 * @param password 密码
	 * @throws AppException
	 */
	public static void resetMongoDBUtil(String ip,int port,String dbname,String username,String password) throws AppException {
		synchronized(MongoDBUtil.class){
			// The old instance is kept until the new one is fully built: if the constructor
			// throws, mdb is left unchanged and the old client stays open.
			MongoDBUtil old = mdb;
			// Only when both credentials are null is the connection opened without authentication;
			// any other combination goes to the private constructor, which authenticates.
			if(username == null && password == null){
				mdb = new MongoDBUtil(ip, port, dbname);
			}else{
				//用用户名和密码连接数据库
				mdb = new MongoDBUtil(ip, port, dbname, username, password);
			}
			// Closing only after the assignment means a thread reading mdb afterwards gets the new
			// instance.
			if(old != null && old.mongo != null){
				old.mongo.close();
			}
		}
	}
	
	
	/**
	 * The first null test avoids the lock on every call once mdb exists, and the second, under the
	 * lock, stops two threads that both saw null from connecting twice. This first connection uses
	 * the GridParas credentials, unlike the no-argument resetMongoDBUtil, which passes none.
	 */
	public static MongoDBUtil getMongoDBUtil() throws AppException {    
		if(mdb==null)
		{
			synchronized(MongoDBUtil.class){
				if(mdb==null){
					try {
						resetMongoDBUtil(GridParas.MOGODB_IP, GridParas.MOGODB_PORT,GridParas.MOGODB_DBNAME,
								GridParas.MOGODB_LOGINNAME,GridParas.MOGODB_PWD);
					} catch (Exception e) {
						// Any failure, including an AppException from validation or
						// authentication, is wrapped in a new AppException.
						throw new AppException(e);
					}	
				}
			}
		}
		
		return mdb; 
	}
	
	
	/**
	 * 默认构造方法，根据设置中的数据库相关参数连接MongoDB服务器
	 * 
	 * @throws AppException
	 */
	public MongoDBUtil() throws AppException {
		// Opens a connection of its own from the GridParas address without credentials, separate
		// from the shared instance returned by getMongoDBUtil.
		this(GridParas.MOGODB_IP, GridParas.MOGODB_PORT, GridParas.MOGODB_DBNAME);
	}
	
	/**
	 * 创造方法，根据指定的参数连接MongoDB服务器
	 * @param ip String - mongodb数据库IP
	 * @param port int - mongodb数据库端口
	 * @param dbName String - 数据库名
	 */
	public MongoDBUtil(String ip,int port,String dbName) throws AppException {
		connectMongoServer(ip, port, dbName);
	}
	/**
	 *构造方法-数据库设置了用户名密码
	 * @param ip IP地址
	 * @param port 端口号
	 * @param dbName 数据库名称
	 * @param username 用户名
	 * @param password 密码
	 * @throws AppException
	 */
	private MongoDBUtil(String ip,int port,String dbName,String username,String password) throws AppException{
		connectMongoServer(ip, port, dbName);
		try {
			// Authentication runs only after connectMongoServer has opened the client and set db,
			// so on a RuntimeException the client is closed to free its pool before the error is
			// rethrown.
			db.authenticate(username, password.toCharArray());
		} catch (RuntimeException e) {
			mongo.close();
			throw new AppException(e);
		}
	}
	   
	/** 
	 * 连接MongoDB服务器。
	 * @param ip String - mongodb数据库IP
	 * @param port int - mongodb数据库端口
	 * @param dbName String - 数据库名称
	 * @throws AppException
	 */
	private void connectMongoServer(String ip,int port,String dbName) throws AppException 
	{    
		// Checks run in the order ip, port, dbName; port 0 or any negative value is rejected, and
		// each message reports the argument as null even when it is empty or out of range.
		if(ip==null || ip.equals(""))
			throw new AppException("调用MongDBUtil.connectMongoServer()出错：参数[ip]为null!");
		if(port<1)
			throw new AppException("调用MongDBUtil.connectMongoServer()出错：参数[port]为null!");
		if(dbName==null || dbName.equals(""))
			throw new AppException("调用MongDBUtil.connectMongoServer()出错：参数[dbName]为null!");
		
		//连接已经存在！
        if(mongo!=null){  
             mongo.close();  
        }
        
        // MongoOptions 设置 MongoDB 连接参数
        MongoDBConfig mbean=new MongoDBConfig();
        // A fresh MongoDBConfig carries only its field initializers, so with the defaults the pool
        // holds up to 300 connections per host and a connection attempt gives up after 5000 ms.
        MongoOptions options = new MongoOptions();  
        options.autoConnectRetry= mbean.isAUTOCONNECT_RETRY();
        options.connectionsPerHost =mbean.getCONNECTION_SPER_HOST();
        options. safe= mbean.isSAFE(); 
        options.w= mbean.getW();
        options. j=mbean.isJ(); 
        options. fsync=mbean.isFSYNC();
        options.socketKeepAlive = mbean.isSET_SOCKET_KEEP_ALIVE();
        options.setSocketKeepAlive(mbean.isSET_SOCKET_KEEP_ALIVE()); 
        options.maxAutoConnectRetryTime=mbean.getSET_MAX_AUTO_CONNECT_RETRY_TIME();
        options.setMaxAutoConnectRetryTime(mbean.getSET_MAX_AUTO_CONNECT_RETRY_TIME());
        options.maxWaitTime=mbean.getMAX_WAIT_TIME();
        options.socketTimeout=mbean.getSOCKET_TIME_OUT();
        options. connectTimeout=mbean.getCONNECT_TIME_OUT();
        options. threadsAllowedToBlockForConnectionMultiplier=mbean.getTHREADS_ALLOWED_TO_BLOCK_FOR_CONNECTION_MULTIPLIER();  
        
        try 
        {			
        	mongo = new Mongo(new ServerAddress(ip,port),options);
        	// The client's default write concern becomes NORMAL after construction, replacing the
        	// one built from safe, w, j and fsync; operations that pass their own concern, such as
        	// insert, are unaffected.
        	mongo.setWriteConcern(com.mongodb.WriteConcern.NORMAL);
			db=mongo.getDB(dbName);   
		} 
        catch (UnknownHostException e) 
        {
			throw new AppException(e);
		}
        
        
	}

	/**
	 * 在特定集合中插入一行记录
	 * 
	 * @param collectionName String - 集合名称
	 * @param dataObject DataObject - 要插入的记录包含的字段信息
	 * @throws AppException
	 */
	public void insert(String collectionName,DataObject dataObject) throws AppException {
		try {        
                // A null or empty DataObject is rejected before conversion; the AppException
                // thrown here is caught by the outer catch and wrapped a second time.
                if(dataObject==null || dataObject.isEmpty())
                    throw new AppException("调用调用接口MongoDBEngineAPI.insertPI时出错：入参[doc]为空。");
                //将DataObject转换为DBObject
        		BasicDBObject doc=convertDataObject2DBObject(dataObject);
        		// requestStart and requestDone bind this thread to one pooled connection for the
        		// insert; the finally block releases it even when the insert throws.
        		db.requestStart();
                try {
                    // WriteConcern.SAFE makes the call wait for the server's acknowledgement, so a
                    // failed write raises an exception here despite the client default of NORMAL.
                    db.getCollection(collectionName).insert(doc,WriteConcern.SAFE);   
                } finally {
                    db.requestDone();
                }
            }  
            catch(Exception e)  
            {  
            	throw new AppException(e);
            } 
		
	}

	/**
	 * 通过键值对的查询条件在特定集合中查询数据，返回满足条件的数据
	 * 
	 * @param collectionName String - 集合名称
	 * @param object DataObject - 查询条件
	 * @return DataStore - 查询返回的结果
	 * @throws AppException
	 */
	public DataStore query(String collectionName,DataObject object) throws AppException{
		// Only null is rejected: an empty DataObject produces an empty filter, which matches every
		// document in the collection.
		if(object==null)
			throw new AppException("调用接口MongoDBUtil.query时出错：入参[object]为空。");
		
		BasicDBObject dbObject = new BasicDBObject();
		for(Object key:object.keySet()){
			// Values are copied as they are, without convertDataObject2DBObject, so a nested
			// DataObject or DataStore is not turned into a driver document the way insert turns
			// it.
			dbObject.put((String)key, object.get(key));
		}
		db.requestStart();
		DBCursor cursor = db.getCollection(collectionName).find(dbObject);
		// find returns a lazy cursor, so the request ends before any document is fetched; the
		// documents are read while iterating below.
		db.requestDone();
		
		DataStore result = new DataStore();
		
		try {
			while (cursor.hasNext()) {
	            result.add(convertDBObject2DataObject(cursor.next()));
	        } 
		} finally {
			// Closing in finally releases the server-side cursor even when a conversion throws
			// part way through.
			cursor.close();
		}
		
		return result;
	}

	/**
	 * 
	 * 将MongoDB中的记录信息转换为DataObject对象
	 * 
	 * @param mongo_obj DBObject - 要转换的记录信息对象
	 * @return DataObject - 转换后的DataObject
	 * @throws AppException
	 */
	private DataObject convertDBObject2DataObject(DBObject mongo_obj) throws AppException{
		if(mongo_obj==null)
			throw new AppException("调用convertDBObject2DataObject将DataObject转化为DBObject时出错：入参[mongo_obj]为空。");
		
		DataObject return_do = new DataObject();
		Iterator<String> iterator = mongo_obj.keySet().iterator();
		
		while(iterator.hasNext()){
			
			String var_name = iterator.next();
			Object var_value = mongo_obj.get(var_name);
			
			if(null == var_value){
				return_do.put(var_name, null);
			} else {
				if(var_value instanceof JSONArray){
					return_do.put(var_name, DataStoreUtil.parseJSON(var_value.toString()));
				}else if(var_value instanceof Double){
					return_do.put(var_name, ((Double)var_value).doubleValue());
				}else if(var_value instanceof Date){
					// A Date comes back as text in yyyy-MM-dd HH:mm:ss form, so a value that
					// insert stored as a Date reads back as a string.
					return_do.put(var_name, DateUtil.FormatDate((Date)var_value, "yyyy-MM-dd HH:mm:ss"));
				} else if(var_value instanceof Number){
					return_do.put(var_name,(Number) var_value);
				} else if(var_value instanceof Boolean){
					return_do.put(var_name,(Boolean) var_value);
				} else if(var_value instanceof BasicDBList){
					
					Iterator<Object> list_iterator = 
						((BasicDBList) var_value).iterator();
					
					DataStore list_ds = new DataStore();
					
					while(list_iterator.hasNext()){
						
						// A list of documents becomes a DataStore. A list holding plain values, such
						// as strings or numbers, is kept as the list it was read as.
						Object list_item = list_iterator.next();
						if(!(list_item instanceof BasicDBObject)){
							// Worked example: for a list holding a document and then a string, the
							// document is converted first, then the string sets list_ds to null
							// and ends the loop, so the original BasicDBList is stored and the
							// converted row is dropped; an empty list yields an empty DataStore.
							list_ds = null;
							break;
						}
						
						DataObject list_do = convertDBObject2DataObject((BasicDBObject) list_item);
						list_ds.addRow(list_do);
					}
					
					return_do.put(var_name, list_ds == null ? var_value : list_ds);
					
				} else if(var_value instanceof BasicDBObject){
					DataObject basic_obj =
						convertDBObject2DataObject((BasicDBObject) var_value);
					
					return_do.put(var_name, basic_obj);
					
				} else {
					// Any other type, for example an ObjectId _id, is stored as its toString text.
					return_do.put(var_name, var_value.toString());
				}
			}
			
		}
		
		return return_do;
		
	}

	/**
	 * 将DataObject表示的记录信息转化为MongoDB记录对象
	 * 
	 * @param do_obj DataObject - 所要转换的记录信息对象
	 * @return BasicDBObject - 其所对应的BasicDBObject
	 * @throws AppException
	 */
	private BasicDBObject convertDataObject2DBObject(DataObject do_obj)
		throws AppException{
		
		// Reverses convertDBObject2DataObject with these differences: a Date is kept as a Date, a
		// DataStore goes through regularizeDataStore, and anything unmatched is stored as its
		// toString text.
		BasicDBObject mongo_obj = new BasicDBObject();
		Iterator<String> iterator = do_obj.keySet().iterator();
		
		while(iterator.hasNext()){
			
			String var_name = iterator.next();
			Object var_value = do_obj.get(var_name);
			
			if(var_value == null){
				mongo_obj.put(var_name, null);
			} else {
				
				
				
				if(var_value instanceof JSONArray){
					mongo_obj.put(var_name,  DataStoreUtil.parseJSON(var_value.toString()));
				}else if(var_value instanceof Double){
					mongo_obj.put(var_name, ((Double)var_value).doubleValue());
				}else if(var_value instanceof Date){
					// Kept as a Date object so the driver writes a date value rather than text.
					mongo_obj.put(var_name, var_value);
				} else if(var_value instanceof Number){
					mongo_obj.put(var_name,(Number) var_value);
				} else if(var_value instanceof Boolean) {
					mongo_obj.put(var_name,(Boolean) var_value);
				} else if(var_value instanceof DataStore){
					mongo_obj.put(var_name,regularizeDataStore((DataStore) var_value));
				} else if(var_value instanceof DataObject) {
					BasicDBObject basic_mongo_obj = 
						convertDataObject2DBObject((DataObject) var_value);
					
					mongo_obj.put(var_name, basic_mongo_obj);
					
				} else {
					mongo_obj.put(var_name, var_value.toString());
				}
			}
		}
		
		return mongo_obj;
	}
	
	/**
	 * 
	 * 由于直接对DataStore类对象进行转化为MongoDB记录对象是十分困难的，
	 * 所以必须对DataStore类的字段的值进行规范化，以方便后期进行字段值
	 * 判别转换
	 * 
	 * @param pds 要进行规范化的DataStore类
	 * @return 被规范的DataStore类
	 * @throws AppException
	 */
	private DataStore regularizeDataStore(DataStore pds) throws AppException{
		DataStore return_ds;
		if(pds == null){
			return null;
		}
		
		return_ds = new DataStore();
		
		// Each row is rewritten key by key with put and then added to a new DataStore, so nested
		// structures are converted level by level through the recursion below.
		for(int i = 0; i < pds.rowCount(); i++){
			
			DataObject row_do = pds.get(i);
			Iterator<String> iterator = row_do.keySet().iterator();
			
			while(iterator.hasNext()){
				String var_name = iterator.next();
				Object var_value = row_do.get(var_name);
				
				// Values of other types, strings and dates among them, are left unchanged; this
				// branch puts the same number back.
				if(var_value instanceof Number){
					row_do.put(var_name, (Number)var_value);
				}else if(var_value instanceof Blob){
					Blob value_blob =  (Blob)var_value;
					byte [] value_bs;
					String value_str = "";
					if(value_blob!=null){
						try {
							value_bs = BlobUtil.getBytes(value_blob);
							// The Blob is read in full and decoded as UTF-8, so the row holds text
							// in place of the Blob.
							value_str = new String(value_bs,"UTF-8");
						} catch (UnsupportedEncodingException e) {
							throw new AppException(e);
						}
					}
					row_do.put(var_name, value_str);
				}else if(var_value instanceof DataStore){
					// A nested table stays a DataStore, while a nested DataObject becomes a
					// BasicDBObject, so only the row level keeps the framework type.
					row_do.put(var_name, regularizeDataStore((DataStore) var_value));
				}else if (var_value instanceof DataObject){
					BasicDBObject basic_mongo_obj = 
						convertDataObject2DBObject((DataObject) var_value);
					
					row_do.put(var_name, basic_mongo_obj);
				}
			}
			
			return_ds.addRow(row_do);
			
		}
		return return_ds;
		
	}
	
	
}
