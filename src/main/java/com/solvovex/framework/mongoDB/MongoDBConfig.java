/*
 * Holds the MongoDB client settings as mutable fields, each with a getter and setter: pool size,
 * timeouts in milliseconds, retry and keep-alive switches, and write-acknowledgement flags.
 * MongoDBUtil.connectMongoServer creates a new instance for every connection it opens and copies
 * every field except SLAVE_OK into the driver's MongoOptions, so that connection uses the initial
 * values written here, and a setter only changes the instance it is called on.
 */
package com.solvovex.framework.mongoDB;

import com.solvovex.framework.exception.AppException;

public class MongoDBConfig
{
	/**
	 *每个数据库的连接池中最多连接数
	 */
	private int CONNECTION_SPER_HOST = 300;
	
	/**
	 *控制所有写操作（insert、update、remove、delete、创建索引、update索引等）的安全控制 参数 false 也尽可能的执行WriteConcern.NORMAL 写操作 true 写操作必须确保写结果返回才算成功。如果写失败，程序要判断是否报出异常
	 */
	private boolean SAFE =true;
	
	/**
	 *查询时，允许查询 slave上的数据
	 */
	private boolean SLAVE_OK = true; 
	
	/**
	 *写操作需要确认写入的节点数
	 */
	private int W = 2;
	
	/**
	 *mongoDB 是否将数据完全写到磁盘才返回
	 */
	private boolean FSYNC = false;
	
	/**
	 *自动重连(MongoDB参数名 autoConnectRetry),默认为false
	 */
	private boolean AUTOCONNECT_RETRY = false;
	

	/**
	 *是否开启Socket KeepAlive
	 */
	private boolean SET_SOCKET_KEEP_ALIVE = true;
	
	/**
	 *设置一个线程等待链接可用的最大时间 单位毫秒
	 */
	private int MAX_WAIT_TIME = 120000;
	
	/**
	 *设置Socket超时
	 */
	private int SOCKET_TIME_OUT = 90000;
	
	/**
	 *连接超时 多少毫秒后放弃该链接
	 */
	private int CONNECT_TIME_OUT = 5000;
	
	/**
	 *设置集群自动重新连接时间
	 */
	private int SET_MAX_AUTO_CONNECT_RETRY_TIME = 3;
	
	/**
	 *
		与connectionsPerHost相乘得到允许等待连接的最大线程数
	 */
	private int THREADS_ALLOWED_TO_BLOCK_FOR_CONNECTION_MULTIPLIER = 2;
	
	/**
	 *使用journaling时开启, 等待journal flush之后才返回成功
	 */
	private boolean J = false;
	
	/**
	 * The body is empty, so every field keeps its initializer; the declared AppException is never
	 * thrown here, yet callers must still handle it as a checked exception.
	 */
	public MongoDBConfig() throws AppException 
	{
	}

	public int getCONNECTION_SPER_HOST() 
	{
		return CONNECTION_SPER_HOST;
	}

	public void setCONNECTION_SPER_HOST(int cONNECTION_SPER_HOST) 
	{
		CONNECTION_SPER_HOST = cONNECTION_SPER_HOST;
	}

	public boolean isSAFE() 
	{
		return SAFE;
	}

	public void setSAFE(boolean sAFE) 
	{
		SAFE = sAFE;
	}

	/**
	 * No code in MongoDBUtil reads this flag, so changing it does not affect the connections that
	 * class opens.
	 */
	public boolean isSLAVE_OK() 
	{
		return SLAVE_OK;
	}

	public void setSLAVE_OK(boolean sLAVE_OK) 
	{
		SLAVE_OK = sLAVE_OK;
	}

	/**
	 * Copied into MongoOptions.w along with SAFE, FSYNC and J; MongoDBUtil then sets the client's
	 * default write concern to NORMAL, and insert passes its own concern on each call.
	 */
	public int getW() 
	{
		return W;
	}

	public void setW(int w) 
	{
		W = w;
	}

	public boolean isFSYNC() 
	{
		return FSYNC;
	}

	public void setFSYNC(boolean fSYNC) 
	{
		FSYNC = fSYNC;
	}

	public boolean isAUTOCONNECT_RETRY() 
	{
		return AUTOCONNECT_RETRY;
	}

	public void setAUTOCONNECT_RETRY(boolean aUTOCONNECT_RETRY) 
	{
		AUTOCONNECT_RETRY = aUTOCONNECT_RETRY;
	}

	public boolean isSET_SOCKET_KEEP_ALIVE() 
	{
		return SET_SOCKET_KEEP_ALIVE;
	}

	public void setSET_SOCKET_KEEP_ALIVE(boolean sET_SOCKET_KEEP_ALIVE) 
	{
		SET_SOCKET_KEEP_ALIVE = sET_SOCKET_KEEP_ALIVE;
	}

	/**
	 * 120000 milliseconds is two minutes that a thread may block waiting for a free pooled
	 * connection.
	 */
	public int getMAX_WAIT_TIME() 
	{
		return MAX_WAIT_TIME;
	}

	public void setMAX_WAIT_TIME(int mAX_WAIT_TIME) 
	{
		MAX_WAIT_TIME = mAX_WAIT_TIME;
	}

	/**
	 * 90000 milliseconds is 90 seconds.
	 */
	public int getSOCKET_TIME_OUT() 
	{
		return SOCKET_TIME_OUT;
	}

	public void setSOCKET_TIME_OUT(int sOCKET_TIME_OUT) 
	{
		SOCKET_TIME_OUT = sOCKET_TIME_OUT;
	}

	public int getCONNECT_TIME_OUT() 
	{
		return CONNECT_TIME_OUT;
	}

	public void setCONNECT_TIME_OUT(int cONNECT_TIME_OUT) 
	{
		CONNECT_TIME_OUT = cONNECT_TIME_OUT;
	}

	public int getSET_MAX_AUTO_CONNECT_RETRY_TIME() 
	{
		return SET_MAX_AUTO_CONNECT_RETRY_TIME;
	}

	public void setSET_MAX_AUTO_CONNECT_RETRY_TIME(int sET_MAX_AUTO_CONNECT_RETRY_TIME) 
	{
		SET_MAX_AUTO_CONNECT_RETRY_TIME = sET_MAX_AUTO_CONNECT_RETRY_TIME;
	}

	/**
	 * Worked example with the defaults: 300 connections per host times 2 allows up to 600 threads
	 * to block waiting for a connection at the same time.
	 */
	public int getTHREADS_ALLOWED_TO_BLOCK_FOR_CONNECTION_MULTIPLIER() 
	{
		return THREADS_ALLOWED_TO_BLOCK_FOR_CONNECTION_MULTIPLIER;
	}

	public void setTHREADS_ALLOWED_TO_BLOCK_FOR_CONNECTION_MULTIPLIER(int tHREADS_ALLOWED_TO_BLOCK_FOR_CONNECTION_MULTIPLIER) 
	{
		THREADS_ALLOWED_TO_BLOCK_FOR_CONNECTION_MULTIPLIER = tHREADS_ALLOWED_TO_BLOCK_FOR_CONNECTION_MULTIPLIER;
	}

	public boolean isJ() 
	{
		return J;
	}

	public void setJ(boolean j) 
	{
		J = j;
	}
	
   
}
