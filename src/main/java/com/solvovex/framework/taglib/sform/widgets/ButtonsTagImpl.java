/*
 * Renders a button group and estimates its size for the form layout. genHTML wraps the children's
 * HTML in a container div and an inner div, whose class and margin depend on the theme in
 * ThemeNames.THEME_TYPE. genJS emits a self-invoking function that builds an SButtons object from
 * toJSON and each child's script. calculateElementHeight wraps buttons into rows by their
 * estimated widths to get a height, and calculateElementSumWidth gives the width of all buttons on
 * one line. align and level are set by ButtonsTag before these run.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.sform.FormElementImplI;
import com.solvovex.framework.taglib.sform.FormTagImpl;
import com.solvovex.framework.taglib.sform.FormUtil;
import com.solvovex.framework.taglib.theme.ThemeNames;

import java.util.ArrayList;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class ButtonsTagImpl extends AdjustableColspanContainerElement
		implements FormElementImplI{
	/**
	 * Text alignment for the inner div; genHTML compares it to right and left, ignoring case, when
	 * choosing a margin.
	 */
	private String align;
	
	/**
	 * In the ext theme, 1, 2 or 3 picks the button padding and the row height; with any other
	 * value the rows add no height.
	 */
	private int level;
	
	@Override
	public void init() throws JspException {}

	@Override
	public String genHTML() throws JspException {
		// An empty group renders nothing, not even its container div.
		if (this.getChildren().size() == 0) {
            return "";
        }

        StringBuffer sb = new StringBuffer();
        
        // Only the default and ext themes produce markup; any other theme returns an empty string.
        if(ThemeNames.THEME_TYPE.equalsIgnoreCase("default")){
            /* 生成html框架 */
            String marginstyle = "";
            
        	// In a form or collapsible block the default theme picks a margin by alignment. right
        	// gets 20px on the left side, left gets 10px on both sides, and other values get none.
        	// Both margins have 11px below.
        	if (this.getParent() instanceof FormTagImpl
        			|| this.getParent() instanceof CollapsibleBlockTagImpl) {
        		if(align.equalsIgnoreCase("right")){
        			marginstyle = "margin: 0px 0px 11px 20px;";
        		}else if (align.equalsIgnoreCase("left")){
        			marginstyle = "margin: 0px 10px 11px 10px;";
        		}
        	}
        	// The outer div takes the computed content height and width and scrolls on overflow.
        	// It is hidden when the group is hidden or its box height is 0.
        	sb.append("<div id=\"" + this.domID + "_container\" "
					+ "style=\"height:" + this.getContentHeight()
					+ "px;width:" + this.getContentWidth()
					+ "px;overflow:auto;position:relative;display:"
					+ (this.isHidden() || this.getBoxHeight() == 0 ? "none" : "")
					+ ";\">");
        	
            sb.append("\t\t<div id=\"" + this.domID
                    + "\" name=\""+this.name+"\" class=\"dw-buttons\" style=\"text-align:" + align + "; "+marginstyle+"\">");

            /* 遍历元素，逐个生成元素html */
            for (int i = 0; i < this.getChildren().size(); i++) {
                String html = this.getChildren().get(i).genHTML();
                if (html != null && !"".equals(html)) {
                    sb.append(html);
                }
            }

            sb.append("\t\t</div>");
            sb.append("</div>");
        } else if(ThemeNames.THEME_TYPE.equalsIgnoreCase("ext")){
	        /* 生成html框架 */
            String marginstyle = "";
            
        	// The ext theme does the opposite: its 10px side margins apply only outside a form or
        	// collapsible block.
        	if (!(this.getParent() instanceof FormTagImpl)
        			&& !(this.getParent() instanceof CollapsibleBlockTagImpl)) {
        		marginstyle = "margin: 0px 10px 0px 10px;";
        	}
        	sb.append("<div id=\"" + this.domID + "_container\" "
					+ "style=\"height:" + this.getContentHeight()
					+ "px;width:" + this.getContentWidth()
					+ "px;overflow:auto;position:relative;display:"
					+ (this.isHidden() || this.getBoxHeight() == 0 ? "none" : "")
					+ ";\">");
        	
            sb.append("\t\t<div id=\"" + this.domID
                    + "\" name=\""+this.name+"\" class=\"dw-buttons-ext\" style=\"text-align:" + align + "; "+marginstyle+"\">");

            /* 遍历元素，逐个生成元素html */
            for (int i = 0; i < this.getChildren().size(); i++) {
                String html = this.getChildren().get(i).genHTML();
                if (html != null && !"".equals(html)) {
                    sb.append(html);
                }
            }

            sb.append("\t\t</div>");
            sb.append("</div>");
        }

        return sb.toString();
	}

	@Override
	public String genJS() throws JspException {
		try {
            // The cast expects getChildren to return an ArrayList. Any other list type fails here
            // and is reported as a JspException, like every other error in this block.
            ArrayList<SImpl> childTagList = (ArrayList<SImpl>) this.getChildren();

            /* 遍历树形结构，生成树形结构JS */
            StringBuffer sb = new StringBuffer();
            // Output shape: (function(){ return new SButtons(json, childJS1, childJS2 ...); }()),
            // with empty child scripts left out.
            sb.append("(function(){"); //增加module pattern
            sb.append("\t\treturn new SButtons(");
            sb.append(this.toJSON());
            for (int i = 0; i < childTagList.size(); i++) {
                String tagJS = childTagList.get(i).genJS();
                if (tagJS != null && !"".equals(tagJS)) {
                    sb.append("," + tagJS);
                }
            }
            sb.append("\t\t);");
            sb.append("}())");
            return sb.toString();
        } catch (Exception e) {
            // Any failure, whether from JSON or from a child's genJS, is rethrown with the group
            // name in the message.
            throw new JspException("生成标签【buttons:" + this.name
                    + "】属性JSON数据时出错！", e);
        }
	}

	@Override
	public String toJSON() throws JspException {
		try {
			// Adds align and level, the two fields this class adds, to the inherited JSON.
			String jsonStr = super.toJSON();
            JSONObject jsonObject = new JSONObject(jsonStr);
            jsonObject.put("align", this.align);
            jsonObject.put("level", this.level);
            return jsonObject.toString();
        } catch (JSONException e) {
            throw new JspException(e);
        }
	}

	@Override
	public int getItemColspan() {
		return colspan;
	}

	@Override
	public boolean getNextFollowed() {
		return nextTagFollowed;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setValue(String value) {
		//do nothing
	}

	/**
	 * 设置 align
	 * 
	 * @param align
	 *            : align
	 */
	public void setAlign(String align) {
		this.align = align;
	}

	/**
	 * 返回参数 level 的值
	 * 
	 * @return level
	 */
	public int getLevel() {
		return level;
	}

	/**
	 * 设置 level
	 * 
	 * @param level : level
	 */
	public void setLevel(int level) {
		this.level = level;
	}

	@Override
	public void setItemColspan(int colspan) {
		this.colspan = colspan;
	}

	@Override
	public int calculateHeight() throws JspException {
		// Height depends on the box width assigned by the layout, through the row-wrapping
		// estimate below.
		return this.calculateElementHeight(this.getBoxWidth());
	}

	@Override
	public int calculateWidth() throws JspException {
		// A fixed width estimate that does not depend on the buttons.
		return 300;
	}

	/**
	 * Width needed to put every button on one row. A normal button needs its label width plus 32,
	 * a picture button 32 flat, and a smaller button its label width plus 17. Then 20 is added for
	 * the div margins and 10 taken off for the last button's right margin. E.g. two normal buttons
	 * whose labels need 40 each give 72 + 72 + 20 - 10 = 154. Hidden or empty groups need 0.
	 */
	public int calculateElementSumWidth() throws JspException{
		if (this.isHidden()) {
			return 0;
		}
		
		/* 获得子元素 */
		ArrayList<SImpl> children = (ArrayList<SImpl>) this.getChildren();
		
		if(children.size() == 0){
			return 0;
		}
		
		int buttonNeedWidth = 0;
		int childNeedWidth = 0;
		
		/* 遍历调整每个子元素宽度 */
        for (int i = 0; i < children.size(); i++) {
        	SImpl btn = children.get(i);
        	if(btn instanceof ButtonTagImpl){
        		childNeedWidth = FormUtil.getLabelNeedWidth(((ButtonTagImpl)btn).getValue())+10+10+10+1+1;
        	}else if (btn instanceof PicButtonTagImpl){
        		childNeedWidth = 32;
        	}else if (btn instanceof SmallerButtonTagImpl){
        		childNeedWidth = FormUtil.getLabelNeedWidth(((SmallerButtonTagImpl)btn).getValue())+5+5+5+1+1;
        	}
        	buttonNeedWidth += childNeedWidth;
        }
        
        buttonNeedWidth += 20;//div的左右margin
    	buttonNeedWidth -= 10;//最后一个按钮去掉右边的margin
		
		return buttonNeedWidth;
	}
	
	@Override
	public int calculateElementHeight(int width) throws JspException {
		if (this.isHidden()) {
			return 0;
		}
		
		/* 获得子元素 */
		ArrayList<SImpl> children = (ArrayList<SImpl>) this.getChildren();
		
		if(children.size() == 0){
			return 0;
		}
		
		int totalNeedHeight = 0;
		// Both themes take 20 off the width for side margins and then wrap buttons into rows; they
		// differ only in button padding and row height.
		if (ThemeNames.THEME_TYPE.equalsIgnoreCase("default")) {
			/* 去掉左右margin */
			width = width - 20;

			boolean isNeededHBar = false;

			int lineCount = 0;
			int buttonNeedWidth = 0;
			int widthRemain = width;
			int childNeedWidth = 0;

			/* 遍历 */
			for (int i = 0; i < children.size(); i++) {
				SImpl btn = children.get(i);
				if (btn instanceof ButtonTagImpl) {
					childNeedWidth = FormUtil
							.getLabelNeedWidth(((ButtonTagImpl) btn).getValue())
							+ 10 + 10 + 10 + 1 + 1;
				} else if (btn instanceof PicButtonTagImpl) {
					childNeedWidth = 32;
				} else if (btn instanceof SmallerButtonTagImpl) {
					childNeedWidth = FormUtil
							.getLabelNeedWidth(((SmallerButtonTagImpl) btn).getValue())
							+ 5 + 5 + 5 + 1 + 1;
				}

				if (childNeedWidth > width) { // 如果有能换行放不下的按钮，表明要出现横向滚动条
					isNeededHBar = true;
				}

				// When a button does not fit, it adds its own width plus the unused rest of the
				// row, so buttonNeedWidth counts whole filled rows. E.g. width 300 becomes 280,
				// and three buttons of 100 give 100, then 200, then 200 + 100 + 80 = 380, with 180
				// left.
				if (widthRemain >= childNeedWidth) { // 当前行能放下统计子元素按钮
					buttonNeedWidth += childNeedWidth;
					widthRemain -= childNeedWidth;
				} else { // 当前行放不下子元素按钮，统计剩余空余空间，并换行，并将子元素宽度放入下一行
					buttonNeedWidth += childNeedWidth + widthRemain;
					widthRemain = width - childNeedWidth;
				}

			}

			// Ceiling division: 380 / 280 is 1 with remainder 100, so 2 rows.
			lineCount = buttonNeedWidth / width
					+ (buttonNeedWidth % width == 0 ? 0 : 1);

			// In a form or collapsible block each row is 37 high plus an 11 bottom margin, so 2
			// rows give 85. Elsewhere 5 is added above and below, so 2 rows give 84.
			if (this.getParent() instanceof FormTagImpl
					|| this.getParent() instanceof CollapsibleBlockTagImpl) {
				totalNeedHeight = lineCount * 37 + 11;
			} else {
				totalNeedHeight = lineCount * 37 + 5 + 5;
			}

			// A button wider than a whole row needs a horizontal scroll bar, which adds 17.
			if (isNeededHBar) {
				totalNeedHeight += 17;
			}
		} else if (ThemeNames.THEME_TYPE.equalsIgnoreCase("ext")) {
			/* 去掉左右margin */
			width = width - 20;

			boolean isNeededHBar = false;

			int lineCount = 0;
			int buttonNeedWidth = 0;
			int widthRemain = width;
			int childNeedWidth = 0;

			/* 遍历 */
			for (int i = 0; i < children.size(); i++) {
				SImpl btn = children.get(i);
				if (btn instanceof ButtonTagImpl) {
					// Level 1 buttons get 56 of padding on top of the label width; levels 2 and 3
					// get 32.
					if (level == 1) {
						childNeedWidth = FormUtil
								.getLabelNeedWidth(((ButtonTagImpl) btn).getValue())
								+ 22 + 22 + 10 + 1 + 1;
					} else if (level == 2) {
						childNeedWidth = FormUtil
								.getLabelNeedWidth(((ButtonTagImpl) btn).getValue())
								+ 10 + 10 + 10 + 1 + 1;
					} else if (level == 3) {
						childNeedWidth = FormUtil
								.getLabelNeedWidth(((ButtonTagImpl) btn).getValue())
								+ 10 + 10 + 10 + 1 + 1;
					}
				} else if (btn instanceof PicButtonTagImpl) {
					childNeedWidth = 32;
				} else if (btn instanceof SmallerButtonTagImpl) {
					childNeedWidth = FormUtil
							.getLabelNeedWidth(((SmallerButtonTagImpl) btn).getValue())
							+ 5 + 5 + 5 + 1 + 1;
				}

				if (childNeedWidth > width) { // 如果有能换行放不下的按钮，表明要出现横向滚动条
					isNeededHBar = true;
				}

				if (widthRemain >= childNeedWidth) { // 当前行能放下统计子元素按钮
					buttonNeedWidth += childNeedWidth;
					widthRemain -= childNeedWidth;
				} else { // 当前行放不下子元素按钮，统计剩余空余空间，并换行，并将子元素宽度放入下一行
					buttonNeedWidth += childNeedWidth + widthRemain;
					widthRemain = width - childNeedWidth;
				}

			}

			lineCount = buttonNeedWidth / width
					+ (buttonNeedWidth % width == 0 ? 0 : 1);

			// Row height drops with level: 40, 36 or 32 per row.
			if (level == 1){
				totalNeedHeight = lineCount * 40;
			}else if (level == 2){
				totalNeedHeight = lineCount * 36;
			}else if (level == 3){
				totalNeedHeight = lineCount * 32;
			}

			if (isNeededHBar) {
				totalNeedHeight += 17;
			}
		}

		return totalNeedHeight;
	}

}
