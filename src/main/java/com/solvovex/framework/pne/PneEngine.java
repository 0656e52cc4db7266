/*
 * Routes a service call in one of two ways. In PNE debug mode the call goes straight to a
 * configured address; in normal mode it goes through a local courier service that forwards it to
 * the other side. Both methods read the static settings in PneConfig, so PnePlugIn must load them
 * first, and while PNE_DEBUG is still null every call fails with AppException. callStation goes
 * from a camp to a station and callCamp goes the other way, with the site id keys swapped.
 */
package com.solvovex.framework.pne;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.lesb.serviceclient.LocalServiceClient;
import com.solvovex.lesb.serviceengine.ServiceClient;

public class PneEngine {
	/**
	 * 调用station服务，PNE框架的外网调用入口
	 * @param stationSiteId 服务端站点ID
	 * @param serviceName 提供服务的服务名
	 * @param operationName 提供服务的操作名
	 * @param para 服务的入参
	 * @return DataObject 远程服务返回值
	 */
	public static DataObject callStation(String stationSiteId,
			String serviceName, String operationName, DataObject para) throws AppException, BusinessException {
		// In debug mode the stationSiteId argument is not used. The target is
		// PNE_DEBUG_STATION_APPURL, and the caller's para is changed in place to carry
		// camp_site_id.
		if (PneConfig.PNE_DEBUG == null) {
			//PNE项目的配置信息丢失错误，不能获取到PNE_DEBUG等各项必须的信息
			throw new AppException("PNE配置文件pneConfig.properties文件不存在！");
		} else if (PneConfig.PNE_DEBUG) {
			//需要判断各个参数信息，任何一个异常都会抛出业务异常信息
			if (PneConfig.PNE_DEBUG_CAMP_SITE_ID == null ||
					PneConfig.PNE_DEBUG_CAMP_SITE_ID.isEmpty()) {
				throw new BusinessException("PNE_DEBUG模式，PNE_DEBUG_CAMP_SITE_ID不能为空！");
			} else if (PneConfig.PNE_DEBUG_STATION_APPURL == null ||
					PneConfig.PNE_DEBUG_STATION_APPURL.isEmpty()) {
				throw new BusinessException("PNE_DEBUG模式，PNE_DEBUG_STATION_APPURL不能为空！");
			} else {
				// A camp_site_id already in para must equal the configured one: "A" against a
				// configured "B" throws. When the key is absent, the configured id is added.
				if (para.containsKey("camp_site_id")) {
					String camp_site_id = para.getString("camp_site_id");
					if (PneConfig.PNE_DEBUG_CAMP_SITE_ID.equals(camp_site_id)) {
						//camp_site_id 与PNE_DEBUG_CAMP_SITE_ID 一致则不做处理
					} else {
						throw new BusinessException("PNE_DEBUG模式，camp_site_id参数异常，与PNE_DEBUG_CAMP_SITE_ID不一致！");
					}
				} else {
					para.put("camp_site_id", PneConfig.PNE_DEBUG_CAMP_SITE_ID);
				}

				// The configured timeout is scaled by 1000 before the call, so a setting of 30 is
				// passed as 30000.
				return LocalServiceClient.invokeServiceByAppUrl(
						PneConfig.PNE_DEBUG_STATION_APPURL, serviceName,
						operationName, para,
						1000 * ServiceClient.getSERVICE_INVOKE_TIMEOUT());
			}

		}

		//PNE正常模式，进入正常的PNE处理流程
		DataObject para_ = new DataObject();
		para_.put("station_site_id", stationSiteId);
		para_.put("callee_app_service_name", serviceName);
		para_.put("opration_name", operationName);
		// The application parameters travel as one JSON string inside the wrapper, next to the
		// routing keys.
		para_.put("app_para", para.toJSON());
		return LocalServiceClient.invokeService(
				"CampCourierService", "callStationGuard", para_);
	}
	
	public static DataObject callCamp(String stationSiteId,
			String serviceName, String operationName, DataObject para) throws AppException, BusinessException {
		
		if (PneConfig.PNE_DEBUG == null) {
			//PNE项目的配置信息丢失错误，不能获取到PNE_DEBUG等各项必须的信息
			throw new AppException("PNE配置文件pneConfig.properties文件不存在！");
		}
		if (PneConfig.PNE_DEBUG) {
			//需要判断各个参数信息，任何一个异常都会抛出业务异常信息
			if (PneConfig.PNE_DEBUG_STATION_SITE_ID == null ||
					PneConfig.PNE_DEBUG_STATION_SITE_ID.isEmpty()) {
				throw new BusinessException("PNE_DEBUG模式，PNE_DEBUG_STATION_SITE_ID不能为空！");
			} else if (PneConfig.PNE_DEBUG_CAMP_APPURL == null ||
					PneConfig.PNE_DEBUG_CAMP_APPURL.isEmpty()) {
				throw new BusinessException("PNE_DEBUG模式，PNE_DEBUG_CAMP_APPURL不能为空！");
			} else {
				// This mirrors callStation's check, with station_site_id validated or filled in
				// from PNE_DEBUG_STATION_SITE_ID, and the call goes to PNE_DEBUG_CAMP_APPURL.
				if (para.containsKey("station_site_id")) {
					String station_site_id = para.getString("station_site_id");
					if (PneConfig.PNE_DEBUG_STATION_SITE_ID.equals(station_site_id)) {
						//station_site_id 与PNE_DEBUG_STATION_SITE_ID 一致则不做处理
					} else {
						throw new BusinessException("PNE_DEBUG模式，station_site_id参数异常，与PNE_DEBUG_STATION_SITE_ID不一致！");
					}
				} else {
					para.put("station_site_id", PneConfig.PNE_DEBUG_STATION_SITE_ID);
				}

				return LocalServiceClient.invokeServiceByAppUrl(
						PneConfig.PNE_DEBUG_CAMP_APPURL, serviceName,
						operationName, para,
						1000 * ServiceClient.getSERVICE_INVOKE_TIMEOUT());
			}

		}

		//PNE正常模式，进入正常的PNE处理流程
		DataObject para_ = new DataObject();
		// The stationSiteId argument is stored under the camp_site_id key for
		// StationCourierService.callCampGuard.
		para_.put("camp_site_id", stationSiteId);
		para_.put("callee_app_service_name", serviceName);
		para_.put("opration_name", operationName);
		para_.put("app_para", para.toJSON());
		return LocalServiceClient.invokeService(
				"StationCourierService", "callCampGuard", para_);
	}
}
