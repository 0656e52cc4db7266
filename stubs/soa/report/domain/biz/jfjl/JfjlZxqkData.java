package soa.report.domain.biz.jfjl;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the outside reporting platform's record JfjlZxqkData (no registry serves that client).
 * It keeps each field set through add... in order; the api callers of soa.report.sdk.api send it.
 */
public class JfjlZxqkData {
    private final Map<String, Object> fields = new LinkedHashMap<String, Object>();

    public static JfjlZxqkData create() {
        return new JfjlZxqkData();
    }

    public Map<String, Object> getFields() {
        return fields;
    }

    public JfjlZxqkData addBelongsystem(Object value) {
        fields.put("belongsystem", value);
        return this;
    }

    public JfjlZxqkData addBlbmmc(Object value) {
        fields.put("blbmmc", value);
        return this;
    }

    public JfjlZxqkData addBlryxm(Object value) {
        fields.put("blryxm", value);
        return this;
    }

    public JfjlZxqkData addCreateTime(Object value) {
        fields.put("createTime", value);
        return this;
    }

    public JfjlZxqkData addDatastate(Object value) {
        fields.put("datastate", value);
        return this;
    }

    public JfjlZxqkData addDataversion(Object value) {
        fields.put("dataversion", value);
        return this;
    }

    public JfjlZxqkData addJfxs(Object value) {
        fields.put("jfxs", value);
        return this;
    }

    public JfjlZxqkData addProjid(Object value) {
        fields.put("projid", value);
        return this;
    }

    public JfjlZxqkData addSyncStatus(Object value) {
        fields.put("syncStatus", value);
        return this;
    }

    public JfjlZxqkData addZxcfry(Object value) {
        fields.put("zxcfry", value);
        return this;
    }

    public JfjlZxqkData addZxjgdm(Object value) {
        fields.put("zxjgdm", value);
        return this;
    }

    public JfjlZxqkData addZxsj(Object value) {
        fields.put("zxsj", value);
        return this;
    }

}
