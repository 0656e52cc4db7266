/*
 * Runs an ad hoc SQL text, given under the key trysqlstr, and returns its rows for display. Both
 * methods first reject empty text and text that contains insert, update or delete. They then
 * switch the transaction to read only and query through the inherited sql helper. One method
 * counts the rows first and caps the result at 300; the other returns every row. Each returns
 * sqlresult plus the string values showgetallrowsbtn, rowsgot and allrows, and rethrows an
 * AppException from the try block as a BusinessException that carries its message.
 */
package com.solvovex.framework.dataView;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.database.DatabaseSessionUtil;
import com.solvovex.framework.workFlow.BPO;

/**
 * <p>
 * Title: 数据查询业务处理类
 * </p>
 */
public class DataViewBPO extends BPO
{
   /**
    * 尝试前300条记录
    * 
    * @param para
    *           DataObject
    *           trysqlstr string 试执行的sql语句
    * @return DataObject 执行结果
    * @throws AppException
    * @throws BusinessException
    */
   public DataObject tryToExecuteSqlWithIn300(DataObject para)
         throws AppException, BusinessException
   {
      try
      {
         String trysqlstr = para.getString("trysqlstr", "");
         if (trysqlstr == null || "".equals(trysqlstr))
         {
            throw new BusinessException("试执行的sql为空，请检查!");
         }
         // 关键字检查不区分大小写
         String lowerSqlStr = trysqlstr.toLowerCase();
         // The match is on substrings, so a column name such as last_update_time is also rejected.
         if (lowerSqlStr.indexOf("insert") > -1 || lowerSqlStr.indexOf("update") > -1 || lowerSqlStr.indexOf("delete") > -1)
         {
            throw new BusinessException("试执行的sql只能用作查询、不能包含【insert】、【delete】、【update】关键字!");
         }
         // 在只读事务中试执行，不含上述关键字的修改语句（如DDL、nextval）也不会生效
         this.sql.setSql("set transaction read only");
         // The read-only statement must run before any query on this helper so that the later
         // queries run under it.
         this.sql.executeUpdate();
         String testCntSqlStr = "select count(*) count from (" + trysqlstr + ") t";
         this.sql.setSql(testCntSqlStr);
         DataStore testCntDS = this.sql.executeQuery();
         int cnt = testCntDS.getInt(0, "count");
         // Only a count strictly above 300 takes the capped path. A count of 301 returns 300 rows
         // with allrows "301", while a count of exactly 300 runs the text unwrapped.
         if (cnt > 300)
         {
            // PostgreSQL gets a LIMIT clause; every other database type gets a rownum filter on
            // the derived table.
            String less300SqlStr = DatabaseSessionUtil.getDBType() == DatabaseSessionUtil.DB_TYPE_POSTGRESQL ? "select * from (" + trysqlstr + ") t limit 300"
                  : "select * from (" + trysqlstr + ") where rownum <= 300";
            this.sql.setSql(less300SqlStr);
            DataStore sqlresult = this.sql.executeQuery();
            DataObject ret = new DataObject();
            ret.put("sqlresult", sqlresult);
            // The "true" flag, with rowsgot below allrows, tells the page that more rows exist
            // than were fetched.
            ret.put("showgetallrowsbtn", "true");
            ret.put("rowsgot", Integer.toString(sqlresult.rowCount()));
            ret.put("allrows", Integer.toString(cnt));
            return ret;
         }
         else
         {
            // At or below the limit, the original text is run directly, so rowsgot and allrows are
            // both the fetched row count.
            this.sql.setSql(trysqlstr);
            DataStore sqlresult = this.sql.executeQuery();
            DataObject ret = new DataObject();
            ret.put("sqlresult", sqlresult);
            ret.put("showgetallrowsbtn", "false");
            ret.put("rowsgot", Integer.toString(sqlresult.rowCount()));
            ret.put("allrows", Integer.toString(sqlresult.rowCount()));
            return ret;
         }
      }
      catch (AppException ex)
      {
         // SQL errors from the helper reach the caller as a BusinessException with the original
         // message in brackets.
         throw new BusinessException("SQL执行出错:【" + ex.getMessage() + "】");
      }
   }

   /**
    * 尝试全部记录
    * 
    * @param para
    *           DataObject
    *           trysqlstr string 试执行的sql语句
    * @return DataObject 执行结果
    * @throws AppException
    * @throws BusinessException
    */
   public DataObject tryToExecuteSqlAll(DataObject para)
         throws AppException, BusinessException
   {
      try
      {
         String trysqlstr = para.getString("trysqlstr", "");
         if (trysqlstr == null || "".equals(trysqlstr))
         {
            throw new BusinessException("试执行的sql为空，请检查!");
         }
         // 关键字检查不区分大小写
         String lowerSqlStr = trysqlstr.toLowerCase();
         if (lowerSqlStr.indexOf("insert") > -1 || lowerSqlStr.indexOf("update") > -1 || lowerSqlStr.indexOf("delete") > -1)
         {
            throw new BusinessException("试执行的sql只能用作查询、不能包含【insert】、【delete】、【update】关键字!");
         }
         // 在只读事务中试执行，不含上述关键字的修改语句（如DDL、nextval）也不会生效
         this.sql.setSql("set transaction read only");
         this.sql.executeUpdate();
         // Unlike the capped variant, no count query runs here; the text is executed once and
         // every row is returned.
         this.sql.setSql(trysqlstr);
         DataStore sqlresult = this.sql.executeQuery();
         DataObject ret = new DataObject();
         ret.put("sqlresult", sqlresult);
         ret.put("showgetallrowsbtn", "false");
         ret.put("rowsgot", Integer.toString(sqlresult.rowCount()));
         ret.put("allrows", Integer.toString(sqlresult.rowCount()));
         return ret;
      }
      catch (AppException ex)
      {
         throw new BusinessException("SQL执行出错:【" + ex.getMessage() + "】");
      }
   }
}
