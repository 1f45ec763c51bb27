package com.weaver.formmodel.mobile.appio.exports.services;

import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import weaver.conn.RecordSet;

/**
 * Stand-in for the host's mobile-mode app export: a zip holding mobileappbaseinfo.xml, the app's
 * row as root/element/mobileappbaseinfo/field elements (fieldname, value).
 */
public class MobileAppDataService {

    public void exportApp(int appId, OutputStream out) throws Exception {
        RecordSet rs = new RecordSet();
        rs.executeQuery("select appname, descriptions from mobileappbaseinfo where id = ?", appId);
        if (!rs.next()) {
            out.close();
            throw new IllegalArgumentException("no mobile app " + appId);
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><element><mobileappbaseinfo>");
        for (String field : new String[] {"appname", "descriptions"}) {
            xml.append("<field fieldname=\"").append(field).append("\" value=\"")
                    .append(rs.getString(field).replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;")).append("\"/>");
        }
        xml.append("</mobileappbaseinfo></element></root>");
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("mobileappbaseinfo.xml"));
            zip.write(xml.toString().getBytes("UTF-8"));
            zip.closeEntry();
        }
    }
}
