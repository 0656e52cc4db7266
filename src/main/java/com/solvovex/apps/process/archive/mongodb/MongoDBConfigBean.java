/*
 * Loads MongoDB connection settings from name/value rows in the bpzone.mongodb_config table and
 * exposes them through getters and setters. The constructor runs the query, matches each row's csm
 * name to one field and parses its csz text into that field's type. The engine builds its client
 * options and server list from a new instance, so the rows are read only when a pool is created.
 */
package com.solvovex.apps.process.archive.mongodb;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;

/**
 * MongoDB配置Bean，从表bpzone.mongodb_config中读取配置。配置只在创建连接池时加载一次，修改配置时，重启服务器即可。
 * 
 */
public class MongoDBConfigBean{
	
	/**
	 * Holds comma-separated host:port entries; it stays empty when no row names it, and the engine
	 * then rejects the configuration.
	 */
	private String MONGODB_SERVER_LIST = "";
	private int CONNECTION_SPER_HOST; //ConnectionsPerHost
	private boolean SAFE;
	private boolean SLAVE_OK;
	private int W;
	private boolean FSYNC;
	private boolean AUTOCONNECT_RETRY;
	private boolean SET_SOCKET_KEEP_ALIVE;
	private int MAX_WAIT_TIME;
	private int SOCKET_TIME_OUT;
	private int CONNECT_TIME_OUT;
	private int SET_MAX_AUTO_CONNECT_RETRY_TIME;
	private int THREADS_ALLOWED_TO_BLOCK_FOR_CONNECTION_MULTIPLIER;
	private boolean J;
	
	/**
	 * Throws AppException when the query returns no rows; a setting without a row keeps the Java
	 * default, 0 for ints and false for booleans.
	 */
	public MongoDBConfigBean() throws AppException{
		StringBuffer sqlStr = new StringBuffer();
		sqlStr.append(" select t.csm, t.csz ")
		      .append("   from bpzone.mongodb_config t ");
		Sql sql = new Sql();
		sql.setSql(sqlStr.toString());
		DataStore vds = sql.executeQuery();
		// The query has no filter, so every row in the table is read.
		if(vds == null || vds.rowCount() == 0){
			throw new AppException("加载MongoDB配置时出错：请现在表【bpzone.mongodb_config】中配置MongoDB信息。");
		}else{
			// Rows are applied in the order returned, so a name that appears twice keeps its later
			// value; names that match none of the branches below are ignored.
			for(DataObject vdo : vds){
				String csm = vdo.getString("csm");
				String csz = vdo.getString("csz");
				if("MONGODB_SERVER_LIST".equals(csm)){
					this.MONGODB_SERVER_LIST = csz;
				}else if("CONNECTION_SPER_HOST".equals(csm)){
					// Integer.parseInt throws NumberFormatException on null, blank or non-numeric
					// text such as "10 ", which aborts construction.
					this.CONNECTION_SPER_HOST = Integer.parseInt(csz);
				}else if("SAFE".equals(csm)){
					// Boolean.parseBoolean returns true only for "true" in any letter case; null,
					// blank or any other text gives false rather than an error.
					this.SAFE = Boolean.parseBoolean(csz);
				}else if("W".equals(csm)){
					this.W = Integer.parseInt(csz);
				}else if("J".equals(csm)){
					this.J = Boolean.parseBoolean(csz);
				}else if("FSYNC".equals(csm)){
					this.FSYNC = Boolean.parseBoolean(csz);
				}else if("AUTOCONNECT_RETRY".equals(csm)){
					this.AUTOCONNECT_RETRY = Boolean.parseBoolean(csz);
				}else if("SET_SOCKET_KEEP_ALIVE".equals(csm)){
					this.SET_SOCKET_KEEP_ALIVE = Boolean.parseBoolean(csz);
				}else if("MAX_WAIT_TIME".equals(csm)){
					this.MAX_WAIT_TIME = Integer.parseInt(csz);
				}else if("SOCKET_TIME_OUT".equals(csm)){
					this.SOCKET_TIME_OUT = Integer.parseInt(csz);
				}else if("CONNECT_TIME_OUT".equals(csm)){
					this.CONNECT_TIME_OUT = Integer.parseInt(csz);
				}else if("SET_MAX_AUTO_CONNECT_RETRY_TIME".equals(csm)){
					this.SET_MAX_AUTO_CONNECT_RETRY_TIME = Integer.parseInt(csz);
				}else if("THREADS_ALLOWED_TO_BLOCK_FOR_CONNECTION_MULTIPLIER".equals(csm)){
					this.THREADS_ALLOWED_TO_BLOCK_FOR_CONNECTION_MULTIPLIER = Integer.parseInt(csz);
				}else if("SLAVE_OK".equals(csm)){
					this.SLAVE_OK = Boolean.parseBoolean(csz);
				}
			}
		}
	}
	
	/**
	 * Setters change only this in-memory copy; nothing writes back to the table, and the engine
	 * reads the values only while building its pool.
	 */
	public String getMONGODB_SERVER_LIST() {
		return MONGODB_SERVER_LIST;
	}
	public void setMONGODB_SERVER_LIST(String mONGODB_SERVER_LIST) {
		MONGODB_SERVER_LIST = mONGODB_SERVER_LIST;
	}
	public int getCONNECTION_SPER_HOST() {
		return CONNECTION_SPER_HOST;
	}
	public void setCONNECTION_SPER_HOST(int cONNECTION_SPER_HOST) {
		CONNECTION_SPER_HOST = cONNECTION_SPER_HOST;
	}
	public boolean isSAFE() {
		return SAFE;
	}
	public void setSAFE(boolean sAFE) {
		SAFE = sAFE;
	}
	public boolean isSLAVE_OK() {
		return SLAVE_OK;
	}
	public void setSLAVE_OK(boolean sLAVE_OK) {
		SLAVE_OK = sLAVE_OK;
	}
	public int getW() {
		return W;
	}
	public void setW(int w) {
		W = w;
	}
	public boolean isFSYNC() {
		return FSYNC;
	}
	public void setFSYNC(boolean fSYNC) {
		FSYNC = fSYNC;
	}
	public boolean isAUTOCONNECT_RETRY() {
		return AUTOCONNECT_RETRY;
	}
	public void setAUTOCONNECT_RETRY(boolean aUTOCONNECT_RETRY) {
		AUTOCONNECT_RETRY = aUTOCONNECT_RETRY;
	}
	public boolean isSET_SOCKET_KEEP_ALIVE() {
		return SET_SOCKET_KEEP_ALIVE;
	}
	public void setSET_SOCKET_KEEP_ALIVE(boolean sET_SOCKET_KEEP_ALIVE) {
		SET_SOCKET_KEEP_ALIVE = sET_SOCKET_KEEP_ALIVE;
	}
	public int getMAX_WAIT_TIME() {
		return MAX_WAIT_TIME;
	}
	public void setMAX_WAIT_TIME(int mAX_WAIT_TIME) {
		MAX_WAIT_TIME = mAX_WAIT_TIME;
	}
	public int getSOCKET_TIME_OUT() {
		return SOCKET_TIME_OUT;
	}
	public void setSOCKET_TIME_OUT(int sOCKET_TIME_OUT) {
		SOCKET_TIME_OUT = sOCKET_TIME_OUT;
	}
	public int getCONNECT_TIME_OUT() {
		return CONNECT_TIME_OUT;
	}
	public void setCONNECT_TIME_OUT(int cONNECT_TIME_OUT) {
		CONNECT_TIME_OUT = cONNECT_TIME_OUT;
	}
	public int getSET_MAX_AUTO_CONNECT_RETRY_TIME() {
		return SET_MAX_AUTO_CONNECT_RETRY_TIME;
	}
	public void setSET_MAX_AUTO_CONNECT_RETRY_TIME(
			int sET_MAX_AUTO_CONNECT_RETRY_TIME) {
		SET_MAX_AUTO_CONNECT_RETRY_TIME = sET_MAX_AUTO_CONNECT_RETRY_TIME;
	}
	public int getTHREADS_ALLOWED_TO_BLOCK_FOR_CONNECTION_MULTIPLIER() {
		return THREADS_ALLOWED_TO_BLOCK_FOR_CONNECTION_MULTIPLIER;
	}
	public void setTHREADS_ALLOWED_TO_BLOCK_FOR_CONNECTION_MULTIPLIER(
			int tHREADS_ALLOWED_TO_BLOCK_FOR_CONNECTION_MULTIPLIER) {
		THREADS_ALLOWED_TO_BLOCK_FOR_CONNECTION_MULTIPLIER = tHREADS_ALLOWED_TO_BLOCK_FOR_CONNECTION_MULTIPLIER;
	}

	public boolean isJ() {
		return J;
	}

	public void setJ(boolean j) {
		J = j;
	}

}
