package com.weaver.formmodel.mobile.scriptlib;

/**
 * Stand-in for the host's mobile-mode custom function: its id, its sign (the function's name)
 * and its js source.
 */
public class Function {

    private String id;
    private String sign;
    private String content;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
