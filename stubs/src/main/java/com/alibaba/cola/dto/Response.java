// Stand-in for the host maker's COLA Response: only the members the plug-in and its host call.
package com.alibaba.cola.dto;

import lombok.Data;

@Data
public class Response {
    private boolean success;

    private String errCode;

    private String errMessage;

    public static Response buildSuccess() {
        Response response = new Response();
        response.setSuccess(true);
        return response;
    }

    public static Response buildFailure(String errCode, String errMessage) {
        Response response = new Response();
        response.setErrCode(errCode);
        response.setErrMessage(errMessage);
        return response;
    }
}
