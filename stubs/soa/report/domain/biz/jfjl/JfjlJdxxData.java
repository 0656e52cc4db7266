package soa.report.domain.biz.jfjl;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the outside reporting platform's record JfjlJdxxData (no registry serves that client).
 * It keeps each field set through add... in order; the api callers of soa.report.sdk.api send it.
 */
public class JfjlJdxxData {
    private final Map<String, Object> fields = new LinkedHashMap<String, Object>();

    public static JfjlJdxxData create() {
        return new JfjlJdxxData();
    }

    public Map<String, Object> getFields() {
        return fields;
    }

    public JfjlJdxxData addBelongsystem(Object value) {
        fields.put("belongsystem", value);
        return this;
    }

    public JfjlJdxxData addBjjg(Object value) {
        fields.put("bjjg", value);
        return this;
    }

    public JfjlJdxxData addBjsj(Object value) {
        fields.put("bjsj", value);
        return this;
    }

    public JfjlJdxxData addBmmc(Object value) {
        fields.put("bmmc", value);
        return this;
    }

    public JfjlJdxxData addClrxm(Object value) {
        fields.put("clrxm", value);
        return this;
    }

    public JfjlJdxxData addCreateTime(Object value) {
        fields.put("createTime", value);
        return this;
    }

    public JfjlJdxxData addDatastate(Object value) {
        fields.put("datastate", value);
        return this;
    }

    public JfjlJdxxData addDataversion(Object value) {
        fields.put("dataversion", value);
        return this;
    }

    public JfjlJdxxData addJdyj(Object value) {
        fields.put("jdyj", value);
        return this;
    }

    public JfjlJdxxData addJfxs(Object value) {
        fields.put("jfxs", value);
        return this;
    }

    public JfjlJdxxData addProjid(Object value) {
        fields.put("projid", value);
        return this;
    }

    public JfjlJdxxData addSqnrms(Object value) {
        fields.put("sqnrms", value);
        return this;
    }

    public JfjlJdxxData addSyncStatus(Object value) {
        fields.put("syncStatus", value);
        return this;
    }

    public JfjlJdxxData addZfthyy(Object value) {
        fields.put("zfthyy", value);
        return this;
    }

}
