/*
 * Binds a list of wallpaper themes to the cells of a two-column RecyclerView grid. Each bind first
 * resets the recycled holder. The default theme is then drawn straight from a drawable, while
 * every other theme gets a thumbnail request through WallpaperThemeImageLoader. The load callback
 * applies the bitmap, the click handler and the lock, select or usable status, but only if the
 * holder still sits at the position the request was made for. Cell width and height are computed
 * once from the screen width and reused for every cell and every image request. A tap opens
 * WallpaperThemeDetailActivity with a title and the theme id.
 */
package com.bravimex.weather3.wallpaper.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravimex.weather3.R;
import com.bravimex.weather3.statistics.FireBaseStatistics;
import com.bravimex.weather3.wallpaper.WallpaperConfig;
import com.bravimex.weather3.wallpaper.WallpaperThemeData;
import com.bravimex.weather3.wallpaper.WallpaperThemeImageData;
import com.bravimex.weather3.wallpaper.WallpaperThemeImageLoader;
import com.bravimex.weather3.wallpaper.WallpaperThemeImageType;
import com.bravimex.weather3.wallpaper.WallpaperThemeStatus;
import com.bravimex.weather3.wallpaper.callback.WallpaperImageLoadCallback;
import com.bravimex.weather3.wallpaper.data.manager.WallpaperDatabaseManager;
import com.bravimex.weather3.wallpaper.ui.WallpaperThemeDetailActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WallpaperGridAdapter extends RecyclerView.Adapter<WallpaperGridAdapter.ViewHolder> {
    private static final String TAG = "WallpaperGridAdapter";
    /**
     * Translucent black in #AARRGGBB form. It is drawn over locked thumbnails to dim them.
     */
    private static final String COVER_COLOR = "#70000000";

    private Context mContext;
    private Resources mResource;
    private List<WallpaperThemeData> mWallpaperThemeDataList;
    /**
     * -1 means the size is not computed yet. getWallpaperHeight fills both width and height the
     * first time a holder is created.
     */
    private int mWallpaperHeight = -1;
    private int mWallpaperWidth = -1;
    private Map<Integer, WallpaperThemeImageData> mWallpaperImageMap;
    private FireBaseStatistics mFireBaseStatistics;

    public WallpaperGridAdapter(Context context, List<WallpaperThemeData> wallpaperThemeDataList) {
        mContext = context;
        mResource = context.getResources();
        mWallpaperThemeDataList = wallpaperThemeDataList;
        mFireBaseStatistics = FireBaseStatistics.getInstance(context);
        // With stable ids, RecyclerView matches items across notifyDataSetChanged by getItemId,
        // which returns the theme id, so theme ids should be unique within the list.
        setHasStableIds(true);
    }

    @Override
    public WallpaperGridAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(final WallpaperGridAdapter.ViewHolder holder, int position) {
        final WallpaperThemeData wallpaperThemeData = mWallpaperThemeDataList.get(position);
        // Holders are recycled, so the previous item's filter, background, badges and click
        // handler are cleared before the new item loads.
        showWallpaperInitStatus(holder);
        // The default theme skips the loader: its image is a drawable resource set straight away.
        if(wallpaperThemeData.getId() == WallpaperConfig.DEFAULT_THEME_ID) {
            showDefaultWallpaper(wallpaperThemeData, holder);
        } else {
            // The request carries this bind's position. The callback compares it with the holder's
            // current adapter position and drops results that arrive after the holder was recycled
            // for another item.
            WallpaperThemeImageLoader.getInstance(mContext).loadImage(getWallpaperThemeImageData(wallpaperThemeData, position), new WallpaperGridAdapter.WallpaperImageCallback(holder));
        }
    }

    @Override
    public int getItemCount() {
        return mWallpaperThemeDataList != null ? mWallpaperThemeDataList.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // The position must be in range of the theme list. The id returned here is the theme id,
        // not the position.
        return mWallpaperThemeDataList.get(position).getId();
    }

    private WallpaperGridAdapter.ViewHolder createViewHolder(ViewGroup parent) {
        final View wallpaperView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wallpaper_grid_item, parent, false);
        // Every cell gets the same fixed height. The first call also sets mWallpaperWidth, which
        // image requests read as the target width, and holders are always created before they are
        // bound.
        RecyclerView.LayoutParams wallpaperParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, getWallpaperHeight());
        wallpaperView.setLayoutParams(wallpaperParams);
        WallpaperGridAdapter.ViewHolder viewHolder = new WallpaperGridAdapter.ViewHolder(wallpaperView);
        viewHolder.wallpaperImg = (ImageView)wallpaperView.findViewById(R.id.wallpaper_grid_img);
        viewHolder.wallpaperThemeName = (TextView)wallpaperView.findViewById(R.id.wallpaper_theme_name);
        viewHolder.wallpaperLock= (ImageView)wallpaperView.findViewById(R.id.wallpaper_lock);
        viewHolder.wallpaperSelect= (ImageView)wallpaperView.findViewById(R.id.wallpaper_select);
        return viewHolder;
    }

    private WallpaperThemeImageData getWallpaperThemeImageData(WallpaperThemeData wallpaperThemeData, int position) {
        if(mWallpaperImageMap == null) {
            mWallpaperImageMap = new HashMap<>();
        }

        WallpaperThemeImageData wallpaperThemeImageData = mWallpaperImageMap.get(wallpaperThemeData.getId());
        if(wallpaperThemeImageData == null) {
            // The request asks for the small indicator image at the grid cell size. It starts with
            // a download size of 0 and download resuming turned off.
            wallpaperThemeImageData = new WallpaperThemeImageData();
            wallpaperThemeImageData.setImageId(wallpaperThemeData.getId());
            wallpaperThemeImageData.setImagePosition(position);
            wallpaperThemeImageData.setImageType(WallpaperThemeImageType.IndicateImage);
            wallpaperThemeImageData.setImageWidth(mWallpaperWidth);
            wallpaperThemeImageData.setImageHeight(mWallpaperHeight);
            wallpaperThemeImageData.setImagePath(wallpaperThemeData.getPath());
            wallpaperThemeImageData.setThemeName(wallpaperThemeData.getName());
            wallpaperThemeImageData.setImageName(wallpaperThemeData.getSmallImgName());
            wallpaperThemeImageData.setImageDownloadSize(0L);
            wallpaperThemeImageData.setSupportDownloadContinue(false);
        }

        return wallpaperThemeImageData;
    }

    private int getWallpaperHeight() {
        // The size is computed only while the stored height is not positive. A result of 0 or less
        // is worked out again on the next call.
        if(mWallpaperHeight <= 0) {
            // Width is half of the screen width minus both side paddings and one gap between the
            // columns; height is that width times the image ratio. For example, a 1080 px screen
            // with 16 px padding and a 10 px gap gives (1080 - 32 - 10) / 2 = 519, and with a
            // ratio of 1.5 the height is 778.
            mWallpaperWidth = (int)((mResource.getDisplayMetrics().widthPixels - mResource.getDimension(R.dimen.wallpaper_grid_layout_padding) * 2 - 1f * mResource.getDimension(R.dimen.wallpaper_grid_item_space)) / 2);
            mWallpaperHeight = (int)(WallpaperConfig.WALLPAPER_IMG_RATIO * mWallpaperWidth);
        }
        return mWallpaperHeight;
    }

    private void showWallpaperThemeStatus(WallpaperThemeData wallpaperThemeData, ViewHolder viewHolder) {
        if(wallpaperThemeData != null) {
            showWallpaperThemeName(wallpaperThemeData, viewHolder);
            // SELECT shows the tick and LOCK dims the image and shows the lock icon. Any other
            // status is drawn as unlocked, with neither icon shown.
            switch(wallpaperThemeData.getThemeStatus()) {
                case WallpaperThemeStatus.SELECT_STATUS : {
                    showWallpaperSelectStatus(wallpaperThemeData, viewHolder);
                    break;
                }
                case WallpaperThemeStatus.LOCK_STATUS : {
                    showWallpaperLockStatus(wallpaperThemeData, viewHolder);
                    break;
                }
                default : {
                    showWallpaperUnLockStatus(wallpaperThemeData, viewHolder);
                    break;
                }
            }
        }
    }

    private void showDefaultWallpaper(final WallpaperThemeData wallpaperThemeData, ViewHolder viewHolder) {
        if(wallpaperThemeData != null && viewHolder != null) {
            // The default image is set as the background rather than as a bitmap.
            // showWallpaperInitStatus clears it with resource 0 when the holder is bound again.
            viewHolder.wallpaperImg.setBackgroundResource(R.drawable.wallpaper_default_theme);
            viewHolder.wallpaperThemeName.setVisibility(View.VISIBLE);
            final String wallpaper_default = mContext.getString(R.string.wallpaper_default);
            viewHolder.wallpaperThemeName.setText(wallpaper_default);
            viewHolder.wallpaperLock.setVisibility(View.GONE);
            if(wallpaperThemeData.getThemeStatus() == WallpaperThemeStatus.SELECT_STATUS) {
                viewHolder.wallpaperSelect.setVisibility(View.VISIBLE);
            } else {
                viewHolder.wallpaperSelect.setVisibility(View.GONE);
            }
            // The default cell opens the detail screen with the localized default title, and no
            // lock check is made.
            viewHolder.wallpaperImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    intoDetailActivity(wallpaper_default, wallpaperThemeData.getId());
                }
            });
        }
    }

    /**
     * Moves the selection to the given theme. The first theme that is currently selected is set
     * back to usable, the given one is marked selected and saved to the database, and then the
     * whole grid is bound again. A null theme, or one that is already selected, changes nothing.
     */
    private void setDefaultWallpaperSelect(WallpaperThemeData wallpaperThemeData) {
        if(wallpaperThemeData != null && wallpaperThemeData.getThemeStatus() != WallpaperThemeStatus.SELECT_STATUS) {
            for (WallpaperThemeData themeData : mWallpaperThemeDataList) {
                if (themeData.getThemeStatus() == WallpaperThemeStatus.SELECT_STATUS) {
                    themeData.setThemeStatus(WallpaperThemeStatus.USABLE_STATUS);
                    // Only the first selected entry is cleared, so the list is expected to hold at
                    // most one selected theme.
                    break;
                }
            }

            wallpaperThemeData.setThemeStatus(WallpaperThemeStatus.SELECT_STATUS);
            WallpaperDatabaseManager.getInstance(mContext).setWallpaperThemeSelect(wallpaperThemeData);
            notifyDataSetChanged();
        }
    }

    private boolean isWallpaperImageShow(final WallpaperThemeImageData wallpaperThemeImageData, final ViewHolder viewHolder) {
        boolean ret = false;
        if(wallpaperThemeImageData != null && viewHolder != null) {
            // Example: a request made at position 3 whose holder has since been bound at position
            // 11 gets 11 != 3 and is dropped. A holder with no current position reports
            // NO_POSITION (-1) and is dropped as well.
            if(viewHolder.getAdapterPosition() == wallpaperThemeImageData.getImagePosition()) {
                ret = true;
            }
        }
        return ret;
    }

    private void showWallpaperInitStatus(ViewHolder viewHolder) {
        if(viewHolder != null) {
            // Every piece of per-item state is reset, so a recycled holder cannot show the
            // previous item's image, overlay, badges or tap target while the new image loads.
            viewHolder.wallpaperImg.setColorFilter(null);
            viewHolder.wallpaperImg.setImageBitmap(null);
            viewHolder.wallpaperImg.setBackgroundResource(0);
            viewHolder.wallpaperThemeName.setVisibility(View.GONE);
            viewHolder.wallpaperLock.setVisibility(View.GONE);
            viewHolder.wallpaperSelect.setVisibility(View.GONE);
            viewHolder.wallpaperImg.setOnClickListener(null);
        }
    }

    private void showWallpaperLockStatus(WallpaperThemeData wallpaperThemeData, ViewHolder viewHolder) {
        if(wallpaperThemeData != null && viewHolder != null) {
            // SRC_OVER draws the translucent color on top of the thumbnail, which dims it.
            viewHolder.wallpaperImg.setColorFilter(Color.parseColor(COVER_COLOR), PorterDuff.Mode.SRC_OVER);
            viewHolder.wallpaperLock.setVisibility(View.VISIBLE);
            viewHolder.wallpaperSelect.setVisibility(View.GONE);
        }
    }

    private void showWallpaperSelectStatus(WallpaperThemeData wallpaperThemeData, ViewHolder viewHolder) {
        if(wallpaperThemeData != null && viewHolder != null) {
            viewHolder.wallpaperImg.setColorFilter(null);
            viewHolder.wallpaperLock.setVisibility(View.GONE);
            viewHolder.wallpaperSelect.setVisibility(View.VISIBLE);
        }
    }

    private void showWallpaperUnLockStatus(WallpaperThemeData wallpaperThemeData, ViewHolder viewHolder) {
        if(wallpaperThemeData != null && viewHolder != null) {
            viewHolder.wallpaperImg.setColorFilter(null);
            viewHolder.wallpaperLock.setVisibility(View.GONE);
            viewHolder.wallpaperSelect.setVisibility(View.GONE);
        }
    }

    private void showWallpaperThemeName(WallpaperThemeData wallpaperThemeData, ViewHolder viewHolder) {
        if(wallpaperThemeData != null && viewHolder != null){
            viewHolder.wallpaperThemeName.setVisibility(View.VISIBLE);
            // The label is a formatted string built from the numeric theme id, not from the
            // theme's name field.
            viewHolder.wallpaperThemeName.setText(getWallpaperThemeName(wallpaperThemeData.getId()));
        }
    }

    private String getWallpaperThemeName(int id) {
        // For example, id 7 passes the string "7" into the wallpaper_theme_name format resource.
        return mContext.getString(R.string.wallpaper_theme_name, String.valueOf(id));
    }

    private void intoDetailActivity(String title, int themeId) {
        Intent intent = new Intent();
        intent.putExtra(WallpaperThemeDetailActivity.TITLE, title);
        intent.putExtra(WallpaperThemeDetailActivity.ID, themeId);
        intent.setClass(mContext, WallpaperThemeDetailActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * This listener is set on loaded non-default thumbnails and opens the detail screen with the
     * id-based title.
     */
    private class WallpaperImageClickListener implements View.OnClickListener {
        WallpaperThemeImageData wallpaperThemeImageData;

        WallpaperImageClickListener(WallpaperThemeImageData wallpaperThemeImageData) {
            this.wallpaperThemeImageData = wallpaperThemeImageData;
        }

        @Override
        public void onClick(View view) {
            if(mContext != null && wallpaperThemeImageData != null) {
                intoDetailActivity(getWallpaperThemeName(wallpaperThemeImageData.getImageId()), wallpaperThemeImageData.getImageId());
            }
        }
    }

    private class WallpaperImageCallback extends WallpaperImageLoadCallback {
        ViewHolder wallPaperViewHolder;

        WallpaperImageCallback(ViewHolder vh) {
            wallPaperViewHolder = vh;
        }

        @Override
        public void onImageLoad(Bitmap bitmap, WallpaperThemeImageData wallpaperThemeImageData) {
            if(bitmap == null) {
                Log.d(TAG, "[onImageLoad] : bitmap is null");
            } else if (wallpaperThemeImageData == null) {
                Log.d(TAG, "[onImageLoad] : data is null");
            } else if(isWallpaperImageShow(wallpaperThemeImageData, wallPaperViewHolder) == false) {
                Log.d(TAG, "[onImageLoad] : image is not show");
            } else {
                wallPaperViewHolder.wallpaperImg.setImageBitmap(bitmap);
                // The theme is looked up by the request's stored position, which the check above
                // has shown to match the holder's current position.
                WallpaperThemeData wallpaperThemeData = mWallpaperThemeDataList.get(wallpaperThemeImageData.getImagePosition());
                // Only themes with at least one big image get a click handler; the others stay
                // unclickable, but their status is still drawn.
                if(wallpaperThemeData != null && wallpaperThemeData.getBigImgNameList() != null && wallpaperThemeData.getBigImgNameList().size() > 0) {
                    wallPaperViewHolder.wallpaperImg.setOnClickListener(new WallpaperImageClickListener(wallpaperThemeImageData));
                }
                showWallpaperThemeStatus(wallpaperThemeData, wallPaperViewHolder);
            }
        }
    }

    /**
     * The view fields are filled once in createViewHolder and reused on every bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView wallpaperImg;
        TextView wallpaperThemeName;
        ImageView wallpaperLock;
        ImageView wallpaperSelect;
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
