package com.cloudstore.dev.dao;

import com.cloudstore.dev.bean.Folder;
import java.util.List;

/**
 * 代码文件夹
 */
public class CodeFolderDao {

    public void topping(String folderId) {
        throw new UnsupportedOperationException("area B");
    }

    public boolean islocked(String folderId) {
        throw new UnsupportedOperationException("area B");
    }

    public String getRootFolder(String folderId) {
        throw new UnsupportedOperationException("area B");
    }

    public void updateFolderName(String folderId, String name, int userId, String clientIp) {
        throw new UnsupportedOperationException("area B");
    }

    public Folder getFolder(String folderId) {
        throw new UnsupportedOperationException("area B");
    }

    public boolean configUpdate(String id, String content) {
        throw new UnsupportedOperationException("area B2");
    }

    public void initAllConfFolder() {
        throw new UnsupportedOperationException("area B2");
    }

    public void initAllConfLoad() {
        throw new UnsupportedOperationException("area B2");
    }

    public String findGrayFolder(String folderId) {
        throw new UnsupportedOperationException("area C");
    }

    public List<String> releasedIds() {
        throw new UnsupportedOperationException("area C");
    }

    public boolean allowRelease(String appId) {
        throw new UnsupportedOperationException("area C");
    }

    public boolean isGrand(String appId) {
        throw new UnsupportedOperationException("area C");
    }

    public void delPlugin(String folderId) {
        throw new UnsupportedOperationException("area E");
    }
}
