/*
 * Produces the base position JSON plus the tag YZMPOINT and nothing else.
 */
package com.solvovex.framework.dwPrint.absoultePrint.point;

import com.solvovex.framework.exception.AppException;

import org.json.JSONException;
import org.json.JSONObject;

public class YZMPoint extends AbstractPoint {
    /**
     * JSON errors while reparsing the base string are rethrown as AppException.
     */
    public String toJSON() throws AppException {
        try {
            JSONObject o = new JSONObject(super.toJSON());
            o.put("pointType", "YZMPOINT");
            return o.toString();

        } catch (JSONException e) {
            throw new AppException(e);
        }

    }

}
