/*
 * Extends the base position JSON with zbs, and tags it as QMPOINT.
 */
package com.solvovex.framework.dwPrint.absoultePrint.point;

import com.solvovex.framework.exception.AppException;

import org.json.JSONException;
import org.json.JSONObject;

public class QMPoint extends AbstractPoint {
    private String zbs;

    public String getZbs() {
        return zbs;
    }

    public void setZbs(String zbs) {
        this.zbs = zbs;
    }

    /**
     * Builds on the base output by parsing it back. A null zbs leaves the key out, and a
     * JSONException is rethrown as AppException.
     */
    public String toJSON() throws AppException {
        try {
            JSONObject o = new JSONObject(super.toJSON());
            o.put("zbs", zbs);
            o.put("pointType", "QMPOINT");
            return o.toString();
        } catch (JSONException e) {
            throw new AppException(e);
        }

    }

}
