/*
 * Holds the NetOption for one request and, before the request is sent, rejects an unusable option
 * or fills in defaults on it. Subclasses read that option to build the request and turn the
 * response into a typed list through getResult.
 */
package com.bravimex.weather3.core.service.task.abs;

import android.text.TextUtils;

import com.bravimex.weather3.core.service.NetUtil;
import com.bravimex.weather3.core.service.common.Logger;
import com.bravimex.weather3.core.service.model.NetOption;

import java.util.List;

/**
 * main class of Request,and get the code,content
 */

public abstract class BaseTask<T> extends Task {

    private static final String TAG = BaseTask.class.getName();

    /**
     * Shared with subclasses, which read its fields when building the request and the result. It
     * may be supplied after construction through setNetOption, but it must be non-null by the time
     * checkArguments runs.
     */
    protected NetOption mNetOption;

    /**
     * constructor function.
     */
    public BaseTask() {

    }

    /**
     * constructor function.
     */
    public BaseTask(NetOption option) {
        mNetOption = option;
    }

    public void setNetOption(NetOption option) {
        this.mNetOption = option;
    }

    /**
     * check the NetOption
     */
    @Override
    protected void checkArguments() {

        // Task.execute calls this before building the request and turns these
        // IllegalArgumentExceptions into a NetException with RESULT_ILLEGAL_ARGUMENT.
        if (mNetOption == null) {
            throw new IllegalArgumentException("The NetOption object is null!!!");
        }

        // An empty domain or unknown source type is repaired in place on the shared option rather
        // than rejected, so later readers see the default values.
        if (TextUtils.isEmpty(mNetOption.getDomain())) {
            mNetOption.setDomain("http://forecast.example");
            Logger.w(TAG, "The domain unknown and set default[%s]", "http://forecast.example");
        }

        // 4096 marks an unknown request type
        if (mNetOption.getRequestType() == NetUtil.REQUEST_UNKNOWN) {
            throw new IllegalArgumentException("The request type unknown!!!");
        }

        if (NetUtil.SERVICE_UNKNOWN.equals(mNetOption.getSourceType())) {
            mNetOption.setSourceType(NetUtil.SERVICE_MASTER);
            Logger.w(TAG, "the source type unknown and set default[SERVICE_MASTER]");
        }

    }

    public abstract List<T> getResult();
}
