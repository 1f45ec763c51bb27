package weaver.hrm.company;

import weaver.conn.RecordSet;

/**
 * Stand-in for the host platform's cache of subcompanies, read from hrmsubcompany.
 */
public class SubCompanyComInfo {

    public String getSubCompanyname(String id) {
        RecordSet rs = new RecordSet();
        rs.executeQuery("select subcompanyname from hrmsubcompany where id = ?", id);
        return rs.next() ? rs.getString("subcompanyname") : "";
    }
}
