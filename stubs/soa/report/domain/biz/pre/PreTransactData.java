package soa.report.domain.biz.pre;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the outside reporting platform's record PreTransactData (no registry serves that client).
 * It keeps each field set through add... in order; the api callers of soa.report.sdk.api send it.
 */
public class PreTransactData {
    private final Map<String, Object> fields = new LinkedHashMap<String, Object>();

    public static PreTransactData create() {
        return new PreTransactData();
    }

    public Map<String, Object> getFields() {
        return fields;
    }

    public PreTransactData addAreacode(Object value) {
        fields.put("areacode", value);
        return this;
    }

    public PreTransactData addBelongsystem(Object value) {
        fields.put("belongsystem", value);
        return this;
    }

    public PreTransactData addCreateTime(Object value) {
        fields.put("createTime", value);
        return this;
    }

    public PreTransactData addDataversion(Object value) {
        fields.put("dataversion", value);
        return this;
    }

    public PreTransactData addProjid(Object value) {
        fields.put("projid", value);
        return this;
    }

    public PreTransactData addResultCode(Object value) {
        fields.put("resultCode", value);
        return this;
    }

    public PreTransactData addSyncStatus(Object value) {
        fields.put("syncStatus", value);
        return this;
    }

    public PreTransactData addTransactDescribe(Object value) {
        fields.put("transactDescribe", value);
        return this;
    }

    public PreTransactData addTransactResult(Object value) {
        fields.put("transactResult", value);
        return this;
    }

    public PreTransactData addTransactTime(Object value) {
        fields.put("transactTime", value);
        return this;
    }

    public PreTransactData addTransactUser(Object value) {
        fields.put("transactUser", value);
        return this;
    }

}
