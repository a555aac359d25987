package com.bravimex.weather3.core.service.exception;

import com.bravimex.weather3.core.service.NetUtil;

/**
 * A failed request, with one of the NetUtil.RESULT_* codes (-1000 unknown until set).
 */
public class NetException extends RuntimeException {
    private int mErrorCode = NetUtil.RESULT_UNKNOWN_ERROR;

    public NetException(String message) {
        super(message);
    }

    public NetException(Throwable cause) {
        super(cause.getMessage(), cause);
    }

    /**
     * Takes code and message from the error document of a 404 answer.
     */
    public NetException(HttpResponseError error) {
        super(error.getMessage());
        mErrorCode = error.getCode();
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(int errorCode) {
        this.mErrorCode = errorCode;
    }
}
