package com.solvovex.apps.process.wing.mflowtoken;

import com.solvovex.muif.process.sewWing.wflowtoken.WFlowTokenBean;

/**
 * 移动端流程令牌：与MUI端的流程令牌(WFlowTokenBean)相同——要打开的任务、工作项列表、提示信息、提示明细和提示页面，
 * 提示页面为mflowtoken.do?method=...
 */
public class MFlowTokenBean extends WFlowTokenBean {
}
