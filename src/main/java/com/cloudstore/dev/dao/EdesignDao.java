package com.cloudstore.dev.dao;

import com.cloudstore.dev.bean.EdesignAppScope;
import java.util.List;
import weaver.hrm.User;

/**
 * 应用作用范围
 */
public class EdesignDao {

    public void addScopes(List<EdesignAppScope> scopes, User user) {
        throw new UnsupportedOperationException("area C");
    }
}
