package weaver.systeminfo;

import weaver.conn.RecordSet;

/**
 * Stand-in for the host platform's label texts, read from htmllabelinfo.
 */
public class SystemEnv {

    public static String getHtmlLabelName(int labelId, int languageId) {
        RecordSet rs = new RecordSet();
        rs.executeQuery("select labelname from htmllabelinfo where indexid = ? and languageid = ?", labelId, languageId);
        return rs.next() ? rs.getString("labelname") : "";
    }
}
