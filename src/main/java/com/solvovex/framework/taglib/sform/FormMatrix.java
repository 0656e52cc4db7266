/*
 * Models the form's merged-cell grid as an ordered list of rows, each created with the column
 * count in effect at that moment. newLine appends a row and makes it the current one, and the row
 * is then filled through FormLine.
 */
package com.solvovex.framework.taglib.sform;

import java.util.ArrayList;

/**
 * <p>
 * 描述：用于模拟formTag内部内容的合并单元格表格。
 * 其内部采用FormLine代表一个完整的行,该行首先拥有一个表格列数的属性,以用于配置该行的最大列数量。
 * <p>
 * 
 */
public class FormMatrix
{

    // 每行的列数
    private int formColCount;

    // 表格行对象的列表
    private ArrayList<FormLine> formLineList;

    /**
     * Null until newLine is first called.
     */
    private FormLine currentLine;

    /**
     * 初始化表格矩阵对象，对内部的FormLine列表进行实例化。
     * 
     * @param formColCount
     */
    public FormMatrix(int formColCount)
    {
        this.formColCount = formColCount;
        this.formLineList = new ArrayList<FormLine>();
    }

    /**
     * 创建一个新行，该调用后，会将新行创建到当前的FormLineList的末尾， 并且将当前行更新为新创建的FormLine行。
     * 
     * @return 返回新创建行的指针。
     */
    public FormLine newLine()
    {
        FormLine newLine = new FormLine(formColCount);
        this.formLineList.add(newLine);
        this.currentLine = newLine;
        return newLine;
    }
    
    /**
     * Only rows created after this call use the new count; existing rows keep theirs.
     */
    public void setFormColCount(int formColCount)
    {
    	this.formColCount = formColCount;
    }

    /**
     * 返回第lineIndex行的FormLine指针，如果lineIndex的值大于当前的行总数则返回null
     * 
     * @param lineIndex
     * @return
     */
    public FormLine getFormLine(int lineIndex)
    {
        // Indexes are 1-based. With 3 rows, lineIndex 3 returns list element 2, and lineIndex 4
        // returns null.
        if (formLineList.size() >= lineIndex)
        {
            return formLineList.get(lineIndex - 1);
        }
        return null;
    }

    /**
     * 返回当前的行指针。
     * 
     * @return
     */
    public FormLine getCurrentLine()
    {
        return currentLine;
    }

    public ArrayList<FormLine> getFormLineList()
    {
        return formLineList;
    }

}
