/*
 * Builds the process-definition branch of a debug tree from bpzone tables. pdroot adds one root
 * node labelled with the definition's pdlabel. That node links to the version-info page and names
 * pdNodes, whose signature takes the parent key plus para, for its children. pdNodes then adds
 * detail links chosen by the definition's wso_appid and standardflag. Both methods read pdid from
 * the same para object.
 */
package com.solvovex.apps.process.detail.debug.tree;

import com.solvovex.framework.taglib.smarttree.STreeBuilderSupport;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;

/**
 * 流程定义树的构建
 */
public class PdTree extends STreeBuilderSupport {

	private static final long serialVersionUID = 1L;

	public void pdroot(DataObject para) throws Exception {
		String pdid = para.getString("pdid");
		Sql sql = new Sql();
		StringBuffer str = new StringBuffer();
		str.append(" select bp.pdlabel ");
		str.append(" from bpzone.process_define_in_activiti bp ");
		str.append(" where pdid = ? ");
		sql.setSql(str.toString());
		sql.setString(1, pdid);
		DataStore vds = sql.executeQuery();
		String pdlabel = vds.getString(0, "pdlabel");

		// The root key is fixed at "0000" and para is passed on unchanged, so pdNodes reads the
		// same pdid.
		addChildItem(null, "0000", pdlabel, "sefpdvap.do?method=fwPageProVerInfoJsp&pdid=" + pdid,
				"pdNodes", para);
	}

	public void pdNodes(String pBiz, DataObject para) throws Exception {
		String pdid = para.getString("pdid");
		Sql sql = new Sql();
		StringBuffer str = new StringBuffer();
		str.append(" select pd.standardflag,pd.alldbidflag ");
		str.append(" from bpzone.process_define pd ");
		str.append(" where pd.pdid = ? ");
		sql.setSql(str.toString());
		sql.setString(1, pdid);
		DataStore flagvds = sql.executeQuery();
		String standardflag = flagvds.getString(0, "standardflag");
        str.setLength(0);
		
        str.append(" select bp.wso_appid ");
		str.append(" from bpzone.process_define_in_activiti bp ");
		str.append(" where pdid = ? ");
		sql.setSql(str.toString());
		sql.setString(1, pdid);
		DataStore vds = sql.executeQuery();
		// wso_appid is taken from the first matching process_define_in_activiti row; calling
		// equals on the "HSU" literal keeps a null value from throwing.
		String wso_appid = vds.getString(0, "wso_appid");
		
		// HSU专属节点
		if ("HSU".equals(wso_appid)) {

			addChildItem(pBiz, "0020", "HSU流程开启信息", "sefpdavap.do?method=fwPageHsuProcess&pdid=" + pdid,
					null, null);

		}

		// A missing standardflag counts as a standard process, so a null flag still yields the
		// DBID node; any value other than "1" or "2" yields no 0030 node at all.
		if (standardflag == null) {
			standardflag = "1";
		}

		if (standardflag.equals("1")) { //标准化流程
			addChildItem(pBiz, "0030", "DBID信息", "sefpdvap.do?method=fwPageDBIDJsp&pdid=" + pdid, null,
					null);
		} else if (standardflag.equals("2"))//定制化流程 
		{
			addChildItem(pBiz, "0030", "流程客户化信息", "sefpdvap.do?method=fwPagePDCustom&pdid=" + pdid,
					null, null);
		}
	}

}
