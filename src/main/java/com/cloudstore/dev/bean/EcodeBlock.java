/*
 * Plain data holder for a named block of code. It holds a numeric id, a name, the content text,
 * the owning user id and a creation time kept as a string. It has no behaviour beyond getters and
 * setters, so any rule about these values is kept by the code that fills them.
 */
package com.cloudstore.dev.bean;

/**
 * 功能代码块
 */
public class EcodeBlock {

    private int id;
    private String name;
    private String content;
    private int userId;
    private String createTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
