/*
 * Builds a seed object for a background task from the current task's workflow context and stores
 * it on the execution through ProcessUtil.setCalleeSeedByEid. autoExcuteMethod finds eid, piid and
 * tpid for the task id in ti_view. It then reads the target class, method, appid and label from
 * the task definition's extra attributes, resolves ${name} placeholders in the label through
 * convertBTLabel, and collects the task's handler ids as candidate roles. It reports ALLDONE on
 * success; a missing row, blank tpid or piid, a class that is neither a BKO nor a WSO subtype, or
 * a malformed label raises an exception instead.
 */
package com.solvovex.apps.process.component.bt.publicUT.prepareBTSeed;

import com.solvovex.apps.process.bean.TDBean;
import com.solvovex.apps.process.engine.WorkflowAPI;
import com.solvovex.apps.process.util.ProcessTool;
import com.solvovex.apps.process.util.ProcessUtil;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.PRBean;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.workFlow.ATO;
import com.solvovex.framework.workFlow.BKO;
import com.solvovex.framework.workFlow.WSO;

import java.util.ArrayList;
import java.util.List;

public class PrepareBTSeedATO extends ATO {

	@Override
	public PRBean autoExcuteMethod(String tid,CurrentUser cuser) throws AppException, BusinessException {
		WorkflowAPI wfAPI = WorkflowAPI.getDefaultWorkflowAPI();
		try{
			Sql sql = new Sql();
			sql.setSql(" select eid,piid,tpid from bpzone.ti_view t where t.tid=? ");
			sql.setString(1,tid);
			DataStore tids =sql.executeQuery();
			// Only row 0 is read below; an empty result means the task id has no execution
			// context, so nothing can be seeded.
			if(tids==null || tids.rowCount()==0){
				throw new BusinessException("执行PrepareBTSeedATO时出错，任务号"+tid+"在ti_view中不存在，请联系开发法人员！");
			}
			String tpid = tids.getString(0,"tpid");
			String piid=tids.getString(0,"piid");
			String eid=tids.getString(0,"eid");
			if(tpid==null || tpid.equals("")){
				throw new BusinessException("执行PrepareBTSeedATO时出错，任务号"+tid+"在的tpid为空，请联系开发法人员！");
			}		
			if(piid==null || piid.equals("")){
				throw new BusinessException("执行PrepareBTSeedATO时出错，任务号"+tid+"在的piid为空，请联系开发法人员！");
			}	
		
			//------处理 _process_btcaller_poid
			ProcessTool protool = new ProcessTool();
			// The execution's main poid is stored under _process_btcaller_poid, beside the
			// caller's piid and eid.
			String _process_btcaller_poid = protool.getMainPoidByEid(eid);
			
			//-----准备必要的参数
			TDBean tdBean = TDBean.createTDBean(tpid);
			String _process_bt_bkoclass = tdBean.getFjsxMap().get("BKOClassFullName");
			// A configured name that cannot be loaded raises ClassNotFoundException, which the
			// catch at the end wraps in an AppException.
			Class<?> bkoClass = Class.forName(_process_bt_bkoclass);
			// The class must be BKO, WSO or a subtype of either; anything else is rejected before
			// the seed is built.
			if ( !BKO.class.isAssignableFrom(bkoClass) && !WSO.class.isAssignableFrom(bkoClass)){
				throw new AppException("在tdid为[PrepareBTSeed]的任务上注册的附加属性[BKOClassFullName]错误：【"
					+bkoClass+"】不是BKO。");
			}
			String _process_bt_bkomethod = tdBean.getFjsxMap().get("BKOMethodName");
			String _process_bt_bkoappid = tdBean.getFjsxMap().get("BKOAppid");
			
			String _process_bt_btlabel = tdBean.getFjsxMap().get("BTLabel");
			// Placeholders are replaced by execution variables, e.g. "Loan ${biz}" with biz set to
			// A01 becomes "Loan A01".
			String pbtlabel=convertBTLabel(eid,_process_bt_btlabel);
			
			// Both values are cast to String, so an execution variable holding another type would
			// fail here with ClassCastException.
			String bljgid = (String) wfAPI.getEVarByEid(eid, "bljgid");
			String biz= (String) wfAPI.getEVarByEid(eid, "biz");

			DataObject calleeseed = new DataObject();
			calleeseed.put("bljgid", bljgid);
			calleeseed.put("biz", biz);
			calleeseed.put("_process_bt_bkoclass", _process_bt_bkoclass);
			calleeseed.put("_process_bt_bkomethod", _process_bt_bkomethod);
			calleeseed.put("_process_bt_bkoappid", _process_bt_bkoappid);
			calleeseed.put("_process_bt_btlabel", pbtlabel);
			calleeseed.put("_process_btcaller_piid", piid);
			calleeseed.put("_process_btcaller_eid", eid);
			calleeseed.put("_process_btcaller_poid",_process_btcaller_poid);

			// Each handlerid row becomes one candidate role; a null or empty result still stores
			// an empty list under _process_candidaterolelist.
			DataStore vdsRole = wfAPI.getTaskHandlerBytid(tid, piid);
			List<String> _process_candidaterolelist=new ArrayList<String>();
			if (vdsRole != null && vdsRole.rowCount() > 0) {
				for (int i = 0; i < vdsRole.rowCount(); i++) {
					String roleid= vdsRole.getString(i, "handlerid");
					_process_candidaterolelist.add(roleid);
				}
			} 
			
			calleeseed.put("_process_candidaterolelist", _process_candidaterolelist);
			
			// The seed is written only here, after every value has been gathered, so an exception
			// at any earlier step stores nothing.
			ProcessUtil.setCalleeSeedByEid(eid, calleeseed);
			
			return setReport(PRBean.ALLDONE, "准备后台任务初始化的数据成功。");
		} catch (ClassNotFoundException e) {
			throw new AppException(e);
		}
		}
		
		 /**
		  * Returns the label unchanged when it holds none of $, { and }; when all three occur it
		  * substitutes the first placeholder and recurses while all three still occur; when only
		  * some occur it throws. Trace for "${a}-${b}" with a=1 and b=2: begin 0, end 3,
		  * replacedStr "${a}", varname "a", giving "1-${b}"; the next pass gives "1-2".
		  */
		 private String convertBTLabel(String eid,String pbtlabel) throws AppException {
			    
			 int locate1=pbtlabel.lastIndexOf("$");
			 int locate2=pbtlabel.lastIndexOf("{");
			 int locate3=pbtlabel.lastIndexOf("}");
			    if(locate1<0&&locate2<0&&locate3<0)
			    	return pbtlabel;
			    else if(locate1>=0&&locate2>=0&&locate3>=0){
				    // The first $ and the first } after it bound the placeholder, and varname skips the two
				    // characters "${". String.replace swaps every occurrence of that same
				    // placeholder at once.
				    int locate_begin=pbtlabel.indexOf("$");
					int locate_end=pbtlabel.indexOf("}", locate_begin);
					String replacedStr=pbtlabel.substring(locate_begin, locate_end+1);
					String varname=pbtlabel.substring(locate_begin+2, locate_end);
					String varvalue=(String) ProcessUtil.getEVarByEid(eid, varname);
					pbtlabel=pbtlabel.replace(replacedStr, varvalue);
					// The check runs on the substituted text, so a variable value that itself
					// contains $, { and } is treated as placeholder syntax on the next pass.
					int locate4=pbtlabel.lastIndexOf("$");
					int locate5=pbtlabel.lastIndexOf("{");
					int locate6=pbtlabel.lastIndexOf("}");
					if(locate4>=0&&locate5>=0&&locate6>=0)
						return convertBTLabel(eid,pbtlabel);
					else
						return pbtlabel;
			    }
			    else
			    	throw new AppException("BTLabel中定义的变量格式有错误，值应该为${XXX}。");
			  }
	}
