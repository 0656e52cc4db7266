/*
 * Base for list view items that carry a name and split width down the item tree. toJSON adds the
 * name to the base JSON. calculateListViewSImplWidth sets an item's box width, derives its inner
 * dispatch width and then sizes each child recursively. A tag type 2 parent shares width among its
 * visible children by width mode, while tag types 0 and 1 size each child on its own.
 */
package com.solvovex.muif.taglib.listview;

import com.solvovex.muif.taglib.MUISImpl;

import java.util.ArrayList;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ListView中工作对象，与ListView关系非常密切，不能随意重用到其它地方。
 */
@SuppressWarnings({"unused"})
public abstract class MUIListViewSImpl extends MUISImpl {

    private String name;

    @Override
    public String toJSON() throws JspException {
        try {
            JSONObject jsonObject = new JSONObject(super.toJSON());
            jsonObject.put("name", name);
            return jsonObject.toString();
        } catch (JSONException ex) {
            throw new JspException(ex);
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * 计算标签box宽度，
     * @param boxWidth 分配给标签的box宽度
     */
    public void calculateListViewSImplWidth(int boxWidth) throws JspException {
        //校正boxWidth并分配到数据含框宽度
        setBoxWidth(boxWidth);
        // Inner width left after both paddings, borders and margins: a box of 200 with padding 3
        // and 3 and nothing else gives 194.
        setDispatchWidth(boxWidth - getPaddingLeft() - getPaddingRight()
                - getBorderLeft() - getBorderRight() - getMarginLeft() - getMarginRight());

        if (getTagType() == 2) {

            ArrayList<MUIListViewSImpl> fixTags = new ArrayList<>();
            ArrayList<MUIListViewSImpl> fillTags = new ArrayList<>();
            ArrayList<MUIListViewSImpl> needTags = new ArrayList<>();

            // 按宽度模式分组：0 固定，2 填充，1 按需
            for (int i = 0; i < getChildren().size(); i++) {
                MUIListViewSImpl curTag = (MUIListViewSImpl) getChildren().get(i);
                // Hidden children join no group, so in this branch they get no width call at all.
                if (curTag.isHidden()) continue;
                int curTagWidthMode = curTag.getWidthMode();

                if (curTagWidthMode == 0) {
                    fixTags.add(curTag);
                } else if (curTagWidthMode == 2) {
                    fillTags.add(curTag);
                } else if (curTagWidthMode == 1) {
                    needTags.add(curTag);
                }
            }

            // Starts from the inner width and reserves the full need width of each fixed and
            // need-mode child and the minimum of each fill child; e.g. 300 - 100 fixed - 50 need -
            // 2×40 fill minimum leaves 70.
            int widthRemain = getDispatchWidth();
            for (int i = 0; i < fixTags.size(); i++) {
                MUIListViewSImpl curTag = fixTags.get(i);
                widthRemain -= curTag.getNeedBoxWidth();
            }
            for (int i = 0; i < needTags.size(); i++) {
                MUIListViewSImpl curTag = needTags.get(i);
                widthRemain -= curTag.getNeedBoxWidth();
            }
            for (int i = 0; i < fillTags.size(); i++) {
                MUISImpl curTag = fillTags.get(i);
                widthRemain -= curTag.getMinWidth();
            }


            for (int i = 0; i < fixTags.size(); i++) {
                MUIListViewSImpl curTag = fixTags.get(i);
                curTag.calculateListViewSImplWidth(curTag.getNeedBoxWidth());
            }
            for (int i = 0; i < needTags.size(); i++) {
                MUIListViewSImpl curTag = needTags.get(i);
                curTag.calculateListViewSImplWidth(curTag.getNeedBoxWidth());
            }
            for (int i = 0; i < fillTags.size(); i++) {
                MUIListViewSImpl curTag = fillTags.get(i);
                // Each fill child in turn grows from its minimum to its need width while the
                // remainder is larger than that gap. Otherwise it gets its minimum plus whatever
                // is left, and the remainder drops to 0, so later fill children get just their
                // minimum. With 70 left and gaps of 20, both children reach 60 and 30 remains.
                int offset = curTag.getNeedBoxWidth() - curTag.getMinWidth();
                if (widthRemain > 0 && widthRemain > offset) {
                    curTag.calculateListViewSImplWidth(curTag.getNeedBoxWidth());
                    widthRemain -= offset;
                } else {
                    curTag.calculateListViewSImplWidth(curTag.getMinWidth() + widthRemain);
                    widthRemain = 0;
                }
            }

            // Leftover width is split evenly by integer division, and each child is sized again
            // from its current box width: 30 over two fill children adds 15 each, giving 75; with
            // 31 the odd unit is not handed out.
            if (widthRemain > 0 && fillTags.size() > 0) {
                int divideWidth = widthRemain / fillTags.size();
                for (int i = 0; i < fillTags.size(); i++) {
                    MUIListViewSImpl curTag = fillTags.get(i);
                    curTag.calculateListViewSImplWidth(curTag.getBoxWidth() + divideWidth);
                }
            }
        } else if (getTagType() == 0 || getTagType() == 1) {
            // Here each child, hidden or not, is sized alone: fixed mode gets its fixContentWidth
            // as box width, fill mode gets this item's whole dispatch width, and need mode gets
            // its need width; other modes get no call.
            for (int i = 0; i < getChildren().size(); i++) {
                MUIListViewSImpl curTag = (MUIListViewSImpl) getChildren().get(i);
                //校正子项盒子宽度。
                if (curTag.getWidthMode() == 0) {
                    curTag.calculateListViewSImplWidth(curTag.getFixContentWidth());
                } else if (curTag.getWidthMode() == 2) {
                    curTag.calculateListViewSImplWidth(getDispatchWidth());
                } else if (curTag.getWidthMode() == 1) {
                    curTag.calculateListViewSImplWidth(curTag.getNeedBoxWidth());
                }
            }
        } else {
            // Only tag types 0, 1 and 2 are handled; any other value stops rendering.
            throw new JspException("标签【" + this.getClass().getName() + "】标签类型【" + getTagType() + "】，未正确初始化!");
        }

    }
}
