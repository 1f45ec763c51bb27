package weaver.hrm.resource;

import weaver.conn.RecordSet;

/**
 * Stand-in for the host platform's cache of HR people: reads hrmresource, then
 * hrmresourcemanager for the administrators.
 */
public class ResourceComInfo {

    private String field(String id, String column) {
        RecordSet rs = new RecordSet();
        rs.executeQuery("select * from hrmresource where id = ?", id);
        if (!rs.next()) {
            rs.executeQuery("select * from hrmresourcemanager where id = ?", id);
            rs.next();
        }
        return rs.getCounts() > 0 ? rs.getString(column) : "";
    }

    public String getLoginID(String id) {
        return field(id, "loginid");
    }

    public String getFirstname(String id) {
        return field(id, "firstname");
    }

    public String getLastname(String id) {
        return field(id, "lastname");
    }

    public String getResourcename(String id) {
        return field(id, "lastname");
    }

    public String getDepartmentID(String id) {
        return field(id, "departmentid");
    }

    public String getSubCompanyID(String id) {
        return field(id, "subcompanyid1");
    }

    public String getSeclevel(String id) {
        return field(id, "seclevel");
    }
}
