/*
 * Runs a share or login request against the WX app and then closes. onCreate calls initViews,
 * which creates and registers the IWXAPI and reads the scene (wxModel) and request type (sentType)
 * from the launching Intent. It then calls initData, which branches on sentType to build a text,
 * image or webpage SendMessageToWX request or a SendAuth login request. The SDK routes replies
 * through handleIntent, in initViews or onNewIntent, to onResp. onResp reports the outcome to a
 * static WallpaperShareCallback, which callers must set with setShareCallback before starting the
 * activity.
 */
package com.bravimex.weather3.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.bravimex.weather3.R;
import com.bravimex.weather3.share.WallpaperShareCallback;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.net.MalformedURLException;

/**
 * 分享和登录的Activity
 *
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    public static final String TAG = "WXEntryActivity";
    public static final String SHARE_TYPE = "sentType";  // web text image login
    public static final String SHARE_TITLE = "title";
    public static final String SHARE_TEXT = "sentText";
    public static final String SHARE_IMAGE = "shareImage";
    public static final String SHARE_URL = "url";
    public static final String SHARE_CALLBACK = "callback";
    /**
     * Also read from the "wxModel" extra; any value other than 0, 1 or 2 matches no branch in the
     * share methods, so req.scene is never assigned.
     */
    private int wxModel = 0;              //  SendMessageToWX.Req.WXSceneSession = 0,分享微信好友
                                          //  SendMessageToWX.Req.WXSceneTimeline = 1, 分享微信朋友圈
                                          //  SendMessageToWX.Req.WXSceneFavorite = 2, 微信收藏

    private String sentType = "";
    private String title = "";
    private String sentText = "";
    private String imageUrl = "";
    private Bitmap shareImage;
    private String url = "";

    private Intent intent = null;
    private IWXAPI api;

    public static String WX_APP_ID = "YOUR_WX_APP_ID";
    /**
     * Static, so it is shared by every instance and keeps the last callback set. Each use checks
     * it for null first.
     */
    private static WallpaperShareCallback mShareCallback = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        setListeners();
        initData();
    }

    protected void initViews() {
        api = WXAPIFactory.createWXAPI(this, WX_APP_ID);

        // On either failure path sentType keeps its "" default. initData, which onCreate still
        // runs, then matches no branch and sends nothing.
        if (!api.isWXAppInstalled()) {
            Toast.makeText(this, getString(R.string.toast_install_wechat), Toast.LENGTH_SHORT).show();
            if(mShareCallback != null) {
                mShareCallback.onShareFail(-100, "not install");
            }
            finish();
        } else if (!api.isWXAppSupportAPI()) {
            Toast.makeText(this, getString(R.string.toast_update_wechat),
                    Toast.LENGTH_SHORT).show();
            if(mShareCallback != null) {
                mShareCallback.onShareFail(-100, "not install");
            }
            finish();
        } else {
            // 将该app注册到微信
            api.registerApp(WX_APP_ID);
            // Lets the SDK pass a reply Intent, if this launch carries one, to onReq or onResp.
            api.handleIntent(getIntent(), this);
            intent = getIntent();
            wxModel = intent.getIntExtra("wxModel", 0);
            // May be null when the extra is absent; initData checks for null before each
            // comparison.
            sentType = intent.getStringExtra(SHARE_TYPE);
        }
    }

    public static void setShareCallback(WallpaperShareCallback callback) {
        mShareCallback = callback;
    }

    protected void setListeners() {

    }


    /**
     * Any exception thrown while reading extras or building a request is reported with code -100.
     */
    protected void initData() {
        try {
            if (sentType != null && sentType.equals("text")) {
                title = intent.getStringExtra(SHARE_TITLE);
                sentText = intent.getStringExtra(SHARE_TEXT);
                shareImage = (Bitmap) intent.getExtras().getParcelable(SHARE_IMAGE);
                shareText();
            } else if (sentType != null && sentType.equals("image")) {
                imageUrl = intent.getStringExtra("imageUrl");
                shareImage = (Bitmap) intent.getExtras().getParcelable(SHARE_IMAGE);
                shareImg();
            } else if (sentType != null && sentType.equals("web")) {
                url = intent.getStringExtra(SHARE_URL);
                title = intent.getStringExtra(SHARE_TITLE);
                sentText = intent.getStringExtra(SHARE_TEXT);
                shareImage = (Bitmap) intent.getExtras().getParcelable(SHARE_IMAGE);
                shareWeb();
                // Only the webpage branch finishes here; every path, including the catch, reaches
                // the finish() call at the end.
                finish();
            } else if (sentType != null && sentType.equals("login")) {
                login();
            }
        } catch (Exception e) {
            if(mShareCallback != null) {
                mShareCallback.onShareFail(-100, "not install");
            }
        }
        finish();
    }

    private void login() {
        SendAuth.Req req = new SendAuth.Req();
        // Asks for the user-info scope; the state string travels with the auth request.
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo";
        api.sendReq(req);
    }

    private void shareImg() throws MalformedURLException, IOException {
        WXImageObject imgObj = new WXImageObject();
        imgObj.imagePath = imageUrl;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        // The thumbnail is optional; without a bitmap extra the message carries only the image
        // object.
        if (shareImage != null) {
            msg.setThumbImage(shareImage);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Share requests always set a non-empty transaction. onResp depends on this to tell share
        // replies apart from login replies.
        req.transaction = buildTransaction("img");
        req.message = msg;
        if (wxModel == 0) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else if (wxModel == 1) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        } else if (wxModel == 2) {
            req.scene = SendMessageToWX.Req.WXSceneFavorite;
        }
        api.sendReq(req);
    }

    private void shareText() {
        // Null or empty text sends no request and calls no callback. The activity still finishes
        // in initData.
        if (sentText == null || sentText.length() == 0) {

        } else {
            // 初始化一个WXTextObject对象
            WXTextObject textObj = new WXTextObject();
            textObj.text = sentText;

            // 用WXTextObject对象初始化一个WXMediaMessage对象
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = textObj;
            msg.title = title;
            msg.description = sentText;

            if (shareImage != null) {
                msg.setThumbImage(shareImage);
            }

            // 构造一个Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // Unlike the other shares this uses the bare millisecond count, which is still
            // non-empty, as onResp needs.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            if (wxModel == 0) {
                req.scene = SendMessageToWX.Req.WXSceneSession;
            } else if (wxModel == 1) {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            } else if (wxModel == 2) {
                req.scene = SendMessageToWX.Req.WXSceneFavorite;
            }
            api.sendReq(req);
        }

    }

    private void shareWeb() throws MalformedURLException, IOException {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        // A null title becomes "" so the replace below cannot throw. All spaces are then removed,
        // e.g. "Sunny Day" becomes "SunnyDay".
        title = (title == null || "".equals(title)) ? "" : title;
        title = title.replace(" ", "");

        // Timeline (1) and favorite (2) join the text onto the title and leave the description
        // empty; session (0) keeps them separate. For example, title "Rain" and text "Today" give
        // title "RainToday" for 1 or 2.
        if (wxModel == 1) {
            msg.title = title + sentText;
            msg.description = "";
        } else if (wxModel == 0) {
            msg.title = title;
            msg.description = sentText;
        } else if (wxModel == 2) {
            msg.title = title + sentText;
            msg.description = "";
        }
        if (shareImage != null) {
            msg.setThumbImage(shareImage);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        if (wxModel == 0) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else if (wxModel == 1) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        } else if (wxModel == 2) {
            req.scene = SendMessageToWX.Req.WXSceneFavorite;
        }
        api.sendReq(req);
    }

    // 回调返回的accesstoken类型
    public class ResultInfo {

        private String access_token;

        private String openid;

        public String getAccess_token() {
            return access_token;
        }

        public String getOpenid() {
            return openid;
        }
    }

    /**
     * Replaces the stored Intent so getIntent returns the newest one, hands it to the SDK so a
     * reply reaches onResp, then closes.
     */
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
        finish();
    }

    private static final int THUMB_SIZE = 150;

    public void onClick(View v) {
    }

    public void onReq(BaseReq req) {
    }

    private String code;

    /**
     * Relies on the transaction rule above: a non-empty transaction means a share reply, an empty
     * one on success means a login reply.
     */
    public void onResp(BaseResp resp) {
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                //分享成功
                if (!TextUtils.isEmpty(resp.transaction)) {
                    if (mShareCallback != null) {
                        mShareCallback.onShareSuccess();
                    }
                    finish();
                } else {
                    // The empty-transaction success case is treated as a login reply and cast to
                    // SendAuth.Resp so its authorization code can be kept in the code field.
                    SendAuth.Resp authResp = ((SendAuth.Resp) resp);
                    code = authResp.code;
                    if (code != null) {

                    }
                }
                break;
            // Cancel (-2) and denied (-4) notify the callback only for share replies, but the
            // activity finishes in either case.
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                // 分享取消
                if (!TextUtils.isEmpty(resp.transaction)) {
                    if (mShareCallback != null) {
                        mShareCallback.onShareFail(-2, "share cancel");
                    }
                }
                finish();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                // 分享拒绝
                if (!TextUtils.isEmpty(resp.transaction)) {
                    if (mShareCallback != null) {
                        mShareCallback.onShareFail(-4, "share denied");
                    }
                }
                finish();
                break;
            // This branch does not check the transaction, so failed login replies also reach the
            // share callback, carrying the raw errCode.
            default:
                if (mShareCallback != null) {
                    mShareCallback.onShareFail(resp.errCode, "share default");
                }
                finish();
                break;
        }
    }

    /**
     * A null type yields only the current milliseconds; otherwise the type is the prefix, e.g.
     * "webpage" with 1234 gives "webpage1234".
     */
    private String buildTransaction(final String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
