/*
 * Bottom sheet dialog that offers share targets for one ShareInfo. The constructor copies the
 * non-empty ShareInfo fields over the defaults, inflates the layout and wires the clicks. Row
 * clicks launch WXEntryActivity (wxModel 1 for the circle row, 0 for the friend row) or a
 * FacebookShare link share, then dismiss. A country lookup may hide the Facebook and Twitter rows.
 * The host activity must forward onActivityResult here and call setHasWeChatShareCallback and
 * doStayWetChatCallBack for the share callbacks to complete.
 */
package com.bravimex.weather3.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravimex.networkconfig.BaseConfigs;
import com.bravimex.networkconfig.IP2Location;
import com.bravimex.weather3.R;
import com.bravimex.weather3.util.Settings;
import com.bravimex.weather3.wxapi.WXEntryActivity;

public class ShareDialog extends Dialog implements View.OnClickListener {

    private HorizontalScrollView hsvShare;
    private TextView txtCancel;
    private LinearLayout lyShareWeChatCircle;
    private LinearLayout lyShareWeChatFriend;
    private LinearLayout lyShareFacebook;
    private LinearLayout lyShareTwitter;

    /**
     * Defaults used when ShareInfo is null or the matching field is empty.
     */
    private String mShareTxt = "Share Weather";
    private String mShareUrl = "https://www.baidu.com/";
    private String mImageUrl = "http://cdn.vendor.example/config/weather/weather.png";
    private String mShareTitle = "Weather";
    private ShareInfo mShareInfo;
    private Context mContext;
    /**
     * isWeChatShare marks a friend share in progress; isWeChatShareCallback records that an
     * explicit result arrived for it.
     */
    private boolean isWeChatShare;
    private boolean isWeChatShareCallback;
    /**
     * Static and overwritten by each constructor, so the newest dialog's callback is the one
     * handed to both share paths.
     */
    private static WallpaperShareCallback mShareCallback;
    private FacebookShare mFacebookShare;
    private Bitmap mImageBitmap;
    /**
     * FacebookShare registers its result callback under this request code.
     */
    public static final int FB_SHARE_REQUEST_CODE = 256;

    /**
     * The context is cast to Activity here and later, so any other Context throws
     * ClassCastException.
     */
    public ShareDialog(Context context, ShareInfo shareInfo , WallpaperShareCallback shareCallback) {
        super(context);
        mContext = context;
        mShareInfo = shareInfo;
        mShareCallback = shareCallback ;
        mFacebookShare = new FacebookShare((Activity) mContext);

        if (shareInfo != null) {
            if (!TextUtils.isEmpty(shareInfo.getShareDescription())) {
                mShareTxt = shareInfo.getShareDescription();
            }

            if(!TextUtils.isEmpty(shareInfo.getShareTitle())){
                mShareTitle = shareInfo.getShareTitle();
            }

            if (!TextUtils.isEmpty(shareInfo.getShareImageUrl())) {
                mImageUrl = shareInfo.getShareImageUrl();
            }

            if (!TextUtils.isEmpty(shareInfo.getShareUrl())) {
                mShareUrl = shareInfo.getShareUrl();
            }

            if(shareInfo.getShareCoverImage() != null){
                mImageBitmap = shareInfo.getShareCoverImage();
            }
        }

        // bindWidget must run first because bindWidgetEevent sets listeners on the views it looks
        // up.
        bindWidget();
        bindWidgetEevent();
    }

    private float getWidthInPx(Context context) {
        final float widthPixels = context.getResources().getDisplayMetrics().widthPixels;
        return widthPixels;
    }

    private void bindWidget() {
        // The title feature must be requested before setContentView, which the platform enforces.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_share);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Width is set to the full display width in pixels, so the sheet spans the screen at the
        // bottom.
        lp.width = (int) getWidthInPx(mContext);
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.DialogWindowAnim);

        hsvShare = (HorizontalScrollView) this.findViewById(R.id.hsv_share);
        txtCancel = (TextView) this.findViewById(R.id.txtCancel);
        lyShareWeChatCircle = (LinearLayout) this.findViewById(R.id.ly_share_wechat_circle);
        lyShareWeChatFriend = (LinearLayout) this.findViewById(R.id.ly_share_wechat_friend);
        lyShareFacebook = (LinearLayout) this.findViewById(R.id.ly_share_facebook);
        lyShareTwitter = (LinearLayout) this.findViewById(R.id.ly_share_twitter);
        // The Twitter row is hidden from the start; onClick has no case for it.
        lyShareTwitter.setVisibility(View.GONE);

        // The listener below may hide rows once the country lookup reports back.
        IP2Location.getCountryId(((Activity) mContext).getApplication() , ip2LocalListener);
    }

    private IP2Location.IP2LocationListener ip2LocalListener = new IP2Location.IP2LocationListener() {

        @Override
        public void requestFinished(String countryId, BaseConfigs.ValueType type) {
            // An invalid lookup result leaves every row as it is.
            if(BaseConfigs.ValueType.invalid == type)
                return;
            // For the country id "CN", the Facebook and Twitter rows are hidden.
            if (!TextUtils.isEmpty(countryId) && countryId.equals("CN")) {
                lyShareFacebook.setVisibility(View.GONE);
                lyShareTwitter.setVisibility(View.GONE);
            }
        }
    };


    private void bindWidgetEevent() {
        txtCancel.setOnClickListener(this);
        lyShareWeChatCircle.setOnClickListener(this);
        lyShareWeChatFriend.setOnClickListener(this);
        lyShareFacebook.setOnClickListener(this);
        lyShareTwitter.setOnClickListener(this);
    }

    private boolean isTwitterAppInstall() {
        try {
            mContext.getPackageManager()
                    .getPackageInfo("com.twitter.android", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {

        }
        return false;
    }


    /**
     * Sets isWeChatShare and clears the callback flag before launching with wxModel 0, so
     * doStayWetChatCallBack can later tell whether an explicit result arrived.
     */
    private void onWeixinShare() {
        isWeChatShare = true;
        isWeChatShareCallback = false;
        Intent intent = new Intent(mContext, WXEntryActivity.class);
        intent.putExtra(WXEntryActivity.SHARE_TYPE, "web");
        intent.putExtra(WXEntryActivity.SHARE_TITLE, mShareTitle);
        intent.putExtra(WXEntryActivity.SHARE_TEXT, mShareTxt);
        intent.putExtra(WXEntryActivity.SHARE_URL, mShareUrl);
        intent.putExtra(WXEntryActivity.SHARE_IMAGE, mImageBitmap);
        intent.putExtra("wxModel", 0);
        WXEntryActivity.setShareCallback(mShareCallback);
        ((Activity) mContext).startActivityForResult(intent, 0);
        ((Activity) mContext).overridePendingTransition(R.anim.bottom_in, R.anim.stand);
    }

    /**
     * Same launch as onWeixinShare, but with wxModel 1 and without touching the share flags, so
     * doStayWetChatCallBack never reports this path.
     */
    private void onPengyouquanShare() {
        Intent intent = new Intent(mContext, WXEntryActivity.class);
        intent.putExtra(WXEntryActivity.SHARE_TYPE, "web");
        intent.putExtra(WXEntryActivity.SHARE_TITLE, mShareTitle);
        intent.putExtra(WXEntryActivity.SHARE_TEXT, mShareTxt);
        intent.putExtra(WXEntryActivity.SHARE_URL, mShareUrl);
        intent.putExtra(WXEntryActivity.SHARE_IMAGE, mImageBitmap);
        intent.putExtra("wxModel", 1);
        WXEntryActivity.setShareCallback(mShareCallback);
        ((Activity) mContext).startActivityForResult(intent, 0);
        ((Activity) mContext).overridePendingTransition(R.anim.bottom_in, R.anim.stand);
    }

    /**
     * Each share choice starts its share and then dismisses the dialog; clicks on any other view
     * do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ly_share_wechat_circle:
                onPengyouquanShare();
                dismiss();
                break;
            case R.id.ly_share_wechat_friend:
                onWeixinShare();
                dismiss();
                break;
            case R.id.ly_share_facebook:
                onFacebookShare();
                dismiss();
                break;
            case R.id.txtCancel:
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Checks the install first and connectivity second, and shows a toast for whichever check
     * fails; the callback is installed and the share started only when both pass.
     */
    private void onFacebookShare() {
        Uri shareUri = Uri.parse(mShareUrl);
        if (mFacebookShare != null && mFacebookShare.isAppInstalled()) {
            if (Settings.isNetWorkConnected(mContext.getApplicationContext())) {
                FacebookShare.setShareCallback(mShareCallback);
                mFacebookShare.facebookShare(shareUri, mImageUrl, mShareTxt, mShareTitle);
            } else {
                Toast.makeText(mContext, mContext.getString(R.string.error_network_unavailable), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.toast_install_facebook), Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void show() {
        super.show();
    }

    /**
     * The host activity must forward its results here for the Facebook callback to fire.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(mFacebookShare != null) {
            mFacebookShare.getCallbackManager().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * For a pending friend share with no recorded result, this reports success. For example,
     * isWeChatShare true and isWeChatShareCallback false gives onShareSuccess. Both flags are
     * reset either way, so it reports at most once per share.
     */
    public void doStayWetChatCallBack() {
        if (isWeChatShare) {
            if (!isWeChatShareCallback && mShareCallback != null) {
                mShareCallback.onShareSuccess();
            }
            isWeChatShare = false;
            isWeChatShareCallback = false;
        }
    }

    /**
     * Has effect only while a friend share is pending, and then stops doStayWetChatCallBack from
     * reporting success.
     */
    public void setHasWeChatShareCallback() {
        if (isWeChatShare) {
            isWeChatShareCallback = true;
        }
    }
}
