package com.solvovex.framework.taglib.sprompt;

/**
 * 进度条基类接口 SPrompt
 */
public interface SPrompt {
	
	//获取当前进度
	public int getCurrentSteps();
	
	//进度条的前进或者后退 正为前进 负为后退
	public void moveForword(int steps);
	
	//移动到指定位置
	public void moveTo(int steps);
	
	//设置进度条的提示消息，消息内容自动更新至页面上
	public void prompt(String message);
	
	//设置进度完成 进度设置为总进度的100%
	public void complete();
	
	//设置进度完成，并显示消息
	public void complete(String message);
	
	//设置终止消息
	public void terminate();
	
	//终止进度条，同时显示消息
	public void terminate(String message);
	
	//判断进度条是否正在被终止
	public boolean isTerminating();
	
	//关闭进度条
	public void close();
	
	//设置进度条的总进度
	public void setTotalSteps(int steps);
	
	//获取进度条的总进度
	public int getTotalSteps();
}
