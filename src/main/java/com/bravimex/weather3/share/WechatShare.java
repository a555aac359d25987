/*
 * Starts WXEntryActivity with an explicit Intent that carries a web-page share: title, text, link,
 * cover bitmap and the target scene. The transition uses the bottom_in and stand animations.
 * isAppInstalled asks the WeChat SDK whether the client is present, and wechatShare does not
 * consult it.
 */
package com.bravimex.weather3.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.bravimex.weather3.R;
import com.bravimex.weather3.core.service.common.Logger;
import com.bravimex.weather3.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Shares a web page to WeChat through WXEntryActivity, as ShareDialog's WeChat entries do.
 */
public class WechatShare extends BaseShare {

    public WechatShare(Activity activity) {
        super(activity);
    }

    @Override
    public boolean isAppInstalled() {
        // A new API object is built from the app id on each call, so nothing is kept between
        // checks.
        return WXAPIFactory.createWXAPI(mContext, WXEntryActivity.WX_APP_ID).isWXAppInstalled();
    }

    /**
     * scene is WXEntryActivity's wxModel: 0 for a friend, 1 for the timeline, 2 for favorites.
     */
    public void wechatShare(int scene, String title, String description, Uri url, Bitmap cover) {
        Logger.i(TAG, "wechatShare, scene:" + scene);
        Intent intent = new Intent(mContext, WXEntryActivity.class);
        intent.putExtra(WXEntryActivity.SHARE_TYPE, "web");
        intent.putExtra(WXEntryActivity.SHARE_TITLE, title);
        intent.putExtra(WXEntryActivity.SHARE_TEXT, description);
        // A null Uri becomes a null extra rather than the text "null".
        intent.putExtra(WXEntryActivity.SHARE_URL, url != null ? url.toString() : null);
        intent.putExtra(WXEntryActivity.SHARE_IMAGE, cover);
        // Written as a literal key, unlike the other extras, which use WXEntryActivity constants.
        intent.putExtra("wxModel", scene);
        mContext.startActivity(intent);
        // Must come right after startActivity so that the animations apply to this transition.
        mContext.overridePendingTransition(R.anim.bottom_in, R.anim.stand);
    }
}
