/*
 * Reads company name, cid, license code and version from the license table into one string map per
 * row, either for all rows or only for rows with a given code.
 */
package com.cloudstore.dev.entry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import weaver.conn.RecordSet;

/**
 * 系统的License信息（只读取，不做校验）
 */
public class LicenseManager {

    /**
     * License列表，licenseCode不为空时只取该License
     */
    public List<Map<String, String>> getLicenseList(String licenseCode) {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        RecordSet rs = new RecordSet();
        // The code is bound twice so one statement serves both cases: a null code makes "? is
        // null" true and returns every row, and any other value matches only that licensecode.
        rs.executeQuery("select companyname, cid, licensecode, cversion from license where ? is null or licensecode = ?", licenseCode, licenseCode);
        while (rs.next()) {
            Map<String, String> license = new HashMap<String, String>();
            for (String column : new String[] {"companyname", "cid", "licensecode", "cversion"}) {
                license.put(column, rs.getString(column));
            }
            list.add(license);
        }
        return list;
    }

    public Map<String, String> getLicense() {
        List<Map<String, String>> list = getLicenseList(null);
        // Takes the first row of an unordered query, or returns an empty map when the table has no
        // rows.
        return list.isEmpty() ? new HashMap<String, String>() : list.get(0);
    }
}
