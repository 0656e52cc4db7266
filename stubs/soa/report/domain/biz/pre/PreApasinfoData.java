package soa.report.domain.biz.pre;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the outside reporting platform's record PreApasinfoData (no registry serves that client).
 * It keeps each field set through add... in order; the api callers of soa.report.sdk.api send it.
 */
public class PreApasinfoData {
    private final Map<String, Object> fields = new LinkedHashMap<String, Object>();

    public static PreApasinfoData create() {
        return new PreApasinfoData();
    }

    public Map<String, Object> getFields() {
        return fields;
    }

    public PreApasinfoData addApplyPropertiy(Object value) {
        fields.put("applyPropertiy", value);
        return this;
    }

    public PreApasinfoData addApplyfrom(Object value) {
        fields.put("applyfrom", value);
        return this;
    }

    public PreApasinfoData addApplyname(Object value) {
        fields.put("applyname", value);
        return this;
    }

    public PreApasinfoData addApproveType(Object value) {
        fields.put("approveType", value);
        return this;
    }

    public PreApasinfoData addAreacode(Object value) {
        fields.put("areacode", value);
        return this;
    }

    public PreApasinfoData addBelongsystem(Object value) {
        fields.put("belongsystem", value);
        return this;
    }

    public PreApasinfoData addBusType(Object value) {
        fields.put("busType", value);
        return this;
    }

    public PreApasinfoData addContactman(Object value) {
        fields.put("contactman", value);
        return this;
    }

    public PreApasinfoData addCreateTime(Object value) {
        fields.put("createTime", value);
        return this;
    }

    public PreApasinfoData addDatastate(Object value) {
        fields.put("datastate", value);
        return this;
    }

    public PreApasinfoData addDataversion(Object value) {
        fields.put("dataversion", value);
        return this;
    }

    public PreApasinfoData addDeptid(Object value) {
        fields.put("deptid", value);
        return this;
    }

    public PreApasinfoData addDeptname(Object value) {
        fields.put("deptname", value);
        return this;
    }

    public PreApasinfoData addInfotype(Object value) {
        fields.put("infotype", value);
        return this;
    }

    public PreApasinfoData addProjectname(Object value) {
        fields.put("projectname", value);
        return this;
    }

    public PreApasinfoData addProjid(Object value) {
        fields.put("projid", value);
        return this;
    }

    public PreApasinfoData addProjpwd(Object value) {
        fields.put("projpwd", value);
        return this;
    }

    public PreApasinfoData addReceiveName(Object value) {
        fields.put("receiveName", value);
        return this;
    }

    public PreApasinfoData addReceivetime(Object value) {
        fields.put("receivetime", value);
        return this;
    }

    public PreApasinfoData addServicecode(Object value) {
        fields.put("servicecode", value);
        return this;
    }

    public PreApasinfoData addServicename(Object value) {
        fields.put("servicename", value);
        return this;
    }

    public PreApasinfoData addServiceversion(Object value) {
        fields.put("serviceversion", value);
        return this;
    }

    public PreApasinfoData addSsOrgcode(Object value) {
        fields.put("ssOrgcode", value);
        return this;
    }

    public PreApasinfoData addSyncStatus(Object value) {
        fields.put("syncStatus", value);
        return this;
    }

    public PreApasinfoData addTelphone(Object value) {
        fields.put("telphone", value);
        return this;
    }

}
