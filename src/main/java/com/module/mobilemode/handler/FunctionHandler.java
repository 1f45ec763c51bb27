/*
 * Turns custom JavaScript source into Function objects and back, and stores them in the
 * mobile_function table keyed by their sign. convertJS2Fun takes the sign from the first named
 * function declaration in the source. addCustomFunction uses that sign to choose between insert,
 * update and refusal, and in each case leaves the row id on the Function passed in. getFunById
 * reads a row back by id. The handler keeps no state of its own, so the single shared instance
 * serves every caller.
 */
package com.module.mobilemode.handler;

import com.weaver.formmodel.mobile.scriptlib.Function;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import weaver.conn.RecordSet;

/**
 * 移动建模自定义函数：js源码与函数的转换及保存
 */
public class FunctionHandler {

    private static final FunctionHandler INSTANCE = new FunctionHandler();

    /**
     * Captures the name after the keyword function: for "function load$2 (x) {}" group 1 is
     * "load$2". An anonymous "function (" has no name between the keyword and the parenthesis, so
     * it does not match.
     */
    private static final Pattern SIGN = Pattern.compile("function\\s+([\\w$]+)\\s*\\(");

    public static FunctionHandler getInstance() {
        return INSTANCE;
    }

    /**
     * js源码转为函数，函数名即标识
     */
    public Function convertJS2Fun(String js) {
        // find() takes only the first match, so source with several named functions gets the first
        // one's name as its sign, and source with none is refused.
        Matcher matcher = SIGN.matcher(js);
        if (!matcher.find()) {
            throw new IllegalArgumentException("no function in the js");
        }
        Function fun = new Function();
        fun.setSign(matcher.group(1));
        fun.setContent(js);
        return fun;
    }

    public String convertFun2JS(Function fun) {
        // Returns the stored source unchanged, so convertJS2Fun followed by this gives back the
        // same text.
        return fun.getContent();
    }

    /**
     * 保存函数：标识已存在时返回repeat，cover为true时覆盖已存在的函数；保存后函数带有id
     */
    public String addCustomFunction(Function fun, int languageId, boolean cover) {
        RecordSet rs = new RecordSet();
        // The sign is the lookup key. An existing row's id is copied onto fun even when the call
        // ends with repeat.
        rs.executeQuery("select id from mobile_function where sign = ?", fun.getSign());
        if (rs.next()) {
            fun.setId(rs.getString("id"));
            if (!cover) {
                return "repeat";
            }
            rs.executeUpdate("update mobile_function set content = ?, languageid = ? where id = ?", fun.getContent(), languageId, fun.getId());
            return "success";
        }
        // A new id is a random UUID with its dashes removed, which gives a 32-character hex
        // string.
        fun.setId(UUID.randomUUID().toString().replace("-", ""));
        rs.executeUpdate("insert into mobile_function (id, sign, content, languageid) values (?, ?, ?, ?)", fun.getId(), fun.getSign(), fun.getContent(), languageId);
        return "success";
    }

    public Function getFunById(String id, int languageId) {
        RecordSet rs = new RecordSet();
        rs.executeQuery("select sign, content from mobile_function where id = ?", id);
        // An unknown id throws instead of answering null.
        if (!rs.next()) {
            throw new IllegalArgumentException("no function " + id);
        }
        Function fun = new Function();
        fun.setId(id);
        fun.setSign(rs.getString("sign"));
        fun.setContent(rs.getString("content"));
        return fun;
    }
}
