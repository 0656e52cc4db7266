/*
 * Carries the option values for the MongoDB client; the field initializers and the constructor
 * together fix the defaults. BizSceneMongoDBUtil builds a fresh instance on every connect and
 * copies the values into MongoOptions, so setters called on some other instance never reach a
 * connection. To change what connections use, change the initializers or the constructor. Most
 * getters and setters are plain accessors with no checks, so any value, including zero or a
 * negative number, is passed straight to the driver.
 */
package com.solvovex.framework.bizscene;

import com.solvovex.framework.exception.AppException;

public class BizSceneMongoDBConfig {
	/**
	 * Copied to connectionsPerHost, the per-host pool size in the driver.
	 */
	private int CONNECTION_SPER_HOST = 300;					// 连接池大小
	/**
	 * Copied to MongoOptions.safe, which makes writes wait for an acknowledgement from the server.
	 */
	private boolean SAFE = true;
	private boolean SLAVE_OK ;
	/**
	 * Copied to MongoOptions.w, the number of servers that must acknowledge a write.
	 */
	private int W = 2;
	/**
	 * Copied to MongoOptions.fsync; when false, writes do not wait for a flush to disk.
	 */
	private boolean FSYNC = false;
	private boolean AUTOCONNECT_RETRY = false;
	private boolean SET_SOCKET_KEEP_ALIVE = true;
	/**
	 * In milliseconds for the driver, so 120000 means a thread waits up to 120 seconds for a free
	 * pooled connection.
	 */
	private int MAX_WAIT_TIME;			// 同一请求相应时间
	/**
	 * In milliseconds, so 90000 lets a socket read block for up to 90 seconds.
	 */
	private int SOCKET_TIME_OUT;		// 等待请求响应时间
	/**
	 * In milliseconds, so an unreachable server fails the connect after 5 seconds.
	 */
	private int CONNECT_TIME_OUT;		// 连接超时时间
	/**
	 * Only has an effect when AUTOCONNECT_RETRY is true, and the constructor sets that to false.
	 */
	private int SET_MAX_AUTO_CONNECT_RETRY_TIME;
	/**
	 * The driver multiplies this by the pool size, so 2 times 300 allows up to 600 threads to wait
	 * for a connection before more are rejected.
	 */
	private int THREADS_ALLOWED_TO_BLOCK_FOR_CONNECTION_MULTIPLIER;
	/**
	 * Copied to MongoOptions.j, which makes writes wait for the journal.
	 */
	private boolean J = false;


	/**
	 * Sets the timeout and retry values that have no initializer; AUTOCONNECT_RETRY is set to
	 * false here again.
	 */
	public BizSceneMongoDBConfig() throws AppException {
		this.AUTOCONNECT_RETRY = false;
		this.MAX_WAIT_TIME = 120000;
		this.SOCKET_TIME_OUT = 90000;
		this.CONNECT_TIME_OUT = 5000;
		this.SET_MAX_AUTO_CONNECT_RETRY_TIME = 3;
		this.THREADS_ALLOWED_TO_BLOCK_FOR_CONNECTION_MULTIPLIER = 2;
		this.SLAVE_OK = true;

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
