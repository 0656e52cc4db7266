package soa.report.domain.biz.jfjl;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the outside reporting platform's record JfjlSqxxData (no registry serves that client).
 * It keeps each field set through add... in order; the api callers of soa.report.sdk.api send it.
 */
public class JfjlSqxxData {
    private final Map<String, Object> fields = new LinkedHashMap<String, Object>();

    public static JfjlSqxxData create() {
        return new JfjlSqxxData();
    }

    public Map<String, Object> getFields() {
        return fields;
    }

    public JfjlSqxxData addApplyReason(Object value) {
        fields.put("applyReason", value);
        return this;
    }

    public JfjlSqxxData addApplyfrom(Object value) {
        fields.put("applyfrom", value);
        return this;
    }

    public JfjlSqxxData addApplyname(Object value) {
        fields.put("applyname", value);
        return this;
    }

    public JfjlSqxxData addAreacode(Object value) {
        fields.put("areacode", value);
        return this;
    }

    public JfjlSqxxData addBelongsystem(Object value) {
        fields.put("belongsystem", value);
        return this;
    }

    public JfjlSqxxData addContactman(Object value) {
        fields.put("contactman", value);
        return this;
    }

    public JfjlSqxxData addCreateTime(Object value) {
        fields.put("createTime", value);
        return this;
    }

    public JfjlSqxxData addDatastate(Object value) {
        fields.put("datastate", value);
        return this;
    }

    public JfjlSqxxData addDataversion(Object value) {
        fields.put("dataversion", value);
        return this;
    }

    public JfjlSqxxData addDeptid(Object value) {
        fields.put("deptid", value);
        return this;
    }

    public JfjlSqxxData addDeptname(Object value) {
        fields.put("deptname", value);
        return this;
    }

    public JfjlSqxxData addProjectname(Object value) {
        fields.put("projectname", value);
        return this;
    }

    public JfjlSqxxData addProjid(Object value) {
        fields.put("projid", value);
        return this;
    }

    public JfjlSqxxData addProjpwd(Object value) {
        fields.put("projpwd", value);
        return this;
    }

    public JfjlSqxxData addReceiveName(Object value) {
        fields.put("receiveName", value);
        return this;
    }

    public JfjlSqxxData addReceivetime(Object value) {
        fields.put("receivetime", value);
        return this;
    }

    public JfjlSqxxData addServicecode(Object value) {
        fields.put("servicecode", value);
        return this;
    }

    public JfjlSqxxData addServicename(Object value) {
        fields.put("servicename", value);
        return this;
    }

    public JfjlSqxxData addServiceversion(Object value) {
        fields.put("serviceversion", value);
        return this;
    }

    public JfjlSqxxData addSsOrgcode(Object value) {
        fields.put("ssOrgcode", value);
        return this;
    }

    public JfjlSqxxData addSyncStatus(Object value) {
        fields.put("syncStatus", value);
        return this;
    }

    public JfjlSqxxData addTelphone(Object value) {
        fields.put("telphone", value);
        return this;
    }

}
