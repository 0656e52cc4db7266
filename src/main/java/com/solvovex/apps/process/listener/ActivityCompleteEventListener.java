/*
 * Activiti event listener whose onEvent does nothing; isFailOnException returns false, so the
 * engine does not fail the surrounding operation because of this listener.
 */
package com.solvovex.apps.process.listener;

import org.activiti.engine.delegate.event.ActivitiEvent;
import org.activiti.engine.delegate.event.ActivitiEventListener;

/**
 * 节点完成监听类
 */
public class ActivityCompleteEventListener implements ActivitiEventListener {

	private static final long serialVersionUID = 1L;

	@Override
	public boolean isFailOnException() {
		return false;
	}

	@Override
	public void onEvent(ActivitiEvent event) {
		
		
	}

}
