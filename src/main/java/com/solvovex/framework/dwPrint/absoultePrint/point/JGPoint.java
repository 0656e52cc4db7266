/*
 * Extends the base position JSON with zbs and zlbbh, and tags it as JGPOINT.
 */
package com.solvovex.framework.dwPrint.absoultePrint.point;

import com.solvovex.framework.exception.AppException;

import org.json.JSONException;
import org.json.JSONObject;

public class JGPoint extends AbstractPoint {
    private String zbs;
    private String zlbbh;

    /**
     * Reparses the base JSON into an org.json object before adding fields. org.json drops a key
     * whose value is null, so an unset zbs or zlbbh is left out. A JSONException surfaces as
     * AppException.
     */
    public String toJSON() throws AppException {
        try {
            JSONObject o = new JSONObject(super.toJSON());
            o.put("zbs", zbs);
            o.put("zlbbh", zlbbh);
            o.put("pointType", "JGPOINT");
            return o.toString();

        } catch (JSONException e) {
            throw new AppException(e);
        }

    }

    public String getZbs() {
        return zbs;
    }

    public void setZbs(String zbs) {
        this.zbs = zbs;
    }

    public String getZlbbh() {
        return zlbbh;
    }

    public void setZlbbh(String zlbbh) {
        this.zlbbh = zlbbh;
    }
}
