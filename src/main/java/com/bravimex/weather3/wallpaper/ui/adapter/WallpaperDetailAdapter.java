/*
 * Shows a fixed list of pre-built page views in a ViewPager and pairs each page with the image
 * data at the same index of a second list. When a page is instantiated, its ImageView is looked up
 * once and cached in the view's tag. For the default theme id the page is made clickable at once;
 * for any other id an image load starts, and the callback sets the bitmap and the click handler. A
 * click stores the whole data list in WallpaperThemeDataCache and starts
 * WallpaperThemeShowActivity for a result, passing the tapped image's position.
 */
package com.bravimex.weather3.wallpaper.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bravimex.weather3.R;
import com.bravimex.weather3.wallpaper.WallpaperConfig;
import com.bravimex.weather3.wallpaper.WallpaperThemeDataCache;
import com.bravimex.weather3.wallpaper.WallpaperThemeImageData;
import com.bravimex.weather3.wallpaper.WallpaperThemeImageLoader;
import com.bravimex.weather3.wallpaper.callback.WallpaperImageLoadCallback;
import com.bravimex.weather3.wallpaper.ui.WallpaperThemeDetailActivity;
import com.bravimex.weather3.wallpaper.ui.WallpaperThemeShowActivity;

import java.util.List;

public class WallpaperDetailAdapter extends PagerAdapter {
    private static final String TAG = "WallpaperDetailAdapter";
    private Context mContext;
    private List<View> mWallpaperViewList;
    private List<WallpaperThemeImageData> mWallpaperThemeImageDataList;

    public WallpaperDetailAdapter(Context context, List<View> wallpaperViewList, List<WallpaperThemeImageData> wallpaperThemeImageDataList) {
        mContext = context;
        mWallpaperViewList = wallpaperViewList;
        mWallpaperThemeImageDataList = wallpaperThemeImageDataList;
    }

    @Override
    public int getCount() {
        // The page count comes only from the view list, but the data list is read with the same
        // position, so it must have at least as many entries.
        return mWallpaperViewList != null ? mWallpaperViewList.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is the view itself, so a reference comparison is enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View wallpaperView = mWallpaperViewList.get(position);
        WallpaperDetailAdapter.ViewHolder vh;
        // The first time a view is shown, its ImageView is looked up and stored in the tag. Later
        // instantiations of the same view reuse that holder and skip findViewById.
        if(wallpaperView.getTag() == null) {
            vh = new WallpaperDetailAdapter.ViewHolder();
            vh.wallpaperImg = (ImageView)wallpaperView.findViewById(R.id.wallpaper_detail_img);
            wallpaperView.setTag(vh);
        } else {
            vh = (WallpaperDetailAdapter.ViewHolder)wallpaperView.getTag();
        }
        showWallpaperImage(vh, position);
        // The stored view is added as it is, and destroyItem removes it again, so one view object
        // must not be attached to the container twice at the same time.
        container.addView(wallpaperView);
        return wallpaperView;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes notifyDataSetChanged destroy and re-create every page
        // instead of keeping the current ones.
        return POSITION_NONE;
    }

    private void showWallpaperImage(ViewHolder vh, int position) {
        final WallpaperThemeImageData wallpaperThemeImageData = mWallpaperThemeImageDataList.get(position);
        if(vh != null && wallpaperThemeImageData != null) {
            // For non-default themes, bounds adjustment stays off while loading. The callback
            // turns it back on and adds the click handler only when a bitmap arrives, so a load
            // that returns null leaves the page unclickable.
            if(wallpaperThemeImageData.getImageId() != WallpaperConfig.DEFAULT_THEME_ID) {
                vh.wallpaperImg.setAdjustViewBounds(false);
                WallpaperThemeImageLoader.getInstance(mContext).loadImage(wallpaperThemeImageData, new WallpaperImageCallback(vh));
            } else {
                vh.wallpaperImg.setAdjustViewBounds(true);
                vh.wallpaperImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(wallpaperThemeImageData != null) {
                            jumpToWallpaperShowActivity(wallpaperThemeImageData);
                        }
                    }
                });
            }
        }
    }

    private void jumpToWallpaperShowActivity(WallpaperThemeImageData wallpaperThemeImageData) {
        if(mContext != null) {
            // The full list is cached so the show screen can page through every image; the
            // position extra picks the starting page.
            WallpaperThemeDataCache.getInstance(mContext).setWallpaperThemeShowImageData(mWallpaperThemeImageDataList);
            Intent intent = new Intent();
            intent.putExtra(WallpaperThemeShowActivity.POSITION, wallpaperThemeImageData.getImagePosition());
            // The context is cast to Activity to call startActivityForResult, so this adapter
            // needs an Activity context. The result comes back to that activity under
            // SHOW_REQUEST_CODE.
            intent.setClass(mContext, WallpaperThemeShowActivity.class);
            ((Activity)mContext).startActivityForResult(intent, WallpaperThemeDetailActivity.SHOW_REQUEST_CODE);
        }
    }

    /**
     * Each callback holds the holder it was created for and writes the loaded bitmap into that
     * holder's ImageView.
     */
    private class WallpaperImageCallback extends WallpaperImageLoadCallback {
        ViewHolder wallPaperViewHolder;

        WallpaperImageCallback(ViewHolder vh) {
            wallPaperViewHolder = vh;
        }

        @Override
        public void onImageLoad(Bitmap bitmap, WallpaperThemeImageData wallpaperThemeImageData) {
            Log.d(TAG, "[onImageLoad]");
            // A null bitmap changes nothing: the page gets no image and no click listener.
            if(bitmap != null && wallPaperViewHolder != null) {
                wallPaperViewHolder.wallpaperImg.setAdjustViewBounds(true);
                wallPaperViewHolder.wallpaperImg.setImageBitmap(bitmap);
                wallPaperViewHolder.wallpaperImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(wallpaperThemeImageData != null) {
                            jumpToWallpaperShowActivity(wallpaperThemeImageData);
                        }
                    }
                });
            }
        }
    }

    class ViewHolder {
        ImageView wallpaperImg;
    }
}
