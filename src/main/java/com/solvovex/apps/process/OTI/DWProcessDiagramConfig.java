package com.solvovex.apps.process.OTI;

/**
 * 自由流程(OTI)BPMN设计图上组件的显示配置：任务组件按办理状态显示的图标，以及开始节点选中时的背景色。
 */
public class DWProcessDiagramConfig {

	/** 正在进行的任务 */
	public static final String UT_ICON_PATH_RU = "./jsp/workflow/OTI/images/ut/ut_ru.png";

	/** 已经走过的任务 */
	public static final String UT_ICON_PATH_HI = "./jsp/workflow/OTI/images/ut/ut_hi.png";

	/** 尚未进行的任务 */
	public static final String UT_ICON_PATH_NODONE = "./jsp/workflow/OTI/images/ut/ut_nodone.png";

	/** 开始节点的背景颜色 */
	public static final String START_EVENT_BODY_COLOR_SELECTED = "#9ACD32";
}
