package soa.report.domain.biz.jfjl;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the outside reporting platform's record JfjlAcceptData (no registry serves that client).
 * It keeps each field set through add... in order; the api callers of soa.report.sdk.api send it.
 */
public class JfjlAcceptData {
    private final Map<String, Object> fields = new LinkedHashMap<String, Object>();

    public static JfjlAcceptData create() {
        return new JfjlAcceptData();
    }

    public Map<String, Object> getFields() {
        return fields;
    }

    public JfjlAcceptData addAcceptMan(Object value) {
        fields.put("acceptMan", value);
        return this;
    }

    public JfjlAcceptData addAcceptTime(Object value) {
        fields.put("acceptTime", value);
        return this;
    }

    public JfjlAcceptData addBelongsystem(Object value) {
        fields.put("belongsystem", value);
        return this;
    }

    public JfjlAcceptData addCreateTime(Object value) {
        fields.put("createTime", value);
        return this;
    }

    public JfjlAcceptData addDataversion(Object value) {
        fields.put("dataversion", value);
        return this;
    }

    public JfjlAcceptData addProjid(Object value) {
        fields.put("projid", value);
        return this;
    }

    public JfjlAcceptData addPromiseEtime(Object value) {
        fields.put("promiseEtime", value);
        return this;
    }

    public JfjlAcceptData addPromisetype(Object value) {
        fields.put("promisetype", value);
        return this;
    }

    public JfjlAcceptData addPromisevalue(Object value) {
        fields.put("promisevalue", value);
        return this;
    }

    public JfjlAcceptData addSyncStatus(Object value) {
        fields.put("syncStatus", value);
        return this;
    }

}
