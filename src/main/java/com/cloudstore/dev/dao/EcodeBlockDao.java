/*
 * Stores a user's saved code blocks in ecode_block and deletes them. Adding takes the name and
 * content straight from the request parameters. Deleting touches only rows owned by the given
 * user.
 */
package com.cloudstore.dev.dao;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

import weaver.conn.RecordSet;
import weaver.hrm.User;

/**
 * 用户的功能代码块
 */
public class EcodeBlockDao {

    public void addBlock(HttpServletRequest request, User user) {
        new RecordSet().executeUpdate("insert into ecode_block (name, content, userid) values (?, ?, ?)",
                request.getParameter("name"), request.getParameter("content"), user.getUID());
    }

    /**
     * 删除用户自己的代码块（多个id以逗号分隔）
     */
    public void removeBlock(String ids, User user) {
        RecordSet rs = new RecordSet();
        // A null ids string becomes empty, so split yields no ids and nothing is deleted; "3, 5"
        // deletes ids "3" and "5" after trimming.
        for (String id : StringUtils.split(StringUtils.defaultString(ids), ",")) {
            rs.executeUpdate("delete from ecode_block where id = ? and userid = ?", id.trim(), user.getUID());
        }
    }
}
