/*
 * Imports every .zip file in cloudstore/upgrade under the system root through ExportDao.importZip,
 * then renames it to end in ".zip.done" so the ".zip" filter skips it on the next scan.
 */
package com.cloudstore.dev.entry;

import com.cloudstore.dev.util.EcodeUtil;
import com.cloudstore.ecode.dao.ExportDao;

import java.io.File;

/**
 * 插件升级包
 */
public class PluginManager {

    /**
     * 导入系统根路径下 cloudstore/upgrade 中的升级包（应用导出包），导入后改名为.done
     */
    public void scanUpgradePackage() throws Exception {
        File[] packages = new File(EcodeUtil.getRootPath() + "cloudstore/upgrade").listFiles((dir, name) -> name.endsWith(".zip"));
        for (File zip : packages == null ? new File[0] : packages) {
            new ExportDao().importZip(zip);
            // If importZip throws, the loop stops and that package keeps its name, so it is tried
            // again on the next scan.
            zip.renameTo(new File(zip.getPath() + ".done"));
        }
    }
}
