/*
 * Tracks one row of the form layout. Elements are appended in order, and each one lowers the row's
 * count of free columns, which callers can read to judge whether another element still fits.
 */
package com.solvovex.framework.taglib.sform;

import com.solvovex.framework.taglib.sform.widgets.FullColspanElement;

import java.util.ArrayList;

/**
 * <p>
 * 描述：FormLine代表一个完整的formTag表格行，通常一行也包含了一组完整的通过合并单元实现的标准表单数据项,因此该行首先便拥有一个表格列数的属性,以用于配置该行的最大列数量。
 * 接着该行会创建一个列表用于保存该行中包含的所有标准单元格。FormLine为此编写了一些方法如添加(addItem)、获取剩余列数(getRemainingColCount)、获取数据项列表(getItemList)，
 * 通过这些方法，便于formTag实现将某个标签加入到某个组的合并单元格当中。
 * </p>
 * 
 */
public class FormLine
{
    // 当前表格行中的数据项列表。
    private ArrayList<FormElementImplI> itemList;

    /**
     * Columns still free in this row. It starts at the form's column count.
     */
    private int remainingColCount;

    /**
     * 初始化当前表格行的数据项列表及列数量。
     * 
     * @param colCount
     */
    public FormLine(int colCount)
    {
        itemList = new ArrayList<FormElementImplI>();
        remainingColCount = colCount;

    }

    /**
     * 添加一个元素到元素列表当中，同时，该方法将动态的调整剩余列数值: 添加该元素后该行将剩余的列数。
     * 
     * @param tag
     *            一个可以添加到剩余列数内的元素。
     */
    public void addItem(FormElementImplI tag)
    {
        // Null tags are ignored and leave the count unchanged.
        if (tag != null)
        {
            itemList.add(tag);
            // A full-width element closes the row at once. Otherwise the colspan is subtracted:
            // for example, 6 columns minus a colspan of 2 leaves 4.
            if (tag instanceof FullColspanElement)
            {
                this.remainingColCount = 0;
            }
            else
            {
                this.remainingColCount -= tag.getItemColspan();
            }
        }
    }

    public int getRemainingColCount()
    {
        return remainingColCount;
    }

    public ArrayList<FormElementImplI> getItemList()
    {
        return itemList;
    }

}
