/*
 * Builds one SMTP mail from a MailInfo and sends it. The constructor runs the setters in a fixed
 * order. The SMTP host and auth flag go into props, a Session is created from props, and that
 * Session backs the MimeMessage. The body and any attachments are then collected as parts of the
 * shared Multipart mp. send() attaches mp to the message, dates it, connects with the SMTP host,
 * user and password held in mailInfo, and delivers to every TO and CC address. Each failure is
 * rethrown as an AppException with the MAILEXCEPTION code.
 */
package com.solvovex.framework.mail;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.ExceptionCode;
import com.solvovex.framework.log.LogHandler;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * 邮件发送工具类
 * 
 */
public class MailUtil 
{
	/**
	 * 邮件的MIME消息
	 */
	private MimeMessage mimeMsg;

	/**
	 * 邮件会话对象，它负责保存邮件系统使用的所有信息
	 */
	private Session session;

	/**
	 * 系统属性
	 */
	private Properties props;

	/**
	 * Multipart对象，包含邮件的所有信息
	 */
	private Multipart mp;
	
	private MailInfo mailInfo;

	/**
	 * 构造发送邮件Util类实例
	 * @param mail 邮件数据信息
	 * @throws AppException
	 */
	public MailUtil(MailInfo mail) throws AppException 
	{
		// Kept so send() can reread the SMTP host, user and password when it connects.
		this.mailInfo = mail;
		// Runs first so that props exists when createMimeMessage builds the Session from it.
		setSmtpHost(mail.getSmtp());
		// Creates mimeMsg and mp, which every later setter writes to, so it must precede them.
		createMimeMessage();
		setNeedAuth(true);
		setSubject(mail.getSubject());
		// The body is added before any attachment, so it is always the first part of the
		// multipart.
		setBody(mail.getContent());
		// Attachments and CC addresses are optional; a null array skips that step.
		if(mail.getAttachment()!= null)
			this.addFileAffix(mail.getAttachment());
		setFrom(mail.getFrom());
		setTo(mail.getTo());
		if(mail.getCopyTo() != null)
			setCopyTo(mail.getCopyTo());
	}

	/**
	 * 设置发送邮件的smtp服务器地址
	 * @param hostName String
	 */
	public void setSmtpHost(String hostName) 
	{
		// System.getProperties returns the JVM-wide properties object, so the host set here is
		// seen by the whole process.
		LogHandler.saveSystemRun("设置系统属性：mail.smtp.host = " + hostName);
		if (props == null)
			props = System.getProperties();
		props.put("mail.smtp.host", hostName);
	}

	/**
	 * 创建邮件消息
	 * @throws AppException
	 */
	public void createMimeMessage() throws AppException 
	{
		LogHandler.saveSystemRun("准备获取邮件会话对象！");
		try 
		{
			// No Authenticator is given; the credentials are passed directly to transport.connect
			// in send().
			session = Session.getInstance(props, null);
		} 
		catch (Exception e)
		{
			throw new AppException(ExceptionCode.MAILEXCEPTION,"获取邮件会话对象时发生错误！");
		}
		LogHandler.saveSystemRun("准备创建MIME邮件对象！");
		try 
		{
			mimeMsg = new MimeMessage(session);
			// Parts are gathered here and attached to mimeMsg only in send().
			mp = new MimeMultipart();
		} 
		catch (Exception e) 
		{
			throw new AppException(ExceptionCode.MAILEXCEPTION,"创建MIME邮件对象失败！" + e.getMessage());
		}
	}

	/**
	 * 进行smtp身份确认
	 * @param need boolean
	 */
	public void setNeedAuth(boolean need) 
	{
		LogHandler.saveSystemRun("设置smtp身份认证：mail.smtp.auth = " + need);
		if (props == null) 
		{
			props = System.getProperties();
		}
		// Passing false only logs; it never removes a "true" already put into props.
		if (need) 
		{
			props.put("mail.smtp.auth", "true");
		}
	}

	/**
	 * 设置邮件主题
	 * @param mailSubject String
	 * @throws AppException
	 */
	public void setSubject(String mailSubject) throws AppException 
	{
		LogHandler.saveSystemRun("设置邮件主题：" + mailSubject);
		try 
		{
			mimeMsg.setSubject(mailSubject);
		} 
		catch (Exception e) 
		{
			throw new AppException(ExceptionCode.MAILEXCEPTION,"设置邮件主题发生错误！" + e.getMessage());
		}
	}

	/**
	 * 添加邮件正文
	 * @param mailBody String
	 * @throws AppException
	 */
	public void setBody(String mailBody) throws AppException 
	{
		LogHandler.saveSystemRun("设置邮件正文：" + mailBody);
		try 
		{
			BodyPart bp = new MimeBodyPart();
			// The body is sent as plain text declared as GBK.
			bp.setContent(mailBody, "text/plain;charset=GBK");
			mp.addBodyPart(bp);
		} 
		catch (Exception e) 
		{
			throw new AppException(ExceptionCode.MAILEXCEPTION,"设置邮件正文时发生错误！" + e.getMessage());
		}
	}

	/**
	 * 增加邮件附件
	 * @param file 附件文件
	 * @throws AppException
	 */
	public void addFileAffix(File[] file) throws AppException 
	{
		// Null entries are skipped, but the array itself must not be null; the constructor checks
		// this before calling.
		for(int i=0;i<file.length;i++)
		{
			if(file[i] == null) continue;
			String fileName = file[i].getName();
			if(fileName!= null && !"".equals(fileName))
			{
				try
				{
					// This converted name appears only in log and error messages. The attached
					// file name comes from the FileDataSource.
					fileName = new String(fileName.getBytes("gbk"));
				}
				catch (UnsupportedEncodingException e1)
				{
					throw new AppException(ExceptionCode.MAILEXCEPTION,"获取文件名称时发生错误"+e1.getMessage());
				}
			}
			LogHandler.saveSystemRun("增加邮件附件："+ fileName);
			try 
			{
				// Each file becomes its own part. The first failure stops the loop, and parts
				// already added stay in mp.
				BodyPart bp = new MimeBodyPart();
				FileDataSource fileds = new FileDataSource(file[i]);
				bp.setDataHandler(new DataHandler(fileds));
				bp.setFileName(fileds.getName());
				mp.addBodyPart(bp);
			} 
			catch (Exception e) 
			{
				throw new AppException(ExceptionCode.MAILEXCEPTION,"增加邮件附件："+fileName+"发生错误！"+e.getMessage());
			}
		}
	}

	/**
	 * 设置发信人
	 * @param from String
	 * @throws AppException
	 */
	public void setFrom(String from) throws AppException 
	{
		LogHandler.saveSystemRun("设置发信人:" + from);
		try 
		{
			mimeMsg.setFrom(new InternetAddress(from)); // 设置发信人
		} 
		catch (Exception e) 
		{
			throw new AppException(ExceptionCode.MAILEXCEPTION,"设置发信人时出错" + e.getMessage());
		}
	}

	/**
	 *  设置收信邮箱
	 * @param to String
	 * @throws AppException
	 */

	public void setTo(String to[]) throws AppException 
	{
		// A null or empty list is rejected before any address is parsed.
		if(to == null || to.length == 0)
			throw new AppException(ExceptionCode.MAILEXCEPTION,"设置收信邮箱时，收信邮箱为空");
		try 
		{
			InternetAddress address[] = new InternetAddress[to.length];
			for(int i=0; i< address.length; i++)
			{
				// One malformed address fails the whole list, and no TO recipients are set.
				address[i] = new InternetAddress(to[i]);
			}
			// setRecipients replaces any TO list set earlier.
			mimeMsg.setRecipients(Message.RecipientType.TO, address);
		} 
		catch (Exception e) 
		{
			throw new AppException(ExceptionCode.MAILEXCEPTION,"设置收信邮箱时，收信邮箱为空" + e.getMessage());
		}
	}

	/**
	 * 设置抄送人
	 * @param copyto
	 * @throws AppException
	 */
	public void setCopyTo(String copyto[]) throws AppException 
	{
		try 
		{
			// An empty array leaves CC unchanged. A null array throws inside the try block and
			// ends up as an AppException.
			if(copyto.length > 0)
			{
				InternetAddress address[] = new InternetAddress[copyto.length];
				for(int i=0; i< address.length; i++)
				{
					address[i] = new InternetAddress(copyto[i]);
				}
				mimeMsg.setRecipients(Message.RecipientType.CC, address);
			}
		} 
		catch (Exception e) 
		{
			throw new AppException(ExceptionCode.MAILEXCEPTION,"设置抄送时，抄送邮箱为空" + e.getMessage());
		}
	}

	/**
	 * 保存邮件，发送邮件
	 * @throws AppException
	 */
	public void send() throws AppException 
	{
		try 
		{
			mimeMsg.setSentDate(new Date());
			mimeMsg.setContent(mp);
			// Updates the message headers from the content set above before it is sent.
			mimeMsg.saveChanges();
			LogHandler.saveSystemRun("正在发送邮件....");
			Transport transport = session.getTransport("smtp");
			// The host comes from mailInfo again here, not from the session properties.
			transport.connect(mailInfo.getSmtp(), mailInfo.getSmtpUser(), mailInfo.getSmtpPassword());
			// getAllRecipients returns the TO and CC addresses together.
			transport.sendMessage(mimeMsg, mimeMsg.getAllRecipients());
			LogHandler.saveSystemRun("发送邮件成功！");
			transport.close();	
		} 
		catch (Exception e) 
		{
			// Connection, authentication and delivery failures are all reported through this
			// single message.
			throw new AppException(ExceptionCode.MAILEXCEPTION,"邮件发送失败！" + e.getMessage());
		}
	}
}
