/*
 * Serves stored item attachments from oti_attachment by file number. getWjhz returns the
 * lower-cased extension, and priviewOTIAttachment returns the raw bytes. priviewOTIAttachmentPDF
 * writes those bytes to a .pdf file under basePath/pdfForDownLoad and returns its relative path.
 * That method reuses a file that is already there, and after each call it removes files in the
 * directory that are older than 30 minutes, unless their name contains the requested file number.
 */
package com.solvovex.apps.process.OTI;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.workFlow.BPO;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

public class OTIAttachmentBPO extends BPO {
	
	/**
	 * 功能说明：获取事项资料下载文件的后缀名（转为小写）
	 * 输入：para
	 */
	public DataObject getWjhz(DataObject para) throws Exception {
		//获取传入的参数
		String fileno =para.getString("fileno");//文件编号
		if(null==fileno||fileno.equals("")){
			throw new AppException("传入的fileno为空");
		}
		//定义变量
		StringBuffer sqlBF = new StringBuffer();
		DataStore vds = new DataStore();
		// 根据文件编号获取文件名
		sqlBF.setLength(0);
		sqlBF.append("select a.filename from bpzone.oti_attachment a where a.fileno = ? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, fileno);
		vds = sql.executeQuery();
		if(null == vds || vds.rowCount()<1){
			throw new AppException("没有获取到【"+fileno+"】对应的文件");
		}
		//处理文件名
		String filename = vds.getString(0, "filename");
		// lastIndexOf gives -1 when there is no dot, so the whole name is returned. For
		// "Report.PDF" the dot is at index 6, so substring(7) gives "PDF", which is lower-cased to
		// "pdf".
		String wjhz = filename.substring(1+filename.lastIndexOf('.'));
		wjhz = wjhz.toLowerCase();
		DataObject vdo = new DataObject();
		vdo.put("wjhz", wjhz);
		return vdo;
	}
	
	/**
	 * 功能说明：在线预览
	 * 输入：para
	 */
	public DataObject priviewOTIAttachment(DataObject para) throws Exception {
		//获取传入的参数
		String fileno =para.getString("fileno");//文件编号
		if(null==fileno||fileno.equals("")){
			throw new AppException("传入的fileno为空");
		}
		//定义变量
		StringBuffer sqlBF = new StringBuffer();
		DataStore vds = new DataStore();
		// 根据文件编号获取文件内容
		sqlBF.setLength(0);
		sqlBF.append("select a.attachment from bpzone.oti_attachment a where a.fileno = ? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, fileno);
		vds = sql.executeQuery();
		if(null == vds || vds.rowCount()<1){
			throw new AppException("没有获取到【"+fileno+"】对应的文件");
		}
		// The BLOB of the first matching row is returned whole, as one byte array.
		byte[] filebyte = vds.getBlobAsByteArray(0, "attachment");
		
		DataObject vdo = new DataObject();
		vdo.put("filebyte", filebyte);
		// 赋值给返回值
		return vdo;
	}
	
	/**
	 * 功能说明：pdf格式下载。用于办件中资料的流式下载
	 * 输入：para
	 */
	public DataObject priviewOTIAttachmentPDF(DataObject para) throws Exception {
		//获取传入的参数
		String fileno =para.getString("fileno","");//文件编号
		String basePath = para.getString("basePath","");//基础路径以及项目名称
		//定义变量
		String mlpath = basePath + File.separator + "pdfForDownLoad" + File.separator;
		String generatePath = mlpath + fileno + ".pdf";//生产文件总路径
		String savePath = "pdfForDownLoad" + File.separator + fileno + ".pdf";//保存文件相对路径
		//创建文件目录
		File file = new File(mlpath);
		//生成的文件必须位于下载目录内
		String baseCanonical = file.getCanonicalPath();
		String targetCanonical = new File(generatePath).getCanonicalPath();
		// Canonical paths resolve ".." segments, so a fileno such as "../x" that points outside
		// the download directory is rejected before anything is created or written.
		if (!targetCanonical.startsWith(baseCanonical + File.separator)) {
			throw new AppException("传入的fileno不合法");
		}
		//如果文件夹不存在则创建    
	    if  (!file.exists()  && !file.isDirectory()) { 
	    	// mkdir creates only the last directory, so basePath itself must already exist.
	    	file.mkdir();    
	    } 
	    //1.判断生成文件是否存在，如果存在，则不需要操作
		if(!checkPath(generatePath)){
			//2.生成pdf文件
			try {
				// An existing file is reused. On a missing row or a write failure the exception is
				// printed, any partial file is removed, and the exception is passed on.
				DataObject vdo = priviewOTIAttachment(para);
				byte[] content = (byte[]) vdo.get("filebyte");
			 	FileOutputStream fos = new FileOutputStream(generatePath);
			 	try {
			 		fos.write(content);
			 	} finally {
			 		fos.close();
			 	}
		   } catch (Exception e) {
		   		e.printStackTrace();
		   		new File(generatePath).delete();
		   		throw e;
		   }
		}
		//3.删除过期文件
		deleteOutTimeFile(mlpath,fileno);
		
		DataObject vdo = new DataObject();
		vdo.put("savePath", savePath);
		// 赋值给返回值
		return vdo;
	}

	
	/**
	 * 功能说明：验证来源地址是否存在
	 */
	public boolean checkPath(String path) throws Exception{
		File file = new File(path);
		if(  !file.exists() ){  
		    return false;
		}
		return true;
	}
	/**
	 * 功能说明：删除目录下30分钟前修改过、且文件名不含指定文件编号的文件
	 */
	public static void deleteOutTimeFile(String mlpath, String wjm) throws Exception {
		File file = new File(mlpath);
		File[] tempList = file.listFiles();
		Date date = new Date();
		// 1800000 ms is 30 minutes, so a file qualifies only if it was last modified before the
		// current time minus that span.
		long canDelTime = date.getTime() - 1800000L;
		for(int i = 0; i < tempList.length; i++){
			File f = tempList[i];
			// Subdirectories are skipped.
			if(f.isFile()){//如果是文件则删除
				// Matching is by substring of the name, so any file whose name contains wjm is
				// kept whatever its age.
				if (!f.getName().contains(wjm)) {
					long lastmodifytime = f.lastModified();
					if(lastmodifytime<canDelTime){//上次修改时间在30分钟以前
						f.delete();
					}
				}
			}
		}
	}
	
}
