/*
 * Lays out the child widget tags of an extended segment in a grid of colCount columns, then
 * renders that layout as HTML, as a JavaScript constructor call and as a height. initSegmentMatrix
 * walks the children in order and packs them into lines of a SegmentMatrix. It opens a new line on
 * a next-line tag or when an item does not fit, and the result is cached in sMatrix. genHTML and
 * getFMatrixArry build the matrix only when it is absent, but calculateHeight always rebuilds it,
 * so a later genHTML renders the layout from the last height pass. genJS passes the toJSON output,
 * which embeds a per-line index array, plus each non-empty child script to an ExtSegment
 * constructor.
 */
package com.solvovex.framework.taglib.extSegment;

import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.extSegment.widgets.ExtLinkButtonGroupTagImpl;
import com.solvovex.framework.taglib.segment.SegmentElement;
import com.solvovex.framework.taglib.segment.SegmentElementImplI;
import com.solvovex.framework.taglib.segment.SegmentLine;
import com.solvovex.framework.taglib.segment.SegmentMatrix;
import com.solvovex.framework.taglib.segment.widgets.BlankTagImpl;
import com.solvovex.framework.taglib.segment.widgets.NextLineTagImpl;
import com.solvovex.framework.taglib.segment.widgets.SegmentMessageTagImpl;
import com.solvovex.framework.taglib.segment.widgets.SegmentTitleTagImpl;

import javax.servlet.jsp.JspException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExtSegmentTagImpl extends SImpl {
	private String name;
	private String domID;
	/**
	 * Line layout of the children; null until first built, then reused by genHTML and toJSON.
	 */
	private SegmentMatrix sMatrix;
	
	/**
	 * Number of grid columns; each line spans this many, and initSegmentMatrix clamps item
	 * colspans to it.
	 */
	private int colCount;
	@Override
	public String genHTML() throws JspException {
		if(sMatrix==null){
			sMatrix = initSegmentMatrix();
		}
		StringBuffer sb = new StringBuffer();
	
		// The outer container carries the computed size and margins and gets display:none when
		// isHidden is true; its id is domID with a _container suffix.
		sb.append("<div style=\"width:"+getContentWidth()+"px; height:"+getContentHeight()+"px; margin-top:"+getMarginTop()+
		"px;margin-right:"+getMarginRight()+"px;margin-bottom:"+getMarginBottom()+"px;margin-left:"+getMarginLeft()+
		"px;overflow:hidden;"+(isHidden()?"display:none;":"")+"\"  id=\""+domID+"_container\">");
		sb.append("\t\t<div id=\""+domID+"\" name=\""+name+"\" class=\"dw-segment-ext\">   ");
		
		sb.append("\t\t\t\t<table class=\"dw-segment-table-ext\">\t\t");
		//生成header段，列数和布局一样，TD内容为空
		sb.append("\t\t\t\t\t<thead>\t\t\t\t\t\t\t\t");
		sb.append("\t\t\t\t\t\t<tr>\t\t\t\t\t\t\t");

		// An empty header row of colCount cells fixes the column grid that the colspans of the
		// body cells refer to.
		for(int i=0;i<colCount;i++){
			sb.append("\t\t\t\t\t\t<th></th>\t\t\t\t\t");
		}
		
		sb.append("\t\t\t\t\t\t</tr>\t\t\t\t\t\t\t");
		sb.append("\t\t\t\t\t</thead>\t\t\t\t\t\t\t");
		sb.append("\t\t\t\t\t<tbody>\t\t\t\t\t\t\t\t");
		for (int i = 0; i < sMatrix.getSegmentLineList().size(); i++) {
			// Lines are numbered from 1, hence i+1.
			SegmentLine line = sMatrix.getSegmentLine(i+1);
			// An empty line arises, for example, when a next-line tag is the first child or two
			// come in a row; it is drawn as one full-width cell holding a blank row.
			if(line.getItemList().size()==0){
				//如果这一行没东西，生成一个40px高的空白 div
				sb.append("\t\t\t\t<tr>\t\t\t\t\t\t\t");
				sb.append("\t\t\t\t\t<td colspan=\""+colCount+"\">");
				sb.append("\t\t\t\t\t\t<div class=\"dw-segment-emptyrow\"></div>");
				sb.append("\t\t\t\t\t</td>\t\t\t\t\t\t");
				sb.append("\t\t\t\t</tr>\t\t\t\t\t\t\t");	
			}else{
				sb.append("\t\t\t\t<tr>\t\t\t\t\t\t\t");
				for (int j = 0; j < line.getItemList().size(); j++) {
					SegmentElementImplI tag = line.getItemList().get(j);
					int colNum=0;
					// The cell spans the colspan left on the item by initSegmentMatrix; the cast
					// requires every child to be an SImpl, whose own genHTML supplies the content.
					colNum = tag.getItemColspan();
					sb.append("\t\t\t\t<td colspan=\""+colNum+"\">\t");
					sb.append(((SImpl)tag).genHTML());
					sb.append("\t\t\t\t</td>\t\t\t\t\t\t");
				}
				sb.append("\t\t\t\t</tr>\t\t\t\t\t\t\t");
				
				// A second full-width row holds a nested table with the drop-down part of each
				// button group on this line. Only ExtLinkButtonGroupTagImpl items contribute a
				// drop-down part.
				sb.append("<tr><td colspan=\""+colCount+"\">");
				//按钮组
				sb.append("<div>");
				
				// The nested table repeats the same empty header so its rows share the colCount
				// grid.
				sb.append("\t\t\t\t<table class=\"dw-segment-table-ext\">\t\t");
				//生成header段，列数和布局一样，TD内容为空
				sb.append("\t\t\t\t\t<thead>\t\t\t\t\t\t\t\t");
				sb.append("\t\t\t\t\t\t<tr>\t\t\t\t\t\t\t");

				for(int l=0;l<colCount;l++){
					sb.append("\t\t\t\t\t\t<th></th>\t\t\t\t\t");
				}
				
				sb.append("\t\t\t\t\t\t</tr>\t\t\t\t\t\t\t");
				sb.append("\t\t\t\t\t</thead>\t\t\t\t\t\t\t");
				sb.append("\t\t\t\t\t<tbody>\t\t\t\t\t\t\t\t");
				//生成组内相关页面
				for(int j=0;j<line.getItemList().size();j++){
					SegmentElementImplI tag = line.getItemList().get(j);
					//判断是不是一个被换行或空白标识，如果是就什么都不生成
					if(tag instanceof BlankTagImpl || tag instanceof NextLineTagImpl){
						//do nothing
					}else if(tag instanceof ExtLinkButtonGroupTagImpl){
						sb.append("\t\t\t\t<tr>\t\t\t\t\t\t\t");
						sb.append("\t\t\t\t<td colspan=\""+colCount+"\">\t");
						// Each button group on the line gets its own full-width row for its
						// drop-down part, in the order the groups appear.
						sb.append(((ExtLinkButtonGroupTagImpl)tag).genBtnGroupDownHtml());
						sb.append("\t\t\t\t</td>\t\t\t\t\t\t");
						sb.append("\t\t\t\t</tr>\t\t\t\t\t\t\t");
					}
					
				}
				sb.append("\t\t\t\t\t</tbody>\t\t\t\t\t\t\t\t");
				
				sb.append("\t\t\t\t\t</table>\t\t\t\t\t\t\t\t");
				//按钮组
				sb.append("</div>");
				sb.append("</td></tr>");
			
			}
		}
		sb.append("\t\t\t\t\t</tbody>\t\t\t\t\t\t\t");
		sb.append("\t\t\t</table>\t\t\t\t\t\t\t\t\t");
		sb.append("\t\t</div>\t\t\t\t\t\t\t\t\t\t\t");
		sb.append("</div>\t\t\t\t\t\t\t\t\t\t\t\t");
		
		return sb.toString();
	}

	@Override
	public String genJS() throws JspException {
		try {
			StringBuffer sb = new StringBuffer();
			// The output has the form (function(){ return new ExtSegment(json, child1, child2);
			// }()), so the page receives the constructed object; children whose genJS is null or
			// empty are left out of the argument list.
			sb.append("(function(){");
			sb.append("\t\treturn new ExtSegment(");
			sb.append(toJSON());
			for (int i = 0; i < getChildren().size(); i++) {
				String tagJS = getChildren().get(i).genJS();
				if(tagJS!=null&&!"".equals(tagJS)){
					sb.append(","+tagJS);
				}
			}
			sb.append("\t\t);");
			sb.append("}())");
			return sb.toString();

		} catch (Exception e) {
			// Any failure, including one from a child's genJS, is rethrown as a JspException
			// naming this segment.
			throw new JspException("生成标签【segment:" + name + "】属性JSON数据时出错！", e);
		}
	}

	@Override
	public String toJSON() throws JspException {
		try {
			// Extends the JSON built by SImpl with this segment's fields; fMatrix is stored as the
			// string form of the array, not as a nested array.
			String jsonStr = super.toJSON();
			JSONObject jsonObject = new JSONObject(jsonStr);
			jsonObject.put("name", name);
			jsonObject.put("domID", domID);
			jsonObject.put("colCount", colCount);
			jsonObject.put("fMatrix", getFMatrixArry().toString());
			return jsonObject.toString();
		} catch (JSONException e) {
			throw new JspException(e);
		}
	}

	/**
	 * SegmentMatrix output JSONArray
	 */
	private JSONArray getFMatrixArry() throws JspException {
		if(sMatrix==null){
			sMatrix = initSegmentMatrix();
		}
		JSONArray fMatrixArry = new JSONArray();
		JSONArray LineObj = null;
		int index = 0;
		// Gives each non-blank item a running index that continues across lines, grouped per line;
		// for example, lines [title, blank, button] and [button] yield [[0,1],[2]], and an empty
		// line yields [].
		for (int i = 0; i < sMatrix.getSegmentLineList().size(); i++) {
			LineObj = new JSONArray();
			SegmentLine line = sMatrix.getSegmentLine(i+1);
			for (int j = 0; j < line.getItemList().size(); j++) {
				if (line.getItemList().get(j) instanceof BlankTagImpl) {
					continue;
				} else {
					LineObj.put(index);
					index++;
				}
			}
			fMatrixArry.put(LineObj);
		}
		return fMatrixArry;
	}

	@Override
	public void init() throws JspException {
	}
	
	/**
	 * 把children的标签解析成一个SegmentMatrix对象.
	 */
	private SegmentMatrix initSegmentMatrix() throws JspException {
		// Starts with one open line so the first item has a line to go into.
		SegmentMatrix sMatrix = new SegmentMatrix(colCount);
		sMatrix.newLine();
		for (int i = 0; i < getChildren().size(); i++) {
			SegmentElementImplI tag = (SegmentElementImplI) getChildren().get(i);
			if (tag instanceof NextLineTagImpl) {
				sMatrix.newLine();
			} else {
				// Colspans above colCount are clamped to colCount and negatives become 1; zero is
				// left as it is, and calculateHeight reads it as full width.
				if (tag.getItemColspan() > colCount) {
					tag.setItemColspan(colCount);
				}
				if(tag.getItemColspan()<0){
					tag.setItemColspan(1);
				}
				int currentItemNeedColspan = 0;
				// Titles and messages need a whole row of columns, so they open a new line unless
				// the current one still has colCount columns free.
				if(tag instanceof SegmentTitleTagImpl || tag instanceof SegmentMessageTagImpl){
					//segmentTitle 宽度满行显示  使用tag.getElementWidth()的话 每行只能显示一个 采用宽度满行显示
					currentItemNeedColspan = colCount;
				}else{
					if(tag instanceof BlankTagImpl){
						currentItemNeedColspan = tag.getItemColspan();
					}else{
						// Any item that is neither a title, a message nor a blank marks the matrix
						// as containing a link button.
						sMatrix.hasLinkButton = true;
						currentItemNeedColspan = tag.getItemColspan();
					}
				}
				
				
				// Example with colCount 4: if two items of colspan 2 leave the line with 0
				// remaining columns, a third item of colspan 3 opens a new line.
				if (sMatrix.getCurrentLine().getRemainingColCount() < currentItemNeedColspan) {
					sMatrix.newLine();
				}
				sMatrix.getCurrentLine().addItem(tag);
			}
		}
		return sMatrix;
	}

	@Override
	public int calculateHeight() throws JspException {
		
		// Rebuilds the matrix on every call, even when hidden, replacing any earlier layout.
		sMatrix = initSegmentMatrix();
		if (this.isHidden()) {
			return 0;
		}
		int avaiWidth = getBoxWidth() - getMarginLeft() - getMarginRight();
		
		// Width of one grid column by integer division, so colCount must be non-zero here; for
		// example, a box width of 620 with margins of 10 and 10 gives 600, and colCount 4 gives
		// 150 per column, so an item of colspan 2 is measured at 300.
		int colspanWidth = avaiWidth / colCount;
		
		int totalHeight = 0;
		
		for (int i = 0; i < sMatrix.getSegmentLineList().size(); i++) {
			SegmentLine line = sMatrix.getSegmentLine(i+1);
			//开始计算一行的高度。
			int lineHeight = 0;
			if(line.getItemList().size()==0){
				lineHeight = SegmentElement.SEGMENT_EMPTY_ROW_HEIGHT;
			}else{
				int eleInLineMaxHeight = 0;
				for (int j = 0; j < line.getItemList().size(); j++) {
					SegmentElementImplI curEle = line.getItemList().get(j);
					int curEleColspan = curEle.getItemColspan();
					if(curEleColspan==0){
						curEleColspan = colCount;
					}
					int curEleHeight = curEle.calculateElementHeight(colspanWidth*curEleColspan);
					// A line is as tall as its tallest item, an empty line uses the fixed
					// empty-row height, and the segment height is the sum of all lines.
					if(curEleHeight>eleInLineMaxHeight){
						eleInLineMaxHeight = curEleHeight;
					}
				}
				lineHeight = eleInLineMaxHeight;
			}
			//一行高度计算完毕，累加入总高度
			totalHeight+=lineHeight;
		}
		return totalHeight;
	}

	@Override
	public int calculateWidth() throws JspException {
		// Fixed width, whatever the content.
		return 300;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDomID(String domID) {
		this.domID = domID;
	}

	public int getColCount() {
		return colCount;
	}

	public void setColCount(int colCount) {
		this.colCount = colCount;
	}

	@Override
	public void addAfterInitJS(String afterInitJS) throws JspException {
		// After-init scripts are not kept here but forwarded up the tag tree; a segment without a
		// parent cannot accept them and throws.
		SImpl parent = this.getParent();
		if(parent != null){
			parent.addAfterInitJS(afterInitJS);
		}else{
			throw new JspException("解析【SegmentTagImpl】时，找不到父元素。");
		}
		
	}

}
