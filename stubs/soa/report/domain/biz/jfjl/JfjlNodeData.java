package soa.report.domain.biz.jfjl;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the outside reporting platform's record JfjlNodeData (no registry serves that client).
 * It keeps each field set through add... in order; the api callers of soa.report.sdk.api send it.
 */
public class JfjlNodeData {
    private final Map<String, Object> fields = new LinkedHashMap<String, Object>();

    public static JfjlNodeData create() {
        return new JfjlNodeData();
    }

    public Map<String, Object> getFields() {
        return fields;
    }

    public JfjlNodeData addAction(Object value) {
        fields.put("action", value);
        return this;
    }

    public JfjlNodeData addBelongsystem(Object value) {
        fields.put("belongsystem", value);
        return this;
    }

    public JfjlNodeData addCreateTime(Object value) {
        fields.put("createTime", value);
        return this;
    }

    public JfjlNodeData addDataversion(Object value) {
        fields.put("dataversion", value);
        return this;
    }

    public JfjlNodeData addEndTime(Object value) {
        fields.put("endTime", value);
        return this;
    }

    public JfjlNodeData addName(Object value) {
        fields.put("name", value);
        return this;
    }

    public JfjlNodeData addNodeName(Object value) {
        fields.put("nodeName", value);
        return this;
    }

    public JfjlNodeData addOpinion(Object value) {
        fields.put("opinion", value);
        return this;
    }

    public JfjlNodeData addProjid(Object value) {
        fields.put("projid", value);
        return this;
    }

    public JfjlNodeData addStartTime(Object value) {
        fields.put("startTime", value);
        return this;
    }

    public JfjlNodeData addSyncStatus(Object value) {
        fields.put("syncStatus", value);
        return this;
    }

    public JfjlNodeData addUnid(Object value) {
        fields.put("unid", value);
        return this;
    }

}
