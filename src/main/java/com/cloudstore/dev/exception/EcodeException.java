/*
 * Unchecked exception carrying an ExceptionEnum; its message is the enum's message, and handlers
 * read the code through getExceptionEnum.
 */
package com.cloudstore.dev.exception;

import com.cloudstore.dev.service.impl.ExceptionEnum;

/**
 * ecode业务异常，携带错误码
 */
public class EcodeException extends RuntimeException {

    private final ExceptionEnum exceptionEnum;

    public EcodeException(ExceptionEnum exceptionEnum) {
        super(exceptionEnum.getMessage());
        this.exceptionEnum = exceptionEnum;
    }

    public ExceptionEnum getExceptionEnum() {
        return exceptionEnum;
    }
}
