/*
 * Holds one break-column setting: a template rectangle bounded by its first and last column and
 * row, and the number of copies laid across a page. The values are fixed at construction and only
 * read back.
 */
package com.solvovex.framework.printer.excelStru;

/**
 * <p>Description: 分栏设置：模板中从(startColumn,startRow)到(endColumn,endRow)的区域（行列号从1起）
 * 在一页中横向重复breakColumns次</p>
 */
public class BreakColumn
{
    private int startColumn;

    private int endColumn;

    private int startRow;

    private int endRow;

    private int breakColumns;

    public BreakColumn(int startColumn, int endColumn, int startRow, int endRow, int breakColumns)
    {
        this.startColumn = startColumn;
        this.endColumn = endColumn;
        this.startRow = startRow;
        this.endRow = endRow;
        this.breakColumns = breakColumns;
    }

    /** 一栏所占的列数，首尾列都算在内 */
    public int getBreakColumnLen()
    {
        // The span is inclusive, so columns 3 to 5 give 5 - 3 + 1 = 3.
        return endColumn - startColumn + 1;
    }

    public int getBreakColumns()
    {
        return breakColumns;
    }

    public int getStartColumn()
    {
        return startColumn;
    }

    public int getEndColumn()
    {
        return endColumn;
    }

    public int getStartRow()
    {
        return startRow;
    }

    public int getEndRow()
    {
        return endRow;
    }
}
