/*
 * Wraps the Facebook SDK link-share dialog. The constructor initialises the SDK and creates a
 * CallbackManager. facebookShare builds ShareLinkContent, registers mFacebookCallback under
 * request code 256 from ShareDialog.FB_SHARE_REQUEST_CODE, and shows the dialog once an empty
 * AsyncTask completes. The outcome reaches the callback only after the host forwards
 * onActivityResult into getCallbackManager(), as ShareDialog.onActivityResult does. The result
 * callback is static, so the last setShareCallback call applies to every instance.
 */
package com.bravimex.weather3.share;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.bravimex.weather3.core.service.common.Logger;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class FacebookShare extends BaseShare {

    public static String App_ID = "YOUR_FACEBOOK_APP_ID";

    private static WallpaperShareCallback mShareCallback;

    private CallbackManager callbackManager;
    private ShareLinkContent mFacebookShareContent;
    private com.facebook.share.widget.ShareDialog shareDialog;
    /**
     * True from the moment the dialog is launched until success, cancel, error, resetSharing or
     * finish clears it.
     */
    private boolean mIsSharing = false ;

    private FacebookCallback<Sharer.Result> mFacebookCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onSuccess(Sharer.Result result) {
            mIsSharing = false;
            if (mShareCallback != null) {
                mShareCallback.onShareSuccess();
            }
            Logger.i(TAG , "FacebookCallback.onSuccess");
        }

        @Override
        public void onCancel() {
            mIsSharing = false ;
            if(mShareCallback != null){
                // Cancel is reported with code -2, and errors with -1 plus the exception text.
                mShareCallback.onShareFail(-2 , "share cancel");
            }
            Logger.i(TAG , "FacebookCallback.onCancel");
        }

        @Override
        public void onError(FacebookException e) {
            mIsSharing = false;
            if(mShareCallback != null){
                mShareCallback.onShareFail(-1 , e.toString());
            }
            Logger.i(TAG , "FacebookCallback.onError, e:" + e.toString());
        }
    };

    public FacebookShare(Activity activity) {
        super(activity);
        // The SDK is initialised with the application context before the CallbackManager is
        // created.
        FacebookSdk.sdkInitialize(mContext.getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
    }

    private boolean hasPublishPermission() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && accessToken.getPermissions().contains("publish_actions");
    }

    public static void setShareCallback(WallpaperShareCallback callback){
        mShareCallback = callback ;
    }

    public void resetSharing(){
        mIsSharing = false ;
    }

    public boolean getSharing(){
        return mIsSharing ;
    }

    public void facebookShare(Uri contenUrl, String imageUrl, String content,
                               String title) {
        Logger.i(TAG ,"facebookShare, mIsSharing:" + mIsSharing);

        // A new dialog is created and registered on every call, so each share uses the current
        // Activity and callback manager.
        shareDialog = new com.facebook.share.widget.ShareDialog(mContext);
        shareDialog.registerCallback(callbackManager, mFacebookCallback, ShareDialog.FB_SHARE_REQUEST_CODE);

        ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
        builder.setContentUrl(contenUrl)
                .setContentDescription(content)
                .setContentTitle(title);
        if (!TextUtils.isEmpty(imageUrl)) {
            builder.setImageUrl(Uri.parse(imageUrl));
        }

        mFacebookShareContent = builder.build();
        // When the dialog cannot show link content, nothing is launched, mIsSharing is unchanged
        // and no callback fires.
        if (com.facebook.share.widget.ShareDialog.canShow(ShareLinkContent.class)) {
            mIsSharing = true ;
            new FacebookShareTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public CallbackManager getFacebookCallbackManager() {
        return callbackManager ;
    }

    @Override
    public boolean isAppInstalled() {
        // getPackageInfo throws when the package is absent, and any exception is read as not
        // installed.
        try {
            mContext.getPackageManager().getPackageInfo("com.facebook.katana", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {

        }
        return false;
    }

    @Override
    public void finish(){
        super.finish();
        mIsSharing = false ;
    }

    public CallbackManager getCallbackManager(){
        return callbackManager ;
    }

    /**
     * Its background step is empty; its only effect is to run show in onPostExecute after a pool
     * thread has finished.
     */
    private class FacebookShareTask extends AsyncTask<String ,Void ,Void> {

        // The dialog starts an activity, so it is shown on the UI thread once the task is done.
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            shareDialog.show(mFacebookShareContent);
        }

        @Override
        protected Void doInBackground(String... params) {
            return null;
        }
    }
}
