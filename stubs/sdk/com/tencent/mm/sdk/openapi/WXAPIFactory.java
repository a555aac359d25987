// Stand-in for the WeChat SDK's WXAPIFactory (com.tencent.mm.sdk, not served). WeChat's sign-in
// and share service is not rebuilt: this API reports WeChat as installed only when the package
// com.tencent.mm is installed, and it sends and receives nothing of its own.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }

            @Override
            public boolean isWXAppSupportAPI() {
                return isWXAppInstalled();
            }

            @Override
            public boolean registerApp(String id) {
                return isWXAppInstalled();
            }

            // No WeChat service answers here, so an intent never carries a response to hand on.
            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                return false;
            }

            // Nothing is sent: the share service itself is outside this stand-in.
            @Override
            public boolean sendReq(BaseReq req) {
                return false;
            }
        };
    }
}
