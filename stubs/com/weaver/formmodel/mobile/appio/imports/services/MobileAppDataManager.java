package com.weaver.formmodel.mobile.appio.imports.services;

import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import weaver.conn.RecordSet;
import weaver.hrm.User;

/**
 * Stand-in for the host's mobile-mode app import: reads mobileappbaseinfo.xml of an export zip
 * and adds the app as a new row of mobileappbaseinfo.
 */
public class MobileAppDataManager {

    private int appid = -1;

    public void importMobileApp(String zipPath, int subCompanyId, User user) throws Exception {
        String appname = "";
        String descriptions = "";
        try (ZipFile zip = new ZipFile(zipPath)) {
            if (zip.getEntry("mobileappbaseinfo.xml") == null) {
                return;
            }
            NodeList fields = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(zip.getInputStream(zip.getEntry("mobileappbaseinfo.xml"))).getElementsByTagName("field");
            for (int i = 0; i < fields.getLength(); i++) {
                Element field = (Element) fields.item(i);
                if ("appname".equals(field.getAttribute("fieldname"))) {
                    appname = field.getAttribute("value");
                } else if ("descriptions".equals(field.getAttribute("fieldname"))) {
                    descriptions = field.getAttribute("value");
                }
            }
        }
        RecordSet rs = new RecordSet();
        rs.executeUpdate("insert into mobileappbaseinfo (appname, descriptions, subcompanyid) values (?, ?, ?)", appname, descriptions, subCompanyId);
        rs.executeQuery("select max(id) id from mobileappbaseinfo");
        appid = rs.next() ? rs.getInt("id") : -1;
    }

    public int getAppid() {
        return appid;
    }
}
