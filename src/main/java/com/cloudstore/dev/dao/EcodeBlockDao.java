package com.cloudstore.dev.dao;

import javax.servlet.http.HttpServletRequest;
import weaver.hrm.User;

/**
 * 功能代码块
 */
public class EcodeBlockDao {

    public void addBlock(HttpServletRequest request, User user) {
        throw new UnsupportedOperationException("area D");
    }

    public void removeBlock(String ids, User user) {
        throw new UnsupportedOperationException("area D");
    }
}
