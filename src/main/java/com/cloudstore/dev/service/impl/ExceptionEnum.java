/*
 * Error codes and messages for ecode operations: 500 for a general failure and 1001 to 1013 for
 * specific cases. EcodeException takes its message from here.
 */
package com.cloudstore.dev.service.impl;

/**
 * ecode接口的错误码和提示信息
 */
public enum ExceptionEnum {

    ERROR(500, "系统异常"),
    INVALID_PARAMS(1001, "参数无效"),
    ILLEGAL_PARAMS(1002, "参数不合法"),
    LOCKED_FOLDER(1003, "应用已加密锁定，不能修改"),
    GRAY_RELEASE_FAILD(1004, "灰度发布失败：应用已存在灰度目录或本身是灰度目录"),
    CONNECT_CS_ERROE(1005, "无法连接云商店"),
    DEMO_DOWNLOAD_FAIL(1006, "升级包下载失败"),
    DOWNLOAD_RELOAD(1007, "升级包已下载，请刷新页面"),
    NOT_NEED_UPGRADE(1008, "已是最新版本，无需升级"),
    ILLEGAL_PATH(1009, "路径不合法，必须位于系统根路径之下"),
    INVALID_PATH(1010, "路径无效，必须是文件夹"),
    RELEASE_FORBIDDEN(1011, "不允许发布该应用"),
    AUTH_NOT_EXIST(1012, "应用缺少授权"),
    AUTH_FAILED(1013, "授权码校验未通过");

    /**
     * Each constant pairs a fixed numeric code with its message; both are final and are set only
     * through the constructor.
     */
    private final int code;
    private final String message;

    ExceptionEnum(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
