// Stand-in for the WeChat SDK's BaseReq (com.tencent.mm.sdk, not served): a request's
// transaction id.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
