/*
 * Callback pair through which an asynchronous request reports failure or result.
 */
package com.bravimex.upgrade.statisticsreport.manager;

public abstract class ResultCallback<T> {
    public abstract void onError(Exception e);
    public abstract void onResponse(T response);
}
