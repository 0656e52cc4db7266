package soa.report.domain.biz.pre;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the outside reporting platform's record PreTakeData (no registry serves that client).
 * It keeps each field set through add... in order; the api callers of soa.report.sdk.api send it.
 */
public class PreTakeData {
    private final Map<String, Object> fields = new LinkedHashMap<String, Object>();

    public static PreTakeData create() {
        return new PreTakeData();
    }

    public Map<String, Object> getFields() {
        return fields;
    }

    public PreTakeData addBelongsystem(Object value) {
        fields.put("belongsystem", value);
        return this;
    }

    public PreTakeData addCreateTime(Object value) {
        fields.put("createTime", value);
        return this;
    }

    public PreTakeData addDataversion(Object value) {
        fields.put("dataversion", value);
        return this;
    }

    public PreTakeData addProjid(Object value) {
        fields.put("projid", value);
        return this;
    }

    public PreTakeData addSyncStatus(Object value) {
        fields.put("syncStatus", value);
        return this;
    }

    public PreTakeData addTakeAddress(Object value) {
        fields.put("takeAddress", value);
        return this;
    }

    public PreTakeData addTakeCode(Object value) {
        fields.put("takeCode", value);
        return this;
    }

    public PreTakeData addTakeReceiveName(Object value) {
        fields.put("takeReceiveName", value);
        return this;
    }

    public PreTakeData addTakeTime(Object value) {
        fields.put("takeTime", value);
        return this;
    }

    public PreTakeData addTakeWay(Object value) {
        fields.put("takeWay", value);
        return this;
    }

}
