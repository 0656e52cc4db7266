package soa.report.domain.biz.pre;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the outside reporting platform's record PreAcceptData (no registry serves that client).
 * It keeps each field set through add... in order; the api callers of soa.report.sdk.api send it.
 */
public class PreAcceptData {
    private final Map<String, Object> fields = new LinkedHashMap<String, Object>();

    public static PreAcceptData create() {
        return new PreAcceptData();
    }

    public Map<String, Object> getFields() {
        return fields;
    }

    public PreAcceptData addAcceptMan(Object value) {
        fields.put("acceptMan", value);
        return this;
    }

    public PreAcceptData addAcceptTime(Object value) {
        fields.put("acceptTime", value);
        return this;
    }

    public PreAcceptData addBelongsystem(Object value) {
        fields.put("belongsystem", value);
        return this;
    }

    public PreAcceptData addCreateTime(Object value) {
        fields.put("createTime", value);
        return this;
    }

    public PreAcceptData addDataversion(Object value) {
        fields.put("dataversion", value);
        return this;
    }

    public PreAcceptData addProjid(Object value) {
        fields.put("projid", value);
        return this;
    }

    public PreAcceptData addPromiseEtime(Object value) {
        fields.put("promiseEtime", value);
        return this;
    }

    public PreAcceptData addPromisetype(Object value) {
        fields.put("promisetype", value);
        return this;
    }

    public PreAcceptData addPromisevalue(Object value) {
        fields.put("promisevalue", value);
        return this;
    }

    public PreAcceptData addSyncStatus(Object value) {
        fields.put("syncStatus", value);
        return this;
    }

}
