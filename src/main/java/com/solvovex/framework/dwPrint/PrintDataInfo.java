/*
 * Collects the data for one print: named DataStore tables, single text values and single picture
 * values, each in its own map keyed by name, plus the template name, jgbh and a direct-print flag.
 * Values go in through putDataStore, putSingleValue and putPicSingleValue, each of which refuses a
 * key already in its own map with AppException code -120. The getters hand out the live maps for
 * the printing side to read.
 */
package com.solvovex.framework.dwPrint;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataStore;

import java.util.HashMap;

public class PrintDataInfo{
	/**
	 * Each put method checks only its own map, so the same key can appear once in each of the
	 * three maps.
	 */
	private HashMap<String,DataStore> DsMap = null;
	
	private HashMap<String,String> singleValueMap = null;
	private HashMap<String,String> singlePicValueMap = null;
	private String modelName = "";
	private String jgbh = "";
	private String printDirectH;
	private String filePathPrefix; //ccj模版文件所在路径前缀
	/**
	 * Every constructor creates all three maps and sets printDirectH to "false"; modelName and
	 * jgbh stay empty unless passed in.
	 */
	public PrintDataInfo(){
		this.DsMap= new HashMap<String,DataStore>();
		this.singleValueMap = new HashMap<String,String>();
		this.singlePicValueMap = new HashMap<String,String>();
		printDirectH = "false";
	}
	public PrintDataInfo(String vmodelName){
		printDirectH = "false";
		this.modelName = vmodelName;
		this.DsMap= new HashMap<String,DataStore>();
		this.singleValueMap = new HashMap<String,String>();
		this.singlePicValueMap = new HashMap<String,String>();
	}
	public PrintDataInfo(String vmodelName,String vjgbh){
		printDirectH = "false";
		this.modelName = vmodelName;
		this.jgbh = vjgbh;
		this.DsMap= new HashMap<String,DataStore>();
		this.singleValueMap = new HashMap<String,String>();
		this.singlePicValueMap = new HashMap<String,String>();
	}
	public void setModelName(String vmodelName){
		this.modelName = vmodelName;
	}
	public void setJgbh(String vjgbh){
		this.jgbh = vjgbh;
	}
	public void putSingleValue(String key,String value) throws AppException{
		if (this.singleValueMap==null){
			throw new AppException(-120,"PrintDataInfo初始化失败，不能执行putSingleValue方法!");
		}
		// containsKey is used, so a key stored earlier with a null value still blocks a second
		// put.
		if (this.singleValueMap.containsKey(key)){
			throw new AppException(-120,"打印参数中已经存在名称为【"+key+"】的值");
		}
		this.singleValueMap.put(key, value);
	}
	
	public void putPicSingleValue(String key,String value) throws AppException{
    	// The map can only become null through setSinglePicValueMap(null), which makes this put
    	// throw.
    	if (this.singlePicValueMap==null){
			throw new AppException(-120,"PrintDataInfo初始化失败，不能执行putPicSingleValue方法!");
		}
		if (this.singlePicValueMap.containsKey(key)){
			throw new AppException(-120,"打印参数中已经存在名称为【"+key+"】的值");

		}
		// Tabs, carriage returns and line feeds are removed, so "ab\r\ncd" is stored as "abcd"; a
		// null value throws NullPointerException at toString before anything is stored.
		value = value.toString().replaceAll("\t", "");
		value = value.toString().replaceAll("\r", "");
		value = value.toString().replaceAll("\n", "");
		
		this.singlePicValueMap.put(key, value);
		
	}
	
	public void putDataStore(String key,DataStore vds) throws AppException{
		if(this.DsMap==null){
			throw new AppException(-120,"PrintDataInfo初始化失败，不能执行putDataStore方法!");
		}
		if(this.DsMap.containsKey(key)){
			throw new AppException(-120,"打印参数中已经存在名称为【"+key+"】的值");
		}
		this.DsMap.put(key, vds);
	}

	/**
	 * @return the modelName
	 */
	public String getModelName() {
		return this.modelName;
	}
	/**
	 * @return the jgbh
	 */
	public String getJgbh() {
		return this.jgbh;
	}
	/**
	 * @return the dsMap
	 */
	public HashMap<String, DataStore> getDsMap() {
		// Returns the live map, so entries added through it skip the duplicate-key check.
		return DsMap;
	}
	/**
	 * @return the singleValueMap
	 */
	public HashMap<String, String> getSingleValueMap() {
		return singleValueMap;
	}

	public String getFilePathPrefix() {
		return filePathPrefix;
	}
	public void setFilePathPrefix(String filePathPrefix) {
		this.filePathPrefix = filePathPrefix;
	}
	
	public HashMap<String, String> getSinglePicValueMap() {
		return singlePicValueMap;
	}
	/**
	 * Replaces the whole map, dropping any picture values put earlier.
	 */
	public void setSinglePicValueMap(HashMap<String, String> singlePicValueMap) {
		this.singlePicValueMap = singlePicValueMap;
	}
	public String getPrintDirectH() {
		return printDirectH;
	}
	public void setPrintDirectH(String printDirectH) {
		this.printDirectH = printDirectH;
	}
}
