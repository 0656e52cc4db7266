/*
 * Extends the base position JSON with name and font, and tags it as YJPOINT.
 */
package com.solvovex.framework.dwPrint.absoultePrint.point;

import com.solvovex.framework.exception.AppException;

import org.json.JSONException;
import org.json.JSONObject;

public class YJPoint extends AbstractPoint {
    private String name;
    private double font;

    public double getFont() {
        return font;
    }

    public void setFont(double font) {
        this.font = font;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * font is written as a number. org.json rejects NaN or infinite doubles with a JSONException,
     * which reaches the caller wrapped in AppException. A null name leaves its key out.
     */
    public String toJSON() throws AppException {
        try {
            JSONObject o = new JSONObject(super.toJSON());
            o.put("name", name);
            o.put("pointType", "YJPOINT");
            o.put("font", font);
            return o.toString();

        } catch (JSONException e) {
            throw new AppException(e);
        }

    }
}
