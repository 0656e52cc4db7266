/*
 * Sets and queries which mobile process framework is active by writing and reading the shared
 * static PortableSewNames.PORTABLE_SEW_FRAME, which starts as sewwing.
 */
package com.solvovex.muif.process.sewFrameConfig;

import com.solvovex.framework.exception.AppException;

public class PortableSewConfig {
	public static void setPortableSewFrame(String sewFrameName) throws AppException {
		if (sewFrameName == null || "".equalsIgnoreCase(sewFrameName)) {
			throw new AppException("手机端流程框架名称的入参sewFrameName不能为空！");
		}

		// Any casing is accepted but stored lower-case, e.g. SewWing stores sewwing; a rejected
		// name leaves the current value unchanged.
		if (sewFrameName.equalsIgnoreCase("sewwing")) {
			PortableSewNames.PORTABLE_SEW_FRAME = "sewwing";
		} else if (sewFrameName.equalsIgnoreCase("muifwing")) {
			PortableSewNames.PORTABLE_SEW_FRAME = "muifwing";
		} else {
			throw new AppException("手机端流程框架名称的入参sewFrameName可选值为【sewwing】或【muifwing】");
		}
	}

	public static boolean isSewWingInUse() {
		if (PortableSewNames.PORTABLE_SEW_FRAME.equalsIgnoreCase("sewwing")) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isMuifWingInUse() {
		if (PortableSewNames.PORTABLE_SEW_FRAME.equalsIgnoreCase("muifwing")) {
			return true;
		} else {
			return false;
		}
	}
}
