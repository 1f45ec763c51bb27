package weaver.hrm;

/**
 * Stand-in for the host platform's signed-in user, filled by HrmUserVarify from its HR tables.
 */
public class User {

    private int uid;
    private String loginid;
    private String lastname;
    private boolean admin;
    private int language = 7;
    private int departmentId;
    private int subCompanyId;
    private int seclevel;

    public User(int uid, String loginid, String lastname, boolean admin) {
        this.uid = uid;
        this.loginid = loginid;
        this.lastname = lastname;
        this.admin = admin;
    }

    public int getUID() {
        return uid;
    }

    public String getLoginid() {
        return loginid;
    }

    public String getLastname() {
        return lastname;
    }

    public boolean isAdmin() {
        return admin;
    }

    public int getLanguage() {
        return language;
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    public int getUserDepartment() {
        return departmentId;
    }

    public void setUserDepartment(int departmentId) {
        this.departmentId = departmentId;
    }

    public int getUserSubCompany1() {
        return subCompanyId;
    }

    public void setUserSubCompany1(int subCompanyId) {
        this.subCompanyId = subCompanyId;
    }

    public int getSeclevel() {
        return seclevel;
    }

    public void setSeclevel(int seclevel) {
        this.seclevel = seclevel;
    }
}
