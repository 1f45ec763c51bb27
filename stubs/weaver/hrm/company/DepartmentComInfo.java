package weaver.hrm.company;

import weaver.conn.RecordSet;

/**
 * Stand-in for the host platform's cache of departments, read from hrmdepartment.
 */
public class DepartmentComInfo {

    private String field(String id, String column) {
        RecordSet rs = new RecordSet();
        rs.executeQuery("select " + column + " from hrmdepartment where id = ?", id);
        return rs.next() ? rs.getString(column) : "";
    }

    public String getDepartmentname(String id) {
        return field(id, "departmentname");
    }

    public String getDepartmentmark(String id) {
        return field(id, "departmentmark");
    }
}
