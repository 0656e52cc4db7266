/*
 * Provides a service-task delegate whose execute does nothing, so the process simply continues
 * past that step.
 */
package com.solvovex.apps.process.listener;

import org.activiti.engine.delegate.DelegateExecution;
import org.activiti.engine.delegate.JavaDelegate;

public class SuspendTask implements JavaDelegate {
	public SuspendTask() {
		super();
	}

	public void execute(DelegateExecution execute) throws Exception {
		// 空操作
	}
}
