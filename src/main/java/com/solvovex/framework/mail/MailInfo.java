/*
 * Mutable holder of everything needed to send one mail, set and read field by field with no checks
 * on any value.
 */
package com.solvovex.framework.mail;

import java.io.File;

/**
 * 邮件数据信息：smtp服务器及其用户、密码，发信人、收信人、抄送人、主题、正文和附件
 */
public class MailInfo 
{
	private String smtp;
	private String smtpUser;
	private String smtpPassword;
	private String from;
	/**
	 * Recipient, copy and attachment arrays are kept as passed in and returned as the same arrays,
	 * so a caller changing one afterwards changes this object too.
	 */
	private String[] to;
	private String[] copyTo;
	private String subject;
	private String content;
	private File[] attachment;

	public String getSmtp() { return smtp; }
	public void setSmtp(String smtp) { this.smtp = smtp; }
	public String getSmtpUser() { return smtpUser; }
	public void setSmtpUser(String smtpUser) { this.smtpUser = smtpUser; }
	public String getSmtpPassword() { return smtpPassword; }
	public void setSmtpPassword(String smtpPassword) { this.smtpPassword = smtpPassword; }
	public String getFrom() { return from; }
	public void setFrom(String from) { this.from = from; }
	public String[] getTo() { return to; }
	public void setTo(String[] to) { this.to = to; }
	public String[] getCopyTo() { return copyTo; }
	public void setCopyTo(String[] copyTo) { this.copyTo = copyTo; }
	public String getSubject() { return subject; }
	public void setSubject(String subject) { this.subject = subject; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public File[] getAttachment() { return attachment; }
	public void setAttachment(File[] attachment) { this.attachment = attachment; }
}
