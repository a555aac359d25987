package com.bravimex.weather3.core.service.exception;

import com.bravimex.weather3.core.service.NetUtil;

/**
 * The error document of a 404 answer: a result code and a message. Without a code in the
 * document it is -2000, as for a 404 with no body.
 */
public class HttpResponseError {
    private int mCode = NetUtil.RESULT_ILLEGAL_ARGUMENT;
    private String mMessage = "NOT FOUND";

    public int getCode() {
        return mCode;
    }

    public void setCode(int code) {
        this.mCode = code;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        this.mMessage = message;
    }
}
