/*
 * Builds the navigation tree for the planned work monitor in three levels. The top level has two
 * fixed nodes, one for enabled and one for disabled definitions; under each sits one node per
 * definition of this application, and under each definition one leaf per instance. Each non-leaf
 * node is added with a method name matching a builder method of this class and a DataObject for
 * that builder. Definition nodes pass their pwdid so that createPwiNodes can query that
 * definition's instances. Every node links to a pwe.do handler of PWEControler for its page.
 */
package com.solvovex.framework.pwe.monitor;

import com.solvovex.framework.common.BusinessNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.taglib.smarttree.STreeBuilderSupport;
import com.solvovex.framework.taglib.smarttree.TreeItem;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.StringUtil;


public class PweTree extends STreeBuilderSupport{
	private static final long serialVersionUID = 1L;
	public void init(DataObject para) throws Exception{		
		// Both top nodes use an empty parent id and pass the incoming para on unchanged to their
		// builder.
		TreeItem t1 = addChildItem("", "enableWorkList", "启用的任务列表", "pwe.do?method=fwPageEnableWorkListJsp","createEnableWorkListNodes",para);
		t1.setIconId("pwe_qyworklist");
		TreeItem t2 = addChildItem("", "disableWorkList", "停用的任务列表", "pwe.do?method=fwPageDisableWorkListJsp","createDisableWorkListNodes",para);
		t2.setIconId("pwe_tyworklist");
	}
	
	public void createEnableWorkListNodes(String pBiz, DataObject para1)throws AppException{
		Sql sql = new Sql();
		// availableflag '1' selects enabled definitions, and only those belonging to the running
		// application (BusinessNames.APPID).
		sql.setSql(" select pwdid, pwdname, pausebegintime, pauseendtime from pwe.planed_work_define where appinstanceid = ? and availableflag = '1' ");
		sql.setString(1, BusinessNames.APPID);
		DataStore enableWorkds = sql.executeQuery();
		if (enableWorkds.rowCount()!=0) {
			for(int i=0;i<enableWorkds.rowCount();i++){
				String pwdid = enableWorkds.getString(i, "pwdid");
				String pwdname = enableWorkds.getString(i, "pwdname");
				// para1 is ignored; each row gets its own DataObject holding just its pwdid, which
				// is the only input createPwiNodes reads.
				DataObject para = new DataObject();
				para.put("pwdid", pwdid);
				// The "pwd" and "pwi" prefixes keep definition and instance ids apart, so pwdid 7
				// and pwiid 7 become pwd7 and pwi7. The name is URL-encoded because it may contain
				// characters such as & or spaces, while pwdid is appended as is.
				TreeItem tr1 = addChildItem("", "pwd"+pwdid, pwdname, "pwe.do?method=fwPageEnableWorkJsp&pwdid="+pwdid+"&pwdname="+StringUtil.encodeURLParam(pwdname),"createPwiNodes",para);
				tr1.setIconId("pwe_qypwd");
			}
		}
	
	}

	public void createDisableWorkListNodes(String pBiz, DataObject para1)throws AppException{
		Sql sql = new Sql();
		// Mirrors the enabled query with availableflag '0'; both kinds of definition nodes expand
		// through createPwiNodes.
		sql.setSql(" select pwdid, pwdname, pausebegintime, pauseendtime from pwe.planed_work_define where appinstanceid = ? and availableflag = '0' ");
		sql.setString(1, BusinessNames.APPID);
		DataStore disableWorkds = sql.executeQuery();
		if (disableWorkds.rowCount() != 0) {
			for (int i = 0; i < disableWorkds.rowCount(); i++) {
				String pwdid = disableWorkds.getString(i, "pwdid");
				String pwdname = disableWorkds.getString(i, "pwdname");
				DataObject para = new DataObject();
				para.put("pwdid", pwdid);
				TreeItem tr1 = addChildItem("", "pwd"+pwdid, pwdname, "pwe.do?method=fwPageDisableWorkJsp&pwdid="+pwdid+"&pwdname="+StringUtil.encodeURLParam(pwdname),"createPwiNodes",para);
				tr1.setIconId("pwe_typwd");
			}
		}
	}
	
	public void createPwiNodes(String pBiz,DataObject para) throws AppException{
		String pwdid = para.getString("pwdid");
		Sql sql = new Sql();
		// The join brings in the parent definition's availableflag, so each instance icon reflects
		// whether its definition is enabled.
		sql.setSql(" select a.pwiid, a.pwiname, b.availableflag from pwe.planed_work_instance a,pwe.planed_work_define b  where a.pwdid = b.pwdid and a.pwdid = ? ");
		sql.setString(1, pwdid);
		DataStore pwids = sql.executeQuery();
		if(pwids.rowCount() != 0){
			for (int i = 0; i < pwids.rowCount(); i++) {
				String pwiid = pwids.getString(i, "pwiid");
				String pwiname = pwids.getString(i, "pwiname");
				String availableflag = pwids.getString(i, "availableflag");
				// Passing null for the builder and its data makes instance nodes leaves.
				TreeItem tr1 = addChildItem("", "pwi"+pwiid, pwiname, "pwe.do?method=fwPagePwixx&pwiid="+pwiid+"&pwiname="+StringUtil.encodeURLParam(pwiname),null,null);
				// Only "0" gives the disabled icon; any other value gets the enabled one.
				if (availableflag.equals("0")) {
					tr1.setIconId("pwe_typwi");
				}else {
					tr1.setIconId("pwe_qypwi");
				}
			}
		}
	}

}
