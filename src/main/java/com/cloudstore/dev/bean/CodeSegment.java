/*
 * Carries one code file between the DAO layer and its callers. It holds the file's folder, the app
 * it belongs to (rootFolder), its name, type and attribute, the id of its current saved version,
 * and that version's source and compiled content. The same type also serves as a version record.
 * When history is listed, only attachmentId, content, compiledContent, userid and createTime are
 * filled, and those records are placed in the parent file's versions.
 */
package com.cloudstore.dev.bean;

import java.util.List;

/**
 * 代码文件及其内容
 */
public class CodeSegment {

    /**
     * A random UUID with the dashes removed (32 hex characters) when the file is created by
     * CodeEditDao.addFile.
     */
    private String id;
    private String folderId;
    /**
     * Id of the top-level app folder above this file; CodeSegmentDao.initRootFolder recomputes it
     * from the folder tree.
     */
    private String rootFolder;
    private String name;
    private String type;
    /**
     * Defaults to "code" on creation; config files use "config" or "non-code".
     */
    private String attribute;
    /**
     * Id of the cloudstore_sourcecode row that holds the current version; on a version record it
     * is that row's own id.
     */
    private int attachmentId;
    private String mark;
    private String content;
    /**
     * When this is non-empty, releasing writes it in place of content.
     */
    private String compiledContent;
    private int userid;
    private String createTime;
    private String modifyTime;
    /**
     * Stays null unless the file is loaded by CodeEditDao.selectCompleteSegmentById, which fills
     * it oldest first.
     */
    private List<CodeSegment> versions;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFolderId() {
        return folderId;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public String getRootFolder() {
        return rootFolder;
    }

    public void setRootFolder(String rootFolder) {
        this.rootFolder = rootFolder;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAttribute() {
        return attribute;
    }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    public int getAttachmentId() {
        return attachmentId;
    }

    public void setAttachmentId(int attachmentId) {
        this.attachmentId = attachmentId;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCompiledContent() {
        return compiledContent;
    }

    public void setCompiledContent(String compiledContent) {
        this.compiledContent = compiledContent;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    public List<CodeSegment> getVersions() {
        return versions;
    }

    public void setVersions(List<CodeSegment> versions) {
        this.versions = versions;
    }
}
