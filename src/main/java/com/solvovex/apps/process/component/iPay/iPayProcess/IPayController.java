/*
 * Web handlers for an online payment flow: choosing a bank, waiting for and opening its payment
 * page, polling payment state and showing success or failure reports. Most handlers pass the
 * request's DataObject and the current user to a UTO's doMethod, naming the operation as a string.
 * They then either copy result fields into request attributes and forward to a JSP, or write a
 * small JSON object to the response and return null. openNetBank instead picks a redirect, a JSP
 * forward or raw HTML output from the result's yhid and jklx. The remaining handlers forward to a
 * fixed page or stream a file.
 */
package com.solvovex.apps.process.component.iPay.iPayProcess;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.iBank.iBankNames;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.FileIOTool;
import com.solvovex.framework.workFlow.BizDispatchControler;

import java.io.FileInputStream;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.io.IOUtils;
import org.springframework.web.servlet.ModelAndView;

public class IPayController extends BizDispatchControler {
	/**
	 * Business name passed to forward in openPayContent and openNetBank; it starts as
	 * GlobalNames.DEFAULT_BIZ, the same value the other handlers pass directly.
	 */
	String biz = GlobalNames.DEFAULT_BIZ;

	/**
	 * 选择银行，不同的场景下处理不同
	 */
	public final ModelAndView fwSelectBankUTC(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		// The UTO result carries the amount, order id, description, deadline jfjzrq, the
		// selectable yhid rows and a map yhidmap. The display fields are set before any branch so
		// that every target page can read them.
		IPaySelectBankUTO iuto = new IPaySelectBankUTO();
		DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ, "fwSelectBankUTC", para, getUser(request));

		request.setAttribute("jfje", result.getString("jfje"));
		request.setAttribute("orderid", result.getString("orderid"));
		request.setAttribute("description", result.getString("description"));
		DataStore yhidvds = result.getDataStore("yhidvds");
		String jfjzrq = result.getString("jfjzrq");
		request.setAttribute("yhidvds", yhidvds);
		request.setAttribute("yhidmap", result.getObject("yhidmap"));

		// An absent or empty yhid list ends on the no-bank page before the deadline is checked.
		if (yhidvds == null || yhidvds.rowCount() == 0) {
			return forward(GlobalNames.DEFAULT_BIZ,
					"/jsp/workflow/component/iPay/iPayProcess/notExistsBankToPayUTC.jsp");
		}

		// Both values are yyyyMMdd strings, so comparing them as text orders them as dates. A
		// deadline that sorts before today's string leads to the overdue page; a null or blank
		// deadline never does.
		String cur_date_str = DateUtil.getCurrentDateToString("yyyyMMdd");
		if (jfjzrq != null && !jfjzrq.trim().isEmpty() && jfjzrq.compareTo(cur_date_str) < 0) {
			return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/component/iPay/iPayProcess/overToPayUTC.jsp");
		}

		// With FLXSYH set, the yhid rows are split into three groups for the grouped selection
		// page; otherwise the plain page reads yhidvds as it is.
		if (iBankNames.FLXSYH) {
			DataStore vds_bh = new DataStore();
			DataStore vds_kh = new DataStore();
			DataStore vds_qt = new DataStore();

			String yhid = null;
			// Each yhid goes to the first list string that contains it, checked in order. For
			// example, 04 is absent from the first list and found in the second, so it lands in
			// vds_kh. A value found in none falls back to vds_bh. Using rowCount() as the index
			// appends one row per value.
			for (int i = 0; i < yhidvds.rowCount(); i++) {
				yhid = yhidvds.getString(i, "yhid");
				if ("01,02,03,05,06,08,09,10,11,13,16,19,22".contains(yhid)) {
					vds_bh.put(vds_bh.rowCount(), "yhid", yhid);
				} else if ("04,07,15,18,20,21,24".contains(yhid)) {
					vds_kh.put(vds_kh.rowCount(), "yhid", yhid);
				} else if ("12,14,17,23,25".contains(yhid)) {
					vds_qt.put(vds_qt.rowCount(), "yhid", yhid);
				} else {
					vds_bh.put(vds_bh.rowCount(), "yhid", yhid);
				}
			}

			request.setAttribute("vds_bh", vds_bh);
			request.setAttribute("vds_kh", vds_kh);
			request.setAttribute("vds_qt", vds_qt);

			return forward(GlobalNames.DEFAULT_BIZ,
					"/jsp/workflow/component/iPay/iPayProcess/selectFLBankUTC.jsp");
		} else {
			return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/component/iPay/iPayProcess/selectBankUTC.jsp");
		}
	}

	/*
	 * 检查所选择银行是否存在
	 */
	public final ModelAndView checkYhidExists(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		// Answers with a one-key JSON object, yhidExists, holding the UTO's boolean, and returns
		// null instead of a view.
		IPaySelectBankUTO iuto = new IPaySelectBankUTO();
		DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ, "checkYhidExists", para, getUser(request));

		JSONObject json = new JSONObject();
		json.put("yhidExists", result.getBoolean("yhidExists"));
		ActionUtil.writeMessageToResponse(response, json.toString());
		return null;
	}

	/*
	 * 保存选中的银行
	 */
	public final ModelAndView saveSelectedYh(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		// The UTO result is ignored and nothing is written to the response; exceptions from the
		// UTO call propagate to the caller.
		IPaySelectBankUTO iuto = new IPaySelectBankUTO();
		iuto.doMethod(GlobalNames.DEFAULT_BIZ, "saveSelectedYh", para, getUser(request));
		return null;
	}

	/*
	 * 转发到待支付页面
	 */
	public final ModelAndView fwWaitNetBankPayUTC(HttpServletRequest request, HttpServletResponse response,
			DataObject para) throws Exception {
		// Copies the amount, order id, bank icon path and description from the UTO result for the
		// waiting page.
		IPayWaitNetBankPayUTO iuto = new IPayWaitNetBankPayUTO();
		DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ, "fwWaitNetBankPayUTC", para, getUser(request));
		request.setAttribute("jfje", result.getString("jfje"));
		request.setAttribute("orderid", result.getString("orderid"));
		request.setAttribute("yhiconpath", result.getString("yhiconpath"));
		request.setAttribute("description", result.getString("description"));

		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/component/iPay/iPayProcess/waitNetBankPayUTC.jsp");
	}

	/*
	 * 检查所选择的网银是否打开。
	 */
	public final ModelAndView checkNetBankOpened(HttpServletRequest request, HttpServletResponse response,
			DataObject para) throws Exception {
		IPayWaitNetBankPayUTO iuto = new IPayWaitNetBankPayUTO();
		DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ, "checkNetBankOpened", para, getUser(request));

		JSONObject jObj = new JSONObject();
		// The UTO returns the key netbank_opened, but the page receives it as netBankOpened.
		jObj.put("netBankOpened", result.getString("netbank_opened"));
		ActionUtil.writeMessageToResponse(response, jObj.toString());
		return null;
	}

	/*
	 * 弹出网银界面
	 */

	public final ModelAndView openPayContent(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		// Forwards without calling any UTO or setting attributes.
		return forward(biz, "/jsp/workflow/component/iPay/iPayProcess/openPayContent.jsp");
	}

	/*
	 * 打开所选择的网银
	 */
	public final ModelAndView openNetBank(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		IPayWaitNetBankPayUTO iuto = new IPayWaitNetBankPayUTO();
		// An empty result stops the hand-off with a BusinessException before any bank branch is
		// tried.
		DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ, "openNetBank", para, getUser(request));
		if (result.isEmpty())
			throw new BusinessException("选中银行，更新缴费银行失败");

		// vdo is the same object as result; forwards pass it whole to the bank page, and the other
		// branches read paymenturl, html, charset or shtmltext from it.
		DataObject vdo = result;
		String yhid = result.getString("yhid");
		String jklx = result.getString("jklx");

		/* 1代表B2C 2代表B2B支付方式 */

		if ("01".equals(yhid)) {
			// Codes 01 and 08 redirect to paymenturl for both jklx 1 and 2. A redirect branch does
			// not return, so control runs through the remaining yhid checks, none of which match,
			// and reaches the final return null.
			if ("1".equals(jklx)) {
				String paymenturl = vdo.getString("paymenturl");
				response.sendRedirect(paymenturl);
			} else if ("2".equals(jklx)) {
				String paymenturl = vdo.getString("paymenturl");
				response.sendRedirect(paymenturl);
			}
		}
		// For 02, only jklx 2 forwards to a page with vdo; jklx 1 redirects as 01 does.
		if ("02".equals(yhid)) {
			if ("1".equals(jklx)) {
				String paymenturl = vdo.getString("paymenturl");
				response.sendRedirect(paymenturl);
			} else if ("2".equals(jklx)) {
				return forward(biz, "/bcp/bankinterface/ccb_b2b_pay.jsp", vdo);
			}
		}
		if ("03".equals(yhid)) {
			if ("1".equals(jklx)) {
				return forward(biz, "/bcp/bankinterface/icbc_b2c_pay.jsp", vdo);
			} else if ("2".equals(jklx)) {
				return forward(biz, "/bcp/bankinterface/icbc_b2b_pay.jsp", vdo);
			}
		}
		// Codes 04, 07 and 10 write the UTO-built html directly. The charset from the result is
		// set in both the content type and the encoding before getWriter, so the writer uses that
		// encoding.
		if ("04".equals(yhid)) {
			if ("1".equals(jklx)) {
				String html = vdo.getString("html");
				response.setContentType("text/html;charset=" + vdo.getString("charset"));
				response.setCharacterEncoding(vdo.getString("charset"));
				response.getWriter().write(html);
			} else if ("2".equals(jklx)) {
				String html = vdo.getString("html");
				response.setContentType("text/html;charset=" + vdo.getString("charset"));
				response.setCharacterEncoding(vdo.getString("charset"));
				response.getWriter().write(html);
			}
		}
		if ("07".equals(yhid)) {
			if ("1".equals(jklx)) {
				String html = vdo.getString("html");
				response.setContentType("text/html;charset=" + vdo.getString("charset"));
				response.setCharacterEncoding(vdo.getString("charset"));
				response.getWriter().write(html);
			} else if ("2".equals(jklx)) {
				String html = vdo.getString("html");
				response.setContentType("text/html;charset=" + vdo.getString("charset"));
				response.setCharacterEncoding(vdo.getString("charset"));
				response.getWriter().write(html);
			}
		}

		// Codes 05, 06, 09, 11 and 16 forward to per-bank JSPs with vdo. A jklx with no branch,
		// such as 2 for 06 or 1 for 11, falls through to return null with nothing written.
		if ("05".equals(yhid)) {
			if ("2".equals(jklx)) {
				return forward(biz, "/bcp/bankinterface/bc_b2b_pay.jsp", vdo);
			} else if ("1".equals(jklx)) {
				return forward(biz, "/bcp/bankinterface/bc_b2c_pay.jsp", vdo);
			}
		}
		if ("06".equals(yhid)) {
			if ("1".equals(jklx)) {
				return forward(biz, "/bcp/bankinterface/psbc_b2c_pay.jsp", vdo);
			}
		}
		if ("08".equals(yhid)) {
			if ("1".equals(jklx)) {
				String paymenturl = vdo.getString("paymenturl");
				response.sendRedirect(paymenturl);
			} else if ("2".equals(jklx)) {
				String paymenturl = vdo.getString("paymenturl");
				response.sendRedirect(paymenturl);
			}
		}
		if ("09".equals(yhid)) {
			if ("1".equals(jklx)) {
				return forward(biz, "/bcp/bankinterface/citic_b2c_pay.jsp", vdo);
			} else if ("2".equals(jklx)) {
				return forward(biz, "/bcp/bankinterface/citic_b2b_pay.jsp", vdo);
			}
		}
		if ("10".equals(yhid)) {
			if ("1".equals(jklx)) {
				String html = vdo.getString("html");
				response.setContentType("text/html;charset=" + vdo.getString("charset"));
				response.setCharacterEncoding(vdo.getString("charset"));
				response.getWriter().write(html);
			} else if ("2".equals(jklx)) {
				String html = vdo.getString("html");
				response.setContentType("text/html;charset=" + vdo.getString("charset"));
				response.setCharacterEncoding(vdo.getString("charset"));
				response.getWriter().write(html);
			}
		}
		if ("11".equals(yhid)) {
			if ("2".equals(jklx)) {
				return forward(biz, "/bcp/bankinterface/bcm_b2b_pay.jsp", vdo);
			}
		}
		// Code 12 ignores jklx and writes shtmltext as HTML with a fixed gbk encoding rather than
		// a charset from the result.
		if ("12".equals(yhid)) {
			String paymenturl = vdo.getString("shtmltext");
			response.setContentType("text/html;charset=gbk");
			response.setCharacterEncoding("gbk");
			response.getWriter().write(paymenturl);
		}
		// Code 14 forwards for any jklx; codes 19 and 20 redirect to paymenturl for any jklx.
		if ("14".equals(yhid)) {
			return forward(biz, "/bcp/bankinterface/wx_native_pay.jsp", vdo);
		}
		if ("16".equals(yhid)) {
			if ("1".equals(jklx)) {
				return forward(biz, "/bcp/bankinterface/nbc_b2c_pay.jsp", vdo);
			} else if ("2".equals(jklx)) {
				return forward(biz, "/bcp/bankinterface/nbc_b2b_pay.jsp", vdo);
			}
		}
		if ("19".equals(yhid)) {
			String paymenturl = vdo.getString("paymenturl");
			response.sendRedirect(paymenturl);
		}
		if ("20".equals(yhid)) {
			String paymenturl = vdo.getString("paymenturl");
			response.sendRedirect(paymenturl);
		}
		// Reached after a redirect or direct write, and also when no yhid and jklx pair matched,
		// which leaves the response empty.
		return null;
	}

	public ModelAndView wxNativeToPay(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		// Hands the urlcode parameter and the response to MatrixToImageWriter.encodeQrcode; no
		// view is returned.
		String urlCode = para.getString("urlcode"); // 自定义的订单的二维码URL
		MatrixToImageWriter.encodeQrcode(urlCode, response);
		return null;
	}

	/*
	 * 从本地数据库查询支付状态，不去第三方查询
	 */
	public final ModelAndView checkPayStateOnlyFromLocalDB(HttpServletRequest request, HttpServletResponse response,
			DataObject para) throws Exception {
		// Answers with JSON payState copied from the UTO's paystate key. pressSucceedBtn,
		// pressFailBtn and queryOrderHeavy answer in the same shape and differ only in the UTO
		// operation named.
		IPayWaitNetBankPayUTO iuto = new IPayWaitNetBankPayUTO();
		DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ, "checkPayStateOnlyFromLocalDB", para,
				getUser(request));
		JSONObject jObj = new JSONObject();
		jObj.put("payState", result.getString("paystate"));
		ActionUtil.writeMessageToResponse(response, jObj.toString());
		return null;
	}

	public final ModelAndView pressSucceedBtn(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		IPayWaitNetBankPayUTO iuto = new IPayWaitNetBankPayUTO();
		DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ, "pressSucceedBtn", para, getUser(request));
		JSONObject jObj = new JSONObject();
		jObj.put("payState", result.getString("paystate"));
		ActionUtil.writeMessageToResponse(response, jObj.toString());
		return null;
	}

	public final ModelAndView pressFailBtn(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		IPayWaitNetBankPayUTO iuto = new IPayWaitNetBankPayUTO();
		DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ, "pressFailBtn", para, getUser(request));
		JSONObject jObj = new JSONObject();
		jObj.put("payState", result.getString("paystate"));
		ActionUtil.writeMessageToResponse(response, jObj.toString());
		return null;
	}

	public ModelAndView fwdConfirmOrderFailed(HttpServletRequest request, HttpServletResponse response,
			DataObject para) throws Exception {
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/component/iPay/iPayProcess/confirmPayFailed.jsp");
	}

	public final ModelAndView queryOrderHeavy(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		IPayWaitNetBankPayUTO iuto = new IPayWaitNetBankPayUTO();
		DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ, "queryOrderHeavy", para, getUser(request));
		JSONObject jObj = new JSONObject();
		jObj.put("payState", result.getString("paystate"));
		ActionUtil.writeMessageToResponse(response, jObj.toString());
		return null;
	}

	/*
	 * 付款成功报告
	 */
	public final ModelAndView fwPaySucceedReportUTC(HttpServletRequest request, HttpServletResponse response,
			DataObject para) throws Exception {
		// Sets the same four display attributes as the waiting page, read through the
		// succeed-report UTO's getSucceedReport operation.
		IPaySucceedReportUTO iuto = new IPaySucceedReportUTO();
		DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ, "getSucceedReport", para, getUser(request));
		request.setAttribute("orderid", result.getString("orderid"));
		request.setAttribute("jfje", result.getString("jfje"));
		request.setAttribute("yhiconpath", result.getString("yhiconpath"));
		request.setAttribute("description", result.getString("description"));
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/component/iPay/iPayProcess/paySucceedReportUTC.jsp");
	}

	/*
	 * 付款失败报告
	 */
	public final ModelAndView fwPayFailReportUTC(HttpServletRequest request, HttpServletResponse response,
			DataObject para) throws Exception {
		IPayFailReportUTO iuto = new IPayFailReportUTO();
		DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ, "getFailReport", para, getUser(request));

		// jfjzrq reaches the page only as a flag. It is "1" when the deadline string sorts before
		// today's yyyyMMdd string and "0" otherwise, including for the empty deadline the UTO
		// returns when none is stored.
		String jfjzrq = result.getString("jfjzrq");
		String jfjzrq_flag = "0";
		String cur_date_str = DateUtil.getCurrentDateToString("yyyyMMdd");
		if (jfjzrq != null && !jfjzrq.trim().isEmpty() && jfjzrq.compareTo(cur_date_str) < 0) {
			jfjzrq_flag = "1";
		}
		request.setAttribute("jfjzrq", jfjzrq_flag);

		request.setAttribute("orderid", result.getString("orderid"));
		request.setAttribute("jfje", result.getString("jfje"));
		request.setAttribute("yhiconpath", result.getString("yhiconpath"));
		request.setAttribute("description", result.getString("description"));
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/component/iPay/iPayProcess/payFailReportUTC.jsp");
	}

	/*
	 * 确认放弃支付
	 */
	public final ModelAndView fwdConfirmAbandonPay(HttpServletRequest request, HttpServletResponse response,
			DataObject para) throws Exception {
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/component/iPay/iPayProcess/confirmAbandonPay.jsp");
	}

	/**
	 * B2B支付商户操作指南
	 */
	public final ModelAndView downloadB2BGuide(HttpServletRequest request, HttpServletResponse response,
			DataObject para) throws AppException {
		/*
		 * 取类路径根目录，截取到WEB-INF前面的部分
		 */
		String projectPath = Thread.currentThread().getContextClassLoader().getResource("/").getPath();
		// When the classpath root is <root>/WEB-INF/classes/, cutting at the first WEB-INF leaves
		// <root>/, the base for the guide's path under jsp/. A root without WEB-INF raises
		// AppException.
		int index = projectPath.indexOf("WEB-INF");
		if (index < 0)
			throw new AppException("获取下载文件目录异常");

		projectPath = projectPath.substring(0, index);

		/*
		 * 读取指南文件内容
		 */
		byte[] filebytes = null;
		FileInputStream fis = null;
		try {
			// The whole file is read into memory before anything is sent. An IOException is
			// printed and rethrown as AppException, and the stream is closed quietly whether or
			// not reading succeeded.
			fis = new FileInputStream(projectPath + "jsp/workflow/component/iPay/iPayProcess/B2BGuide.pdf");
			filebytes = IOUtils.toByteArray(fis);
		} catch (IOException e) {
			e.printStackTrace();
			throw new AppException("下载文件异常", e);
		} finally {
			IOUtils.closeQuietly(fis);
		}

		// The download name passed here is independent of the file's name on disk.
		FileIOTool.writeByteToResponse(filebytes, "B2B支付商户操作指南.pdf", response);

		return null;
	}

}
