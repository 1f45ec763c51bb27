/*
 * Gives top-level folders with a null or empty appid their own folder id as appid.
 */
package com.cloudstore.ecode.cmd;

import weaver.conn.RecordSet;

/**
 * 初始化
 */
public class EcodeInit {

    /**
     * 没有应用id的应用以其文件夹id作为应用id
     */
    public void initAppId() {
        new RecordSet().executeUpdate("update cloudstore_codefolder set appid = id where parentid = 'root' and (appid is null or appid = '')");
    }
}
