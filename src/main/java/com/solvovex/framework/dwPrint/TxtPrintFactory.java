/*
 * Renders the rows of a DataStore as fixed-width text lines through a template whose rows are
 * tagged head, body, tail or settings. The constructors read and strip the #COLUMN_SUM,
 * #COLUMN_MULTI_LINE_PRINT, #VAR_MULTI_LINE_PRINT and #COLUMN_PIC directives and the
 * last-page-tail insertion blocks, and only then does loadPrintModel split the rest into sections.
 * Callers set variables with putValue and then call printDw. printDw reads the settings, computes
 * page geometry, may insert group and total rows, and runs a paging loop that fills the shared
 * line buffer by replacing @ and & placeholders. getResult and getReport then read that buffer, in
 * which "~chpg" lines mark page breaks.
 */
package com.solvovex.framework.dwPrint;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.smartPrinter.SPrinterNames;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataFormat;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.MathUtil;
import com.solvovex.framework.util.SecUtil;
import com.solvovex.framework.util.SessionUtil;
import com.solvovex.framework.util.StringUtil;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * An instance holds all per-print state (counters, buffer, accumulators, variables). printDw
 * rewinds the line buffer through fOpen, but variables set by putValue and the accumulated error
 * text stay from one call to the next.
 */
public class TxtPrintFactory
{
    /**
     * Count of lines written to the buffer. Lines are stored from index 1, so this is also the
     * index of the last line written.
     */
    @SuppressWarnings("all")
    private int lineNum = 0;
    /**
     * Output buffer with one rendered text line per entry and "~chpg" entries at page breaks.
     * Index 0 is never written, so 99999 lines fit.
     */
    @SuppressWarnings("all")
    private String[] line = new String[100000];
    /**
     * Number of page-total accumulators that findTotalByPageVarible found in the tail. Their names
     * and sums occupy indexes 1 to this value of the two arrays below.
     */
    private int totalByPageVaribleNum = 0;
    private int rowsPerLine = 1;
    /**
     * When a settings row contains "[muti-page/line]", the digit prefixes select pages placed side
     * by side instead of rows. This field then takes over rowsPerLine's value and rowsPerLine
     * drops to 1.
     */
    private int pagesPerLine = 1;
    @SuppressWarnings("all")
    private int leftSpaceForPrint = 0;
    private int curPage = 0;
    /**
     * Lines written on the current page. Zero means the next body pass opens a new page, resets
     * the page totals and prints the head.
     */
    private int curLine = 0;
    /**
     * Slots used in varP, two for each variable.
     */
    private int varNumber = 0;
    /**
     * 1-based number of the data row being printed, so getDwItemString reads DataStore index
     * dwCurRow - 1.
     */
    private int dwCurRow = 0;
    /**
     * Data rows per page. It is 99999999 when pages have no line limit.
     */
    private int rowPerPage = 0;
    private int totalPage = 0;
    /**
     * Maximum lines per page, taken from the second settings row. A value of 0 turns paging off.
     */
    private int linePerPage = 0;
    /**
     * Running page totals, indexed like the name array. They are reset at each new page and grow
     * as numeric body cells are printed.
     */
    private double[] totalByPageVaribleValue = new double[1000];
    private boolean newPageOnGroupBreak = false;
    private boolean groupLineOnHead = false;
    private boolean autoPageTotal = false;
    /**
     * True while the first data row of a page is printed. It stops group-column suppression from
     * blanking the top row of a page, and it triggers the top-border rewrite when the head is not
     * repeated.
     */
    private boolean firstRowofAPage = true;
    @SuppressWarnings("all")
    private String errText = "";
    @SuppressWarnings("all")
    private String grpKey = "";
    /**
     * Group settings read from the settings rows by printDw. The column lists are comma separated.
     */
    private String suppressColumnsInGroup = "";
    private String columnsOnGroupLine = "";
    private String columnNameForRows = "";
    private String staticColumnOnGroup = "";
    @SuppressWarnings("all")
    private String rooterString = "";
    private String staticValueOnGroup = "";
    @SuppressWarnings("all")
    private String columnName = "";
    @SuppressWarnings("all")
    private String columnValue = "";
    /**
     * Variables from putValue stored as pairs: the lowercase name at an odd index i, starting at
     * 1, and its value at i + 1.
     */
    private String[] varP = new String[20000];
    private String[] totalByPageVaribleName = new String[1000];
    private String userid = "";
    private String username = "";
    /**
     * Template sections built by loadPrintModel. Each row holds its template text in column gs and
     * the sections are ordered by xh.
     */
    private DataStore DsHead = null;
    private DataStore DsBody = null;
    private DataStore DsTail = null;
    private DataStore DsComment = null;
    /**
     * One-row placeholder store, printed when the body is empty or when getResult is called before
     * anything was printed.
     */
    private DataStore DsDual = null;
    /**
     * The store actually printed: the caller's object itself, or a clone when picture columns are
     * configured. initDwForGrp inserts group and total rows directly into it.
     */
    private DataStore DsToPrint = null;
    /**
     * Names already rendered on the current template line. Only the first occurrence of a name on
     * a line adds into page totals.
     */
    private HashMap<String, Object> varsPerLine = new HashMap<String, Object>(30);
    /**
     * Raw ColumnPrintMask setting in the form name{mask}name{mask}, parsed by getColumnPrintMask.
     */
    private String ColumnPrintMask = "";
    private boolean showHeaderForEachPage = true;
    private boolean showFooterForEachPage = true;
    private PrintConfigInfo printconfig;
    /**
     * Set when a multi-line column had text cut off on the line just rendered. The multi-line
     * paging loop keeps printing continuation lines while it is set.
     */
    private boolean isMultiLinePrint = false;
    /**
     * Leftover text of cut multi-line columns, keyed by placeholder name. The append-line
     * renderers consume and remove these entries.
     */
    private DataObject multiLinePrintData = new DataObject();
    /**
     * Column names listed in #COLUMN_MULTI_LINE_PRINT{...} blocks.
     */
    private Set<String> multiLinePrintColumns = new HashSet<String>();
    /**
     * Variable names from #VAR_MULTI_LINE_PRINT{...} blocks, stored with a leading ':' so they
     * equal parsed ':name' placeholders.
     */
    private Set<String> multiLinePrintVars = new HashSet<String>();
    /**
     * Leftover text of each multi-line variable. At the variable's next appearance this text is
     * printed instead of the variable's value.
     */
    private DataObject multiLinePrintVarsData = new DataObject();
    /**
     * Tail rows between "#INSERTION_LAST_PAGE_TAIL{" and "}", marker rows included. They are kept
     * aside and merged back only for the last page.
     */
    private DataStore lastPageTailInsertions;
    private boolean isInsertInLastPageTail = false;
    /**
     * One row per #COLUMN_PIC{...} setting. configPrintDsWithColumnPic later adds each column's
     * original cell values to it as JSON.
     */
    private DataStore columnPicInfos = new DataStore();
    private boolean isPrintColumnPic = false;
    private DataStore printColumnSumInfos = new DataStore(); //拦截数据打印合计配置
    
    
    /**
     * 默认每页都输出页眉、页脚
     * @param fileContent
     */
    public TxtPrintFactory(String fileContent) throws Exception
    {
    	showHeaderForEachPage = true;
		showFooterForEachPage = true;
		
		// Each directive is read from the text before it is removed, and all of them are removed
		// before loadPrintModel parses the rest. This order keeps directive text out of the
		// template sections.
		printColumnSumInfos = genPrintColumnSumInfosFromPrintModel(fileContent);
		fileContent = removePrintColumnSumConfig(fileContent);
		
		multiLinePrintColumns = genMultiLineColumnsFromPrintModel(fileContent);
		fileContent = removeMultiLinePrintaConfigFromPrintModel(fileContent);
		multiLinePrintVars = genMultiLineVarsFromPrintModel(fileContent);
		fileContent = removeMultiLineVarsConfigFromPrintModel(fileContent);
		
		// The presence check runs on the text before the removal below. The actual settings come
		// from extractColumnPicInfos.
		isPrintColumnPic = isConfigColumnPicInTxtModel(fileContent);
		columnPicInfos = extractColumnPicInfos(fileContent);
        fileContent = removeColumnPicInfos(fileContent);
        
        // The marker is detected in the raw text. The marked rows arrive as ordinary tail rows, so
        // they can only be separated after loading.
        isInsertInLastPageTail = isInsertInLastPageTail(fileContent);
        loadPrintModel(fileContent);
        
        if(isInsertInLastPageTail)
        {
        	// Marked rows are set aside and dropped from the tail, so pages before the last print
        	// the tail without them.
        	lastPageTailInsertions = extractLastPageTailInsertions(DsTail);
            DsTail = removeLastPageTailInsertions(DsTail);
        }
        
		try
		{
			// Outside a web request RequestContextHolder has no attributes, so this line throws
			// and the catch ignores it. userid and username then stay empty; they feed the rybh
			// and ryxm placeholders.
			HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
			if(request != null) 
			{
				CurrentUser cu = SessionUtil.getUser(request);
				if(cu != null) 
				{
					userid = cu.getUserid();
					username = cu.getUsername();
				}
			}
			
		} 
		catch (Exception e) {}
     }
    
    /**
     * Same setup as the one-argument constructor, except the caller chooses whether head and tail
     * repeat on each page. When they don't, the head prints once at the top and each page closes
     * with a border line built from the first body line.
     */
    public TxtPrintFactory(String fileContent, boolean printHeaderForEachPage, boolean printFooterForEachPage) throws Exception
    {
		showHeaderForEachPage = printHeaderForEachPage;
		showFooterForEachPage = printFooterForEachPage;
		
		printColumnSumInfos = genPrintColumnSumInfosFromPrintModel(fileContent);
		fileContent = removePrintColumnSumConfig(fileContent);
		
		multiLinePrintColumns = genMultiLineColumnsFromPrintModel(fileContent);
		fileContent = removeMultiLinePrintaConfigFromPrintModel(fileContent);
		multiLinePrintVars = genMultiLineVarsFromPrintModel(fileContent);
		fileContent = removeMultiLineVarsConfigFromPrintModel(fileContent);
		
		isPrintColumnPic = isConfigColumnPicInTxtModel(fileContent);
		columnPicInfos = extractColumnPicInfos(fileContent);
        fileContent = removeColumnPicInfos(fileContent);
        
        isInsertInLastPageTail = isInsertInLastPageTail(fileContent);
        loadPrintModel(fileContent);
        
        if(isInsertInLastPageTail)
        {
        	lastPageTailInsertions = extractLastPageTailInsertions(DsTail);
            DsTail = removeLastPageTailInsertions(DsTail);
        }
        
        
		try
		{
			HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
			if(request != null) 
			{
				CurrentUser cu = SessionUtil.getUser(request);
				if(cu != null) 
				{
					userid = cu.getUserid();
					username = cu.getUsername();
				}
			}
			
		} 
		catch (Exception e) {}
     }
    
    /**
     * Stores or replaces a template variable. The lowercase name is found by a linear scan, so a
     * repeated name overwrites its earlier value in place.
     */
    public void putValue(String name, String value) throws Exception
    {
        int i = 0;    
        if (name == null)
        	error("变量名为空!");
        // Names sit at odd indexes 1, 3, 5 and so on, each followed by its value.
        for (i = 1; i <= varNumber; i += 2)
            if (name.toLowerCase().equals(varP[i]))
            {
                varP[i + 1] = value;
                return;
            }
        // A new name is appended after the last pair. The array has room for 9999 pairs.
        varP[varNumber + 1] = name.toLowerCase();
        varP[varNumber + 2] = value;
        varNumber += 2;
    }
    
    /**
     * Prints rows pBeginRow to pEndRow (1-based) into the line buffer and returns the accumulated
     * error text, which is empty when nothing was reported. A begin of 0 starts at row 1, and an
     * end of 0 or past the last row means the last row. It configures paging and grouping from the
     * settings rows, may insert rows into the store, then hands the range to one of the two paging
     * loops.
     */
    public String printDw(DataStore pDw, int pBeginRow, int pEndRow) throws Exception
    {
        int vbeginRow = 0, vendRow = 0;
        int i = 0, j = 0, k = 0;
        String vstr = "", vtmp = "";
        int pos = 0;
        char vtype = ' ';
        
        // curLine restarts at 0 so the first body pass opens a page and prints the head.
        curLine = 0;
        DsToPrint = pDw;
        
		// Column sums are computed on the caller's rows before any group or total rows are
		// inserted. They are published as variables for ':name' placeholders.
		if (printColumnSumInfos != null && printColumnSumInfos.size() > 0)
		{
			printColumnSum(pDw);
		}
        
        // Picture columns are replaced by {cp:...} placeholders on a clone, so the caller's store
        // keeps its values.
        DsToPrint = isPrintColumnPic==true?configPrintDsWithColumnPic(DsToPrint):DsToPrint;
        
        // Column types for grouping and formatting are looked up in the type list, so a store
        // without one is rejected.
        if(DsToPrint.getTypeList() == null || "".equals(DsToPrint.getTypeList()))
        {
        	throw new BusinessException("printDw时数据窗口类型列表为空！");
        }
        leftSpaceForPrint = 0;
        {
            // The left margin must be a number from 0 to 80. Anything outside that range, or
            // non-numeric, becomes 0.
            vtmp = getPrintParm("leftSpaceForPrint");
            rooterString = getPrintParm("rooterString");
            if (!"".equals(vtmp) && MathUtil.isNumber(vtmp))
            {
                leftSpaceForPrint = Integer.parseInt(vtmp);
                if (leftSpaceForPrint < 0 || leftSpaceForPrint > 80)
                    leftSpaceForPrint = 0;
            }
        }
        grpKey = getPrintParm("groupKey");
        if ("".equals(grpKey))
        {
            suppressColumnsInGroup = "";
            newPageOnGroupBreak = false;
        } 
        else if (true)
        {
        // The key's type is the character after the first ':' that follows the first occurrence of
        // the key's text in the type list. For example, "dw:s,je:n" with groupKey dw gives 's'.
        pos=DsToPrint.getTypeList().indexOf(grpKey);
        pos=DsToPrint.getTypeList().indexOf(":",pos+1);
        vtype=DsToPrint.getTypeList().charAt(pos+1);
            if(vtype!='s')
            {
            	error("错误,打印格式指定的分组列groupKey="+grpKey+"的类型是"+vtype +",系统要求必须是char!");
            	return errText;
            }
            else
            {
                suppressColumnsInGroup = getPrintParm("suppressColumnsInGroup");
                // Page breaks at group changes are considered only when a string group key is set.
                if ("true".equals(getPrintParm("newPageOnGroupBreak").toLowerCase()))
                    newPageOnGroupBreak = true;
                else
                    newPageOnGroupBreak = false;
            }
        }
        columnsOnGroupLine = getPrintParm("columnsOnGroupLine");
        columnNameForRows = getPrintParm("columnNameForRows");
        groupLineOnHead = false;
        if ("true".equals(getPrintParm("groupLineOnHead").trim().toLowerCase()))
            groupLineOnHead = true;
        ColumnPrintMask = getPrintParm("ColumnPrintMask");

        staticColumnOnGroup = getPrintParm("staticColumnOnGroup");
        staticValueOnGroup = getPrintParm("staticValueOnGroup");
        // Text placed in staticColumnOnGroup on group rows, with 合计 as the default.
        if ("".equals(staticValueOnGroup))
            staticValueOnGroup = "合计";
        // The settings section needs at least three rows. The second row (index 1 after sorting by
        // xh) holds nothing but the number of lines per page.
        if(DsComment.size()<3){
        	throw new AppException("打印格式编辑错误：comment至少3行");
        }
        String linePerPageText = DsComment.getString(1, "gs");
        // Non-numeric text falls back to 60 lines and 0 means unlimited. A negative number is
        // reported below and replaced by 60.
        if(MathUtil.isNumber(linePerPageText)){
        	linePerPage = StringUtil.stringToInt(linePerPageText);
        }else{
        	linePerPage = 60;
        }
        
        if(linePerPage<0){
        	error("每页的行数不能为"+linePerPage);
        	linePerPage = 60;
        }
        // One page must hold the head, one body pass and the tail. For example, 60 lines against
        // 10 + 2 + 50 template rows stops with a message.
        if(DsHead.rowCount()+DsBody.rowCount()+DsTail.rowCount()>linePerPage&&linePerPage!=0){
        	throw new AppException("当前模板的【每页打印行数】为 【"+linePerPage+"】，实际需要的打印行数为【"+(DsHead.rowCount()+DsBody.rowCount()+DsTail.rowCount())+"】，请调整模板的【每页打印行数】参数设置!");
        }
        
        
        // With no body rows there is nothing to repeat, so a one-row store is printed instead and
        // head and tail still appear.
        if(DsBody.rowCount()==0){
        	DsDual = new DataStore();
        	DsDual.setTypeList("name:s");
        	DsDual.addRow();
        	pDw = DsDual;
        	DsToPrint = pDw;
        }
        
        
        rowsPerLine = 1;
        pagesPerLine = 1;
        // Scans each body line for '@' or '&' markers followed by a digit. The digit is a row
        // offset, so the largest one plus 1 is the number of rows one body pass covers; "@xm @1xm"
        // yields 2.
        for (i = 0; i < DsBody.rowCount(); i++)
        {
            vstr = DsBody.getString(i, "gs");
            while (true)
            {
                // j ends as the earlier of the next '@' and '&'. An '&' at position 0 is taken
                // only when no '@' is found.
                j = vstr.indexOf("@");
                k = vstr.indexOf("&");
                if (j < 0)
                    j = k;
                if (j > k && k > 0)
                    j = k;
                if (j < 0)
                    break;
                vstr = vstr.substring(j + 1);
                if (vstr.charAt(0) >= '0' && vstr.charAt(0) <= '9')
                    if (vstr.charAt(0) - '0' + 1 > rowsPerLine)
                        rowsPerLine = vstr.charAt(0) - '0' + 1;
            }
        }
        // Switches digit offsets from rows to side-by-side pages. This only happens when offsets
        // exist, that is, when rowsPerLine is above 1.
        for (i = 0; i < DsComment.rowCount(); i++)
            if (DsComment.getString(i, "gs").toLowerCase().indexOf("[muti-page/line]") >= 0)
                if (rowsPerLine > 1)
                {
                    pagesPerLine = rowsPerLine;
                    rowsPerLine = 1;
                }
        // Side-by-side pages cannot be combined with restarting pages at group changes, so that
        // combination returns with an error.
        if (pagesPerLine > 1 && !"".equals(grpKey) && newPageOnGroupBreak)
        {
        	error("错误,分组换页时,不能再分页打印!");
            return errText;
        }
        if (pBeginRow < 0)
            if (!"".equals(grpKey) && newPageOnGroupBreak)
                vbeginRow = 1;
        autoPageTotal = false;
        // Runs before the page count so that inserted group and grand-total rows are counted in
        // totalPage.
        initDwForGrp();
        
        if(linePerPage!=0&&DsBody.rowCount()!=0){
        	// The division by body height happens before the multiplication. For example, 60
        	// lines, head 5, tail 3, body 2 and rowsPerLine 1 give (60-5-3)/2*1 = 26 rows per
        	// page. The earlier size check keeps the result at least rowsPerLine.
        	rowPerPage = (linePerPage - DsHead.rowCount() - DsTail.rowCount()) / DsBody.rowCount() * rowsPerLine;
        }else{
        	rowPerPage = 99999999;
        }
        
        
        // Ceiling division: 60 rows at 26 per page give (60+25)/26 = 3 pages.
        totalPage = (DsToPrint.rowCount() + rowPerPage - 1) / rowPerPage;
        // An end row of 0, negative, or past the last row means the last row.
        if (pEndRow > 0 && pEndRow <= DsToPrint.rowCount())
            vendRow = pEndRow;
        else
            vendRow = DsToPrint.rowCount();

        if (pBeginRow > DsToPrint.rowCount())
            return errText;
        // A begin of 0 starts at row 1. A negative begin is accepted only with group page breaks
        // (rows 1 to the last row) or with unlimited page length (row 0 to the last row);
        // otherwise it is reported.
        if (pBeginRow == 0)
            vbeginRow = 1;
        else if (pBeginRow > 0)
            vbeginRow = pBeginRow;
        else if (!"".equals(grpKey) && newPageOnGroupBreak)
        {
            vbeginRow = 1;
            j = 0;
            k = 0;
            if (j == 0)
            {
                vbeginRow = 1;
                vendRow = DsToPrint.rowCount();
            }
        } else if (linePerPage == 0)
        {
            vbeginRow = 0;
            vendRow = DsToPrint.rowCount();
        } else
        	error("txt打印不支持打印预揽");

        // With group breaks, page numbering starts at 1. Otherwise the begin row is moved back to
        // the start of its page set; row 30 with 26 rows per page and one page per line gives
        // curPage 2 and begin row 27.
        if (!"".equals(grpKey) && newPageOnGroupBreak)
        {
            curPage = 1;
        } else
        {
            curPage = ((vbeginRow - 1) / (rowPerPage * pagesPerLine)) * pagesPerLine + 1;
            vbeginRow = (curPage - 1) * rowPerPage + 1;
        }
        if (!"".equals(columnName))
        {
            for (vbeginRow = 0; vbeginRow < DsToPrint.rowCount(); vbeginRow++)
                if (columnValue.equals(DsToPrint.getString(vbeginRow, columnName)))
                    break;
            if (!columnValue.equals(DsToPrint.getString(vbeginRow, columnName)))
            {
                if (autoPageTotal)
                {
                    for (i = DsToPrint.rowCount() - 1; i >= 0; i--)
                        if ("0".equals(DsToPrint.getString(i, "pageTotal")))
                            DsToPrint.delRow(i);
                }
                error("没有符合条件的数据！\n" + columnName + "=" + columnValue + "");
                return errText;
            }
            for (vendRow = vbeginRow; vendRow < DsToPrint.rowCount(); vendRow++)
            {
                if (!columnValue.equals(DsToPrint.getString(vendRow, columnName)))
                {
                    vendRow--;
                    break;
                }
            }
            if (vendRow > DsToPrint.rowCount())
                vendRow = DsToPrint.rowCount();
        }
		/*
		 * 	多行打印配置为空则调用普通模式打印
		 */   
        if(this.multiLinePrintColumns.isEmpty() && this.multiLinePrintVars.isEmpty())
        {
        	fPDw(vbeginRow, vendRow);
        }
        else
        {
        	fPDwWithMultiLineMode(vbeginRow, vendRow);
        }
        // errText is not cleared by printDw, so messages from earlier calls on the same instance
        // are returned again.
        return errText;
    }

    /**
     * Closes a page by appending the "~chpg" marker line. curPage advances by pagesPerLine because
     * one pass printed that many pages side by side, and curLine 0 makes the next pass print a
     * head.
     */
    private void changePage()
    {
        lineNum++;
        line[lineNum] = "~chpg";
        curPage += pagesPerLine;
        curLine = 0;
        firstRowofAPage = true;
    }

    /**
     * Appends the message in a bracketed wrapper, and printDw returns the collected messages as
     * its result. A null message is ignored.
     */
    private void error(String perrText) throws Exception
    {
        if (perrText == null) return;
        if (errText == null) errText = "";
       	errText = errText + "[txt打印报错："+perrText.trim()+",请与社保中心管理员联系]";
    }

    /**
     * Registers one page-total accumulator per '$' token found in the tail rows. Each name is
     * stored lowercase without its '$' and starts at 0; "$je" gives slot "je". getDwItemString
     * adds matching numeric body cells into that slot and prints it when the tail renders "$je".
     */
    private void findTotalByPageVarible() throws Exception
    {
        String vstr = "", vs = "";
        int i = 0, j = 0, h = 0;

        totalByPageVaribleNum = 0;
        for (i = 0; i < DsTail.rowCount(); i++)
        {
            vstr = DsTail.getString(i, "gs");
            while (true)
            {
                j = vstr.indexOf("$");
                if (j < 0)
                    break;
                vs = "";
                // The token stops at a space, '|' or non-ASCII character, so "$je|" gives "$je"
                // and "$!je" also names slot "je".
                while (vstr.charAt(j) < 128 && " |".indexOf(vstr.substring(j, j + 1)) < 0)
                {
                    // 遇到!就跳过，否则$变量!引用不到
                    if (vstr.charAt(j) != '!')
                    {
                        vs += vstr.substring(j, j + 1);
                    }
                    j++;
                }
                vstr = vstr.substring(j);
                for (h = 0; h < totalByPageVaribleNum; h++)
                    if (totalByPageVaribleName[h] != null)
                        if (totalByPageVaribleName[h].equalsIgnoreCase(vs))
                            break;
                if (h == totalByPageVaribleNum)
                {
                    totalByPageVaribleNum++;

                    // Slots start at index 1 because the count is incremented before it is used as
                    // an index.
                    totalByPageVaribleName[totalByPageVaribleNum] = vs.substring(1).toLowerCase();
                    totalByPageVaribleValue[totalByPageVaribleNum] = 0;
                }
            }
        }
    }

    /**
     * Colour-template version of fln, chosen by fPln when SPrinterNames.ENABLE_TEMPLATE_COLOR is
     * set. Placeholders are resolved and fitted in the same way, but each value is framed by 'β'
     * on both sides and truncation keeps those frames. Each value is followed by two spaces, or
     * surrounded by single spaces when it or the text before it starts or ends with a space.
     */
    @SuppressWarnings("all")
    private String flnWithTemplateColor(String pLine) throws Exception
    {
        String resultstr = "";
        String vstr = "";
        String vs = "";
        String pstr = "";
        int i = 0;
        int lenofpLine = 0;
        int vcurr_loc = 0;
        int vnextctrl_l = 0, vnextctrl_r = 0, vnextctrl = 0;
        int lenofspace = 0;
        int vtmp = 0;
        boolean zero_is_null = true; // if ~0.00 is in pLine, set to false
        if (pLine == null || "".equals(pLine))
            return pLine;
        pstr = StringUtil.rTrim(pLine) + " ";
        lenofpLine = pstr.length();
        vcurr_loc = 0;
        resultstr = "";

        i = pstr.indexOf("~0.00");
        if(i < 0) 
        	zero_is_null = true; 
        else 
        {
        	    zero_is_null = false; 
        	    pstr = pstr.substring(0, i) + pstr.substring(i + 5);
        }
        
        varsPerLine.clear();
        while(vcurr_loc<lenofpLine)
        {
            vnextctrl_l=pstr.indexOf("@");
            vnextctrl_r=pstr.indexOf("&");
            if (vnextctrl_l<0 && vnextctrl_r<0)
            {
                resultstr=resultstr+pstr.substring(vcurr_loc);
                break;
            }
            if ((vnextctrl_l<vnextctrl_r && vnextctrl_l>=0) || vnextctrl_r<0 )
            {vnextctrl=vnextctrl_l;}
            else
            {vnextctrl=vnextctrl_r;}
            i=vnextctrl;
            vs="";
            while(pstr.charAt(i)<128 && " |~".indexOf(pstr.substring(i,i+1))<0)
            {
                vs=vs+pstr.substring(i,i+1) ;
                pstr=pstr.substring(0,i)+" "+pstr.substring(i+1);
                i++;
            }
            
            vs = vs.substring(1).toLowerCase();
            boolean b_calc_sum = true;
            
            for (int j = 0; j < varsPerLine.size(); j++)
            {
            	if (varsPerLine.containsKey(vs))
            	{
            		b_calc_sum = false;
            		break;
            	}
            }
            
            if (b_calc_sum)
            {
            	varsPerLine.put(vs, null);
            }
            
            vstr=c2b(getDwItemString(vs, b_calc_sum));
            
            if (vstr==null) vstr="";
            
            if (".00".equals(vstr)) vstr = "0.00";
            if (".0000".equals(vstr)) vstr = "0.0000";
            
            if (zero_is_null 
            		&& ("0".equals(vstr) 
            				|| "0.00".equals(vstr) || ".".equals(vstr) 
            				|| "0.0000".equals(vstr))) vstr = "  ";
            // The frames count toward the width, so a 3-character value needs 5 columns.
            vstr='β'+vstr+'β';
	            if (vnextctrl==vnextctrl_l)
	            {
	                resultstr=resultstr+pstr.substring(vcurr_loc,vnextctrl);
	                vcurr_loc=vnextctrl+2;
	                lenofspace=2; //@号及位数两个字节
	                if (vstr.length()<2) vstr=vstr+" ";
	                if (vstr.length()<2) vstr=vstr+" ";
	                while (vcurr_loc<pstr.length()-1 && lenofspace<vstr.length() && pstr.charAt(vcurr_loc)==' ')
	                {
	                    lenofspace++;vcurr_loc++;
	                }
	                // A value too wide for its field keeps its rightmost characters, including the
	                // closing 'β', and gets the opening 'β' back if the cut removed it. Values
	                // over 700 characters are left whole.
	                if (lenofspace<vstr.length())
	                {
	                	if(vstr.length()<=700){
	                	vstr = vstr.trim();
	                	if (lenofspace < vstr.length()) 
	                        vstr = vstr.substring(vstr.length() - lenofspace);
	                	if (vstr.charAt(0) != 'β') 
	                		vstr = "β" + vstr;
                		while (vstr.length() < lenofspace) 
                			vstr = vstr + " ";
	                	}
	                }
	                // Spacing rule: if the output so far ends in a space or the value starts with
	                // one, the value is surrounded by spaces; otherwise two spaces follow it.
	                char beginVstr = vstr.charAt(0);
	                char endResultStr = resultstr.length() > 0 ? resultstr.charAt(resultstr.length() - 1) : ' ';
	                if(endResultStr == ' ' || beginVstr == ' ')
	                {
	                	vstr = ' ' + vstr + ' ';
	                }
	                else
	                {
	                	vstr = vstr + "  ";
	                }
	                resultstr=resultstr+vstr;
	            } 
	            else
	            {
	                lenofspace=1;
	                vnextctrl_r = vnextctrl_r + vs.length();
	                vtmp = vnextctrl_r;
	                if (vstr.length() < 2) 
	                	vstr = " " + vstr;
	                if (vstr.length() < 2) 
	                	vstr = " " + vstr;
	                while (vtmp > vcurr_loc && lenofspace < vstr.length() && pstr.charAt(vtmp - 1) == ' ')
	                {
	                	lenofspace++; 
	                	vtmp--;
	                }
	                if (lenofspace < vstr.length())
	                {
	                    vstr = vstr.trim();
	                    if (lenofspace < vstr.length())
	                    	if (MathUtil.isNumber(vstr.replace("β", "")) == true)
	                    	{
	                    		// A number that cannot fit becomes "β**", and its closing 'β' is
	                    		// added just below.
	                    		vstr = "β**";
	                    	}
	                    	else
	                    	{
	                    		vstr = vstr.substring(0, lenofspace);
	                    	}
	                    if (vstr.charAt(vstr.length() - 1) != 'β') vstr = vstr + "β";
	                    while (vstr.length() < lenofspace) vstr = " " + vstr;
	                }
	               
	                String tmpPstr = resultstr + pstr.substring(vcurr_loc, vtmp);
	                char beginVstr = vstr.charAt(0);
	                
	                char endTmp = tmpPstr.charAt(tmpPstr.length() - 1);
	                if(endTmp == ' ' || beginVstr == ' ')
	                {
	                	vstr = ' ' + vstr + ' ';
	                }
	                else
	                {
	                	vstr = vstr + "  ";
	                }
	                
	                resultstr = tmpPstr + vstr;
	                vcurr_loc=vnextctrl_r+1;
	                
	            }
        }
        resultstr = StringUtil.rTrim(resultstr);
        if (resultstr.length() != 0 && resultstr.charAt(resultstr.length() - 1) == '~') resultstr = resultstr.substring(0, resultstr.length() - 1);
        return b2c(resultstr);
    }
    
    @SuppressWarnings("all")
    private String fln(String pLine) throws Exception
    {
        String resultstr = "";
        String vstr = "";
        String vs = "";
        String pstr = "";
        int i = 0;
        int lenofpLine = 0;
        int vcurr_loc = 0;
        int vnextctrl_l = 0, vnextctrl_r = 0, vnextctrl = 0;
        int lenofspace = 0;
        int vtmp = 0;
        boolean zero_is_null = true; // if ~0.00 is in pLine, set to false
        if (pLine == null || "".equals(pLine))
            return pLine;
        // The appended space ensures the token scan meets a stop character before the end of the
        // string.
        pstr = StringUtil.rTrim(pLine) + " ";
        lenofpLine = pstr.length();
        vcurr_loc = 0;
        resultstr = "";

        // '~0.00' is five characters long and is cut out so it does not print.
        i = pstr.indexOf("~0.00");
        if(i < 0) 
        	zero_is_null = true; 
        else 
        {
        	    zero_is_null = false; 
        	    pstr = pstr.substring(0, i) + pstr.substring(i + 5);
        }
        varsPerLine.clear();
        // Each pass handles the leftmost remaining marker. Consumed placeholders are overwritten
        // with spaces, so a search from index 0 finds the next marker, and those spaces become
        // part of the field width.
        while(vcurr_loc<lenofpLine)
        {
            vnextctrl_l=pstr.indexOf("@");
            vnextctrl_r=pstr.indexOf("&");
            if (vnextctrl_l<0 && vnextctrl_r<0)
            {
                resultstr=resultstr+pstr.substring(vcurr_loc);
                break;
            }

            if ((vnextctrl_l<vnextctrl_r && vnextctrl_l>=0) || vnextctrl_r<0 )
                vnextctrl=vnextctrl_l;
            else
                vnextctrl=vnextctrl_r;
            i=vnextctrl;
            vs="";
            // A name runs until a space, '|', '~' or non-ASCII character. "@xm|" yields "@xm", and
            // its three characters are blanked in pstr.
            while(pstr.charAt(i)<128 && " |~".indexOf(pstr.substring(i,i+1))<0)
            {
                vs=vs+pstr.substring(i,i+1) ;
                pstr=pstr.substring(0,i)+" "+pstr.substring(i+1);
                i++;
            }
            vs = vs.substring(1).toLowerCase();
            boolean b_calc_sum = true;
            // Only the first appearance of a name on a line adds into page totals, so a value
            // shown twice on one line is summed once.
            for (int j = 0; j < varsPerLine.size(); j++)
            {
            	if (varsPerLine.containsKey(vs))
            	{
            		b_calc_sum = false;
            		break;
            	}
            }
            if (b_calc_sum)
            	varsPerLine.put(vs, null);
            // c2b puts a '`' after each non-ASCII character, so a wide character counts as two
            // columns in the width arithmetic below. b2c strips the marks at the end.
            vstr = c2b(getDwItemString(vs, b_calc_sum));
            if (vstr == null) 
            	vstr = "";
            // Formatting with a mask such as #.00 drops the leading zero, so it is restored before
            // the zero test.
            if (".00".equals(vstr)) vstr = "0.00";
            if (".0000".equals(vstr)) vstr = "0.0000";
            
            if (zero_is_null 
            		&& ("0".equals(vstr) 
            				|| "0.00".equals(vstr) || ".".equals(vstr) 
            				|| "0.0000".equals(vstr))) vstr = "  ";
            // An '@' field starts at the marker and covers the marker, the next (blanked)
            // character and then following spaces, growing only until the value fits. For "@xm
            // |" with value "Alice", the width grows from 2 to 5, "Alice" is written, and '|'
            // stays at column 8.
            if (vnextctrl == vnextctrl_l)
            {
                resultstr = resultstr + pstr.substring(vcurr_loc, vnextctrl);
                vcurr_loc = vnextctrl + 2;
                lenofspace = 2; //@号及位数两个字节
                if (vstr.length() < 2) vstr = vstr + " ";
                if (vstr.length() < 2) vstr = vstr + " ";
                // The length - 1 bound keeps the sentinel space out of the field.
                while (vcurr_loc<pstr.length()-1 && lenofspace<vstr.length() && pstr.charAt(vcurr_loc)==' ')
                {
                    lenofspace++; vcurr_loc++;
                }
                // A value still wider than the whole run of blanks is cut to its rightmost
                // lenofspace characters. Values over 700 characters stay whole and push the rest
                // of the line to the right.
                if (lenofspace<vstr.length())
                {
                	if(vstr.length()<=700)
                	{
	                    vstr=vstr.trim();
	                    if (lenofspace<vstr.length())
	                    {
	                    	// The b2c/c2b pair drops a '`' left at the front when the cut split a
	                    	// wide character. The field may then be one column short, and the loop
	                    	// below pads it.
	                    	vstr = vstr.substring(vstr.length() - lenofspace);
	                    	vstr = b2c(vstr);
	                    	vstr = c2b(vstr);
	                    }
	                    while (vstr.length()<lenofspace)
	                        vstr= vstr + " ";
                	}
                }
                
                resultstr=resultstr+vstr;
            } 
            else
            {
                // An '&' field ends at the last character of the placeholder and grows leftward
                // over blanks, never past vcurr_loc. For "   &je|" with value "12.50", the field
                // covers indexes 1 to 5 and the line becomes " 12.50|".
                lenofspace=1;
                vnextctrl_r = vnextctrl_r + vs.length();
                vtmp = vnextctrl_r;
                if (vstr.length() < 2) 
                	vstr = " " + vstr;
                if (vstr.length() < 2) 
                	vstr = " " + vstr;
                while (vtmp > vcurr_loc && lenofspace < vstr.length() && pstr.charAt(vtmp - 1) == ' ')
                {
                    lenofspace++; vtmp--;
                }
                if (lenofspace < vstr.length())
                {
                    vstr = vstr.trim();
                    // When even the widest field is too small, numbers print as "**" instead of a
                    // fragment. Text keeps its leftmost characters and drops a final wide
                    // character whose '`' was cut off.
                    if (lenofspace < vstr.length())
                    	if (MathUtil.isNumber(vstr) == true)
                    	{
                    		vstr = "**";
                    	}
                    	else
                    	{
                    		vstr = vstr.substring(0, lenofspace);
                    		if(vstr.charAt(vstr.length()-1)>=128)	vstr=vstr.substring(0,vstr.length()-1);
                    	}
                    while (vstr.length() < lenofspace) vstr = " " + vstr;
                }
                
                resultstr=resultstr+pstr.substring(vcurr_loc,vtmp)+vstr;
                
                vcurr_loc=vnextctrl_r+1;
            }
        }
        // b2c removes the '`' width marks added by c2b.
        resultstr = StringUtil.rTrim(resultstr);
        if ((resultstr.length() != 0) &&(resultstr.charAt(resultstr.length() - 1) == '~')) resultstr = resultstr.substring(0, resultstr.length() - 1);
        return b2c(resultstr);
    }
    
    
    /**
     * Colour-template renderer for multi-line mode. A variable listed in #VAR_MULTI_LINE_PRINT
     * prints the text left over from its previous appearance. A value too long for its field is
     * split when it is a multi-line column or variable: the leftmost part prints and the rest is
     * saved for a continuation line or for the variable's next appearance.
     */
    @SuppressWarnings("all")
    private String flnWithTemplateColorAndMultiLineMode(String pLine) throws Exception
    {
        String resultstr = "";
        String vstr = "";
        String vs = "";
        String pstr = "";
        int i = 0;
        int lenofpLine = 0;
        int vcurr_loc = 0;
        int vnextctrl_l = 0, vnextctrl_r = 0, vnextctrl = 0;
        int lenofspace = 0;
        int vtmp = 0;
        boolean zero_is_null = true; // if ~0.00 is in pLine, set to false
        if (pLine == null || "".equals(pLine))
            return pLine;
        pstr = StringUtil.rTrim(pLine) + " ";
        lenofpLine = pstr.length();
        vcurr_loc = 0;
        resultstr = "";

        i = pstr.indexOf("~0.00");
        if(i < 0) 
        	zero_is_null = true; 
        else 
        {
        	    zero_is_null = false; 
        	    pstr = pstr.substring(0, i) + pstr.substring(i + 5);
        }
        
        varsPerLine.clear();
        while(vcurr_loc<lenofpLine)
        {
            vnextctrl_l=pstr.indexOf("@");
            vnextctrl_r=pstr.indexOf("&");
            if (vnextctrl_l<0 && vnextctrl_r<0)
            {
                resultstr=resultstr+pstr.substring(vcurr_loc);
                break;
            }
            if ((vnextctrl_l<vnextctrl_r && vnextctrl_l>=0) || vnextctrl_r<0 )
            {vnextctrl=vnextctrl_l;}
            else
            {vnextctrl=vnextctrl_r;}
            i=vnextctrl;
            vs="";
            while(pstr.charAt(i)<128 && " |~".indexOf(pstr.substring(i,i+1))<0)
            {
                vs=vs+pstr.substring(i,i+1) ;
                pstr=pstr.substring(0,i)+" "+pstr.substring(i+1);
                i++;
            }
            
            vs = vs.substring(1).toLowerCase();
            boolean b_calc_sum = true;
            
            for (int j = 0; j < varsPerLine.size(); j++)
            {
            	if (varsPerLine.containsKey(vs))
            	{
            		b_calc_sum = false;
            		break;
            	}
            }
            
            if (b_calc_sum)
            {
            	varsPerLine.put(vs, null);
            }
            
            
            // The first appearance of a multi-line variable reads its real value. Later
            // appearances print whatever the previous appearance left over.
            if(multiLinePrintVars.contains(vs))
            {
            	if(multiLinePrintVarsData.containsKey(vs))
            	{
            		vstr = c2b(multiLinePrintVarsData.getString(vs));
            	}
            	else
            	{
		            vstr = c2b(getDwItemString(vs, b_calc_sum));
            	}
            }
            else
            {
	            vstr = c2b(getDwItemString(vs, b_calc_sum));
            }
            
            
            if (".00".equals(vstr)) vstr = "0.00";
            if (".0000".equals(vstr)) vstr = "0.0000";
            
            if (zero_is_null 
            		&& ("0".equals(vstr) 
            				|| "0.00".equals(vstr) || ".".equals(vstr) 
            				|| "0.0000".equals(vstr))) vstr = "  ";
            vstr='β'+vstr+'β';
	            if (vnextctrl==vnextctrl_l)
	            {
	                resultstr=resultstr+pstr.substring(vcurr_loc,vnextctrl);
	                vcurr_loc=vnextctrl+2;
	                lenofspace=2; //@号及位数两个字节
	                if (vstr.length()<2) vstr=vstr+" ";
	                if (vstr.length()<2) vstr=vstr+" ";
	                while (vcurr_loc<pstr.length()-1 && lenofspace<vstr.length() && pstr.charAt(vcurr_loc)==' ')
	                {
	                    lenofspace++;vcurr_loc++;
	                }
	                // A value that survives a base64 decode and re-encode unchanged is printed at
	                // full length instead of being cut or split.
	                if (lenofspace<vstr.length() && !isBase64(vstr))
	                {
	                	
	                	vstr = vstr.trim();
	                	if (lenofspace < vstr.length()) 
	                	{
	                		/*
	                		 *  lenofspace 当前要打印的长度; vstr 打印的具体内容
	                		 *  预期的打印长度为 lenofspace  
	                		 */
	                		
	                		if(multiLinePrintColumns.contains(vs))
	                		{
	                			// The split point is lenofspace - 2 because the two 'β' frames use
	                			// two columns. A 10-column field and a 15-character text print 8
	                			// characters and save 7.
	                			String tmp = new String(vstr);
	                			tmp = tmp.replaceAll("β","");
	                			vstr = tmp.substring(0,lenofspace-2);
	                			vstr = "β" + vstr + "β";
		                        multiLinePrintData.put(vs, b2c(tmp.substring(lenofspace-2)));
		                        // Tells fPDwWithMultiLineMode to print a continuation line after
		                        // this body pass.
		                        isMultiLinePrint = true;
	                		}
	                		else if(multiLinePrintVars.contains(vs))
	                		{
	                			String tmp = new String(vstr);
	                			tmp = tmp.replaceAll("β","");
	                			vstr = tmp.substring(0,lenofspace-2);
	                			vstr = "β" + vstr + "β";
		                        // Leftover text of a variable does not request a continuation
		                        // line. It waits for the variable's next appearance.
		                        multiLinePrintVarsData.put(vs, b2c(tmp.substring(lenofspace-2)));
	                		}
	                		else
	                		{
	                			vstr = vstr.substring(vstr.length() - lenofspace);	
	                		}
	                	}
	                	if (vstr.charAt(0) != 'β') 
	                		vstr = "β" + vstr;
                		while (vstr.length() < lenofspace) 
                			vstr = vstr + " ";
	                }
	                else if(multiLinePrintVars.contains(vs))
	                {
	                	
	                	// When the variable fits its field, an empty entry is stored, so later
	                	// appearances of it print blank.
	                	multiLinePrintVarsData.put(vs,"");
	                }
	                char beginVstr = vstr.charAt(0);
	                char endResultStr = resultstr.length() > 0 ? resultstr.charAt(resultstr.length() - 1) : ' ';
	                if(endResultStr == ' ' || beginVstr == ' ')
	                {
	                	vstr = ' ' + vstr + ' ';
	                }
	                else
	                {
	                	vstr = vstr + "  ";
	                }
	                resultstr=resultstr+vstr;
	            } 
	            else
	            {
	                lenofspace=1;
	                vnextctrl_r = vnextctrl_r + vs.length();
	                vtmp = vnextctrl_r;
	                if (vstr.length() < 2) 
	                	vstr = " " + vstr;
	                if (vstr.length() < 2) 
	                	vstr = " " + vstr;
	                while (vtmp > vcurr_loc && lenofspace < vstr.length() && pstr.charAt(vtmp - 1) == ' ')
	                {
	                	lenofspace++; 
	                	vtmp--;
	                }
	                if (lenofspace < vstr.length())
	                {
	                    vstr = vstr.trim();
	                    if (lenofspace < vstr.length())
	                    {
		                    if (MathUtil.isNumber(vstr.replace("β", "")) == true)
		                    {
		                    	vstr = "β**";
		                    }
		                    else if(multiLinePrintColumns.contains(vs)) //多行打印逻辑
		                    {
		                    	String tmp = new String(vstr);
		                    	tmp = tmp.replaceAll("β","");
		                    	vstr = tmp.substring(0,lenofspace-2);
		                    	vstr = "β" + vstr + "β";
		                        multiLinePrintData.put(vs, b2c(tmp.substring(lenofspace-2)));
		                        isMultiLinePrint = true;
		                    }
		                    else if(multiLinePrintVars.contains(vs))
		                    {
		                    	String tmp = new String(vstr);
		                    	tmp = tmp.replaceAll("β","");
		                    	vstr = tmp.substring(0,lenofspace-2);
		                    	vstr = "β" + vstr + "β";
		                        multiLinePrintVarsData.put(vs, b2c(tmp.substring(lenofspace-2)));
		                    }
		                    else
		                    {
		                    	vstr = vstr.substring(0, lenofspace);
		                    }
	                    }
	                    if (vstr.charAt(vstr.length() - 1) != 'β') vstr = vstr + "β";
	                    while (vstr.length() < lenofspace) vstr = " " + vstr;
	                }
	                else if(multiLinePrintVars.contains(vs))
	                {
	                	multiLinePrintVarsData.put(vs,"");
	                }
	                
	                String tmpPstr = resultstr + pstr.substring(vcurr_loc, vtmp);
	                char beginVstr = vstr.charAt(0);
	                
	                char endTmp = tmpPstr.charAt(tmpPstr.length() - 1);
	                if(endTmp == ' ' || beginVstr == ' ')
	                {
	                	vstr = ' ' + vstr + ' ';
	                }
	                else
	                {
	                	vstr = vstr + "  ";
	                }
	                
	                resultstr = tmpPstr + vstr;
	                vcurr_loc=vnextctrl_r+1;
	                
	            }
        }
        resultstr = StringUtil.rTrim(resultstr);
        if (resultstr.length() != 0 && resultstr.charAt(resultstr.length() - 1) == '~') resultstr = resultstr.substring(0, resultstr.length() - 1);
        return b2c(resultstr);
    }
    
    /**
     * Colour-template renderer for continuation lines built from the last body template. Each
     * placeholder prints only the leftover text stored for it in multiLinePrintData and removes
     * that entry, so columns without leftover stay blank. Text that still does not fit is split
     * again and sets isMultiLinePrint for one more line.
     */
    @SuppressWarnings("all")
    private String flnWithTemplateColorAndMultiLineModePrintAppendLine(String pLine) throws Exception
    {
        String resultstr = "";
        String vstr = "";
        String vs = "";
        String pstr = "";
        int i = 0;
        int lenofpLine = 0;
        int vcurr_loc = 0;
        int vnextctrl_l = 0, vnextctrl_r = 0, vnextctrl = 0;
        int lenofspace = 0;
        int vtmp = 0;
        boolean zero_is_null = true; // if ~0.00 is in pLine, set to false
        if (pLine == null || "".equals(pLine))
            return pLine;
        pstr = StringUtil.rTrim(pLine) + " ";
        lenofpLine = pstr.length();
        vcurr_loc = 0;
        resultstr = "";

        i = pstr.indexOf("~0.00");
        if(i < 0) 
        	zero_is_null = true; 
        else 
        {
        	    zero_is_null = false; 
        	    pstr = pstr.substring(0, i) + pstr.substring(i + 5);
        }
        
        varsPerLine.clear();
        while(vcurr_loc<lenofpLine)
        {
            vnextctrl_l=pstr.indexOf("@");
            vnextctrl_r=pstr.indexOf("&");
            if (vnextctrl_l<0 && vnextctrl_r<0)
            {
                resultstr=resultstr+pstr.substring(vcurr_loc);
                break;
            }
            if ((vnextctrl_l<vnextctrl_r && vnextctrl_l>=0) || vnextctrl_r<0 )
            {vnextctrl=vnextctrl_l;}
            else
            {vnextctrl=vnextctrl_r;}
            i=vnextctrl;
            vs="";
            while(pstr.charAt(i)<128 && " |~".indexOf(pstr.substring(i,i+1))<0)
            {
                vs=vs+pstr.substring(i,i+1) ;
                pstr=pstr.substring(0,i)+" "+pstr.substring(i+1);
                i++;
            }
            
            vs = vs.substring(1).toLowerCase();
            boolean b_calc_sum = true;
            
            for (int j = 1; j < varsPerLine.size(); j++)
            {
            	if (varsPerLine.containsKey(vs))
            	{
            		b_calc_sum = false;
            		break;
            	}
            }
            
            if (b_calc_sum)
            {
            	varsPerLine.put(vs, null);
            }
            
            
            // A name with no saved leftover prints empty on the continuation line.
            if(!multiLinePrintData.containsKey(vs)){
            	vstr = "";
            }
            else{
            	vstr = c2b(multiLinePrintData.getString(vs));
            	multiLinePrintData.remove(vs);
            }
            vstr='β'+vstr+'β';
            
            if (".00".equals(vstr)) vstr = "0.00";
            if (".0000".equals(vstr)) vstr = "0.0000";
            
            if (zero_is_null 
            		&& ("0".equals(vstr) 
            				|| "0.00".equals(vstr) || ".".equals(vstr) 
            				|| "0.0000".equals(vstr))) vstr = "  ";
	            if (vnextctrl==vnextctrl_l)
	            {
	            	
	                resultstr=resultstr+pstr.substring(vcurr_loc,vnextctrl);
	                vcurr_loc=vnextctrl+2;
	                lenofspace=2; //@号及位数两个字节
	                if (vstr.length()<2) vstr=vstr+" ";
	                if (vstr.length()<2) vstr=vstr+" ";
	                while (vcurr_loc<pstr.length()-1 && lenofspace<vstr.length() && pstr.charAt(vcurr_loc)==' ')
	                {
	                    lenofspace++;vcurr_loc++;
	                }
	                if (lenofspace<vstr.length() && !isBase64(vstr))
	                {
	                	
	                	vstr = vstr.trim();
	                	if (lenofspace < vstr.length()) 
	                	{
	                		/*
	                		 *  lenofspace 当前要打印的长度; vstr 打印的具体内容
	                		 *  预期的打印长度为 lenofspace  
	                		 */
	                		
	                		if(multiLinePrintColumns.contains(vs))
	                		{
	                			String tmp = new String(vstr);
	                			tmp = tmp.replaceAll("β","");
	                			vstr = tmp.substring(0,lenofspace-2);
	                			vstr = "β" + vstr + "β";
		                        multiLinePrintData.put(vs, b2c(tmp.substring(lenofspace-2)));
		                        isMultiLinePrint = true;
	                		}
	                		else
	                		{
	                			vstr = vstr.substring(vstr.length() - lenofspace);	
	                		}
	                	}
	                	if (vstr.charAt(0) != 'β') 
	                		vstr = "β" + vstr;
                		while (vstr.length() < lenofspace) vstr = vstr + " ";
	                }
	                char beginVstr = vstr.charAt(0);
	                char endResultStr = resultstr.length() > 0 ? resultstr.charAt(resultstr.length() - 1) : ' ';
	                if(endResultStr == ' ' || beginVstr == ' ')
	                {
	                	vstr = ' ' + vstr + ' ';
	                }
	                else
	                {
	                	vstr = vstr + "  ";
	                }
	                resultstr=resultstr+vstr;
	            } 
	            else
	            {
	                lenofspace=1;
	                vnextctrl_r = vnextctrl_r + vs.length();
	                vtmp = vnextctrl_r;
	                if (vstr.length() < 2) 
	                	vstr = " " + vstr;
	                if (vstr.length() < 2) 
	                	vstr = " " + vstr;
	                while (vtmp > vcurr_loc && lenofspace < vstr.length() && pstr.charAt(vtmp - 1) == ' ')
	                {
	                	lenofspace++; 
	                	vtmp--;
	                }
	                if (lenofspace < vstr.length())
	                {
	                    vstr = vstr.trim();
	                    if (lenofspace < vstr.length())
	                    {
		                    if (MathUtil.isNumber(vstr) == true)
		                    {
		                    	vstr = "**";
		                    }
		                    else if(multiLinePrintColumns.contains(vs)) //多行打印逻辑
		                    {
		                    	String tmp = new String(vstr);
		                    	tmp = tmp.replaceAll("β","");
		                    	vstr = tmp.substring(0,lenofspace-2);
		                    	vstr = "β" + vstr + "β";
		                        multiLinePrintData.put(vs, b2c(tmp.substring(lenofspace-2)));
		                        isMultiLinePrint = true;
		                    }
		                    else
		                    {
		                    	vstr = vstr.substring(0, lenofspace);
		                    }
	                    }
	                    if (vstr.charAt(vstr.length() - 1) != 'β') vstr = vstr + "β";
	                    while (vstr.length() < lenofspace) vstr = " " + vstr;
	                }
	                
	                String tmpPstr = resultstr + pstr.substring(vcurr_loc, vtmp);
	                char beginVstr = vstr.charAt(0);
	                
	                char endTmp = tmpPstr.charAt(tmpPstr.length() - 1);
	                if(endTmp == ' ' || beginVstr == ' ')
	                {
	                	vstr = ' ' + vstr + ' ';
	                }
	                else
	                {
	                	vstr = vstr + "  ";
	                }
	                
	                resultstr = tmpPstr + vstr;
	                vcurr_loc=vnextctrl_r+1;
	                
	            }
        }
        resultstr = StringUtil.rTrim(resultstr);
        if (resultstr.length() != 0 && resultstr.charAt(resultstr.length() - 1) == '~') resultstr = resultstr.substring(0, resultstr.length() - 1);
        return b2c(resultstr);
    }
    
    
    /**
     * Plain (non-colour) multi-line renderer. It works like fln, except that overflowing
     * multi-line columns and variables are split: the leftmost lenofspace characters print and the
     * rest is saved in multiLinePrintData or multiLinePrintVarsData. A variable with saved
     * leftover prints that instead of its value.
     */
    @SuppressWarnings("all")
    private String flnWithMultiLineMode(String pLine) throws Exception
    {
        String resultstr = "";
        String vstr = "";
        String vs = "";
        String pstr = "";
        int i = 0;
        int lenofpLine = 0;
        int vcurr_loc = 0;
        int vnextctrl_l = 0, vnextctrl_r = 0, vnextctrl = 0;
        int lenofspace = 0;
        int vtmp = 0;
        boolean zero_is_null = true; // if ~0.00 is in pLine, set to false
        if (pLine == null || "".equals(pLine))
            return pLine;
        pstr = StringUtil.rTrim(pLine) + " ";
        lenofpLine = pstr.length();
        vcurr_loc = 0;
        resultstr = "";

        i = pstr.indexOf("~0.00");
        if(i < 0) 
        	zero_is_null = true; 
        else 
        {
        	    zero_is_null = false; 
        	    pstr = pstr.substring(0, i) + pstr.substring(i + 5);
        }
        varsPerLine.clear();
        while(vcurr_loc<lenofpLine)
        {
            vnextctrl_l=pstr.indexOf("@");
            vnextctrl_r=pstr.indexOf("&");
            if (vnextctrl_l<0 && vnextctrl_r<0)
            {
                resultstr=resultstr+pstr.substring(vcurr_loc);
                break;
            }

            if ((vnextctrl_l<vnextctrl_r && vnextctrl_l>=0) || vnextctrl_r<0 )
                vnextctrl=vnextctrl_l;
            else
                vnextctrl=vnextctrl_r;
            i=vnextctrl;
            vs="";
            while(pstr.charAt(i)<128 && " |~".indexOf(pstr.substring(i,i+1))<0)
            {
                vs=vs+pstr.substring(i,i+1) ;
                pstr=pstr.substring(0,i)+" "+pstr.substring(i+1);
                i++;
            }
            vs = vs.substring(1).toLowerCase();
            boolean b_calc_sum = true;
            for (int j = 0; j < varsPerLine.size(); j++)
            {
            	if (varsPerLine.containsKey(vs))
            	{
            		b_calc_sum = false;
            		break;
            	}
            }
            if (b_calc_sum)
            	varsPerLine.put(vs, null);
            
            if(multiLinePrintVars.contains(vs))
            {
            	if(multiLinePrintVarsData.containsKey(vs))
            	{
            		vstr = c2b(multiLinePrintVarsData.getString(vs));
            	}
            	else
            	{
		            vstr = c2b(getDwItemString(vs, b_calc_sum));
            	}
            }
            else
            {
	            vstr = c2b(getDwItemString(vs, b_calc_sum));
            }
            
            if (vstr == null) vstr = "";
            if (".00".equals(vstr)) vstr = "0.00";
            if (".0000".equals(vstr)) vstr = "0.0000";
            
            if (zero_is_null 
            		&& ("0".equals(vstr) 
            				|| "0.00".equals(vstr) || ".".equals(vstr) 
            				|| "0.0000".equals(vstr))) vstr = "  ";
	            if (vnextctrl==vnextctrl_l)
	            {
	                resultstr=resultstr+pstr.substring(vcurr_loc,vnextctrl);
	                vcurr_loc=vnextctrl+2;
	                lenofspace=2; //@号及位数两个字节
	                if (vstr.length()<2) vstr=vstr+" ";
	                if (vstr.length()<2) vstr=vstr+" ";
	                while (vcurr_loc<pstr.length()-1 && lenofspace<vstr.length() && pstr.charAt(vcurr_loc)==' ')
	                {
	                    lenofspace++;vcurr_loc++;
	                }
	                if (lenofspace<vstr.length() && !isBase64(vstr))
	                {
	                	vstr = vstr.trim();
	                	if (lenofspace < vstr.length()) 
	                	{
	                		/*
	                		 *  lenofspace 当前要打印的长度; vstr 打印的具体内容
	                		 *  预期的打印长度为 lenofspace  
	                		 */
	                		if(multiLinePrintColumns.contains(vs))
	                		{
	                			// Split example: a 6-column field and "ABCDEFGHIJ" print "ABCDEF"
	                			// and save "GHIJ". For wide characters the count includes their
	                			// '`' marks, and the b2c/c2b pair below rebuilds the marks after
	                			// the cut.
	                			String tmp = new String(vstr);
	                			vstr = tmp.substring(0,lenofspace);	
		                        multiLinePrintData.put(vs, b2c(tmp.substring(lenofspace)));
		                        isMultiLinePrint = true;
	                		}
	                		else if(multiLinePrintVars.contains(vs))
	                		{
	                			String tmp = new String(vstr);
	                			vstr = tmp.substring(0,lenofspace);	
		                        multiLinePrintVarsData.put(vs, b2c(tmp.substring(lenofspace)));
	                		}
	                		else
	                		{
	                			vstr = vstr.substring(vstr.length() - lenofspace);	
	                		}
	                		vstr = b2c(vstr);
	                        vstr = c2b(vstr);
	                	}
                		while (vstr.length() < lenofspace) 
                			vstr = vstr + " ";
	                }
	                else if(multiLinePrintVars.contains(vs))
	                {
	                	// When the variable fits, an empty entry makes its later appearances print
	                	// blank.
	                	multiLinePrintVarsData.put(vs,"");
	                }
	                resultstr=resultstr+vstr;
	            } 
	            else
	            {
	                lenofspace=1;
	                vnextctrl_r = vnextctrl_r + vs.length();
	                vtmp = vnextctrl_r;
	                if (vstr.length() < 2) 
	                	vstr = " " + vstr;
	                if (vstr.length() < 2) 
	                	vstr = " " + vstr;
	                while (vtmp > vcurr_loc && lenofspace < vstr.length() && pstr.charAt(vtmp - 1) == ' ')
	                {
	                    lenofspace++; vtmp--;
	                }
	                if (lenofspace < vstr.length())
	                {
	                    vstr = vstr.trim();
	                    if (lenofspace < vstr.length())
	                    	if (MathUtil.isNumber(vstr) == true)
	                    	{
	                    		vstr = "**";
	                    	}
	                    	else
	                    	{
	                    		if(multiLinePrintColumns.contains(vs)) //多行打印逻辑
	                    		{
	                    			String tmp = vstr;
	                    			vstr = tmp.substring(0,lenofspace);	
	    	                        multiLinePrintData.put(vs, b2c(tmp.substring(lenofspace)));
	    	                        isMultiLinePrint = true;
	                    		}
	                    		else if(multiLinePrintVars.contains(vs))
	                    		{
	                    			String tmp = vstr;
	                    			vstr = tmp.substring(0,lenofspace);	
	    	                        multiLinePrintVarsData.put(vs, b2c(tmp.substring(lenofspace)));
	                    		}
	                    		else
	                    		{
	                    			vstr = vstr.substring(0, lenofspace);
	                    		}
	                    		
	                    		// Drops a trailing wide character whose '`' fell past the cut.
	                    		if(vstr.charAt(vstr.length()-1)>=128)	vstr=vstr.substring(0,vstr.length()-1);
	                    	}
                    while (vstr.length() < lenofspace) vstr = " " + vstr;
	                }
	                else if(multiLinePrintVars.contains(vs))
	                {
	                	multiLinePrintVarsData.put(vs,"");
	                }
	                resultstr=resultstr+pstr.substring(vcurr_loc,vtmp)+vstr;
	                vcurr_loc=vnextctrl_r+1;
	            }
        }
        resultstr = StringUtil.rTrim(resultstr);
        if ((resultstr.length() != 0) &&(resultstr.charAt(resultstr.length() - 1) == '~'))
            resultstr = resultstr.substring(0, resultstr.length() - 1);
        return b2c(resultstr);
    }
    
    /**
     * Plain continuation-line renderer. Placeholders print only the leftover text saved for them
     * in multiLinePrintData and remove it, so all other columns are blank. Leftovers that still
     * overflow are split again and keep isMultiLinePrint set.
     */
    @SuppressWarnings("all")
    private String flnWithMultiLineModePrintAppendLine(String pLine) throws Exception
    {
        String resultstr = "";
        String vstr = "";
        String vs = "";
        String pstr = "";
        int i = 0;
        int lenofpLine = 0;
        int vcurr_loc = 0;
        int vnextctrl_l = 0, vnextctrl_r = 0, vnextctrl = 0;
        int lenofspace = 0;
        int vtmp = 0;
        boolean zero_is_null = true; // if ~0.00 is in pLine, set to false
        if (pLine == null || "".equals(pLine))
            return pLine;
        pstr = StringUtil.rTrim(pLine) + " ";
        lenofpLine = pstr.length();
        vcurr_loc = 0;
        resultstr = "";

        i = pstr.indexOf("~0.00");
        if(i < 0) 
        	zero_is_null = true; 
        else 
        {
        	    zero_is_null = false; 
        	    pstr = pstr.substring(0, i) + pstr.substring(i + 5);
        }
        varsPerLine.clear();
        while(vcurr_loc<lenofpLine)
        {
            vnextctrl_l=pstr.indexOf("@");
            vnextctrl_r=pstr.indexOf("&");
            if (vnextctrl_l<0 && vnextctrl_r<0)
            {
                resultstr=resultstr+pstr.substring(vcurr_loc);
                break;
            }

            if ((vnextctrl_l<vnextctrl_r && vnextctrl_l>=0) || vnextctrl_r<0 )
                vnextctrl=vnextctrl_l;
            else
                vnextctrl=vnextctrl_r;
            i=vnextctrl;
            vs="";
            while(pstr.charAt(i)<128 && " |~".indexOf(pstr.substring(i,i+1))<0)
            {
                vs=vs+pstr.substring(i,i+1) ;
                pstr=pstr.substring(0,i)+" "+pstr.substring(i+1);
                i++;
            }
            vs = vs.substring(1).toLowerCase();
            boolean b_calc_sum = true;
            for (int j = 1; j < varsPerLine.size(); j++)
            {
            	if (varsPerLine.containsKey(vs))
            	{
            		b_calc_sum = false;
            		break;
            	}
            }
            if (b_calc_sum)
            	varsPerLine.put(vs, null);
            
			// Each leftover is removed once printed, so it appears on exactly one continuation
			// line.
			if (!multiLinePrintData.containsKey(vs)) {
				vstr = "";
			} else {
				vstr = c2b(multiLinePrintData.getString(vs));
				multiLinePrintData.remove(vs);
			}
            
            if (vstr == null) vstr = "";
            if (".00".equals(vstr)) vstr = "0.00";
            if (".0000".equals(vstr)) vstr = "0.0000";
            
            if (zero_is_null 
            		&& ("0".equals(vstr) 
            				|| "0.00".equals(vstr) || ".".equals(vstr) 
            				|| "0.0000".equals(vstr))) vstr = "  ";
	            if (vnextctrl==vnextctrl_l)
	            {
	            	
	                resultstr=resultstr+pstr.substring(vcurr_loc,vnextctrl);
	                vcurr_loc=vnextctrl+2;
	                lenofspace=2; //@号及位数两个字节
	                if (vstr.length()<2) vstr=vstr+" ";
	                if (vstr.length()<2) vstr=vstr+" ";
	                while (vcurr_loc<pstr.length()-1 && lenofspace<vstr.length() && pstr.charAt(vcurr_loc)==' ')
	                {
	                    lenofspace++;vcurr_loc++;
	                }
	                if (lenofspace<vstr.length() && !isBase64(vstr))
	                {
	                	vstr = vstr.trim();
	                	if (lenofspace < vstr.length()) 
	                	{
	                		/*
	                		 *  lenofspace 当前要打印的长度; vstr 打印的具体内容
	                		 *  预期的打印长度为 lenofspace  
	                		 */
	                		if(multiLinePrintColumns.contains(vs))
	                		{
	                			String tmp = new String(vstr);
	                			vstr = tmp.substring(0,lenofspace);	
		                        multiLinePrintData.put(vs, b2c(tmp.substring(lenofspace)));
		                        isMultiLinePrint = true;
	                		}
	                		else
	                		{
	                			vstr = vstr.substring(vstr.length() - lenofspace);	
	                		}
	                		
	                		vstr = b2c(vstr);
	                        vstr = c2b(vstr);
	                	}
		                
                		while (vstr.length() < lenofspace) 
                			vstr = vstr + " ";
	                }
	                
	                resultstr=resultstr+vstr;
	            } 
	            else
	            {
	                lenofspace=1;
	                vnextctrl_r = vnextctrl_r + vs.length();
	                vtmp = vnextctrl_r;
	                if (vstr.length() < 2) 
	                	vstr = " " + vstr;
	                if (vstr.length() < 2) 
	                	vstr = " " + vstr;
	                while (vtmp > vcurr_loc && lenofspace < vstr.length() && pstr.charAt(vtmp - 1) == ' ')
	                {
	                    lenofspace++; vtmp--;
	                }
	                if (lenofspace < vstr.length())
	                {
	                    vstr = vstr.trim();
	                    if (lenofspace < vstr.length())
	                    	if (MathUtil.isNumber(vstr) == true)
	                    	{
	                    		vstr = "**";
	                    	}
	                    	else
	                    	{
	                    		if(multiLinePrintColumns.contains(vs)) //多行打印逻辑
	                    		{
	                    			String tmp = vstr;
	                    			vstr = tmp.substring(0,lenofspace);	
	    	                        multiLinePrintData.put(vs, b2c(tmp.substring(lenofspace)));
	    	                        isMultiLinePrint = true;
	                    		}
	                    		else
	                    		{
	                    			vstr = vstr.substring(0, lenofspace);
	                    		}
	                    		
	                    		if(vstr.charAt(vstr.length()-1)>=128)	vstr=vstr.substring(0,vstr.length()-1);
	                    	}
                    while (vstr.length() < lenofspace) vstr = " " + vstr;
	                }
	                
	                resultstr=resultstr+pstr.substring(vcurr_loc,vtmp)+vstr;
	                vcurr_loc=vnextctrl_r+1;
	            }
        }
        resultstr = StringUtil.rTrim(resultstr);
        if ((resultstr.length() != 0) &&(resultstr.charAt(resultstr.length() - 1) == '~'))
            resultstr = resultstr.substring(0, resultstr.length() - 1);
        return b2c(resultstr);
    }
    
    
    /**
     * Resolves one placeholder name to display text for the current row. Reserved names give page
     * counters, line counter, user and database date. ':name' and ';name' read putValue variables,
     * the latter without reporting a missing one. '!name' converts a numeric variable with
     * DataFormat.numberToChinese, '$name' prints a page total, and any other name is a column of
     * DsToPrint formatted by its type. When pCalcSum is true, numeric cells are added into
     * matching page totals.
     */
    @SuppressWarnings("all")
    private String getDwItemString(String pvs, boolean pCalcSum) throws Exception 
    {
        String vstr = "", vcolumnName = "", vmask = "";
        int i = 0, vdwrow = 0; 
        vdwrow = dwCurRow;
        pvs = pvs.toLowerCase();
        if ("page".equals(pvs))
        {
            vstr = DataFormat.formatInt(curPage);
        } else if (pvs.length() > 1 && "page".equals(pvs.substring(1)) && pvs.charAt(0) <= '9' && pvs.charAt(0) >= '0')
        {
            // 'Npage' with digit N prints curPage + N and is blank past the last page; "1page" on
            // page 3 of 3 prints nothing.
            vstr = DataFormat.formatInt(curPage + Integer.parseInt(pvs.substring(0, 1)));
            if (Integer.parseInt(vstr) > totalPage)
                vstr = "";
        } else if ("pages".equals(pvs))
        {
            vstr = DataFormat.formatInt(totalPage);
        } else if ("line".equals(pvs))
        {
            vstr = DataFormat.formatInt(curLine);
        } else if ("rybh".equals(pvs))
        {
            vstr = userid;
        } else if ("ryxm".equals(pvs))
        {
            vstr = username;
        } else if ("sysdate".equals(pvs))
        {
        	// Database time is formatted with the sysdatemask setting, which defaults to
        	// yyyy.MM.dd.
        	vstr = DateUtil.dateToString(DateUtil.getDBTime(), getPrintParm("sysdatemask", "yyyy.MM.dd"));
        }else if ("__rownum".equals(pvs)){
        	// dwCurRow is 1-based, so the first data row prints 1.
        	vstr = dwCurRow + "";
        }else if (pvs.charAt(0) == ':')
        {
            vstr = nameIn(pvs.substring(1));
        } 
        else if (pvs.charAt(0) == ';')
        {
            vstr = nameIn(pvs.substring(1), "");
        } else if (pvs.charAt(0) == '!')
        {
            vstr = nameIn(pvs.substring(1));
            if(vstr == null) vstr="";
            // Thousands separators are removed before the numeric check.
            vstr = vstr.replaceAll(",", "");
            if (MathUtil.isNumber(vstr))
            {
                vstr = DataFormat.numberToChinese(StringUtil.stringToDouble(vstr));
            } else
            {
                error("    变量" + pvs.substring(1) + "不是数值型变量,");
                error("        不能变转换成大写人民币的形式!");
                vstr = "";
            }
        } else if (pvs.charAt(0) == '$')
        {
            // Leading digits and '!' are skipped to reach the accumulator name, so "$1!je" reads
            // slot "je". A '!' anywhere in the token prints the total through numberToChinese.
            vcolumnName = pvs.substring(1);
            while (vcolumnName.length()>0 && ((vcolumnName.charAt(0) <= '9' && vcolumnName.charAt(0) >= '0') || vcolumnName.charAt(0) == '!')) vcolumnName = vcolumnName.substring(1);
            vmask = getColumnPrintMask(vcolumnName, "0.00");
            for (i = 1; i <= totalByPageVaribleNum; i++)
                if (totalByPageVaribleName[i].equals(vcolumnName))
                {
                    vstr = DataFormat.formatDouble(totalByPageVaribleValue[i], vmask);
                    if (pvs.indexOf('!') >= 0)
                        vstr = DataFormat.numberToChinese(StringUtil.stringToDouble(vstr));
                    return vstr;
                }
            error("    未找到分页合计变量：" + pvs);
            error("        注意分页变量必须出现在页尾");
            vstr = "";
        } else
        {
            if (pvs.charAt(0) <= '9' && pvs.charAt(0) >= '0')
            {
            	// A digit prefix is a row offset within the body pass, or a page offset when pages
            	// sit side by side. With 26 rows per page and side-by-side pages, "@1xm" reads the
            	// row 26 further on.
            	if(pagesPerLine > 1) //一行多页的情况
            	{
            		vdwrow = dwCurRow + (pvs.charAt(0) - '0') * rowPerPage;
            	}
            	else 
            	{
            		vdwrow = dwCurRow + (pvs.charAt(0) - '0');
            	}
                
                vcolumnName = pvs.substring(1);               
            }
            else 
            {
                vdwrow = dwCurRow;
                vcolumnName = pvs;
            }
            // Offsets past the last row print blank, which covers a short final page.
            if (vdwrow > DsToPrint.rowCount()) 
            	return "";
            char pageTotalType = ' ';
            // The type of pagetotal is the character right after "pagetotal:", which is 10
            // characters long.
            int pos = DsToPrint.getTypeList().indexOf("pagetotal:");
            if(pos>=0) pageTotalType = DsToPrint.getTypeList().charAt(pos + 10);
            // A column missing from the type list prints blank. Otherwise its type is the letter
            // after the next ':'.
            pos = DsToPrint.getTypeList().indexOf(vcolumnName + ":");
            if(pos < 0){
            	return "";
            }
            pos = DsToPrint.getTypeList().indexOf(":", pos + 1);
            switch (DsToPrint.getTypeList().charAt(pos+1))
            {
	            case 'n':
	                vmask = getColumnPrintMask(vcolumnName, "0.00");
	                vstr = DataFormat.formatDouble(DsToPrint.getDouble(vdwrow - 1, vcolumnName), vmask);
	                // Page totals add the formatted value, so they sum the printed rounding. Rows
	                // whose string pagetotal starts with '0' (group and grand-total rows) are
	                // skipped. With several rows per pass, an offset cell such as "@1je" also adds
	                // into slot "je".
	                if (pCalcSum)
	                {
	                	//累加到对应的分页合计变量
		                for (i = 1; i <= totalByPageVaribleNum; i++)
		                    if (totalByPageVaribleName[i].equals(pvs) || (rowsPerLine>1 && totalByPageVaribleName[i].equals(vcolumnName)))
		                    {
		                    	if (pageTotalType=='s' && DsToPrint.getString(vdwrow - 1, "pagetotal").charAt(0) == '0')
		                    		break;
		                    	totalByPageVaribleValue[i] = totalByPageVaribleValue[i] + Double.parseDouble(vstr);
		                        break;
		                    }
	         
	                }
	                
	                break;
	            case 's':
	                // Group suppression: a column listed in suppressColumnsInGroup prints blank
	                // when its value equals the previous row's, except on the first row of a page.
	                if (vdwrow>1 && !firstRowofAPage)
	                	if (!"".equals(grpKey) && (","+suppressColumnsInGroup.trim().toLowerCase()+",").indexOf(","+vcolumnName+",")>=0)
	                		{
	                		//压缩相邻的列，如果列值与上一行同列值相等，用“”代替
	                			String vstr2 = DsToPrint.getString(vdwrow - 2, vcolumnName); //上一行的值
	                			String vstr1 = DsToPrint.getString(vdwrow - 1, vcolumnName); //当前行的值
	                			if (vstr2 == null) vstr2 = "";
	                			if (vstr1 == null) vstr1 = "";
	                			if (vstr2.equals(vstr1) && !firstRowofAPage && !"".equals(grpKey))
	                				return "";
	                		}
	                vstr = DsToPrint.getString(vdwrow - 1, vcolumnName);
	                break;
	            case 'd':
	                vmask = getColumnPrintMask(vcolumnName, "yyyy.MM.dd");
	                // Dates use the column's mask, defaulting to yyyy.MM.dd.
	                vstr = DateUtil.FormatDate(DsToPrint.getDate(vdwrow - 1, vcolumnName), vmask);
	                break;
	            default:
	                error("  列" + vcolumnName + "的类型系统不支持！");
	                vstr = "";
            }
        }
        return vstr;
    }

    /**
     * Looks up a putValue variable by case-insensitive name. A miss is reported in errText and
     * yields empty text.
     */
    private String nameIn(String varName) throws Exception
    {
        for (int i = 1; i <= varNumber; i = i + 2)
        {
            if (varP[i].trim().equals(varName.toLowerCase()))
            {
                return varP[i + 1];
            }
        }
        error("没有找到变量：" + varName);
        return "";
    }

    /**
     * Same lookup, but a miss returns defaultValue without reporting it; used for ';name'
     * placeholders.
     */
    private String nameIn(String varName, String defaultValue)
    {
        for (int i = 1; i <= varNumber; i = i + 2)
        {
            if (varP[i].trim().equals(varName.toLowerCase()))
            {
                return varP[i + 1];
            }
        }
        return defaultValue;
    }
    
    /**
     * Rewinds the buffer position, so each printDw overwrites earlier output instead of appending
     * to it.
     */
    private boolean fOpen()
    {
        firstRowofAPage = true;
        lineNum = 0;
        return true;
    }

    /**
     * Renders one template line into the next buffer slot and counts it on the page. The colour
     * flag decides which renderer is used.
     */
    private void fPln(String pline) throws Exception
    {
    	lineNum = lineNum + 1;
    	if (SPrinterNames.ENABLE_TEMPLATE_COLOR)
    		line[lineNum] = flnWithTemplateColor(pline);
    	else
    		line[lineNum] = fln(pline);
        curLine = curLine + 1;
    }
    /**
     * Same as fPln but with the multi-line renderers, which may save overflow for continuation
     * lines.
     */
    private void fPlnWithMultiLineMode(String pline) throws Exception
    {
    	lineNum = lineNum + 1;
    	if (SPrinterNames.ENABLE_TEMPLATE_COLOR)
    		line[lineNum] = flnWithTemplateColorAndMultiLineMode(pline);
    	else
    		line[lineNum] = flnWithMultiLineMode(pline);
        curLine = curLine + 1;
    }
    /**
     * Writes a continuation line whose placeholders show only saved leftover text.
     */
    private void fPlnWithMultiLineModePrintAppendLine(String pline) throws Exception
    {
    	lineNum = lineNum + 1;
    	if (SPrinterNames.ENABLE_TEMPLATE_COLOR)
    		line[lineNum] = flnWithTemplateColorAndMultiLineModePrintAppendLine(pline);
    	else
    		line[lineNum] = flnWithMultiLineModePrintAppendLine(pline);
        curLine = curLine + 1;
    }
    
    /**
     * Paging loop for normal mode. Each pass prints the head when a page starts and one copy of
     * the body for rowsPerLine rows. It then checks whether the next pass would overflow the page
     * or whether the group key changes. If so, it prints the tail (or a closing border line), adds
     * the page marker, and with side-by-side pages skips the rows those pages used. After the last
     * row it closes any open page with the tail and appends the picture line.
     */
    private boolean fPDw(int beginRow, int endRow) throws Exception
    {
        String vtmp1 = "", vtmp2 = "";
        int i = 0;
        boolean vb = true,vc=true;
        fOpen();
        // Page-total slots must exist before any body line adds into them.
        findTotalByPageVarible();
        dwCurRow = beginRow;
        if (!showHeaderForEachPage)
        {
        	// When the head is printed once, it goes at the very top here, and the per-page head
        	// branch below is skipped.
        	for (i = 0; i < DsHead.rowCount(); i++)
        		fPln(DsHead.getString(i, "gs"));
        }
        int j;
        do
        {

            for (j=0;j<DsTail.rowCount() && DsTail.getString(j, "gs").indexOf("$")<=0;j++);
            // With printFooter true, reaching endRow (the grand-total row when initDwForGrp added
            // one) skips the body pass and forces the page to close, so the tail prints instead.
            if ("true".equals(this.getPrintParm("printFooter").trim().toLowerCase()) ) 
            {
            	if(dwCurRow == endRow && j>=0)
            	{
            		vb = true;
            	}
            	else
            	{
            		if (curLine == 0)
            		{
            			// A new page starts its page totals at zero.
            			for (i = 1; i <= totalByPageVaribleNum; i++)
            				totalByPageVaribleValue[i] = 0;
            			if (showHeaderForEachPage)
            			{
	            			for (i = 0; i < DsHead.rowCount(); i++)
            					fPln(DsHead.getString(i, "gs"));
            			}
                        firstRowofAPage = true;
            		}
            		
            		for (i = 0; i < DsBody.rowCount(); i++)
            		{
            			// Without a per-page head, the first body line of each later page has its
            			// ├ ┼ ┤ junctions turned into top corners, so the table reopens with a top
            			// border.
            			if(showHeaderForEachPage == false && firstRowofAPage == true && curPage>1 && i==0) //替换首行头尾
            			{
                			String pline = DsBody.getString(i, "gs");
                			pline = replaceStringForHeader(pline);
                			fPln(pline);
            			}
            			else
            			{
                			fPln(DsBody.getString(i, "gs"));
            			}
            		}
            		vb = false;           
            		vc = false;
            		// The page breaks before the next pass would overflow. With 60 lines per page,
            		// body 2 and tail 3, the break comes once curLine reaches 56, since 56 + 2 + 3
            		// = 61.
            		if (showFooterForEachPage)
            		{
	            		if (linePerPage > 0 && curLine + DsBody.rowCount() + DsTail.rowCount() > linePerPage)
	            		{
	            			vb = true;
	            		}
            		}
            		else
            		{
	            		if (linePerPage > 0 && curLine + DsBody.rowCount() > linePerPage)
	            		{
	            			vb = true;
	            		}
            		}
	            	// Group page break: the key of the row just printed (index dwCurRow - 1) is
	            	// compared with the next row's key. A change closes the page, and vc restarts
	            	// numbering at 1.
	            	if (newPageOnGroupBreak && !"".equals(grpKey) && pagesPerLine == 1)
	            	{
	            		if (dwCurRow < DsToPrint.rowCount())
	            		{
	                    	vtmp1 = DsToPrint.getString(dwCurRow - 1, grpKey);
	                    	vtmp2 = DsToPrint.getString(dwCurRow, grpKey);
	                    	if (vtmp1 == null) vtmp1 = "";
	                    	if (vtmp2 == null) vtmp2 = "";
	                    	if (!vtmp1.equals(vtmp2))
	                    	{
	                    		vb = true;
	                    		vc = true;
	                    	}
	                    }
	            	}
            	}
            } 
            else 
            {
	            // curLine==0,新的一页
	            if (curLine == 0)
	            {
	                for (i = 1; i <= totalByPageVaribleNum; i++)
	                    totalByPageVaribleValue[i] = 0;
                	if (showHeaderForEachPage)
                	{
		                for (i = 0; i < DsHead.rowCount(); i++)
		                    fPln(DsHead.getString(i, "gs"));
		                    
                	}	
                    firstRowofAPage = true;
	            }
	            for (i = 0; i < DsBody.rowCount(); i++)
	            {
	            	if(showHeaderForEachPage == false && firstRowofAPage == true && curPage>1 && i==0) //替换首行头尾
        			{
            			String pline = DsBody.getString(i, "gs");
            			pline = replaceStringForHeader(pline);
                		fPln(pline);
	                }
            		else
            		{
                		fPln(DsBody.getString(i, "gs"));
            		}
	            }

	            vb = false;           
	            vc = false;
	            
	            if (showFooterForEachPage)
	            {
	            	if (linePerPage > 0 && curLine + DsBody.rowCount() + DsTail.rowCount() > linePerPage)
	                    vb = true;
	            }
	            else
	            {
	            	if (linePerPage > 0 && curLine + DsBody.rowCount() > linePerPage)
	                    vb = true;
	            }
	            if (newPageOnGroupBreak && !"".equals(grpKey) && pagesPerLine == 1)
	            	if (dwCurRow < DsToPrint.rowCount())
	            	{
	                    vtmp1 = DsToPrint.getString(dwCurRow - 1, grpKey);
	                    vtmp2 = DsToPrint.getString(dwCurRow, grpKey);
	                    if (vtmp1 == null) vtmp1 = "";
	                    if (vtmp2 == null) vtmp2 = "";
	                    if (!vtmp1.equals(vtmp2))
	                    {
	                    	vb = true;
	                    	vc = true;
	                    }
	                }
            }
            if (vb)
            {
                if (showFooterForEachPage)
                {
	
            		// On the last page at the last row, the rows set aside are merged back into
            		// the tail before it prints.
            		if(this.isInsertInLastPageTail && curPage == totalPage && dwCurRow == endRow)
	            	{
	            		DsTail = insertLastPageTailInsertions(DsTail, lastPageTailInsertions);
	            	}
            		for (i = 0; i < DsTail.rowCount(); i++)
            		{
            			fPln(DsTail.getString(i, "gs"));
						// On the last page, after a tail line holding a '$' total, the last two
						// body lines are rendered again for the current row.
						if(DsTail.getString(i, "gs").indexOf("$")>0 && "true".equals(this.getPrintParm("printFooter").trim().toLowerCase()) )
						{
							if(curPage == totalPage && dwCurRow == endRow)// 处理打印合计之后再打印合计下面的展开部分
							{
								if(DsBody.rowCount()>1){				
									fPln(DsBody.getString(DsBody.rowCount()-2, "gs"));	
								}
								fPln(DsBody.getString(DsBody.rowCount()-1, "gs")); 
							}
						}
            		}
            	}
                else
                {
                	// Without a per-page tail, the page closes with the first body line turned
                	// into a bottom border (├ ┼ ┤ become └ ┴ ┘).
                	if(DsBody.rowCount()>0)
                	{
	                	String line = DsBody.getString(0, "gs");
	                	line = replaceStringForFooter(line);
	                	fPln(line);
                	}
                }
                // rooterString prints once, at the end of the last page.
                if (!"".equals(rooterString) && curPage == totalPage && dwCurRow == endRow)
                    fPln(rooterString);
                changePage();
                if (vc)
                {
                    curPage = 1;
                }
                // This pass printed pagesPerLine pages, so the rows of the other pages are
                // skipped. With 26 rows per page and 2 pages per line, 26 extra rows are skipped.
                dwCurRow = dwCurRow + rowPerPage * (pagesPerLine - 1);
            }
            dwCurRow = dwCurRow + rowsPerLine;
            firstRowofAPage = false;
        } while (dwCurRow<=endRow);
        // Steps back to the last row actually printed.
        dwCurRow = dwCurRow - rowsPerLine;
        if(this.isInsertInLastPageTail)
        {
        	DsTail = insertLastPageTailInsertions(DsTail, lastPageTailInsertions);
		}
        // An open page (curLine > 0) gets the tail and a page marker. If the page was already
        // closed and tails are not per page, the tail prints once more with its first line turned
        // into a top border and ┴ straightened to ─.
        if(curLine >0){
        	for (i = 0; i < DsTail.rowCount(); i++)
        		{
        			fPln(DsTail.getString(i, "gs"));
        		}
        	changePage();
        }else if(!showFooterForEachPage){
        	for (i = 0; i < DsTail.rowCount(); i++)
        	{
        		if(i==0){
                	String pline = DsTail.getString(i, "gs");
                	pline = replaceStringForDetail(pline);
                	fPln(pline);
        		}else{
    			fPln(DsTail.getString(i, "gs"));
        		}
        	}
        	changePage();
        }
        // The picture settings line goes last, after all page markers.
        if (this.isPrintColumnPic)
		{
			this.appendColumnPicToprintResult(columnPicInfos);
		}
        return true;
    }
    /**
     * Multi-line counterpart of fPDw with the same paging rules, rendering through the multi-line
     * renderers. After each body pass it repeats the last body line as continuation lines until no
     * multi-line column has text left, then clears the column leftovers before the next row.
     */
    private boolean fPDwWithMultiLineMode(int beginRow, int endRow) throws Exception
    {
        String vtmp1 = "", vtmp2 = "";
        int i = 0;
        boolean vb = true,vc=true;
        fOpen();
        findTotalByPageVarible();
        dwCurRow = beginRow;
        if (!showHeaderForEachPage)
        {
        	for (i = 0; i < DsHead.rowCount(); i++)
        		fPlnWithMultiLineMode(DsHead.getString(i, "gs"));
        }
        int j;
        do
        {

            for (j=0;j<DsTail.rowCount() && DsTail.getString(j, "gs").indexOf("$")<=0;j++);
            if ("true".equals(this.getPrintParm("printFooter").trim().toLowerCase()) ) 
            {
            	if(dwCurRow == endRow && j>=0)
            	{
            		vb = true;
            	}
            	else
            	{
            		if (curLine == 0)
            		{
            			for (i = 1; i <= totalByPageVaribleNum; i++)
            				totalByPageVaribleValue[i] = 0;
            			if (showHeaderForEachPage)           				
            			{
	            			for (i = 0; i < DsHead.rowCount(); i++)
            					fPlnWithMultiLineMode(DsHead.getString(i, "gs"));
            			}
                        firstRowofAPage = true;
            		}
            		
            		for (i = 0; i < DsBody.rowCount(); i++)
            		{
            			if(showHeaderForEachPage == false && firstRowofAPage == true && curPage>1 && i==0) //替换首行头尾
            			{
                			String pline = DsBody.getString(i, "gs");
                			pline = replaceStringForHeader(pline);
                			fPlnWithMultiLineMode(pline);
            			}
            			else
            			{
                			fPlnWithMultiLineMode(DsBody.getString(i, "gs"));
            			}
            		}
            		
            		// Each continuation line may split its text again and set the flag, so the
            		// loop runs as long as the longest leftover needs. A 25-character text in a
            		// plain 10-column field takes three lines in total.
            		while(isMultiLinePrint)
            		{
            			isMultiLinePrint = false;
            			fPlnWithMultiLineModePrintAppendLine(DsBody.getString(DsBody.size()-1, "gs"));
            		}
            		// Column leftovers are cleared so nothing carries into the next data row.
            		// Multi-line variable leftovers are kept.
            		multiLinePrintData.clear();
            		vb = false;           
            		vc = false;
            		
            		if (showFooterForEachPage)
            		{
	            		if (linePerPage > 0 && curLine + DsBody.rowCount() + DsTail.rowCount() > linePerPage)
	            		{
	            			vb = true;
	            		}
            		}
            		else
            		{
	            		if (linePerPage > 0 && curLine + DsBody.rowCount() > linePerPage)
	            		{
	            			vb = true;
	            		}
            		}
	            	if (newPageOnGroupBreak && !"".equals(grpKey) && pagesPerLine == 1)
	            	{
	            		if (dwCurRow < DsToPrint.rowCount())
	            		{
	                    	vtmp1 = DsToPrint.getString(dwCurRow - 1, grpKey);
	                    	vtmp2 = DsToPrint.getString(dwCurRow, grpKey);
	                    	if (vtmp1 == null) vtmp1 = "";
	                    	if (vtmp2 == null) vtmp2 = "";
	                    	if (!vtmp1.equals(vtmp2))
	                    	{
	                    		vb = true;
	                    		vc = true;
	                    	}
	                    }
	            	}
            	}
            } 
            else 
            {
	            // curLine==0,新的一页
	            if (curLine == 0)
	            {
	                for (i = 1; i <= totalByPageVaribleNum; i++)
	                    totalByPageVaribleValue[i] = 0;
                	if (showHeaderForEachPage)
                	{
		                for (i = 0; i < DsHead.rowCount(); i++)
		                    fPlnWithMultiLineMode(DsHead.getString(i, "gs"));
		                    
                	}	
                    firstRowofAPage = true;
	            }
	            for (i = 0; i < DsBody.rowCount(); i++)
	            {
	            	if(showHeaderForEachPage == false && firstRowofAPage == true && curPage>1 && i==0) //替换首行头尾
        			{
            			String pline = DsBody.getString(i, "gs");
            			pline = replaceStringForHeader(pline);
                		fPlnWithMultiLineMode(pline);
	                }
            		else
            		{
                		fPlnWithMultiLineMode(DsBody.getString(i, "gs"));
            		}
	            }

	            while(isMultiLinePrint)
	            {
	            	isMultiLinePrint = false;
	            	fPlnWithMultiLineModePrintAppendLine(DsBody.getString(DsBody.size()-1, "gs"));
	            }
	            multiLinePrintData.clear();
	            vb = false;           
	            vc = false;
	            
	            if (showFooterForEachPage)
	            {
	            	if (linePerPage > 0 && curLine + DsBody.rowCount() + DsTail.rowCount() > linePerPage)
	                    vb = true;
	            }
	            else
	            {
	            	if (linePerPage > 0 && curLine + DsBody.rowCount() > linePerPage)
	                    vb = true;
	            }
	            if (newPageOnGroupBreak && !"".equals(grpKey) && pagesPerLine == 1)
	            	if (dwCurRow < DsToPrint.rowCount())
	            	{
	                    vtmp1 = DsToPrint.getString(dwCurRow - 1, grpKey);
	                    vtmp2 = DsToPrint.getString(dwCurRow, grpKey);
	                    if (vtmp1 == null) vtmp1 = "";
	                    if (vtmp2 == null) vtmp2 = "";
	                    if (!vtmp1.equals(vtmp2))
	                    {
	                    	vb = true;
	                    	vc = true;
	                    }
	                }
            }
            if (vb)
            {
                if (showFooterForEachPage)
                {

	            	if(this.isInsertInLastPageTail && curPage == totalPage && dwCurRow == endRow)
	            	{
	            		DsTail = insertLastPageTailInsertions(DsTail, lastPageTailInsertions);
	            	}
            		for (i = 0; i < DsTail.rowCount(); i++)
            		{
            			fPlnWithMultiLineMode(DsTail.getString(i, "gs"));
						if(DsTail.getString(i, "gs").indexOf("$")>0 && "true".equals(this.getPrintParm("printFooter").trim().toLowerCase()) )
						{
							if(curPage == totalPage && dwCurRow == endRow)// 处理打印合计之后再打印合计下面的展开部分
							{
								if(DsBody.rowCount()>1){				
									fPlnWithMultiLineMode(DsBody.getString(DsBody.rowCount()-2, "gs"));	
								}
								fPlnWithMultiLineMode(DsBody.getString(DsBody.rowCount()-1, "gs")); 
							}
						}
            		}
            	}
                else
                {
                	if(DsBody.rowCount()>0)
                	{
	                	String line = DsBody.getString(0, "gs");
	                	line = replaceStringForFooter(line);
	                	fPlnWithMultiLineMode(line);
                	}
                }
                if (!"".equals(rooterString) && curPage == totalPage && dwCurRow == endRow)
                    fPlnWithMultiLineMode(rooterString);
                changePage();
                if (vc)
                {
                    curPage = 1;
                }
                dwCurRow = dwCurRow + rowPerPage * (pagesPerLine - 1);
            }
            dwCurRow = dwCurRow + rowsPerLine;
            firstRowofAPage = false;
        } while (dwCurRow<=endRow);
        dwCurRow = dwCurRow - rowsPerLine;
        if(this.isInsertInLastPageTail)
        {
        	DsTail = insertLastPageTailInsertions(DsTail, lastPageTailInsertions);
		}
        if(curLine >0){
        	for (i = 0; i < DsTail.rowCount(); i++)
        		{
        			fPlnWithMultiLineMode(DsTail.getString(i, "gs"));
        		}
        	changePage();
        }else if(!showFooterForEachPage){
        	for (i = 0; i < DsTail.rowCount(); i++)
        	{
        		if(i==0){
                	String pline = DsTail.getString(i, "gs");
                	pline = replaceStringForDetail(pline);
                	fPlnWithMultiLineMode(pline);
        		}else{
    			fPlnWithMultiLineMode(DsTail.getString(i, "gs"));
        		}
        	}
        	changePage();
        }
        if (this.isPrintColumnPic)
		{
			this.appendColumnPicToprintResult(columnPicInfos);
		}
        return true;
    }
    
    /**
     * Turns a separator row into a top border and straightens ┴ into ─. It is used for the tail
     * printed after the final page was already closed.
     */
    private String replaceStringForDetail(String pline)
    {
    	return pline.replace('├','┌').replace('┼','┬').replace('┤','┐').replace('┴','─');
    }
    
    /**
     * Turns a separator row into a top border (├┼┤ become ┌┬┐).
     */
    private String replaceStringForHeader(String pline)
    {
    	return pline.replace('├','┌').replace('┼','┬').replace('┤','┐');
    }
    
    /**
     * Turns a separator row into a bottom border (├┼┤ become └┴┘).
     */
    private String replaceStringForFooter(String pline)
    {
		return pline.replace('├','└').replace('┼','┴').replace('┤','┘');
	}
    

    /**
     * Reads a 'name=value' setting from the settings rows, where entries are separated by ';'. The
     * name matches case-insensitively, the value keeps its case and is trimmed, and the first row
     * containing the name wins; a missing name gives empty text. The row
     * "groupKey=dw;newPageOnGroupBreak=true" gives "dw" for groupkey.
     */
    private String getPrintParm(String paraName) throws Exception
    {
        int i = 0, j = 0, k = 0;
        String vstr = "";

        if (paraName == null)
            return "";

        for (i = 0; i < DsComment.rowCount(); i++)
        {
            paraName = paraName.trim().toLowerCase();
            vstr = DsComment.getString(i, "gs");
            if (vstr == null)
                continue;
            // Wrapping the row in ';' lets the first and last entries match like the others and
            // guarantees a closing ';'.
            vstr = ";" + vstr + ";";
            j = vstr.toLowerCase().indexOf(";" + paraName + "=");
            if (j >= 0)
            {
                j = j + (";" + paraName + "=").length();
                k = vstr.indexOf(";", j);
                if (k < 0)
                    return "";
                vstr = vstr.substring(j, k);
                return vstr.trim();
            }
        }
        return "";
    }

    /**
     * A setting that is absent or empty yields pDefaultValue.
     */
    private String getPrintParm(String paraName, String pDefaultValue) throws Exception
    {
        String paraValue;
        paraValue = getPrintParm(paraName);
        if ("".equals(paraValue) || paraValue == null)
        {
            return pDefaultValue;
        } else
        {
            return paraValue;
        }
    }

    /**
     * Inserts a subtotal row into DsToPrint after (or before) each run of equal group keys and,
     * with printFooter true, a grand-total row at the end. Every inserted row gets pagetotal "0"
     * so page totals skip it. Nothing happens unless columnsOnGroupLine is set.
     */
    private void initDwForGrp() throws Exception
    {
        if ("".equals(columnsOnGroupLine)){
        	return;
        }
        String[] vdecCol = new String[1000];
        String[] vcharCol = new String[1000];
        String vstr = "", vtmp = "";
        int i = 0, startRowofGroup = 0, endRowofGroup = 0;
        int vdecColNum = 0, vcharColNum = 0;
        int m = 0, n = 0;
        double vhj = 0, vdec = 0;
        boolean vPrintGroupLine = true;
        int pos = 0;
        char vtype = ' ';
        autoPageTotal = true;
        // Inserted rows are recognised by pagetotal "0", so without a string pagetotal column no
        // grouping or grand total is built.
        if (DsToPrint.getTypeList().indexOf("pagetotal:s")<0)
        {
        	error("   错误:因为没有字符型列pagetotal,无法分组合计!");
            return;
        }
        // Rows already marked "0" by an earlier print of the same store are deleted first, so
        // totals are not inserted twice.
        for (i = DsToPrint.rowCount() - 1; i >= 0; i--)
            if ("0".equals(DsToPrint.getString(i, "pagetotal")))
                DsToPrint.delRow(i);

        // The group key is added to the listed columns so each group row also shows its key. Names
        // are sorted by type into 1-based arrays: numeric columns are summed, string columns
        // copied from the run's first row, and any other type stops the parsing with an error.
        vstr = columnsOnGroupLine.trim().toLowerCase() + "," + grpKey + ",";
        vdecColNum = 0;
        vcharColNum = 0;
        while (vstr.length() > 0)
        {
            i = vstr.indexOf(",");
            if (i < 0)
                break;
            vtmp = vstr.substring(0, i).trim();
            vstr = vstr.substring(i + 1);
            if ("".equals(vtmp))
            	continue;
            pos = DsToPrint.getTypeList().indexOf(vtmp);
            pos = DsToPrint.getTypeList().indexOf(":", pos + 1);
            vtype = DsToPrint.getTypeList().charAt(pos + 1);
            switch(vtype)
            {
                case 'n': 
                    vdecColNum++;
                    vdecCol[vdecColNum] = vtmp;
                    break;
                case 's':
                    vcharColNum++;
                    vcharCol[vcharColNum] = vtmp;
                    break;
                default:
                    error("  列" + vtmp + "的类型是" + vtype + ",系统不支持这样的列放在分组行上！");
                    vstr = "";
            }
        }

        if (!"".equals(grpKey)){
	        if ("false".equals(this.getPrintParm("printGroupLine").trim().toLowerCase()))
	        {
	        	vPrintGroupLine = false;
	        }
	        else
	        {
	        	vPrintGroupLine = true;
	        }
	        // Both indexes start at -1, and each pass begins one row past the previous run.
	        startRowofGroup = -1;
	        endRowofGroup = -1;
	        while (vPrintGroupLine)
	        {
	            endRowofGroup++;
	            startRowofGroup = endRowofGroup;
	            if (startRowofGroup >= DsToPrint.rowCount())
	                break;
	            vstr = DsToPrint.getString(startRowofGroup, grpKey);
	            if (vstr == null) vstr = "";
	            // The run extends while the next row's key equals the first one. Null keys count
	            // as empty text.
	            while (endRowofGroup < DsToPrint.rowCount())
	            {
	                endRowofGroup++;
	                if (endRowofGroup >= DsToPrint.rowCount())
	                	vtmp = "";
	                else
	                {
	                    vtmp = DsToPrint.getString(endRowofGroup, grpKey);
	                    if(vtmp == null) vtmp = "";    
	                }
	                if (!vtmp.equals(vstr))
	                {
	                    endRowofGroup--;
	                    break;
	                }
	            
	            }
	            // The group row goes before the run, shifting the run down by one, or after it.
	            // Keys A,A,B become A,A,total,B,total.
	            if (groupLineOnHead)
	            {
	                i = startRowofGroup;
	                startRowofGroup++;
	                endRowofGroup++;
	                DsToPrint.insertRowWithDefaultColumns(i);
	            } 
	            else
	            {
	                i = endRowofGroup + 1;
	                if (endRowofGroup<DsToPrint.rowCount()-1){ 
	                	DsToPrint.insertRowWithDefaultColumns(i);
	                }
	                else{ 
	                DsToPrint.addRowWithDefaultColumns();
	                }
	            }
	            if (!"".equals(columnNameForRows))
	            {
		        	pos = DsToPrint.getTypeList().indexOf(columnNameForRows);
		            pos = DsToPrint.getTypeList().indexOf(":", pos + 1);
		            vtype = DsToPrint.getTypeList().charAt(pos + 1);
		            switch(vtype)
		            {
		                case 's': 
		                case 'n':
			                // Stores the number of rows in the run, for example 2 for a run of two
			                // rows.
			                DsToPrint.put(i, columnNameForRows, endRowofGroup - startRowofGroup + 1);
		                    break; 
		                default:
		                    error("  列" + vtmp + "的类型是" + vtype + ",系统分组行数放在这样的列上！");
		                    vstr = "";
		            }
	            }
	            DsToPrint.put(i, "pagetotal", "0"); //分组合计行标记为0
	            for (m = 1; m <= vdecColNum; m++)
	            {
	                vhj = 0;
	                for (n = startRowofGroup; n <= endRowofGroup; n++)
	                {
	                    vdec = DsToPrint.getDouble(n, vdecCol[m]);
	                    vhj = vhj + vdec;
	                }
	                DsToPrint.put(i, vdecCol[m], vhj);
	            }
	
	            for (m = 1; m <= vcharColNum; m++)
	            {
	                DsToPrint.put(i, vcharCol[m], DsToPrint.getString(startRowofGroup, vcharCol[m]));
	            }
	
	            if (!"".equals(staticColumnOnGroup))
	            {
		            pos=DsToPrint.getTypeList().indexOf(staticColumnOnGroup);
		            pos=DsToPrint.getTypeList().indexOf(":",pos+1);
		            vtype=DsToPrint.getTypeList().charAt(pos+1);
		            if(vtype!='s'){
		            	throw new AppException("存放分组静态文字的列【"+staticColumnOnGroup+"】必须是String类型！当前类型为【"+vtype +"】!");
		            }else{
		                DsToPrint.put(i, staticColumnOnGroup, staticValueOnGroup);
		            }
	            }
	            // Skips the inserted trailing row so the next run starts after it. With head rows,
	            // the shift above has already done that.
	            if (!groupLineOnHead)
	            {
	                endRowofGroup++;
	            }
	        }
        }
        // The grand-total row is built only when printFooter is true.
        if(!"true".equals(this.getPrintParm("printFooter").trim().toLowerCase()) )
    	{
    		return;
    	}
    	DsToPrint.addRowWithDefaultColumns();
    	String vtypelist = DsToPrint.getTypeList() + ",";
    	// Initialises each column of the new last row by walking the "name:type" pairs of the type
    	// list: numeric columns become 0, all others null.
    	while(true)
    	{
    		if( null == vtypelist ) vtypelist = "";
    		if("".equals(vtypelist.trim())) 
    			break;
    		String vtypestr = vtypelist.substring(0, vtypelist.indexOf(","));
    		vtypelist = vtypelist.substring(vtypelist.indexOf(",") + 1);
    		String vtypename = vtypestr.substring(vtypestr.indexOf(":") + 1);
    		String vtypevalue = vtypestr.substring(0, vtypestr.indexOf(":"));
    		switch(vtypename.charAt(0)){
    		case 'n':
    			DsToPrint.put(DsToPrint.rowCount() - 1, vtypevalue, 0);
    			break;
    		default:
    			DsToPrint.put(DsToPrint.rowCount() - 1, vtypevalue, null);
    			break;
    		}
    	}
    	int rows = DsToPrint.rowCount();
    	DsToPrint.put(rows-1, "pagetotal", "0"); 
    	if(!"".equals(columnNameForRows))
    	{
    		vhj = 0.0;
    		// Counts detail rows only, that is rows whose pagetotal is not "0", so group rows are
    		// not counted.
    		for(n=0;n < DsToPrint.rowCount()-1;n++)
    		{
    			vtmp = DsToPrint.getString(n, "pagetotal");
	            if (vtmp == null) vtmp = "";
	            if (!"0".equals(vtmp))
	                vhj += 1;
    		}
			pos = DsToPrint.getTypeList().indexOf(columnNameForRows);
            pos = DsToPrint.getTypeList().indexOf(":", pos + 1);
            vtype = DsToPrint.getTypeList().charAt(pos + 1);
            switch(vtype)
            {
                case 's': 
                case 'n':
	                DsToPrint.put(rows-1, columnNameForRows, vhj);
                    break; 
                default:
                    error("  列" + vtmp + "的类型是" + vtype + ",系统分组行数放在这样的列上！");
                    vstr = "";
            }
    	}
    	// Grand totals sum detail rows only, so subtotals are not counted twice.
    	for(m = 1; m <= vdecColNum; m++)
        {
            vhj = 0;
            for(n = 0; n < DsToPrint.rowCount() - 1; n++)
            {
            	vtmp = DsToPrint.getString(n, "pagetotal");
	            if(vtmp == null) vtmp = "";
	            if(!"0".equals(vtmp)){
	                vdec = DsToPrint.getDouble(n, vdecCol[m]);
	                vhj = vhj + vdec;
	            }
            }
            DsToPrint.put(rows-1, vdecCol[m], vhj);
        }
    	
        if(!"".equals(staticColumnOnGroup))
        {
            pos = DsToPrint.getTypeList().indexOf(staticColumnOnGroup);
            pos = DsToPrint.getTypeList().indexOf(":", pos + 1);
            vtype = DsToPrint.getTypeList().charAt(pos + 1);
            if(vtype == 's')
            {
            	// Footer text comes from staticValueOnFooter, default 合计. A non-string column is
            	// reported here instead of throwing as it does for group rows.
            	vtmp = this.getPrintParm("staticValueOnFooter");
        		if("".equals(vtmp)){vtmp = "合计";}
            	DsToPrint.put(rows-1, staticColumnOnGroup, vtmp);
            }
            else
            	error("   存放分组静态文字的列" + staticColumnOnGroup + "必须是char型！不能是" + vtype);
        }
        
    }

    /**
     * Appends '`' after each character with code 128 or above, so width arithmetic counts such a
     * character as two columns. "A中" becomes "A中`" with length 3, and null gives empty text.
     */
    private String c2b(String str)
    {
        String vtmp="";
        String strBuffer="";
        if (str==null)
        	return "";
        for (int i=0;i<str.length();i++){
        	vtmp=str.substring(i,i+1);
        	if (vtmp.charAt(0)>=128)
        	{
        		strBuffer=strBuffer+vtmp+"`";
        	}
        	else
        	{
        		strBuffer=strBuffer+vtmp;
        	}
        }
        return strBuffer;
    }

    /**
     * Removes every '`', including any backtick in the data itself.
     */
    private String b2c(String str)
    {
        if (str==null)
            return "";
        return str.replaceAll("`","");
    }
    /**
     * Copies the buffer into a DataStore with line text in nr and a 0-based index in xh. The
     * paper_width and paper_length settings go on the first row as width and length.
     */
    public DataStore getReport() throws Exception
    {
    	DataStore DsTmp = new DataStore();
    	DsTmp.setTypeList("nr:s,xh:n");
    	int i=0;
    	for(i=1;i<=lineNum;i++){
    		DsTmp.addRow();
    		DsTmp.put(i-1,"nr",line[i]);
    		DsTmp.put(i-1,"xh",i-1);
    	}
    	DsTmp.put(0,"width",this.getPrintParm("paper_width"));
    	DsTmp.put(0,"length",this.getPrintParm("paper_length"));
    	return DsTmp;
    }

    /**
     * Returns the printed lines in order. If nothing has been printed yet, it first prints a
     * one-row dummy store so a template without data still renders.
     */
    public String[] getResult() throws Exception
    {
	    if(lineNum == 0)
    	{
        	DsDual = new DataStore();
        	DsDual.setTypeList("name:s");
        	DsDual.addRow();
        	this.printDw(DsDual, 0, 0);
    	}
        String[] result=new String[lineNum];
        for (int i=1;i<=lineNum;i++)
        	result[i-1]=line[i];
        return result;
    }
    
	/**
	 * For each #COLUMN_SUM setting, sums columnname over every row (a row without the item counts
	 * 0) and formats the sum with DecimalFormat(summask). The result is stored as variable
	 * sumname. Values 1.5 and 2 with #.00 give "3.50"; a zero sum gives ".00", which the renderers
	 * turn into 0.00.
	 */
	private void printColumnSum(DataStore pDw) throws AppException
	{
		for (int i = 0; i < printColumnSumInfos.size(); i++)
		{
			String columnName = printColumnSumInfos.getString(i, "columnname");
			String sumName = printColumnSumInfos.getString(i, "sumname");
			String sumMask = printColumnSumInfos.getString(i, "summask");
			
			//统计合计  按summask 格式化
			double columnSum = 0;
			for(int j=0;j<pDw.size();j++){
				double columnData = 0;
				if(pDw.containsItem(j, columnName)){
					columnData = pDw.getDouble(j, columnName);
				}
				columnSum += columnData;
			}
			try {
				
				DecimalFormat format = new DecimalFormat(sumMask);
				putValue(sumName,format.format(columnSum));
				
			} catch (Exception e) 
			{
				throw new AppException(e);
			}

		}
	}
	
	/**
	 * Parses each #COLUMN_SUM{key=value,...} block into a row.
	 * #COLUMN_SUM{columnname=je,sumname=hj} gives columnname je, sumname hj and the default
	 * summask #.00. columnname and sumname are required.
	 */
	private DataStore genPrintColumnSumInfosFromPrintModel(String fileContent) throws AppException
	{
		// The non-greedy match ends each block at its first '}', so a value cannot contain '}'.
		Pattern pattern = Pattern.compile("(#COLUMN_SUM)\\{(.*?)\\}");
		Matcher matcher= pattern.matcher(fileContent);
		
		DataStore columnSumInfos = new DataStore();
		while(matcher.find())
		{
			String info = matcher.group(2).trim();
			String[] infoArr = info.split(",");
			
			DataObject infoObject = new DataObject();
			for(String field : infoArr)
			{
				infoObject.put(field.split("=")[0], field.split("=")[1]);
			}
			
			columnSumInfos.addRow(infoObject);
		}
		
		for(int i=0;i<columnSumInfos.size();i++)
		{
			if(!columnSumInfos.containsItem(i, "columnname"))
			{
				throw new AppException("打印模板配置【  #COLUMN_SUM{} 】使用不正确，请检查！ ");
			}
			if(!columnSumInfos.containsItem(i, "sumname"))
			{
				throw new AppException("打印模板配置【  #COLUMN_SUM{} 】使用不正确，请检查！ ");
			}
			if(!columnSumInfos.containsItem(i, "summask"))
			{
				columnSumInfos.put(i, "summask", "#.00");
			}
		}
		
		return columnSumInfos;
	}
	
	/**
	 * Removes the blocks with the same pattern that read them.
	 */
	private String removePrintColumnSumConfig(String fileContent)
	{
		return fileContent.replaceAll("(#COLUMN_SUM)\\{(.*?)\\}", "");
	}
	
	/**
	 * Appends one last line "#COLUMN_PIC<json>" carrying the picture settings and their cell maps,
	 * counted like a printed line.
	 */
	private void appendColumnPicToprintResult(DataStore columnPicInfos) throws AppException
	{
		lineNum = lineNum + 1;
		line[lineNum] = "#COLUMN_PIC<" + columnPicInfos.toJSON() + ">";
		curLine = curLine + 1;
	}
	
	/**
	 * Maps each row's cell to the key column + row index (photo0, photo1 and so on), matching the
	 * placeholders written by configPrintDsWithColumnPic.
	 */
	private DataObject extractColumnPicBase64s(DataStore DsToPrint, String column) throws AppException
	{
		DataObject columnPicBase64Datas = new DataObject();
		
		for(int i=0;i<DsToPrint.size();i++)
		{
			columnPicBase64Datas.put(column+i, DsToPrint.getString(i, column));
		}
		
		return columnPicBase64Datas;
	}
	
	/**
	 * Reads #COLUMN_PIC{key=value,...} blocks into rows without checking keys. The 'column' key
	 * names the picture column.
	 */
	private DataStore extractColumnPicInfos(String fileContent) throws AppException
	{
		Pattern pattern = Pattern.compile("(#COLUMN_PIC)\\{(.*?)\\}");
		Matcher matcher= pattern.matcher(fileContent);
		
		DataStore columnPicInfos = new DataStore();
		while(matcher.find())
		{
			String info = matcher.group(2).trim();
			String[] infoArr = info.split(",");
			
			DataObject infoObject = new DataObject();
			for(String field : infoArr)
			{
				infoObject.put(field.split("=")[0], field.split("=")[1]);
			}
			
			columnPicInfos.addRow(infoObject);
		}
		
		return columnPicInfos;
	}

	private String removeColumnPicInfos(String fileContent)
	{
		return fileContent.replaceAll("(#COLUMN_PIC)\\{(.*?)\\}", "");
	}
	
	private boolean isConfigColumnPicInTxtModel(String fileContent)
	{
		return fileContent.indexOf("#COLUMN_PIC")>-1;
	}
	
	/**
	 * Works on a clone. Each picture column's original values are saved into columnPicInfos as
	 * JSON under base64s_map, and every cell is replaced by "{cp:" + column + row index + "}", so
	 * row 0 of photo becomes {cp:photo0}.
	 */
	private DataStore configPrintDsWithColumnPic(DataStore printDs) throws AppException
	{
		DataStore retPrintDs = printDs.clone();
		
		for(int h=0;h<columnPicInfos.size();h++)
        {
			String column = columnPicInfos.getString(h, "column");
			DataObject columnPicBase64s = extractColumnPicBase64s(retPrintDs, column);
			columnPicInfos.put(h, "base64s_map", columnPicBase64s.toJSON());
			
			for(int m=0;m<retPrintDs.size();m++)
			{
				retPrintDs.put(m, column, "{cp:"+column+m+"}");
			}
        }
		
		return retPrintDs;
	}
	
	/**
	 * Collects names from #VAR_MULTI_LINE_PRINT{a,b} blocks with a ':' prefix (":a", ":b") so they
	 * equal parsed ':a'-style variable placeholders. Entries are neither trimmed nor lowercased,
	 * while placeholder names are lowercased.
	 */
	private Set<String> genMultiLineVarsFromPrintModel(String fileContent)
	{
		Pattern pattern = Pattern.compile("(#VAR_MULTI_LINE_PRINT)\\{(.*?)\\}");
		Matcher matcher= pattern.matcher(fileContent);
		
		String columns = "";
		Set<String> set = new HashSet<String>();
		
		while(matcher.find())
		{
			columns = matcher.group(2).trim();
			String[] columnsArr = columns.split(",");
			for(String column : columnsArr)
				set.add(":"+column);
		}
		
		return set;
	}
	
	private String removeMultiLineVarsConfigFromPrintModel(String fileContent)
	{
		return fileContent.replaceAll("(#VAR_MULTI_LINE_PRINT)\\{(.*?)\\}", "");
	}
	
	
	/**
	 * Collects column names from #COLUMN_MULTI_LINE_PRINT{a,b} blocks as written. Placeholder
	 * names are compared after lowercasing.
	 */
	private Set<String> genMultiLineColumnsFromPrintModel(String fileContent)
	{
		Pattern pattern = Pattern.compile("(#COLUMN_MULTI_LINE_PRINT)\\{(.*?)\\}");
		Matcher matcher= pattern.matcher(fileContent);
		
		String columns = "";
		Set<String> set = new HashSet<String>();
		
		while(matcher.find())
		{
			columns = matcher.group(2).trim();
			String[] columnsArr = columns.split(",");
			for(String column : columnsArr)
				set.add(column);
		}
		
		return set;
	}
	
	private String removeMultiLinePrintaConfigFromPrintModel(String fileContent)
	{
		return fileContent.replaceAll("(#COLUMN_MULTI_LINE_PRINT)\\{(.*?)\\}", "");
	}
	
	/**
	 * Detects the last-page insertion marker anywhere in the raw template text.
	 */
	private boolean isInsertInLastPageTail(String filecontent)
	{
		return filecontent.indexOf("#INSERTION_LAST_PAGE_TAIL")>-1;
	}
	
	/**
	 * Collects tail rows from a line reading "#INSERTION_LAST_PAGE_TAIL{" through the next line
	 * reading "}", both marker lines included (compared after trimming). Several blocks are
	 * allowed, and an unclosed block throws.
	 */
	private DataStore extractLastPageTailInsertions(DataStore DsTail) throws AppException
	{
		DataStore insertions = new DataStore();
        
		boolean isInsertRow = false;
        for(int i=0;i<DsTail.size();i++)
        {
        	isInsertRow = DsTail.getString(i, "gs").trim().equals("#INSERTION_LAST_PAGE_TAIL{")?true:isInsertRow;
        	if(isInsertRow)
        	{
        		insertions.addRow(DsTail.getRow(i));
        	}
	        isInsertRow = DsTail.getString(i, "gs").trim().equals("}")?false:isInsertRow;
        }
	
	    if(isInsertRow)
	        throw new AppException("打印模板中标记 【 #INSERTION_LAST_PAGE_TAIL{} 】 未正确配置闭合符号【 } 】，请检查！");
		
		return insertions;
	}
	
	/**
	 * Keeps the tail rows outside the marked blocks, in xh order. An unclosed block throws.
	 */
	private DataStore removeLastPageTailInsertions(DataStore DsTail) throws AppException
	{
		DataStore tail = new DataStore();
		
        boolean isInsertRow = false;

        for(int i=0;i<DsTail.size();i++)
        {
        	isInsertRow = DsTail.getString(i, "gs").trim().equals("#INSERTION_LAST_PAGE_TAIL{")?true:isInsertRow;
        	if(!isInsertRow)
        	{
        		tail.addRow(DsTail.getRow(i));
        	}
        	isInsertRow = DsTail.getString(i, "gs").trim().equals("}")?false:isInsertRow;
        }
        
        if(isInsertRow)
        	throw new AppException("打印模板中标记 【 #INSERTION_LAST_PAGE_TAIL{} 】 未正确配置闭合符号【 } 】，请检查！");
        
        tail.sort("xh");
        return tail;
	}

	/**
	 * Merges the rows set aside back into the tail, sorted by xh so they return to their original
	 * positions, then drops the marker rows. When the row after a start marker contains '│', the
	 * row before the marker has its bottom corners turned into junctions (└┴┘ become ├┼┤) so the
	 * table runs on into the inserted rows. A '}' line is dropped only when it closes a block.
	 */
	private DataStore insertLastPageTailInsertions(DataStore DsTail, DataStore insertions) throws AppException
	{
		DsTail = DsTail==null?new DataStore():DsTail;
		
		if(insertions == null || insertions.size() < 1 )
			return DsTail;
		
		DataStore DsTailTmp = new DataStore();
		for(DataObject row:DsTail)
		{
			DsTailTmp.addRow(row);
		}
		for(DataObject insertion:insertions)
		{
			DsTailTmp.addRow(insertion);
		}
		DsTailTmp.sort("xh");
		
		for(int i=1;i<DsTailTmp.size()-1;i++)
		{
			if(DsTailTmp.getString(i, "gs").trim().equals("#INSERTION_LAST_PAGE_TAIL{"))
			{
				String beforeRowGs = DsTailTmp.getString(i-1, "gs");
				String afterRowGs = DsTailTmp.getString(i+1, "gs");
				for(int index=0;index<afterRowGs.length();index++)
				{
					if(afterRowGs.charAt(index)=='│')
					{
						beforeRowGs = beforeRowGs.replace('└', '├')
												 .replace('┴', '┼')
												 .replace('┘', '┤');
						break;
					}
				}
				DsTailTmp.put(i-1, "gs", beforeRowGs);
			}
		}
		
		DataStore retDsTail = new DataStore();
		boolean isMatchInsert = false;
		for(DataObject row:DsTailTmp)
		{
			if(!row.getString("gs").trim().equals("#INSERTION_LAST_PAGE_TAIL{")
			 &&!row.getString("gs").trim().equals("}"))
			{
				retDsTail.addRow(row);
			}
			
			isMatchInsert = row.getString("gs").trim().equals("#INSERTION_LAST_PAGE_TAIL{")?true:isMatchInsert;
			
			if(row.getString("gs").trim().equals("}"))
			{
				if(!isMatchInsert)
					retDsTail.addRow(row);
				isMatchInsert = false;
			}
		}
		
		retDsTail.sort("xh");
		
		return retDsTail;	
	}
    
	/**
	 * Parses the template text into rows with columns wz (section), jgtz, xh (order) and gs (line
	 * text), then splits them by wz: h head, b body, t tail, c settings. Each section is sorted by
	 * xh.
	 */
	public void loadPrintModel(String filecontent) throws Exception
	{
	    DataStore DsFormat = new DataStore();
	    DsFormat.setTypeList("wz:s,jgtz:s,xh:n,gs:s");
	    DsFormat.impFromString(filecontent);
	    DsHead = new DataStore(DsFormat.findAll("wz == h "));
	    DsBody = new DataStore(DsFormat.findAll("wz == b "));
	    DsTail = new DataStore(DsFormat.findAll("wz == t "));
	    DsComment = new DataStore(DsFormat.findAll("wz == c"));
	    DsHead.setTypeList(DsFormat.getTypeList());
	    DsBody.setTypeList(DsFormat.getTypeList());
	    DsTail.setTypeList(DsFormat.getTypeList());
	    DsComment.setTypeList(DsFormat.getTypeList());
	    if (DsHead.rowCount() + DsBody.rowCount() + DsTail.rowCount() + DsComment.rowCount() > 0)
	    {
	    	  DsHead = DsHead.sort("xh");
	    	  DsBody = DsBody.sort("xh");
	    	  DsTail = DsTail.sort("xh");
	    	  DsComment = DsComment.sort("xh");
	    }
	  }
	
	/**
	 * Finds a column's mask in ColumnPrintMask, written as name{mask}name{mask}; 'escp' and 'escq'
	 * stand for '{' and '}' inside a mask. "je{#,##0.00}rq{yyyy-MM-dd}" gives #,##0.00 for je. A
	 * missing setting or column gives empty text.
	 */
	private String getColumnPrintMask(String columnName)
	{
		 if (ColumnPrintMask == null || "".equals(ColumnPrintMask))
			 return "";
		 if (columnName == null || "".equals(columnName))
			 return "";
		 
		 // Wrapping the setting in '}' and '{' lets the first entry be found by the same "}name{"
		 // search as the others.
		 String vcolumnPrintMask = "}" + ColumnPrintMask + "{";
		 int vpos = vcolumnPrintMask.indexOf("}"+columnName+"{");
		 if (vpos < 0)
			 return "";
		 
		 vcolumnPrintMask = vcolumnPrintMask.substring(vpos + ("}"+columnName+"}").length());
		 String vmask = vcolumnPrintMask.substring(0, vcolumnPrintMask.indexOf("}"));
		 vmask = vmask.replaceAll("escp", "{");
		 vmask = vmask.replaceAll("escq", "}");
		 return vmask;
	}
	
	/**
	 * An absent or empty mask yields pdefault.
	 */
	private String getColumnPrintMask(String columnName, String pdefault)
	{
		String vmask = getColumnPrintMask(columnName);
		if ("".equals(vmask) || vmask == null)
			vmask = pdefault;
		return vmask;
	}

	public PrintConfigInfo getPrintconfig()
	{
		return printconfig;
	}

	public void setPrintconfig(PrintConfigInfo printconfig)
	{
		this.printconfig = printconfig;
	}
	
	/**
	 * Treats text as base64 when decoding and re-encoding it with SecUtil reproduces it exactly.
	 * Null or empty text is not treated as base64.
	 */
	public boolean isBase64( String base64 ) throws AppException
    { 
	      if(base64!=null && !base64.equals("")){
	    	  byte[] orignBytes = SecUtil.base64Decode(base64);		//原始数据
	  	      return SecUtil.base64Encode(orignBytes).equals(base64);
	      }
	      return false;
    } 
	
	
  
}
