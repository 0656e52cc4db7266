/*
 * Mutable holder for one process button's configuration. It has no logic, and its flags are kept
 * as strings such as "1" and "0" rather than booleans. Callers fill it through the setters and
 * read it back through the getters.
 */
package com.solvovex.apps.process.bean;

/**
 * 流程按钮类
 */
public class ProcessButton
{
	/**
	 * Button identifier, distinct from the display text held in label.
	 */
	private String	name;

	private String	label;

	/**
	 * Stored as given; this class never invokes or validates it.
	 */
	private String	BPMethod;

	/**
	 * 按下当前按钮后，实例分支应走向 是1，否0
	 */
	private String	toSubmit;

	/**
	 * 按下当前按钮前，是否进行预提交检查（1是 0否）
	 */
	private String	checkPreSubmit;

	/**
	 * 按下当前按钮之后，是否关闭窗口
	 */
	private String	closeWindow;

	/**
	 * 按钮是否显示
	 */
	private String	isvisible;

	/**
	 * 按钮对应的图标id
	 */
	private String	iconid;
	/**
	 * 按钮对应的图标id
	 */
	private String	m_iconid;

	/**
	 * 按钮处理完成后，oa桌面积分调整完整jsp名字（含路径）
	 */
	private String	desktopadjustjsp;

	/**
	 * 按钮处理完成后，oa桌面积分调整的js方法名称
	 */
	private String	desktopadjustjs;

	/**
	 * 点击该按钮，是否涉及到变更流程实例状态的（如：挂起、唤醒、调走、撤销等）
	 */
	private String	changePiOperatedFlag;

	public String getCloseWindow()
	{
		return closeWindow;
	}

	public void setCloseWindow(String closeWindow)
	{
		this.closeWindow = closeWindow;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getLabel()
	{
		return label;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	public String getBPMethod()
	{
		return BPMethod;
	}

	/**
	 * The parameter name differs from the field name, so the plain assignment targets the field
	 * without this. By JavaBeans naming the getter and setter expose a property named BPMethod,
	 * because the two leading capitals are kept.
	 */
	public void setBPMethod(String bPMethod)
	{
		BPMethod = bPMethod;
	}

	public String getToSubmit()
	{
		return toSubmit;
	}

	public void setToSubmit(String toSubmit)
	{
		this.toSubmit = toSubmit;
	}

	public String getCheckPreSubmit()
	{
		return checkPreSubmit;
	}

	public void setCheckPreSubmit(String checkPreSubmit)
	{
		this.checkPreSubmit = checkPreSubmit;
	}

	/**
	 * By JavaBeans naming this pair exposes a property named isvisible, not visible.
	 */
	public String getIsvisible()
	{
		return isvisible;
	}

	public void setIsvisible(String isvisible)
	{
		this.isvisible = isvisible;
	}

	public String getIconid()
	{
		return iconid;
	}

	public void setIconid(String iconid)
	{
		this.iconid = iconid;
	}

	/**
	 * By JavaBeans naming this pair exposes a property named m_Iconid, not m_iconid.
	 */
	public void setM_Iconid(String m_iconid)
	{
		this.m_iconid = m_iconid;
	}

	public String getM_Iconid()
	{
		return m_iconid;
	}

	public String getDesktopadjustjsp()
	{
		return desktopadjustjsp;
	}

	public void setDesktopadjustjsp(String desktopadjustjsp)
	{
		this.desktopadjustjsp = desktopadjustjsp;
	}

	public String getDesktopadjustjs()
	{
		return desktopadjustjs;
	}

	public void setDesktopadjustjs(String desktopadjustjs)
	{
		this.desktopadjustjs = desktopadjustjs;
	}

	/**
	 * Stored as a string flag; nothing in this class interprets it.
	 */
	public String getChangePiOperatedFlag()
	{
		return changePiOperatedFlag;
	}

	public void setChangePiOperatedFlag(String changePiOperatedFlag)
	{
		this.changePiOperatedFlag = changePiOperatedFlag;
	}
}
