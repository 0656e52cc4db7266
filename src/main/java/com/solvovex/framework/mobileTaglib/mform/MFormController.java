/*
 * Answers a mobile form's data request. fillMFormData finds a DataObject stored in the session
 * under the request's tagsessionid and takes the DataStore named by tagdsname. refreshMForm then
 * writes that store's first row to the response as a flat JSON object, converting each value
 * according to its Java type.
 */
package com.solvovex.framework.mobileTaglib.mform;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.SessionUtil;
import com.solvovex.framework.workFlow.BizDispatchControler;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.springframework.web.servlet.ModelAndView;

@SuppressWarnings("deprecation")
public class MFormController extends BizDispatchControler {

	private ModelAndView refreshMForm(HttpServletResponse response, DataStore vds) throws AppException {

		try {
			JSONObject jo = new JSONObject();
			DataObject para = new DataObject();
			// A null or empty store leaves para with no keys, so the response is the empty object
			// {}.
			if (vds == null || vds.size() == 0) {
				para = new DataObject();

			} else {
				para = vds.getRow(0);
			}

			Iterator<?> varKeys = para.keySet().iterator();
			while (varKeys.hasNext()) {
				String key = (String) varKeys.next();
				Object srcValue = para.get(key);

				// Only row 0 is sent, one key per column; dates become text in the yyyyMMddHHmmss
				// pattern.
				if (srcValue instanceof Date) {
					jo.put(key, DateUtil.FormatDate((Date) srcValue, MFormConstants.STANDARD_DATETIME_TRANSFORM_FORMAT));
				} else if (srcValue instanceof Integer) {
					jo.put(key, ((Integer) srcValue).intValue());
				} else if (srcValue instanceof Double) {
					jo.put(key, ((Double) srcValue).doubleValue());
				} else if (srcValue instanceof Boolean) {
					jo.put(key, ((Boolean) srcValue).booleanValue());
				} else if (srcValue instanceof String) {
					jo.put(key, (String) srcValue);
				}
				else if(srcValue instanceof Long)
				{
					jo.put(key, ((Long)srcValue).longValue());
				}
				else if (srcValue == null) {
					// A null value is sent as an empty string, so the key still appears in the
					// output.
					jo.put(key, "");
				} else if (srcValue instanceof BigDecimal) {
					jo.put(key, ((BigDecimal) srcValue).doubleValue());
				} else {// 其他类型不支持，直接报错
					throw new AppException("当前值【" + srcValue + "】数据类型为【" + srcValue.getClass().getName() + "】，合法类型为int、number、string、boolean");
				}
			}
			ActionUtil.writeMessageToResponse(response, jo.toString());
			return null;
		} catch (Exception e) {
			// Every failure, including the unsupported-type error above, is rethrown as a new
			// AppException with an empty message and the original as its cause.
			throw new AppException("", e);

		}

	}

	public ModelAndView fillMFormData(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception {

		String tagDsName = para.getString("tagdsname");
		String tagSessionId = para.getString("tagsessionid");
		// A missing entry raises an AppException naming the key; an entry of another type fails
		// the cast.
		DataObject vdo = (DataObject) SessionUtil.getObjectAlone(request, tagSessionId);
		if (vdo == null) {
			throw new AppException("SESSION中不存在KEY为【" + tagSessionId + "】的业务查询中间结果!");
		}
		DataStore ds = vdo.getDataStore(tagDsName);

		return refreshMForm(response, ds);
	}
}
