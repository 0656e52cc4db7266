package soa.report.domain.biz.pre;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the outside reporting platform's record PrePhaseData (no registry serves that client).
 * It keeps each field set through add... in order; the api callers of soa.report.sdk.api send it.
 */
public class PrePhaseData {
    private final Map<String, Object> fields = new LinkedHashMap<String, Object>();

    public static PrePhaseData create() {
        return new PrePhaseData();
    }

    public Map<String, Object> getFields() {
        return fields;
    }

    public PrePhaseData addBelongsystem(Object value) {
        fields.put("belongsystem", value);
        return this;
    }

    public PrePhaseData addCreateTime(Object value) {
        fields.put("createTime", value);
        return this;
    }

    public PrePhaseData addDataversion(Object value) {
        fields.put("dataversion", value);
        return this;
    }

    public PrePhaseData addHandlestart(Object value) {
        fields.put("handlestart", value);
        return this;
    }

    public PrePhaseData addNodeName(Object value) {
        fields.put("nodeName", value);
        return this;
    }

    public PrePhaseData addPhaseCode(Object value) {
        fields.put("phaseCode", value);
        return this;
    }

    public PrePhaseData addPhaseName(Object value) {
        fields.put("phaseName", value);
        return this;
    }

    public PrePhaseData addProjid(Object value) {
        fields.put("projid", value);
        return this;
    }

    public PrePhaseData addSyncStatus(Object value) {
        fields.put("syncStatus", value);
        return this;
    }

    public PrePhaseData addUnid(Object value) {
        fields.put("unid", value);
        return this;
    }

}
