/*
 * Ordered list of segment rows with a pointer to the row being filled. newLine creates a row sized
 * to the matrix's column count, appends it and makes it current. Until newLine is first called,
 * the current row is null.
 */
package com.solvovex.framework.taglib.segment;

import java.util.ArrayList;

/**
 * 布局中对segment所有行的抽象
 * 
 */
public class SegmentMatrix {
	private ArrayList<SegmentLine> segmentLineList;
	private SegmentLine currentLine;// 当前行指针
	private int segmentColCount;
	public boolean hasLinkButton = false;

	public SegmentMatrix(int colCount) {
		this.segmentLineList = new ArrayList<SegmentLine>();
		this.segmentColCount = colCount;
	}

	/**
	 * 新增一行segment数据结构
	 * 
	 * @return
	 */
	public SegmentLine newLine() {
		SegmentLine newLine = new SegmentLine(this.segmentColCount);
		this.segmentLineList.add(newLine);
		this.currentLine = newLine;

		return newLine;
	}

	public SegmentLine getCurrentLine() {
		return currentLine;
	}

	public void setCurrentLine(SegmentLine currentLine) {
		this.currentLine = currentLine;
	}

	/**
	 * 获取某一行segment的数据
	 * 
	 * @param lineIndex
	 *            行下标，从1开始计数
	 * @return
	 */
	public SegmentLine getSegmentLine(int lineIndex) {
		// Indexes start at 1, so 1 returns the first row and anything past the size returns null.
		// An index of 0 passes the check and makes get throw.
		if (segmentLineList.size() >= lineIndex) {
			return segmentLineList.get(lineIndex - 1);
		} else {
			return null;
		}
	}

	public ArrayList<SegmentLine> getSegmentLineList() {
		return segmentLineList;
	}

}
