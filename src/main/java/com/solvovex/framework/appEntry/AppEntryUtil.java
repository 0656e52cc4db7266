/*
 * Reads two JSON entry-point configuration files from the web application's root, checks them, and
 * looks up an entry URL by its entry id. Each file must be a JSON array of objects holding
 * non-empty entryId and entryUrl values. The framework file xml/frameEntranceConfig.json is read
 * first and the project's entranceConfig.json second, and their objects are joined in that order
 * into one DataStore. getEntryUrlByEntryId rereads and reparses both files on every call, and this
 * class caches nothing.
 */
package com.solvovex.framework.appEntry;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DataStoreUtil;
import com.solvovex.framework.util.FileIOTool;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppEntryUtil {

	/**
	 * Derives the web root from the classpath root: a path such as "/srv/app/WEB-INF/classes/" is
	 * cut before WEB-INF to "/srv/app/", then URL-decoded so that "%20" becomes a space. When
	 * WEB-INF is absent, the classpath root itself is used.
	 */
	private static String getProjectPath() {
		//获得项目的根路径
		String projectPath = Thread.currentThread().getContextClassLoader().getResource("/").getPath();
		int index = projectPath.indexOf("WEB-INF");
        if (index >= 0){
            projectPath = projectPath.substring(0, index);
        }
        projectPath = URLDecoder.decode(projectPath);
		return projectPath;
	}
	/**
	 * 根据框架切入点配置文件路径，获取框架切入点配置文件的内容（字符串形式）
	 * @return
	 * @throws AppException
	 */
	private static String getFrameEntranceConfigContent() throws AppException {
		
		//切入点配置文件的路径
		String projectPath = getProjectPath();
		// The framework file sits under xml/ below the web root, while the project file sits
		// directly in the web root.
		String frameEntranceConfigPath = projectPath + "xml/frameEntranceConfig.json";

		File frameEntryConfigFile = new File(frameEntranceConfigPath);

		byte[] frameEntryConfigContentByte = null;
		try
		{
			// Any exception while reading, not only IOException, is wrapped in an AppException
			// that names the file.
			frameEntryConfigContentByte = FileIOTool.getBytesFromFile(frameEntryConfigFile);
		}
		catch (Exception e)
		{
			throw new AppException("读取文件【frameEntranceConfig.json】出错:" + e.getMessage(), e);
		}
		return new String(frameEntryConfigContentByte);
	}

	/**
	 * 根据切入点配置文件路径，获取切入点配置文件的内容（字符串形式）
	 * @return
	 * @throws AppException
	 */
	private static String getEntranceConfigContent() throws AppException {
		//切入点配置文件的路径
		String projectPath = getProjectPath();
		String entranceConfigPath = projectPath + "entranceConfig.json";

		File entryConfigFile = new File(entranceConfigPath);

		byte[] entryConfigContentByte = null;
		try
		{
			entryConfigContentByte = FileIOTool.getBytesFromFile(entryConfigFile);
		}
		catch (IOException e)
		{
			throw new AppException("读取切入点配置文件【entranceConfig.json】出错:" + e.getMessage(), e);
		}
		return new String(entryConfigContentByte);
	}
	/**
	 * 封装所有切入点配置文件的内容，并放置在DataStore中
	 * @return
	 * @throws AppException
	 */
	public static DataStore getAllEntranceConfigContent() throws AppException {

        /**
		 * 这里对所有切入点配置文件：frameEntranceConfig.json和entranceConfig.json按顺序进行了合并，并放进了ds中
		 * 这里是先放了框架切入点配置文件中的数据，然后再放外部的切入点配置文件数据（entranceConfig.json文件中的数据）
         */

		JSONArray entranceConfigAllArr = new JSONArray();


		//解析框架网关界面的切入点数据
		String frameEntryConfigStr = getFrameEntranceConfigContent();
		//判断数据格式是否正确
		boolean frameCheckResult = isEntranceConfigPatternCorrect(frameEntryConfigStr);
		// Checking runs before the array is built, so a malformed file stops the whole merge with
		// the AppException thrown by the checker.
		try
		{
			if (frameCheckResult)
			{
				//String [json]转JSONArray
				JSONArray frameEntryConfigArr = new JSONArray(frameEntryConfigStr);
				for (int i = 0; i < frameEntryConfigArr.length(); i++) {
					JSONObject jsonObj = frameEntryConfigArr.getJSONObject(i);
					// Framework entries go in first, and the lookup takes the first match, so a
					// framework entry wins over a project entry with the same entryId.
					entranceConfigAllArr.put(jsonObj);  //把配置文件中的数据都放到entranceConfigAllArr中
				}
			} else
			{
				throw new AppException("配置文件【frameEntranceConfig.json】格式有错误，请检查！");
			}
		}
		catch (JSONException e)
		{
			throw new AppException("根据框架切入点数据操作JSONArray数据时出错:" + e.getMessage(), e);
		}

		//解析切入点配置文件的内容（字符串形式）
		String entryConfigStr = getEntranceConfigContent();
		//判断数据格式是否正确
		boolean checkResult = isEntranceConfigPatternCorrect(entryConfigStr);
		try
		{
			if (checkResult)
			{
				//String [json]转JSONArray
				JSONArray entryConfigArr = new JSONArray(entryConfigStr);
				for (int i = 0; i < entryConfigArr.length(); i++) {
					JSONObject jsonObj = entryConfigArr.getJSONObject(i);
					entranceConfigAllArr.put(jsonObj);
				}
			} else
			{
				throw new AppException("解析切入点配置文件【entranceConfig.json】时出错！");
			}
		}
		catch (JSONException e)
		{
			throw new AppException("根据切入点数据操作JSONArray数据时出错:" + e.getMessage(), e);
		}

		// The merged array is turned back into text and parsed into a DataStore, one row per entry
		// object.
		String entanceConfigString = entranceConfigAllArr.toString();
		return DataStoreUtil.parseJSON(entanceConfigString);
	}

	/**
	 * 判断切入点配置文件的数据格式是否符合JSONObject的结构
	 * @param entranceConfigStr
	 * @return
	 * @throws AppException
	 */
	private static boolean isEntranceConfigPatternCorrect(String entranceConfigStr) throws AppException {
		// Either returns true or throws an AppException describing the first problem found, so
		// callers get the reason rather than a flag.
		try
		{
			JSONArray entranceConfigArr;
			try {
				entranceConfigArr = new JSONArray(entranceConfigStr);
			} catch (Exception e) {
				throw new AppException("切入点配置文件【entranceConfig.json】格式不满足数组结构，正确格式为：\n[\n\t{entryId:value1,\n  entryUrl:value2},\n\t{entryId:value3,\n  entryUrl:value4},\n\t....\n]", e);
			}
			// Elements are checked in order. A non-object element, such as a bare string or
			// number, is rejected, and so is an object that lacks either key or holds an empty
			// value.
			for (int i = 0; i < entranceConfigArr.length(); i++) {
				Object entranceObj = null;
				entranceObj = entranceConfigArr.get(i);
				if (entranceObj instanceof JSONObject) {
					JSONObject jObj = (JSONObject) entranceObj;
					if (!jObj.has("entryId")) {
						throw new AppException("切入点配置文件【entranceConfig.json】中数据项【" + jObj.toString() + "】中，字段【entryId】不存在！请检查!数据项必须包含【entryId】和【entryUrl】两个字段！");
					}
					if (!jObj.has("entryUrl")) {
						throw new AppException("切入点配置文件【entranceConfig.json】中数据项【" + jObj.toString() + "】中，字段【entryUrl】不存在！请检查!数据项必须包含【entryId】和【entryUrl】两个字段！");
					}
					String entryId = jObj.getString("entryId");
					String entryUrl = jObj.getString("entryUrl");
					if (entryId == null || entryUrl == null) {
						throw new AppException("切入点配置文件【entranceConfig.json】中数据项【" + jObj.toString() + "】中,必须包含字段【entryId】和【entryUrl】，请检查!");
					}
					if ("".equals(entryId) || "".equals(entryUrl)) {
						throw new AppException("切入点配置文件【entranceConfig.json】中数据项【" + jObj.toString() + "】中，字段【entryId】和【entryUrl】值不能为空，请检查!");
					}
				} else {
					throw new AppException("切入点配置文件【entranceConfig.json】中的数据【" + entranceObj.toString() + "】不满足结构:\n\n{ entryId: value1,\n  entryUrl: value2\n}");
				}
			}
			return true;
		} catch (JSONException e) {
			// JSON access errors raised during the checks are wrapped in an AppException.
			throw new AppException(e);
		}
	}


	public static String getEntryUrlByEntryId(String entryId) throws AppException {
		try {
			// A null or empty id fails at once, before any file is read; this AppException is then
			// wrapped again by the catch below.
			if (entryId == null || "".equalsIgnoreCase(entryId)) {
				throw new AppException("entryId不能为空！请检查！");
			}
			DataStore  entranceConfig = getAllEntranceConfigContent();
			//遍历直至找到第一个符合条件的数据项
			String entryUrl = null;
			// Rows are scanned in merged order, and the first exact, case-sensitive entryId match
			// wins. If both files define "home", the framework file's entryUrl is returned; with
			// no match, the result is null.
			for (int i = 0; i < entranceConfig.rowCount(); i++) {
				DataObject configObj = entranceConfig.get(i);
				String entryIdConfig = configObj.getString("entryId");
				if (entryId.equals(entryIdConfig)) {
					entryUrl = configObj.getString("entryUrl");
					return entryUrl;
				}
			}
			return entryUrl;
		} catch (Exception e) {
			// Every failure is wrapped in a new AppException, including read and format errors
			// that are already AppExceptions.
			throw new AppException(e);
		}

	}
}
