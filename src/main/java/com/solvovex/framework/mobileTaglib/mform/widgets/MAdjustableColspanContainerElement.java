/*
 * Marker subclass of the colspan element for container tags; it adds no state or behaviour.
 */
package com.solvovex.framework.mobileTaglib.mform.widgets;

/**
 * 简述： 具有可调整colspan的容器类标签的父类
 */
public class MAdjustableColspanContainerElement extends
		MAdjustableColspanElement
{
	private static final long serialVersionUID = 1L;
}
