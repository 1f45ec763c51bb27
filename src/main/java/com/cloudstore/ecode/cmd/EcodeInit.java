package com.cloudstore.ecode.cmd;

/**
 * 初始化
 */
public class EcodeInit {

    public void initAppId() {
        throw new UnsupportedOperationException("area E");
    }
}
