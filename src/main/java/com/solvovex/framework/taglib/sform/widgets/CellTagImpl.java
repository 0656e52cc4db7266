/*
 * Renders a cell as a table with one column per child element, after filling those children from a
 * single data row. genHTML copies values from the DataStore row into children whose name matches a
 * column, then wraps each child's HTML in a td. genJS builds an SCell object from toJSON and the
 * child scripts. The height reported to the layout is a fixed row height.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.sform.FormElementImplI;
import com.solvovex.framework.util.DataFormat;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;

import java.util.ArrayList;
import java.util.Date;

import javax.servlet.jsp.JspException;

/**
 * 单元格布局标签结构类
 */
public class CellTagImpl extends AdjustableColspanContainerElement
		implements FormElementImplI {

	private DataStore data;
	
	public CellTagImpl(){
		// Starts with an empty store, so genHTML finds no rows and sets no values unless setData
		// supplies some.
		this.data = new DataStore();
	}
	
	@Override
	public void init() throws JspException {}

	@Override
	public String genHTML() throws JspException {
		/* 获得子元素 */
        ArrayList<SImpl> childTagList = (ArrayList<SImpl>) this
                .getChildren();

        // A null store skips value filling; CellTag sets one when the page attribute is missing or
        // of another type.
        if (data != null) {
            try {
            	// More than one row is rejected. The JspException thrown here is caught below and
            	// rewrapped with the parse-error message.
            	if(data.rowCount()>1){
            		throw new JspException("Cell标签【"+this.name+"】的数据源格式错误！");
            	}else if (data.rowCount() > 0) {
                	DataObject dataObj = data.getRow(0);
                    for (int i = 0; i < childTagList.size(); i++) {
                    	// Every child must implement FormElementImplI. Any other child throws
                    	// ClassCastException, which is also rewrapped as a JspException.
                    	FormElementImplI tag = (FormElementImplI) childTagList
                                .get(i);
                    	String tagName = tag.getName();
                        if (tagName != null && !"".equals(tagName)) {
                            /* 找到对应name，才赋值 */
                            if (dataObj.containsKey(tag.getName())) {
                                Object valueObj = dataObj.getObject(tag
                                        .getName());
                                String value = null;
                                // A null or empty value passes null to setValue. Dates become
                                // yyyyMMddHHmmss text, integers print without a decimal point, and
                                // anything else uses toString.
                                if (valueObj != null && !"".equals(valueObj)) {
                                    if (valueObj instanceof Date) {
                                        value = DataFormat.formatValue(valueObj,
                                                "yyyyMMddHHmmss");
                                    } else if (valueObj instanceof Integer) {// 整数不带小数点
                                        value = "" + valueObj;
                                    } else {
                                        value = valueObj.toString();
                                    }
                                }
                                tag.setValue(value);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                throw new JspException("解析Cell标签【" + this.name
                        + "】的数据源出错！", e);
            }
        }
        
        StringBuffer sb = new StringBuffer();

        /* 生成html框架 */
        sb.append("<table id=\"" + this.domID + "\" name=\""+this.name+"\" class=\"dw-sform-cell\" >");
        
        for(int i=0;i<childTagList.size();i++){
        	SImpl o = childTagList.get(i);
			// A hidden child still gets its own td, only not displayed.
			if(o.isHidden()){
				sb.append("<td class=\"dw-sform-cell-item\" style=\"vertical-align:middle;display:none;\">");
			}else{
				sb.append("<td class=\"dw-sform-cell-item\" style=\"vertical-align:middle;\">");
			}
			
	        String html = o.genHTML();
	        if (html != null && !"".equals(html)) {
	            sb.append(html);
	        }
			sb.append("</td>");
        }
        
        sb.append("</table>");
        
        return sb.toString();
	}

	@Override
	public String genJS() throws JspException {
        try {
        	ArrayList<SImpl> childTagList = (ArrayList<SImpl>) this.getChildren();

            /* 遍历树形结构，生成树形结构JS */
            StringBuffer sb = new StringBuffer();
            // Output shape: new SCell(json, childJS1, childJS2 ...), with empty child scripts left
            // out.
            sb.append("new SCell(");
            sb.append(this.toJSON());
            
            for (int i = 0; i < childTagList.size(); i++) {
            	SImpl tag = childTagList.get(i);
                String tagJS = tag.genJS();
                if (tagJS != null && !"".equals(tagJS)) {
                    sb.append("," + tag.genJS());
                }
            }
            
            sb.append(")");
            return sb.toString();
        } catch (Exception e) {
            throw new JspException("生成标签【cell:" + this.name
                    + "】属性JSON数据时出错！", e);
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

	@Override
	public void setItemColspan(int colspan) {
		this.colspan = colspan;
	}
	
	public void setData(DataStore data){
		this.data = data;
	}

	@Override
	public int calculateElementHeight(int width) throws JspException {
		// The width is ignored, and every cell reports FORM_CELL_ROW_HEIGHT.
		return FORM_CELL_ROW_HEIGHT;
	}
}
