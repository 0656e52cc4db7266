/*
 * Renders a segment block: its child elements are packed into lines of a fixed number of columns,
 * and the result is emitted both as an HTML table and as a JavaScript Segment constructor call.
 * initSegmentMatrix does the packing, starting a new line on a NextLine child or when the current
 * line has too few free columns. genHTML and getFMatrixArry build the matrix only if it is still
 * null, while calculateHeight recomputes the column count from the box width and always rebuilds
 * it. So the sMatrix field is shared state: calling calculateHeight first changes the colspan that
 * genHTML later uses.
 */
package com.solvovex.framework.taglib.segment;

import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.segment.widgets.BlankTagImpl;
import com.solvovex.framework.taglib.segment.widgets.NextLineTagImpl;
import com.solvovex.framework.taglib.segment.widgets.SegmentMessageTagImpl;
import com.solvovex.framework.taglib.segment.widgets.SegmentTitleTagImpl;

import javax.servlet.jsp.JspException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

	/*	
	[+]	功能描述：用于显示segment格式的界面块
	[+]	参数说明：
						name		Segment的名称
						domID		Segment的DOM ID
						hidden		是否隐藏
						colspan			每行显示多少个列
						minHeight		最小高度（单位为像素）
						emptyViewMode	当Segment中完全没有LinkButton出现时的显示模式，取值
											nobuild：此时segment都不会拼出来
											showMessage：	展示当前界面为空
											normal：	正常显示
						emptyMessage	showMessage模式下显示的文字
*/
public class SegmentTagImpl extends SImpl {
	/**
	 * Width thresholds for calculateColspan: a box width of 1366 or more gives 5 columns, 1024 to
	 * 1365 gives 4, and anything narrower gives 3.
	 */
	private final int oneLevelWidth = 1366;
	private final int twoLevelWidth = 1024;
	private String name;
	// 一行显示几个
	private int colspan;
	//最小高度
	private int minHeight;

	/**
	 * Expected to be "nobuild", "showMessage" or "normal". Any other value makes genHTML throw,
	 * but only when the matrix has no content item.
	 */
	private String emptyViewMode;
	private String emptyMessage;
	
	private String domID;
	/**
	 * Cached layout, filled lazily by genHTML and getFMatrixArry and rebuilt every time
	 * calculateHeight runs.
	 */
	private SegmentMatrix sMatrix;
	// 固定列数
	private int fixedColSpan;

	/**
	 * Wraps the table in a container div sized from the box content size and margins. The thead
	 * holds one empty th per column, so the table has exactly colspan columns for the cells below
	 * to span.
	 */
	@Override
	public String genHTML() throws JspException {
		if(sMatrix == null){
			this.sMatrix=this.initSegmentMatrix();
		}

		StringBuffer sb = new StringBuffer();
		// This check comes before any markup is written, so in nobuild mode a segment without
		// content items yields an empty string rather than an empty container.
		if(!sMatrix.hasLinkButton && "nobuild".equals(this.emptyViewMode)){
			return "";
		}
		sb.append("<div style=\"width:"+this.getContentWidth()+"px; height:"+
						this.getContentHeight()+"px; margin-top:"+
						this.getMarginTop()+"px;margin-right:"+
						this.getMarginRight()+"px;margin-bottom:"+
						this.getMarginBottom()+"px;margin-left:"+
						this.getMarginLeft()+"px;overflow:hidden;"+
						(this.isHidden() ? "display:none;" : "")+"\"  id=\""+this.domID+"_container\">");
		sb.append("\t\t<div id=\"" + this.domID + "\" name=\"" + this.name + "\" class=\"dw-segment\">   ");
		sb.append("\t\t\t\t<table class=\"dw-segment-table\">\t\t");
		sb.append("\t\t\t\t\t<thead>\t\t\t\t\t\t\t\t");
		sb.append("\t\t\t\t\t\t<tr>\t\t\t\t\t\t\t");
																		
		for(int i = 0; i < this.colspan; i ++){
		sb.append("\t\t\t\t\t\t<th></th>\t\t\t\t\t");
		};
		sb.append("\t\t\t\t\t\t</tr>\t\t\t\t\t\t\t");
		sb.append("\t\t\t\t\t</thead>\t\t\t\t\t\t\t");
		sb.append("\t\t\t\t\t<tbody>\t\t\t\t\t\t\t\t");
		for(int i = 0; i < sMatrix.getSegmentLineList().size(); i++){
			// getSegmentLine is 1-based, hence i + 1.
			SegmentLine line = sMatrix.getSegmentLine(i + 1);
			// A line with no items can occur, for example when two next-line children follow each
			// other. It is drawn as one full-width empty row.
			if(line.getItemList().size() == 0){
				sb.append("\t\t\t\t<tr>\t\t\t\t\t\t\t");
				sb.append("\t\t\t\t\t<td colspan=\""+this.colspan+"\">");
				sb.append("\t\t\t\t\t\t<div class=\"dw-segment-emptyrow\"></div>");
				sb.append("\t\t\t\t\t</td>\t\t\t\t\t\t");
				sb.append("\t\t\t\t</tr>\t\t\t\t\t\t\t");
			}else{
			sb.append("\t\t\t\t<tr>\t\t\t\t\t\t\t");
			for(int j = 0; j < line.getItemList().size(); j++){
				SegmentElementImplI tag = line.getItemList().get(j);
				int colNum = 0;
				// Title and message cells always span every column, whatever their own colspan is.
				// Every other element uses its own clamped colspan.
				if ((!(tag instanceof SegmentMessageTagImpl))
						&& (!(tag instanceof SegmentTitleTagImpl))) {
					colNum = tag.getItemColspan();
				} else {
					colNum = this.colspan;
				}
				sb.append("\t\t\t\t<td colspan=\"" + colNum + "\">\t");

				// The cast requires each element to also extend SImpl.
				sb.append(((SImpl) tag).genHTML());
				sb.append("\t\t\t\t</td>\t\t\t\t\t\t");
			}
			sb.append("\t\t\t\t</tr>\t\t\t\t\t\t\t");
			}
		}
		// With no content item, showMessage appends one extra full-width row after all lines.
		// normal adds nothing, and any other mode throws here.
		if(!sMatrix.hasLinkButton){
			if("showMessage".equals(this.emptyViewMode)){
				sb.append("\t\t\t\t<tr>");
				sb.append("\t\t\t\t\t<td colspan="+this.colspan+">");
				sb.append("\t\t\t\t\t\t<div class=\"dw-segment-emptyViewMode\">");
				sb.append("\t\t\t\t\t\t\t<div class=\"dw-segment-emptyViewMode-img\"></div>");
				sb.append("\t\t\t\t\t\t\t<div class=\"dw-segment-emptyViewMode-text\">"+this.emptyMessage+"</div>");
				sb.append("\t\t\t\t\t\t</div>");
				sb.append("\t\t\t\t\t</td>");
				sb.append("\t\t\t\t</tr>");
			}else if(!("normal".equals(this.emptyViewMode))){
				throw new JspException("segment标签的emptyViewMode属性值只能是【'nobuild','showMessage','normal'】中的其中的一个,请检查！");
			}
		}
		sb.append("\t\t\t\t\t</tbody>\t\t\t\t\t\t\t");
		sb.append("\t\t\t</table>\t\t\t\t\t\t\t\t\t");
		sb.append("\t\t</div>\t\t\t\t\t\t\t\t\t\t\t");
		sb.append("</div>\t\t\t\t\t\t\t\t\t\t\t\t");
		return sb.toString();
	}
	
	/**
	 * Emits an immediately invoked function that returns new Segment(json, childJS, ...). Children
	 * whose JS is null or empty are skipped, so no empty arguments appear. Any failure, including
	 * one from a child, is wrapped with this segment's name.
	 */
	public String genJS() throws JspException {
		try {
			StringBuffer sb = new StringBuffer();
			sb.append("(function(){");
			sb.append("\t\treturn new Segment(");
			sb.append(this.toJSON());
			for (int i = 0; i < this.getChildren().size(); i++) {
				String tagJS = this.getChildren().get(i).genJS();
				if (tagJS != null && !"".equals(tagJS))
					sb.append("," + tagJS);
			}
			sb.append("\t\t);");
			sb.append("}())");
			return sb.toString();
		} catch (Exception e) {
			throw new JspException("生成标签【segment:" + name + "】属性JSON数据时出错！", e);
		}
	}
	/**
	 * Extends the superclass JSON with this segment's attributes. fMatrix is stored as the string
	 * form of the array, not as a nested JSON array.
	 */
	public String toJSON() throws JspException{
		try {
			String jsonStr = super.toJSON();
			JSONObject jsonObject = new JSONObject(jsonStr);
			jsonObject.put("name",name);
			jsonObject.put("domID",domID);
			jsonObject.put("minHeight", minHeight);
			jsonObject.put("colspan", colspan);
			jsonObject.put("fixedColSpan", fixedColSpan);
			jsonObject.put("fMatrix", getFMatrixArry().toString());
			return jsonObject.toString();
		} catch (JSONException e) {
			throw new JspException(e);
		}
	}
	
	/**
	 * Gives each line an array of running indices for its non-blank items, counted across the
	 * whole segment. Title and message items are counted too. Example: lines [A, Blank, B] and [C]
	 * give [[0,1],[2]], and an empty line gives [].
	 */
	private JSONArray getFMatrixArry() throws JspException {
		if(this.sMatrix == null){
			this.sMatrix=this.initSegmentMatrix();
		}
		JSONArray fMatrixArry = new JSONArray();
		JSONArray LineObj = null;
		int index = 0;
		for(int i = 0; i < this.sMatrix.getSegmentLineList().size(); i++){
			LineObj = new JSONArray();
			SegmentLine line = this.sMatrix.getSegmentLine(i + 1);
			for(int j = 0; j < line.getItemList().size(); j++){
				// 空白元素不占序号
				if(line.getItemList().get(j) instanceof BlankTagImpl){
					continue;
				}
				LineObj.put(index);
				index++;
			}
			fMatrixArry.put(LineObj);
		}
		return fMatrixArry;
	}

	public void init() throws JspException{
	}

	/**
	 * Every child must implement SegmentElementImplI or the cast fails. Each item's colspan is
	 * clamped on the child itself: a value above the segment colspan is cut down to it, a negative
	 * value becomes 1, and 0 is left alone. Example with colspan 4: items of 2, 1 and 2 give the
	 * lines [2,1] and [2], because only 1 column is left for the third item.
	 */
	private SegmentMatrix initSegmentMatrix() throws JspException{
		//1.新建一个SegmentMatrix(this.colspan)
		SegmentMatrix sMatrix = new SegmentMatrix(this.colspan);
		//2.新建一行
		sMatrix.newLine();
		//3.遍历所有孩子节点
		for(int i = 0; i < this.getChildren().size(); i++){
			SegmentElementImplI tag = (SegmentElementImplI)this.getChildren().get(i);
			//如果是换行元素，则添加一行
			if(tag instanceof NextLineTagImpl){
				sMatrix.newLine();
			}else{//如果不是
				//取得当前item所需的colspan
				//先校正tag里的colspan，让一行格子的和不超过本segment的最大colspan数
				//本item的colspan不能太大
				if(tag.getItemColspan() > this.colspan){
					tag.setItemColspan(this.colspan);
				}
				if(tag.getItemColspan() < 0){
					tag.setItemColspan(1);
				}
				//校正完成，如果使用本位置，需要colspan占几格！
				int currentItemNeedColspan = 0;
				// Title and message items ask for the full column count, so they go on a fresh
				// line unless the current line is still completely free.
				if(tag instanceof SegmentTitleTagImpl || tag instanceof SegmentMessageTagImpl){
					currentItemNeedColspan = this.colspan;//segment title 元素需要整行显示
				}else{
					//非blank标签算作有内容
					if(tag instanceof BlankTagImpl){
					}else{
						// Every item that is not blank, title or message counts as content,
						// whatever its actual type.
						sMatrix.hasLinkButton = true;
					}
					currentItemNeedColspan = tag.getItemColspan();
				}
				//如果当前的格子不够了，则先新开一行
				if(sMatrix.getCurrentLine().getRemainingColCount() < currentItemNeedColspan){
					sMatrix.newLine();
				}
				//当前行把本item加入
				sMatrix.getCurrentLine().addItem(tag);
			}
		}
	
		return sMatrix;
	}

	/**
	 * Overwrites colspan and rebuilds the matrix even when the segment is hidden, and only then
	 * returns 0 for hidden. Column width uses integer division. Example: box 1200, margins 10 and
	 * 10, colspan 4 gives 1180 / 4 = 295, so an item spanning 2 columns is measured at 590. Each
	 * line is as tall as its tallest item, and an empty line uses SEGMENT_EMPTY_ROW_HEIGHT.
	 */
	public int calculateHeight() throws JspException{
		// 按当前宽度重新确定列数并重建矩阵
		int colspan = this.calculateColspan();
		this.setColspan(colspan);
		sMatrix = this.initSegmentMatrix();
		if(this.isHidden()){
			return 0;
		}
		int avaiWidth = this.getBoxWidth() - this.getMarginLeft() - this.getMarginRight();
		int colspanWidth = avaiWidth / colspan;
		int totalHeight = 0;
		for(int i = 0; i < sMatrix.getSegmentLineList().size(); i++){
			SegmentLine line = sMatrix.getSegmentLine(i + 1);
			int lineHeight = 0;
			if(line.getItemList().size() == 0){
				//如果本行满尺寸都没有任何元素的话，那么就给他个缺省高度40
				lineHeight = SegmentElement.SEGMENT_EMPTY_ROW_HEIGHT;
			}else{
			//让本行里所有格子都统一，找一个最高的格子，作为行的高度
				int eleInLineMaxHeight = 0;
				for(int j = 0; j < line.getItemList().size(); j++){
					SegmentElementImplI curEle = line.getItemList().get(j);
					int curEleColspan = curEle.getItemColspan();
					// An item with colspan 0 is measured at the full segment width.
					if(curEleColspan == 0){
						curEleColspan = this.colspan;
					}
					int curEleHeight = curEle.calculateElementHeight(colspanWidth * curEleColspan);
					if(curEleHeight > eleInLineMaxHeight){
						eleInLineMaxHeight = curEleHeight;
					}
				}	
				lineHeight  = eleInLineMaxHeight;
			}
			totalHeight += lineHeight;
		}
		//总高度，与传入的最小高度比较，取大者
		if(totalHeight < this.minHeight){
			totalHeight = this.minHeight;
		}
		// 高度补1个像素
		totalHeight++;
		// The extra pixel is added after the minHeight floor, so minHeight 200 yields 201.
		return totalHeight;
	}

	/**
	 * Fixed at 300 regardless of content or box size.
	 */
	public int calculateWidth() throws JspException{
		return 300;
	}
	
	//属性区
	public void setName(String name){
		this.name = name;
	}
	public void setDomID(String domID){
		this.domID = domID;
	}
	public void setColspan(int colspan) {
		this.colspan = colspan;
	}
	public void setMinHeight(int minHeight) {
		this.minHeight = minHeight;
	}
	public void setEmptyViewMode(String emptyViewMode) {
		this.emptyViewMode = emptyViewMode;
	}
	public void setEmptyMessage(String emptyMessage) {
		this.emptyMessage = emptyMessage;
	}
	// 固定列数
	public int getFixedColSpan() {
		return fixedColSpan;
	}

	public void setFixedColSpan(int fixedColSpan) {
		this.fixedColSpan = fixedColSpan;
	}
	/**
	 * A fixedColSpan of -1 means the count is derived from the box width. Any other value,
	 * including 0, is returned as is. Example: a box width of 1100 gives 4.
	 */
	public int calculateColspan(){
		if(this.fixedColSpan != -1){
			return this.fixedColSpan;
		}
		int avaiWidth = this.getBoxWidth();
		int colspan = 0;
		if(avaiWidth >= oneLevelWidth){
			colspan = 5;
		}else if((avaiWidth >= twoLevelWidth)&&(avaiWidth < oneLevelWidth)){
			colspan = 4;
		}else{
			colspan = 3;
		}
		return colspan;
	}
	
	/**
	 * A segment keeps no after-init script of its own: it passes the script up to its parent and
	 * fails when it has none.
	 */
	@Override
	public void addAfterInitJS(String afterInitJS) throws JspException {
		SImpl parent = this.getParent();
		if(parent != null){
			parent.addAfterInitJS(afterInitJS);
		}else{
			throw new JspException("解析【SegmentTagImpl】时，找不到父元素。");
		}
	}
}
