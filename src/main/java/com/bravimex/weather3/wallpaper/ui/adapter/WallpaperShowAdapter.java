/*
 * Pager adapter over pre-built ImageViews, each of which carries its WallpaperThemeImageData in
 * its tag. A default-theme page shows a bundled drawable chosen by image position. Any other page
 * shows a placeholder and is swapped to the loaded bitmap when it arrives. Tapping any page calls
 * exit on the hosting WallpaperThemeShowActivity.
 */
package com.bravimex.weather3.wallpaper.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bravimex.weather3.R;
import com.bravimex.weather3.wallpaper.WallpaperConfig;
import com.bravimex.weather3.wallpaper.WallpaperThemeImageData;
import com.bravimex.weather3.wallpaper.WallpaperThemeImageLoader;
import com.bravimex.weather3.wallpaper.callback.WallpaperImageLoadCallback;
import com.bravimex.weather3.wallpaper.ui.WallpaperThemeDetailActivity;
import com.bravimex.weather3.wallpaper.ui.WallpaperThemeShowActivity;

import java.util.List;

public class WallpaperShowAdapter extends PagerAdapter{
    private Context mContext;
    private List<ImageView> mWallpaperViewList;

    public WallpaperShowAdapter(Context context, List<ImageView> wallpaperViewList) {
        mContext = context;
        mWallpaperViewList = wallpaperViewList;
    }
    @Override
    public int getCount() {
        return mWallpaperViewList != null ? mWallpaperViewList.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged rebuild every page.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final ImageView imageView = mWallpaperViewList.get(position);
        // Each view's tag must already hold non-null image data; the id is read from it straight
        // away.
        WallpaperThemeImageData wallpaperThemeImageData = (WallpaperThemeImageData)imageView.getTag();
        if(wallpaperThemeImageData.getImageId() == WallpaperConfig.DEFAULT_THEME_ID) {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // The image position indexes the DEFAULT_WALLPAPER array, so it must be within that
            // array's bounds.
            imageView.setImageResource(WallpaperThemeDetailActivity.DEFAULT_WALLPAPER[wallpaperThemeImageData.getImagePosition()]);
        } else {
            // The placeholder is centered without being stretched. The callback switches to FIT_XY
            // only when a bitmap arrives, so a null result leaves the placeholder showing.
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setImageResource(R.drawable.wallpaper_detail_preload_img);
            WallpaperThemeImageLoader.getInstance(mContext).loadImage(wallpaperThemeImageData, new WallpaperImageLoadCallback() {
                @Override
                public void onImageLoad(Bitmap bitmap, WallpaperThemeImageData wallpaperThemeImageData) {
                    if(bitmap != null) {
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        imageView.setImageBitmap(bitmap);
                    }
                }
            });
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap closes the screen only when the context is WallpaperThemeShowActivity;
                // with any other context it does nothing.
                if(mContext != null && mContext instanceof WallpaperThemeShowActivity) {
                    ((WallpaperThemeShowActivity)mContext).exit();
                }
            }
        });
        container.addView(imageView);
        return imageView;
    }
}
