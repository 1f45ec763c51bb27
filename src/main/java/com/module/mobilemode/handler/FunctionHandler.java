package com.module.mobilemode.handler;

import com.weaver.formmodel.mobile.scriptlib.Function;

/**
 * 自定义函数
 */
public class FunctionHandler {

    public static FunctionHandler getInstance() {
        throw new UnsupportedOperationException("area F");
    }

    public Function convertJS2Fun(String js) {
        throw new UnsupportedOperationException("area F");
    }

    public String convertFun2JS(Function fun) {
        throw new UnsupportedOperationException("area F");
    }

    public String addCustomFunction(Function fun, int languageId, boolean cover) {
        throw new UnsupportedOperationException("area F");
    }

    public Function getFunById(String id, int languageId) {
        throw new UnsupportedOperationException("area F");
    }
}
