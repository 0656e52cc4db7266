/*
 * Web entry points for certificate management, each delegating to CertManageBPO through newBPO and
 * doMethod with the current user. Upload takes the multipart file field, accepts only a .dat
 * extension and hands the bytes to importDigitalCert. The warning check writes a plain true or
 * false text body, and the info method forwards to certIssueInfo.jsp. Both of these skip the BPO
 * when CertNames.isCheckCert is off.
 */
package com.solvovex.framework.cert;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.workFlow.BPO;
import com.solvovex.framework.workFlow.BizDispatchControler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.multipart.commons.CommonsMultipartFile;
import org.springframework.web.servlet.ModelAndView;

public class CertManageController extends BizDispatchControler {
	
	/**
	 * 导入数字证书
	 * 
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView importDigitalCert(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception {
		// 把request转成文件上传request
		MultipartHttpServletRequest multipartRequest = (MultipartHttpServletRequest) request;
		CommonsMultipartFile file = (CommonsMultipartFile) multipartRequest.getFile("file");
		
		// 检查类型
		String fullName = file.getOriginalFilename();
		// The extension is the text after the last dot, compared case-insensitively: license.DAT
		// passes, while a name without a dot is compared whole.
		String fileType = fullName.substring(fullName.lastIndexOf(".") + 1);
		if (!fileType.equalsIgnoreCase("dat")) {
			throw new BusinessException("上传的数字证书类型必须为【.dat】！");
		}
		
		// 数字证书
		byte[] digitalBytes = file.getBytes();

		// 把数组封装到VO中,并交给业务控制器处理
		para.put("digitalcertbytes", digitalBytes);
		BPO ibpo = newBPO(CertManageBPO.class);
		// The BPO's exceptions propagate, so the success message below is reached only after the
		// certificate was stored.
		ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "importDigitalCert", para, getUser(request));

		request.setAttribute("parameters", "true");

		return showMessageForFileUploadWithAfterAction("上传成功");
	}
	
	/**
	 * 是否显示证书警告
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView isShowCertWarn(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception{
		if(!CertNames.isCheckCert){
			ActionUtil.writeMessageToResponse(response, "false");
			// With checks off no warning is sent, and null is returned because the body is already
			// written.
			return null;
		}else{
			BPO ibpo = newBPO(CertManageBPO.class);
			DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "isShowCertWarn", para, getUser(request));
			
			boolean showCertWarn = result.getBoolean("showcertwarn");
			if(showCertWarn){
				ActionUtil.writeMessageToResponse(response, "true");
			}else{
				ActionUtil.writeMessageToResponse(response, "false");
			}
			return null;
		}
	}
	
	/**
	 * 打开证书信息
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView openCertIssueInfoPage(HttpServletRequest request, 
											  HttpServletResponse response, 
											  DataObject para) throws Exception {
		
		if(!CertNames.isCheckCert){
			// With checks off the page is opened without result data.
			return forward(GlobalNames.DEFAULT_BIZ, "/jsp/cert/certIssueInfo.jsp");
		}else{
			BPO ibpo = newBPO(CertManageBPO.class);
			DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "getCertIssueInfo", para, getUser(request));
			
			return forward(GlobalNames.DEFAULT_BIZ, "/jsp/cert/certIssueInfo.jsp", result);
		}
	}

}
