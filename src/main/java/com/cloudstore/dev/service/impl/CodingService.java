package com.cloudstore.dev.service.impl;

import com.cloudstore.dev.util.EcodeUtil;
import com.cloudstore.dev.util.FileUtils;

import java.io.File;

/**
 * 配置项合并、恢复及SDK内容
 */
public class CodingService {

    public void autoMergeConfig() {
        throw new UnsupportedOperationException("area B2");
    }

    public void autoRecoverConfig() {
        throw new UnsupportedOperationException("area B2");
    }

    /**
     * 系统根路径下ecodeSDK的内容，不存在时为空
     */
    public static String ecodeSDKContent() {
        return read("cloudstore/dev/ecodeSDK.js");
    }

    public static String weaJsContent() {
        return read("cloudstore/dev/weaJs.js");
    }

    private static String read(String path) {
        return FileUtils.read(new File(EcodeUtil.getRootPath() + path));
    }
}
