/*
 * A DeploymentCache that keeps no state at all, so every get reports a miss no matter what was
 * added before.
 */
package com.solvovex.apps.process.engine;

import org.activiti.engine.impl.persistence.deploy.DeploymentCache;

/**
 * 不缓存任何内容的deploymentCache：取值始终为null，添加、删除和清空均不做任何处理。
 */
public class DWDeploymentCache implements DeploymentCache<Object> {

	@Override
	public Object get(String key) {
		return null;
	}

	@Override
	public void add(String key, Object object) {
		// 不往 deploymentCache 中添加东西
	}

	@Override
	public void remove(String key) {
		// 因为没有在deploymentCache中put东西，因此根本不需要删除流程缓存。
	}

	@Override
	public void clear() {

	}
}
