package weaver.hrm;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import weaver.conn.RecordSet;

/**
 * Stand-in for the host platform's sign-in: the user is the one whose login id is in the request
 * header "loginid", looked up in hrmresourcemanager (administrators) then hrmresource.
 */
public class HrmUserVarify {

    public static User getUser(HttpServletRequest request, HttpServletResponse response) {
        String loginid = request.getHeader("loginid");
        if (loginid == null || loginid.isEmpty()) {
            return null;
        }
        RecordSet rs = new RecordSet();
        rs.executeQuery("select id, lastname, systemlanguage from hrmresourcemanager where loginid = ?", loginid);
        if (rs.next()) {
            User user = new User(rs.getInt("id"), loginid, rs.getString("lastname"), true);
            user.setLanguage(rs.getInt("systemlanguage") > 0 ? rs.getInt("systemlanguage") : 7);
            return user;
        }
        rs.executeQuery("select id, lastname, systemlanguage, departmentid, subcompanyid1, seclevel from hrmresource where loginid = ?", loginid);
        if (!rs.next()) {
            return null;
        }
        User user = new User(rs.getInt("id"), loginid, rs.getString("lastname"), false);
        user.setLanguage(rs.getInt("systemlanguage") > 0 ? rs.getInt("systemlanguage") : 7);
        user.setUserDepartment(rs.getInt("departmentid"));
        user.setUserSubCompany1(rs.getInt("subcompanyid1"));
        user.setSeclevel(rs.getInt("seclevel"));
        return user;
    }

    public static boolean checkUserRight(String rightdetail, User user) {
        if (user == null) {
            return false;
        }
        if (user.isAdmin()) {
            return true;
        }
        RecordSet rs = new RecordSet();
        rs.executeQuery("select 1 from hrmrolemembers m join systemrightroles r on r.roleid = m.roleid"
                + " join systemrightdetail d on d.rightid = r.rightid where m.resourceid = ? and d.rightdetail = ?",
                user.getUID(), rightdetail);
        return rs.next();
    }
}
