package com.solvovex.framework.mobileTaglib;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Render base of the mobile tags. A tag handler fills one MImpl, hands it to the enclosing MTagI
 * tag and the top-level tag lays the whole tree out from the screen size (handleWidth, then
 * handleHeight) before asking it for its HTML and script.
 *
 * The box of an element is margin + border + padding + content.
 * Size modes: 0 fixed content size (fixContentHeight/fixContentWidth), 1 auto (height from
 * calculateHeight, or from the children for a panel), 2 stretch with the container.
 * Tag types: 0 panel (children stacked top down, fixed-width children side by side),
 * 1 component (every child gets the whole content width), 4 container whose children each
 * take the whole content area (sheets, lanes).
 * Display type: 0 inline-block (a fixed-width child of a panel), 1 block.
 */
public abstract class MImpl {

	private MImpl parent = null;
	private List<MImpl> children = new ArrayList<MImpl>();

	private boolean hidden = false;
	private int tagType = 1;
	private int displayType = 1;

	private int heightMode = 2;
	private int widthMode = 2;
	private int fixContentHeight = 0;
	private int fixContentWidth = 0;
	private int minHeight = 0;
	private int minWidth = 0;

	private int marginTop = 0;
	private int marginRight = 0;
	private int marginBottom = 0;
	private int marginLeft = 0;
	private int borderTop = 0;
	private int borderRight = 0;
	private int borderBottom = 0;
	private int borderLeft = 0;
	private int paddingTop = 0;
	private int paddingRight = 0;
	private int paddingBottom = 0;
	private int paddingLeft = 0;

	private int boxWidth = 0;
	private int boxHeight = 0;
	private int contentWidth = 0;
	private int contentHeight = 0;

	public MImpl() {
		super();
	}

	public abstract void init() throws JspException;

	public abstract String genHTML() throws JspException;

	public abstract String genJS() throws JspException;

	/**
	 * Content height the element needs when its height is auto.
	 */
	public abstract int calculateHeight() throws JspException;

	/**
	 * Content width the element needs when its width is auto.
	 */
	public abstract int calculateWidth() throws JspException;

	public abstract void addAfterInitJS(String js) throws JspException;

	/**
	 * The layout part of the element, which the client side script takes as its settings.
	 */
	public String toJSON() throws JspException {
		try {
			JSONObject json = new JSONObject();
			json.put("tagType", tagType);
			json.put("displayType", displayType);
			json.put("hidden", hidden);
			json.put("heightMode", heightMode);
			json.put("widthMode", widthMode);
			json.put("minHeight", minHeight);
			json.put("minWidth", minWidth);
			json.put("boxWidth", boxWidth);
			json.put("boxHeight", boxHeight);
			json.put("contentWidth", contentWidth);
			json.put("contentHeight", contentHeight);
			json.put("marginTop", marginTop);
			json.put("marginRight", marginRight);
			json.put("marginBottom", marginBottom);
			json.put("marginLeft", marginLeft);
			json.put("borderTop", borderTop);
			json.put("borderRight", borderRight);
			json.put("borderBottom", borderBottom);
			json.put("borderLeft", borderLeft);
			json.put("paddingTop", paddingTop);
			json.put("paddingRight", paddingRight);
			json.put("paddingBottom", paddingBottom);
			json.put("paddingLeft", paddingLeft);
			return json.toString();
		} catch (JSONException e) {
			throw new JspException(e);
		}
	}

	public void addChild(MImpl child) {
		child.parent = this;
		children.add(child);
	}

	public List<MImpl> getChildren() {
		return children;
	}

	public MImpl getParent() {
		return parent;
	}

	private int extraWidth() {
		return marginLeft + borderLeft + paddingLeft + paddingRight + borderRight + marginRight;
	}

	private int extraHeight() {
		return marginTop + borderTop + paddingTop + paddingBottom + borderBottom + marginBottom;
	}

	/**
	 * Lays out the widths of this element and its children in a container of the given width.
	 */
	public void handleWidth(int containerWidth) throws JspException {
		if (hidden) {
			contentWidth = 0;
			boxWidth = 0;
		} else if (widthMode == 0) {
			contentWidth = fixContentWidth;
			boxWidth = contentWidth + extraWidth();
		} else if (widthMode == 1) {
			contentWidth = Math.max(calculateWidth(), minWidth);
			boxWidth = contentWidth + extraWidth();
		} else {
			contentWidth = Math.max(containerWidth - extraWidth(), minWidth);
			boxWidth = contentWidth + extraWidth();
		}
		for (int i = 0; i < children.size(); i++) {
			MImpl child = children.get(i);
			child.displayType = (tagType == 0 && child.widthMode == 0) ? 0 : 1;
			child.handleWidth(contentWidth);
		}
	}

	/**
	 * Lays out the heights of this element and its children in a container of the given height.
	 * Widths must be laid out first, since the height of text depends on its width.
	 */
	public void handleHeight(int containerHeight) throws JspException {
		if (hidden) {
			contentHeight = 0;
			boxHeight = 0;
			layoutChildrenHeight();
			return;
		}
		if (heightMode == 0) {
			contentHeight = fixContentHeight;
		} else if (heightMode == 1) {
			contentHeight = Math.max(autoHeight(), minHeight);
		} else {
			contentHeight = Math.max(containerHeight - extraHeight(), minHeight);
			if (tagType == 1) {
				contentHeight = Math.max(contentHeight, calculateHeight());
			}
		}
		boxHeight = contentHeight + extraHeight();
		layoutChildrenHeight();
	}

	/**
	 * Auto height: a panel is as high as its children stacked, others as high as they say.
	 */
	private int autoHeight() throws JspException {
		if (tagType != 0) {
			return calculateHeight();
		}
		int sum = 0;
		int row = 0;
		for (int i = 0; i < children.size(); i++) {
			MImpl child = children.get(i);
			child.handleHeight(child.heightMode == 2 ? 0 : contentHeight);
			if (child.displayType == 0) {
				row = Math.max(row, child.boxHeight);
			} else {
				sum += row + child.boxHeight;
				row = 0;
			}
		}
		return sum + row;
	}

	/**
	 * Children of a panel with fixed or auto height keep it; the height left is shared out evenly
	 * among the stretching ones. Children of other containers take the whole content height.
	 */
	private void layoutChildrenHeight() throws JspException {
		if (tagType != 0) {
			for (int i = 0; i < children.size(); i++) {
				children.get(i).handleHeight(contentHeight);
			}
			return;
		}
		int used = 0;
		int stretching = 0;
		for (int i = 0; i < children.size(); i++) {
			MImpl child = children.get(i);
			if (child.heightMode == 2 && !child.hidden) {
				stretching++;
			} else {
				child.handleHeight(contentHeight);
				if (child.displayType != 0) {
					used += child.boxHeight;
				}
			}
		}
		if (stretching > 0) {
			int share = Math.max(contentHeight - used, 0) / stretching;
			for (int i = 0; i < children.size(); i++) {
				MImpl child = children.get(i);
				if (child.heightMode == 2 && !child.hidden) {
					child.handleHeight(share);
				}
			}
		}
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public int getTagType() {
		return tagType;
	}

	public void setTagType(int tagType) {
		this.tagType = tagType;
	}

	public int getDisplayType() {
		return displayType;
	}

	public int getHeightMode() {
		return heightMode;
	}

	public void setHeightMode(int heightMode) {
		this.heightMode = heightMode;
	}

	public int getWidthMode() {
		return widthMode;
	}

	public void setWidthMode(int widthMode) {
		this.widthMode = widthMode;
	}

	public void setFixContentHeight(int fixContentHeight) {
		this.fixContentHeight = fixContentHeight;
	}

	public void setFixContentWidth(int fixContentWidth) {
		this.fixContentWidth = fixContentWidth;
	}

	public void setMinHeight(int minHeight) {
		this.minHeight = minHeight;
	}

	public void setMinWidth(int minWidth) {
		this.minWidth = minWidth;
	}

	public int getMarginTop() {
		return marginTop;
	}

	public void setMarginTop(int marginTop) {
		this.marginTop = marginTop;
	}

	public int getMarginRight() {
		return marginRight;
	}

	public void setMarginRight(int marginRight) {
		this.marginRight = marginRight;
	}

	public int getMarginBottom() {
		return marginBottom;
	}

	public void setMarginBottom(int marginBottom) {
		this.marginBottom = marginBottom;
	}

	public int getMarginLeft() {
		return marginLeft;
	}

	public void setMarginLeft(int marginLeft) {
		this.marginLeft = marginLeft;
	}

	public int getBorderTop() {
		return borderTop;
	}

	public void setBorderTop(int borderTop) {
		this.borderTop = borderTop;
	}

	public int getBorderRight() {
		return borderRight;
	}

	public void setBorderRight(int borderRight) {
		this.borderRight = borderRight;
	}

	public int getBorderBottom() {
		return borderBottom;
	}

	public void setBorderBottom(int borderBottom) {
		this.borderBottom = borderBottom;
	}

	public int getBorderLeft() {
		return borderLeft;
	}

	public void setBorderLeft(int borderLeft) {
		this.borderLeft = borderLeft;
	}

	public int getPaddingTop() {
		return paddingTop;
	}

	public int getPaddingRight() {
		return paddingRight;
	}

	public int getPaddingBottom() {
		return paddingBottom;
	}

	public int getPaddingLeft() {
		return paddingLeft;
	}

	public int getBoxWidth() {
		return boxWidth;
	}

	public int getBoxHeight() {
		return boxHeight;
	}

	public int getContentWidth() {
		return contentWidth;
	}

	public int getContentHeight() {
		return contentHeight;
	}
}
