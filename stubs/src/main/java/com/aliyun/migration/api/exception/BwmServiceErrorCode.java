// Stand-in for the migration host's API: its error codes, the ones the plug-in uses.
package com.aliyun.migration.api.exception;

public enum BwmServiceErrorCode {
    FILE_NOT_FOUND("FILE_NOT_FOUND", "file not found"),
    ;
    private final String code;

    private final String message;

    BwmServiceErrorCode(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
