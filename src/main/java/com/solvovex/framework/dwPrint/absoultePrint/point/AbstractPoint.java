/*
 * Holds a printable element's page number, position box and offset, and serializes them as a JSON
 * string. Subclasses reparse that string, add their own fields and a pointType tag. The offset is
 * applied only on output, so the getters still return the unshifted values.
 */
package com.solvovex.framework.dwPrint.absoultePrint.point;

import com.solvovex.framework.exception.AppException;

import net.sf.json.JSONObject;

public abstract class AbstractPoint {

    private int pageNum;

    private double zx = 0;//左
    private double zy = 0;//顶
    private double zw = 0;//宽
    private double zh = 0;//高

    private double ox = 0;//偏移x
    private double oy = 0;//偏移y


    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    /**
     * The offsets are added to zx and zy but not to the width or height. For example, zx 10 with
     * ox 2 gives "zx":12, while zw stays as set.
     */
    public String toJSON() throws AppException {
        JSONObject o = new JSONObject();
        o.put("pageNum", pageNum);
        o.put("zx", zx + ox);
        o.put("zy", zy + oy);
        o.put("zw", zw);
        o.put("zh", zh);
        return o.toString();
    }

    public double getZx() {
        return zx;
    }

    public void setZx(double zx) {
        this.zx = zx;
    }

    public double getZy() {
        return zy;
    }

    public void setZy(double zy) {
        this.zy = zy;
    }

    public double getZw() {
        return zw;
    }

    public void setZw(double zw) {
        this.zw = zw;
    }

    public double getZh() {
        return zh;
    }

    public void setZh(double zh) {
        this.zh = zh;
    }

    public double getOx() {
        return ox;
    }

    public void setOx(double ox) {
        this.ox = ox;
    }

    public double getOy() {
        return oy;
    }

    public void setOy(double oy) {
        this.oy = oy;
    }
}
