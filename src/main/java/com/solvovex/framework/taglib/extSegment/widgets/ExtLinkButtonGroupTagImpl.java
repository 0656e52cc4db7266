/*
 * Renders a link-button group as a clickable header plus a drop-down table, and emits the
 * client-side constructor call for it. initButtonGroupMatrix lays the children out into a
 * SegmentMatrix of lines of items. That shared sMatrix feeds genBtnGroupDownHtml, the lineCount in
 * toJSON, and the height, width and column calculations. The calculate methods build the matrix
 * lazily if it is still null, while genHTML rebuilds it on every call. calculateButtonGroupWidth
 * also stores a derived column count when none was set, and then rebuilds the matrix with that
 * count.
 */
package com.solvovex.framework.taglib.extSegment.widgets;

import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.segment.SegmentElement;
import com.solvovex.framework.taglib.segment.SegmentElementImplI;
import com.solvovex.framework.taglib.segment.SegmentLine;
import com.solvovex.framework.taglib.segment.SegmentMatrix;
import com.solvovex.framework.taglib.segment.widgets.BlankTagImpl;
import com.solvovex.framework.taglib.segment.widgets.NextLineTagImpl;
import com.solvovex.framework.taglib.segment.widgets.SegmentMessageTagImpl;
import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.StringUtil;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 标签【linkButtonGroup】的实现类
 */
public class ExtLinkButtonGroupTagImpl extends SegmentElement implements SegmentElementImplI{
	/**
	 * Left and right table margins, subtracted from the box width when splitting it into columns
	 * and added into the computed group width.
	 */
	private static final int LINKBUTTONGROUP_TABLE_MARGIN_LEFT=12;
	private static final int LINKBUTTONGROUP_TABLE_MARGIN_RIGHT=12;
	private static final int LINKBUTTONGROUP_TABLE_MARGIN_BOTTOM=5;
	/**
	 * Gap added once per column in the computed group width.
	 */
	private static final int LINKBUTTONGROUP_BETWEEN_EUR_WIDTH=12;
	private static final int CH_CHAR_WIDTH=14;
	private static final int DOT_WIDTH=12;
	
	/**
	 * Longest-text thresholds are these character counts times 14px; with two columns, 9 gives
	 * 126px and 22 gives 308px.
	 */
	private static final int MIN_CHARACTER_TOWCOL=9;
	private static final int MAX_CHARACTER_TOWCOL=22;
	
	/**
	 * With three columns, 9 gives 126px and 15 gives 210px; 210px is also the ceiling for choosing
	 * three columns.
	 */
	private static final int MIN_CHARACTER_THREECOL=9;
	private static final int MAX_CHARACTER_THREECOL=15;

	/**
	 * Fixed widths used when the longest text is at or below the lower threshold, or above the
	 * upper one.
	 */
	private static final int MIN_LINKBUTTONGROUP_WIDTH_TOWCOL=324;
	private static final int MAX_LINKBUTTONGROUP_WIDTH_TOWCOL=688;
	
	private static final int MIN_LINKBUTTONGROUP_WIDTH_THREECOL=474;
	private static final int MAX_LINKBUTTONGROUP_WIDTH_THREECOL=726;
	
	private String name;
	private String value;
	private String title;
	private String onclick;
	private String btnDomID;
	private String buttonGroupDomID;
	private String buttonGroupContainerDomID;
	private int colspan;
	/**
	 * Number of drop-down columns; 0 means unset, in which case calculateButtonGroupWidth derives
	 * 2 or 3 and rebuilds the matrix.
	 */
	private int buttonGroupColCount;
	//按钮组宽度
	private int buttonGroupWidth;
	/**
	 * Widest child text in pixels, cached once computed; 0 counts as not yet computed, so a group
	 * whose children all measure 0 is measured again on each call.
	 */
	private int maxLinkButtonLength;
	/**
	 * Layout of the children into lines, built lazily by the calculate methods and rebuilt by
	 * genHTML; toJSON and genBtnGroupDownHtml read it without building it.
	 */
	private SegmentMatrix sMatrix;
	
	
	
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.solvovex.framework.taglib.SImpl#genHTML()
	 */
	public String genHTML() throws JspException {
		// Rebuilding here makes the line count reported by toJSON and the drop-down rows reflect
		// the current children and column count.
		sMatrix=initButtonGroupMatrix();
		StringBuffer sb = new StringBuffer();
		String linkButtonGroupValue = LabelValueUtil.getLabelValue(value);
		//html里的按钮
		sb.append("<div class=\"dw-segment-linkButtonGroup-btn-ext\" name=\"" + name + "\"  id=\"" + btnDomID + "\">");
		// The tooltip falls back to the resolved label when no title is given.
		sb.append("<a class=\"dw-segment-linkButtonGroup-btn-text-ext\" style=\"width:100%;\" title=\""+(title!=null?title:linkButtonGroupValue)+"\" >");
		sb.append(linkButtonGroupValue);
		sb.append("</a>");
		sb.append("</div>");
		
		
		
		return sb.toString();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.solvovex.framework.taglib.SImpl#genJS()
	 */
	public String genJS() throws JspException {
		try {
			StringBuffer sb = new StringBuffer();
			// Output has the form (function(){ return new ExtLinkButtonGroup(json, child1,
			// child2); }()), so the group object receives its config followed by each child's
			// object; children returning null or empty JS are skipped, so no stray commas appear.
			sb.append("(function(){");
			sb.append("		return new ExtLinkButtonGroup(");
			sb.append(this.toJSON());
			for (int i = 0; i < getChildren().size(); i++) {
				String tagJS = getChildren().get(i).genJS();
				if (tagJS == null || "".equals(tagJS)) {
					continue;
				} else {
					sb.append("," + tagJS);
				}
			}
			sb.append("		);");
			sb.append("}()");
			sb.append(")");

			return sb.toString();
		} catch (Exception e) {
			throw new JspException("生成标签属性JSON数据时出错！", e);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.solvovex.framework.taglib.SImpl#toJSON()
	 */
	public String toJSON() throws JspException {
		try {
			// Starts from the inherited JSON and overlays this tag's attributes on it.
			String jsonStr = super.toJSON();
			JSONObject jsonObject = new JSONObject(jsonStr);
			jsonObject.put("name", name);
			jsonObject.put("value", value);
			jsonObject.put("title", title);
			jsonObject.put("onclick", onclick);
			jsonObject.put("btnDomID", btnDomID);
			jsonObject.put("buttonGroupDomID", buttonGroupDomID);
			jsonObject.put("buttonGroupContainerDomID", buttonGroupContainerDomID);
			jsonObject.put("colspan", colspan);
			// The client gets the column count as colCount and the number of matrix lines as
			// lineCount; sMatrix must already be built, which genHTML or a calculate method does.
			jsonObject.put("colCount", buttonGroupColCount);
			jsonObject.put("lineCount", sMatrix.getSegmentLineList().size());
			return jsonObject.toString();
		} catch (JSONException e) {
			throw new JspException(e);
		}
	}
	/**
	 * 获取下拉框生成html；
	 */
	public String genBtnGroupDownHtml() throws JspException{
		//下拉框开始标签
		StringBuffer sb = new StringBuffer();
		// The container starts hidden; the inner block is 32px high per matrix line, so four lines
		// give 128px.
		sb.append("<div class=\"dw-segment-linkButtonGroup-container-ext\"  id=\"" + buttonGroupContainerDomID + "\" style=\"width:100%;display:none;margin-top:10px;\">");
		//下拉框顶部标签
		sb.append("<div class=\"dw-segment-linkButtonGroup-buttonGroup-ext\"  id=\"" + buttonGroupDomID + "\" style=\"height:"+sMatrix.getSegmentLineList().size()*32+"px;\">");
		//将下拉按钮转成table标签
		sb.append("<table class=\"dw-linkButtonGroup-buttonGroup-table-ext\" style=\"width:100%;\">");
		//下拉框表头设置
		sb.append("<thead>");
		sb.append("<tr>");
		// One empty header cell per column fixes the column grid that the body cells span.
		for(int i=0;i<buttonGroupColCount;i++){
			sb.append("<th></th>");
		}
		sb.append("</tr>");
		sb.append("</thead>");
		sb.append("<tbody>");
		//下拉框表头结束
		//开始循环行，每行生成一个tr
		for(int i=0;i<sMatrix.getSegmentLineList().size();i++){
			//SegmentMatrix嵌套Line,Line嵌套ITEM
			SegmentLine line = sMatrix.getSegmentLine(i+1);
			//如果是空行，用占位div填充整行
			if(line.getItemList().size()==0){
				//空行td占位colspan
				sb.append("<tr>");
				// An empty line, such as the first one when the first child is a next-line tag,
				// becomes a single cell spanning all columns.
				sb.append("<td colspan=\""+buttonGroupColCount+"\">");
				sb.append("<div class=\"dw-linkButtonGroup-buttonGroup-table-emptyrow\"></div>");
				sb.append("</td>");
				sb.append("</tr>");
			}else{
				//含有button格式如下
				sb.append("<tr>");
				//循环添加
				for(int j=0;j<line.getItemList().size();j++){
					SegmentElementImplI tag = line.getItemList().get(j);
					int colNum=0;
					// A message spans the full row whatever its own colspan, matching how
					// initButtonGroupMatrix gives it a whole line's width.
					if(tag instanceof SegmentMessageTagImpl){
						colNum=buttonGroupColCount;
					}else{
						colNum=tag.getItemColspan();
					}
					sb.append("<td colspan=\""+colNum+"\">");
					//将子标签依次添加到这个table td下
					sb.append(((SImpl)tag).genHTML());
					sb.append("</td>");
				}
				
				sb.append("</tr>");
			}
		}
		//循环list结束
		//下拉框主体标签结束
		sb.append("</tbody>");
		sb.append("</table>");
		sb.append("</div>");
		//下拉框总层结束标签
		sb.append("</div>");
		
		return sb.toString();
	}

	public void init() throws JspException {
		
	}

	/**
	 * Places the children in order, starting on a fresh line and wrapping whenever the current
	 * line lacks room for the next item. A colspan above the column count is cut down to it, a
	 * negative one becomes 1, and 0 is kept. A message needs the full column count. Example with
	 * two columns and three buttons of colspan 1: lines [a, b] and [c].
	 */
	private SegmentMatrix initButtonGroupMatrix() throws JspException {
		//根据下拉框列数初始化矩阵
		SegmentMatrix sMatrix = new SegmentMatrix(buttonGroupColCount);
		
		sMatrix.newLine();
		
		//循环下拉框子标签 依次填充到sMatrix
		for (int i = 0; i < getChildren().size(); i++) {
			SegmentElementImplI tag = (SegmentElementImplI) getChildren().get(i);

			if (tag instanceof NextLineTagImpl) {
				// A next-line tag only forces a break and is not added to the matrix itself.
				sMatrix.newLine();
			} else {
				//子标签的colspan大于下拉框列数时，使用下拉框列数
				if (tag.getItemColspan() > buttonGroupColCount) {
					tag.setItemColspan(buttonGroupColCount);
				}

				if (tag.getItemColspan() < 0) {
					tag.setItemColspan(1);
				}
				
				int currentItemNeedColspan = 0;
				if (tag instanceof SegmentMessageTagImpl) {
					currentItemNeedColspan = buttonGroupColCount;
				}else if(tag instanceof BlankTagImpl){
					currentItemNeedColspan = tag.getItemColspan();
				}else{
					// Any item that is neither a message nor a blank marks the matrix as holding a
					// link button.
					sMatrix.hasLinkButton=true;
					currentItemNeedColspan = tag.getItemColspan();
				}

				//如果当前剩余colSpan<当前需要的columSpan,new line
				if (sMatrix.getCurrentLine().getRemainingColCount() < currentItemNeedColspan) {
					//系统消息独占一行，所以如果系统消息排在已有元素的
					//后面，那么就换到下一行。
					sMatrix.newLine();
				}
				//向当前行添加元素
				sMatrix.getCurrentLine().addItem(tag);
			}
		}
		
		return sMatrix;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.solvovex.framework.taglib.SImpl#addAfterInitJS(java.lang.String)
	 */
	public void addAfterInitJS(String afterInitJS) throws JspException {
		// After-init script is forwarded up to the enclosing tag; a group with no parent is an
		// error.
		SImpl parent = getParent();
		if (parent != null) {
			parent.addAfterInitJS(afterInitJS);
		} else {
			throw new JspException("解析【SegmentTagImpl】时，找不到父元素。");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.solvovex.framework.taglib.segment.SegmentElementImplI#getNextFollowed()
	 */
	public boolean getNextFollowed() {
		return false;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setBtnDomID(String btnDomID) {
		this.btnDomID = btnDomID;
	}

	public void setButtonGroupDomID(String buttonGroupDomID) {
		this.buttonGroupDomID = buttonGroupDomID;
	}
	
	public void setButtonGroupContainerDomID(
			String buttonGroupContainerDomID) {
		this.buttonGroupContainerDomID = buttonGroupContainerDomID;
	}

	public int getItemColspan() {
		return colspan;
	}

	public void setItemColspan(int colspan) {
		this.colspan = colspan;
	}

	public String getName() {
		return name;
	}

	public void setValue(String str) {
		value = str;
	}

	public int calculateHeight() throws JspException {
		return 0;
	}

	/**
	 * Fixed collapsed height, whatever the width.
	 */
	public int calculateElementHeight(int width) throws JspException {
		//linkButtonGroup默认是一行52px高度
		return 52;
	}

	/**
	 * 辅助方法，判断标签linkButtonGroup是否存在一个子标签linkButton
	 * @throws JspException
	 */
	public boolean hasLinkButton() throws JspException{
		// Scans direct children only, and returns on the first ExtLinkButtonTagImpl found.
		try {
			for (int i = 0; i < getChildren().size(); i++) {
				SImpl impl = getChildren().get(i);
				if(impl instanceof ExtLinkButtonTagImpl) {
					return true;
				}
			}
			return false;
		} catch (JspException e) {
			throw new JspException("解析标签【linkButtonGroup】是否存在子标签【linkButtonGroup】出错！", e);
		}
	}
	
	public int calculateLinkButtonMaxWidth() throws JspException{
		
		//如果sMatrix没初始化过，则进行初始化，以防跨方法使用sMatrix时，获取到空的sMatrix
		if(sMatrix == null) {
			sMatrix = initButtonGroupMatrix();
		}
		
		//遍历矩阵中的单元组件元素，根据元素类型决定宽度
		int maxWidth = 0;
		// Takes the largest calculateElementWidth over all items; messages count as 0 and empty
		// lines add nothing.
		for(int i = 0; i < sMatrix.getSegmentLineList().size(); i++){
			SegmentLine line = sMatrix.getSegmentLine(i + 1);
			if(line.getItemList().size() == 0){
				//空行的情况
				int curEleWidth = 0;
			}else{
				//有单元组件元素的情况
				for(int j = 0; j < line.getItemList().size(); j++){
					SegmentElementImplI curEle = line.getItemList().get(j);
					int curEleWidth = 0;
					if(curEle instanceof SegmentMessageTagImpl){
						//忽略系统消息元素
						curEleWidth = 0;
					}else{
						curEleWidth = curEle.calculateElementWidth();
					}
					
					if(curEleWidth > maxWidth){
						maxWidth = curEleWidth;
					}
				}
			}
		}
		return maxWidth;
	}
	/**
	 * 计算下拉框高度，统计所有行的高度。
	 * 每行高度由行中最高的元素决定，系统消息的高度与其所占宽度有关。
	 * */
	public int calculateButtonGroupHeight() throws JspException{
		//如果sMatrix没初始化过，则进行初始化，以防跨方法使用sMatrix时，获取到空的sMatrix
		if(sMatrix == null) {
			sMatrix = initButtonGroupMatrix();
		}
		//每列宽度：去掉左右边距后按列数平分
		int colspanWidth = (getBoxWidth() - LINKBUTTONGROUP_TABLE_MARGIN_LEFT - LINKBUTTONGROUP_TABLE_MARGIN_RIGHT) / buttonGroupColCount;
		//遍历矩阵中的单元组件元素，根据元素类型决定高度
		int totalHeight = 0;
		// With a box width of 324 and two columns, the column width above is (324-12-12)/2 =
		// 150px; each line's height is that of its tallest item.
		for(int i = 0; i < sMatrix.getSegmentLineList().size(); i++){
			SegmentLine line = sMatrix.getSegmentLine(i + 1);
			int lineHeight = 0;
			if(line.getItemList().size() == 0){
				//空行高度
				lineHeight = SEGMENT_LINKBUTTONGROUP_BUTTONGROUP_LINEHEIGHT;
			}else{
				//有单元组件元素的情况，行高度由行中高度最大的那个元素决定
				int eleInLineMaxHeight = 0;
				for(int j = 0; j < line.getItemList().size(); j++){
					SegmentElementImplI curEle = line.getItemList().get(j);
					int curEleColspan = curEle.getItemColspan();
					// A colspan of 0 is treated as the full row.
					if(curEleColspan==0){
						curEleColspan = buttonGroupColCount;
					}
					int curEleHeight = SEGMENT_LINKBUTTONGROUP_BUTTONGROUP_LINEHEIGHT;
					//系统消息SegmentMessageTagImpl的高度按其所占宽度计算
					if(curEle instanceof SegmentMessageTagImpl){
						// A message is measured at its column width times its colspan, less 12; in
						// 150px columns, a two-column message is measured at 300px.
						curEleHeight = curEle.calculateElementHeight(colspanWidth * curEleColspan) - 12;
					}else{
						curEleHeight = SEGMENT_LINKBUTTONGROUP_BUTTONGROUP_LINEHEIGHT;
					}
					//计算高度比较最大高度 lineHeight
					if(curEleHeight > eleInLineMaxHeight){
						eleInLineMaxHeight = curEleHeight;
					}
				}
				lineHeight = eleInLineMaxHeight;
			}
			totalHeight += lineHeight;
		}
		//加上底部边距
		totalHeight+=LINKBUTTONGROUP_TABLE_MARGIN_BOTTOM;
		//再多加1px
		totalHeight=totalHeight+1;
		// The total is the line heights plus the 5px bottom margin plus 1, so two plain lines give
		// twice the line height plus 6.
		return totalHeight;
	}
	
	/**
	 * 根据超链接按钮组中每个超链接按钮的长度，判断当前的超链接按钮组应该为几列的
	 * 默认两列；超过5行且最长不超过15个汉字宽度则为3列超链接
	 * @throws JspException 
	 */
	public int calculateButtonGroupColspan() throws JspException{
		try {
			//中文字符显示宽度
			int CHN_CHAR_WIDTH_PX = 14;
			if(sMatrix==null){
				sMatrix=initButtonGroupMatrix();
			}
			//超链接按钮组中最长的超链接数值长度
			if(maxLinkButtonLength==0){
				maxLinkButtonLength = calculateLinkButtonMaxWidth();
			}
			int buttonGroupColspan=2;
			//超过5行，并且最长不超过15个汉字宽度，则设置为3列超链接
			if((sMatrix.getSegmentLineList().size()>5)&&(maxLinkButtonLength<=(MAX_CHARACTER_THREECOL*CHN_CHAR_WIDTH_PX))){
				buttonGroupColspan=3;
			}else{
				buttonGroupColspan=2;
			}
			return buttonGroupColspan;
		} catch (JspException e) {
			throw new JspException("计算标签【linkButtonGroup】下拉框列数【colspan】出错！",e);
		}
	}
	
	
	/**
	 * 根据超链接按钮组中最大长度设置超链接按钮组的合适长度
	 * @throws JspException 
	 */
	public int calculateButtonGroupWidth() throws JspException{
		try {
			//中文字符显示宽度
			int CHN_CHAR_WIDTH_PX = 14;
			if(sMatrix==null){
				//列数未设置时，按默认两列构建矩阵
				int colCount=buttonGroupColCount;
				if(colCount==0){
					buttonGroupColCount=2;
				}
				sMatrix=initButtonGroupMatrix();
				buttonGroupColCount=colCount;
			}
			//超链接按钮组中最长的超链接数值宽度
			if(maxLinkButtonLength==0){
				maxLinkButtonLength = calculateLinkButtonMaxWidth();
			}
			// When no count was set, stores the derived 2 or 3 and rebuilds the matrix with it;
			// the cached widest width is kept because it does not depend on the columns.
			if(buttonGroupColCount==0){
				buttonGroupColCount = calculateButtonGroupColspan();
				sMatrix=initButtonGroupMatrix();
			}
			
			//初始化一个按钮宽度
			int buttonGroupWidth=MIN_LINKBUTTONGROUP_WIDTH_TOWCOL;
			
			//超链接按钮组宽度为:最长超链接宽度*列数+每列边距与间隔宽度+Margin-left+Margin-right
			if(buttonGroupColCount==2){
				// Two columns: up to 126px gives 324, above 308px gives 688, otherwise width × 2 +
				// 72 (two 12px column margins, two 12px gaps, and the left and right margins), so
				// 150px gives 372.
				if(maxLinkButtonLength<=(MIN_CHARACTER_TOWCOL*CHN_CHAR_WIDTH_PX)){
					//设置默认最小宽度324
					buttonGroupWidth=MIN_LINKBUTTONGROUP_WIDTH_TOWCOL;
				//大于默认最小宽度
				}else if(maxLinkButtonLength>(MAX_CHARACTER_TOWCOL*CHN_CHAR_WIDTH_PX)){
					//大于最大宽度则设置688宽度
					buttonGroupWidth=MAX_LINKBUTTONGROUP_WIDTH_TOWCOL;
				}else{
					buttonGroupWidth=maxLinkButtonLength*buttonGroupColCount+LINKBUTTONGROUP_TABLE_MARGIN_LEFT*buttonGroupColCount+LINKBUTTONGROUP_BETWEEN_EUR_WIDTH*buttonGroupColCount+LINKBUTTONGROUP_TABLE_MARGIN_LEFT+LINKBUTTONGROUP_TABLE_MARGIN_RIGHT;
				}
				
			//三列按钮
			}else{
				// Any count other than 2 uses the three-column rule: up to 126px gives 474, above
				// 210px gives 726, otherwise width × columns + 24 per column + 24, so 180px with
				// three columns gives 636.
				if(maxLinkButtonLength<=(MIN_CHARACTER_THREECOL*CHN_CHAR_WIDTH_PX)){
					//设置默认最小宽度474
					buttonGroupWidth=MIN_LINKBUTTONGROUP_WIDTH_THREECOL;
					//大于默认最小宽度
				}else if(maxLinkButtonLength>(MAX_CHARACTER_THREECOL*CHN_CHAR_WIDTH_PX)){
					//大于最大宽度则设置726宽度
					buttonGroupWidth=MAX_LINKBUTTONGROUP_WIDTH_THREECOL;
				}else{
					buttonGroupWidth=maxLinkButtonLength*buttonGroupColCount+LINKBUTTONGROUP_TABLE_MARGIN_LEFT*buttonGroupColCount+LINKBUTTONGROUP_BETWEEN_EUR_WIDTH*buttonGroupColCount+LINKBUTTONGROUP_TABLE_MARGIN_LEFT+LINKBUTTONGROUP_TABLE_MARGIN_RIGHT;
				}
			}
			return buttonGroupWidth;
		} catch (JspException e) {
			throw new JspException("计算标签【linkButtonGroup】下拉框列数【colspan】出错！",e);
		}
	}
	
	/**
	 * setColspan and setItemColspan write the same field, which both toJSON and the matrix layout
	 * read.
	 */
	public void setColspan(int colspan) {
		this.colspan = colspan;
	}
	
	public int getColspan() {
		return colspan;
	}

	public void setButtonGroupColCount(int buttonGroupColCount) {
		this.buttonGroupColCount = buttonGroupColCount;
	}
	public int getButtonGroupColCount() {
		return buttonGroupColCount;
	}
	public void setButtonGroupWidth(int buttonGroupWidth) {
		this.buttonGroupWidth = buttonGroupWidth;
	}
	public int getButtonGroupWidth() {
		return buttonGroupWidth;
	}

	public String getOnclick() {
		return onclick;
	}

	public void setOnclick(String onclick) {
		this.onclick = onclick;
	}
	public int calculateElementWidth() throws JspException {
		//中文字符显示宽度
		int CHN_CHAR_WIDTH_PX = 14;
		//英文字符显示宽度
		int ENG_CHAR_WIDTH_PX = 8;
		
		// Estimates the width of the raw value as the getChnNumber count times 14 plus the
		// getchrNumber count times 8, so counts of 2 and 3 give 52px.
		int valueWidthInPx = StringUtil.getChnNumber(value) * CHN_CHAR_WIDTH_PX
				+ StringUtil.getchrNumber(value) * ENG_CHAR_WIDTH_PX;
		
		return valueWidthInPx;
	}
}
