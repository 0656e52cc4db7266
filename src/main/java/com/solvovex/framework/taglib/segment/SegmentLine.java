/*
 * One row of a segment grid: a list of elements plus the number of columns still free, starting at
 * the segment's column count.
 */
package com.solvovex.framework.taglib.segment;

import com.solvovex.framework.taglib.segment.widgets.SegmentMessageTagImpl;
import com.solvovex.framework.taglib.segment.widgets.SegmentTitleTagImpl;

import java.util.ArrayList;

/**
 * 布局中对segment行的抽象
 * 
 */
public class SegmentLine {
	private ArrayList<SegmentElementImplI> itemList;
	private int remainingColCount;// 剩余列数

	public SegmentLine(int segmentColCount) {
		this.itemList = new ArrayList<SegmentElementImplI>();
		remainingColCount = segmentColCount;
	}

	/**
	 * 向segment行中添加新的布局
	 * 
	 * @param element
	 */
	public void addItem(SegmentElementImplI element) {
		// Null elements are ignored. Titles and messages set the free count to zero, while other
		// elements subtract their colspan. For example, in a 4-column row, colspan 1 then 2 leaves
		// 1. Nothing stops the count going below zero.
		if (element != null) {
			itemList.add(element);
			// 标题/消息 占满整行
			if (element instanceof SegmentTitleTagImpl
					|| element instanceof SegmentMessageTagImpl) {
				remainingColCount = 0;
			} else {
				remainingColCount -= element.getItemColspan();
			}

		}
	}

	/**
	 * 获取当前segment行中已添加的所有item布局
	 * 
	 * @return
	 */
	public ArrayList<SegmentElementImplI> getItemList() {
		return itemList;
	}

	/**
	 * 返回当前segment行还剩余的布局列数
	 * 
	 * @return
	 */
	public int getRemainingColCount() {
		return remainingColCount;
	}

	/**
	 * 设置本行剩余列数
	 * 
	 * @param remainingColCount
	 */
	public void setRemainingColCount(int remainingColCount) {
		this.remainingColCount = remainingColCount;
	}

}
