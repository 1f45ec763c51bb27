package com.weaver.formmodel.mobile.scriptlib;

/**
 * Stand-in for the host's mobile-mode custom function.
 */
public class Function {

    public String getId() {
        throw new UnsupportedOperationException("area F");
    }

    public String getSign() {
        throw new UnsupportedOperationException("area F");
    }
}
