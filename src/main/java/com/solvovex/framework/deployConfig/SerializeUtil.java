/*
 * Java serialization helpers. validObjectSerializable checks in debug mode that an object bound
 * for the session can be serialized. serialize turns an object into a Base64 string via SecUtil,
 * and deserialize turns such a string back while reading only classes matched by ACCEPTED_CLASSES.
 * The check walks Maps and Collections itself and only writes leaf objects to a temporary file, so
 * an error names the chain of containers leading to the failing leaf. serialize and deserialize
 * round-trip as long as every class in the object graph is on the list.
 */
package com.solvovex.framework.deployConfig;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.plugin.DebugModeConfig;
import com.solvovex.framework.util.SecUtil;
import com.solvovex.framework.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Map;

import org.apache.commons.io.serialization.ValidatingObjectInputStream;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 序列化工具类,用于序列化校验以及对象的序列化与反序列化.
*/
public class SerializeUtil {

	private static Log log  = LogFactory.getLog(SerializeUtil.class);

	/**
	 * 反序列化时允许的类（读入每个类之前检查）：本项目的类，以及前后端之间传递的对象（Sql及其参数、
	 * DataObject、DataStore、CurrentUser及放入session的对象）所含的JDK值类型、日期和集合。其他类一律拒绝。
	 */
	private static final String[] ACCEPTED_CLASSES = {
		"com.solvovex.*", "[Lcom.solvovex.*",
		"java.lang.Boolean", "java.lang.Byte", "java.lang.Character", "java.lang.Short", "java.lang.Integer",
		"java.lang.Long", "java.lang.Float", "java.lang.Double", "java.lang.Number", "java.lang.Enum",
		"java.math.BigDecimal", "java.math.BigInteger",
		"java.util.Date", "java.sql.Date", "java.sql.Time", "java.sql.Timestamp",
		"javax.sql.rowset.serial.SerialBlob",
		"java.util.ArrayList", "java.util.LinkedList", "java.util.HashMap", "java.util.LinkedHashMap",
		"java.util.TreeMap", "java.util.HashSet",
		"java.util.concurrent.ConcurrentHashMap", "java.util.concurrent.ConcurrentHashMap$Segment",
		"[Ljava.util.concurrent.ConcurrentHashMap$Segment;", "java.util.concurrent.LinkedBlockingQueue",
		"java.util.concurrent.atomic.AtomicInteger", "java.util.concurrent.locks.ReentrantLock",
		"java.util.concurrent.locks.ReentrantLock$Sync", "java.util.concurrent.locks.ReentrantLock$NonfairSync",
		"java.util.concurrent.locks.AbstractQueuedSynchronizer",
		"java.util.concurrent.locks.AbstractQueuedSynchronizer$ConditionObject",
		"java.util.concurrent.locks.AbstractOwnableSynchronizer",
		"[B", "[Ljava.lang.Object;", "[Ljava.lang.String;" };
	
	/**
	 * DEBUG模式下,如果有向session中放入不可序列化的对象的行为,系统以异常的方式提示用户.
	 * @param obj      被序列化的对象
	 * @param objectPath  被序列化的对象的路径文本   如:包名.ClassName --> 包名.ClassName --> 包名.ClassName
	 */
	public static void validObjectSerializable(Object obj,String objectPath) throws AppException {
		//DEBUG模式 开启 才进行此类检查
	    if(!DebugModeConfig.getDebugMode()){
	    	// Outside debug mode nothing is checked and no exception is raised.
	    	return;
	    }
		if(obj==null){
			return;
		}
		
		// Null is treated as an empty path.
		if(objectPath==null||objectPath==""){
			objectPath ="";
		}
		if(!objectPath.equals("")){
			objectPath += " --> ";
		}
		// Builds the path by appending the class name. For example, a HashMap at the top gives
		// "java.util.HashMap", and a value inside it of class Foo gives "java.util.HashMap -->
		// Foo".
		objectPath += obj.getClass().getName();
		// A Map or Collection that does not itself implement Serializable fails at once. A
		// serializable one is never written itself; only its keys, values or elements are checked.
		if((obj instanceof Map||obj instanceof Collection)&&!(obj instanceof Serializable)){
			throw new AppException("请勿将不可序列化的对象放入SESSION，不可序列化对象路径为【"+objectPath+"】，请检查代码!",new NotSerializableException(obj.getClass().getName()));
		}
		//判断map类型,进行遍历
		if(obj instanceof Map){
			Map<?, ?> mapObject= (Map<?, ?>) obj;
			// Copies the keys to an array first, so the loop does not iterate the live key set.
			for(Object key : mapObject.keySet().toArray()){
				validObjectSerializable(key,objectPath);
			}
	        Object[] c = mapObject.values().toArray();
	        for(Object object : c){
	        	validObjectSerializable(object,objectPath);
			}
			return;
		}
		
		//判断collection类型,进行遍历
		if(obj instanceof Collection){
			 Object[] c = ((Collection<?>) obj).toArray();
		        for(Object object : c){
		        	validObjectSerializable(object,objectPath);
				}
			return;
		}
		
		FileOutputStream fileOutputStream = null;
		ObjectOutputStream out =null;
		String fileName = null;
		try{
			// A fresh UUID keeps concurrent checks from sharing a file, which is created in the
			// working directory and exists only for the duration of this check.
			fileName="session.serializable.check"+StringUtil.getUUID();
			fileOutputStream = new FileOutputStream(fileName);
			out = new ObjectOutputStream(fileOutputStream);
			// Writing fails with NotSerializableException if any object reachable from obj cannot
			// be serialized, yet the message names only the path down to obj. A
			// ConcurrentModificationException during the write is swallowed, and the check then
			// passes.
			out.writeObject(obj);
			out.flush();
		}catch(NotSerializableException e){
			//请勿将不可序列化的对象放入SESSION中，不可序列化对象路径为【XXXXX】，请检查代码!
	        throw new AppException("请勿将不可序列化的对象放入SESSION，不可序列化对象路径为【"+objectPath+"】，请检查代码!",e);
        } catch (FileNotFoundException e) {
	        throw new AppException(e);
        } catch (IOException e) {
	        throw new AppException(e);
        } catch(ConcurrentModificationException e2){

        }finally{
        	//无论校验成功与否，都关闭流并删除临时文件
        	if(fileOutputStream != null){
        		try{
        			fileOutputStream.close();
        		}catch(IOException e){
        			log.error("清理资源出错",e);
        		}
        	}
        	if(fileName != null){
        		File file=new File(fileName);
        		if(file.exists()){
        			file.delete();
        		}
        	}
        }
	}
	
	/**
	 * 将对象序列化为字符串
	 * @param object 要序列化的对象
	 * @return 序列化结果的Base64字符串
	 */
	public static String serialize(Object object){
        ByteArrayOutputStream byteArrayOutputStream =null;
        ObjectOutputStream out =null;
		try {
			byteArrayOutputStream = new ByteArrayOutputStream();
			out = new ObjectOutputStream(byteArrayOutputStream);
			out.writeObject(object);
			byte[] byteArry = byteArrayOutputStream.toByteArray();
	        // The bytes are Base64-encoded by SecUtil. Any AppException or IOException is logged
	        // and rethrown unchecked, so callers see only RuntimeException.
	        String objBase64Str = SecUtil.base64Encode(byteArry);
	        return objBase64Str;
		} catch (AppException e) {
			log.error("serializeError",e);
			throw new RuntimeException(e);
		} catch (IOException e) {
			log.error("serializeError",e);
			throw new RuntimeException(e);
		}finally{
			if(byteArrayOutputStream!=null){
				try {
					byteArrayOutputStream.flush();
					byteArrayOutputStream.close();
				} catch (IOException e) {
					log.error("清理资源出错",e);
				}
			}
			if (out!=null) {
				try {
					out.flush();
					out.close();
				} catch (IOException e) {
					log.error("清理资源出错",e);
				}
			}	
		}
	}
	
	/**
	 * 反序列化字符串，只读入ACCEPTED_CLASSES中的类
	 * @param serializedBase64Str 序列化结果的Base64字符串
	 * @return 反序列化得到的对象
	 */
	public static Object deserialize(String serializedBase64Str) {
		ByteArrayInputStream inputStream =null;
		ObjectInputStream ois =null;
		try {
			if(serializedBase64Str==null||"".equals(serializedBase64Str)){
				// Thrown inside the try but not caught by any catch below, so null or empty input
				// reaches the caller as NullPointerException, not RuntimeException.
				throw new NullPointerException("入参serializedBase64Str为空!");
			}
			byte[] objbyte = SecUtil.base64Decode(serializedBase64Str);
			inputStream = new ByteArrayInputStream(objbyte);
			// accept returns the validating stream itself. A class outside the list makes
			// readObject throw InvalidClassException, an IOException, which the catch below wraps
			// in RuntimeException.
			ois = new ValidatingObjectInputStream(inputStream).accept(ACCEPTED_CLASSES);
			// Reads only the first object in the stream.
			return ois.readObject();
		} catch (AppException e) {
			StringBuilder sb =new StringBuilder();
			sb.append("deserialize-ERROR:\r\n");
			// The full Base64 input is written into the error log.
			sb.append("returnStr:["+serializedBase64Str+"]");
			sb.append("e.message:["+e.getMessage()+"]");
			log.error(sb.toString(),e);
			throw new RuntimeException(e);
		} catch (IOException e) {
			StringBuilder sb =new StringBuilder();
			sb.append("deserialize-ERROR:\r\n");
			sb.append("returnStr:["+serializedBase64Str+"]");
			sb.append("e.message:["+e.getMessage()+"]");
			log.error(sb.toString(),e);
			throw new RuntimeException(e);
		} catch (ClassNotFoundException e) {
			StringBuilder sb =new StringBuilder();
			sb.append("deserialize-ERROR:\r\n");
			sb.append("returnStr:["+serializedBase64Str+"]");
			sb.append("e.message:["+e.getMessage()+"]");
			log.error(sb.toString(),e);
			throw new RuntimeException(e);
		}finally{
			if(inputStream!=null){
				try {
					inputStream.close();
				} catch (IOException e) {
					log.error("清理资源出错",e);
				}
			}
			if(ois!=null){
				try {
					ois.close();
				} catch (IOException e) {
					log.error("清理资源出错",e);
				}
			}
		}
	}
}
