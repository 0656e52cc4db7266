/*
 * Loads the uncancelled message log for a task instance, and re-sends a message for a task
 * instance, working out the message type from the task definition when the caller gives none.
 * getNewsInfo feeds the error page. reSendNews follows the same order as the automatic steps: the
 * tool's reSendNews runs before sendNews, and both are skipped when ProcessConstants.CX_SEND_NEWS
 * is false.
 */
package com.solvovex.apps.process.component.cxsendnews;

import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.workFlow.BPO;

public class CXSendNewsBPO extends BPO{
	
	/**
	 * Returns a DataObject whose "newsds" holds every row for the tid with cancel_flag '0'. Only
	 * the first row's news_body CLOB is also copied as a String under "newsbody".
	 */
	public DataObject getNewsInfo(DataObject para) throws AppException{
		String tid = para.getString("tid");

		StringBuffer sqlBF = new StringBuffer();
		DataStore newsds = new DataStore();
		DataObject newsdo = new DataObject();

		//查询任务实例未作废的消息记录
		sqlBF.setLength(0);
		sqlBF.append("select a.piid, a.news_body, a.news_sj, a.news_type ");
		sqlBF.append("  from bpzone.cx_send_news_log a ");
		sqlBF.append(" where a.tid = ? ");
		sqlBF.append("   and a.cancel_flag = '0' ");			
		sql.setSql(sqlBF.toString());
		sql.setString(1, tid);
		newsds = sql.executeQuery();
		// With no rows, the empty store is returned and no CLOB is read from row 0.
		if (newsds.rowCount() == 0) {
			newsdo.put("newsds", newsds);
			return newsdo;
		}
		
		String newsbody = newsds.getClobAsString(0, "news_body");
		newsds.put(0, "newsbody", newsbody);
		newsdo.put("newsds", newsds);
		
		return newsdo;
	}
	
	/**
	 * Always returns null. When sending is switched off, nothing is queried or sent.
	 */
	public DataObject reSendNews(DataObject para) throws Exception {
		StringBuffer sqlBF = new StringBuffer();
		String tid = para.getString("tid");
		String news_type = para.getString("newsType");
		
		if (!ProcessConstants.CX_SEND_NEWS) {
			return null;
		}
		
		//如果消息类型未知则先查询任务定义，再确定消息类型
		if (news_type == null || news_type.equals("")){
			sqlBF.setLength(0);
			sqlBF.append("select b.tdid ");
			sqlBF.append("  from bpzone.ti_addition a, bpzone.task_point b ");
			sqlBF.append(" where a.tpid = b.tpid ");
			sqlBF.append("   and a.tid = ? ");
			sql.setSql(sqlBF.toString());
			sql.setString(1, tid);
			DataStore tdidds = sql.executeQuery();

			if (tdidds == null || tdidds.rowCount() == 0){
				throw new AppException("发送消息时出错：任务实例["+tid+"]不存在任务定义信息。");
			}
			else{
				String tdid = tdidds.getString(0, "tdid");
				
				if (tdid.equals("xzxksj")){
					news_type = CXSendNewsTool.NEWS_YTPE_XZXKSJ;
				}
				else if (tdid.equals("xzxksl")){
					news_type = CXSendNewsTool.NEWS_YTPE_XZXKSL;
				}
				else if (tdid.equals("xzxksh")){
					news_type = CXSendNewsTool.NEWS_YTPE_XZXKSH;
				}
				else if (tdid.equals("xzxkbj")){
					news_type = CXSendNewsTool.NEWS_YTPE_XZXKBJ;
				}
				else if (tdid.equals("xzxksd")){
					news_type = CXSendNewsTool.NEWS_YTPE_XZXKSD;
				}
				else if (tdid.equals("xzjfsj")){
					// 6-行政给付（收件）
					news_type = CXSendNewsTool.NEWS_YTPE_XZJFSJ;
				}
				else if (tdid.equals("xzjfsl")){
					//7-行政给付（受理）
					news_type = CXSendNewsTool.NEWS_YTPE_XZJFSL;
				}
				else if (tdid.equals("xzjfsh")){
					//8-行政给付（审核）
					news_type = CXSendNewsTool.NEWS_YTPE_XZJFSH;
				}
				else if (tdid.equals("xzjfbj")){
					//9-行政给付（办结）
					news_type = CXSendNewsTool.NEWS_YTPE_XZJFBJ;
				}
				else if (tdid.equals("xzjfzx")){
					news_type = CXSendNewsTool.NEWS_YTPE_XZJFZX;
				}
				else{
					throw new AppException("发送消息时出错：tdid为["+tdid+"]，不存在对应的news_type。");
				}
			}
		}
			
		// The tool's reSendNews must run before sendNews, which is given this BPO's user.
		CXSendNewsTool ctool = new CXSendNewsTool();
		//更新原消息为作废
		ctool.reSendNews(tid, news_type);
		//再发送新追送消息
		ctool.sendNews(tid, news_type, this.getUser());
		return null;
	}
}
