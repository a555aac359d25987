/*
 * Adds spacing around the cells of a two-column grid. Each cell gets half the item gap on its
 * inner edge, mirrored for right-to-left locales, and a full gap below it. The first row gets the
 * layout padding above it and the last row gets it below. The parity checks assume exactly two
 * columns and a GridLayoutManager.
 */
package com.bravimex.weather3.wallpaper.ui.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.bravimex.weather3.R;

import java.util.Locale;

public class WallpaperGridSpaceDecoration extends RecyclerView.ItemDecoration {
    private Context mContext;

    public WallpaperGridSpaceDecoration(Context context) {
        mContext = context;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Layout direction comes from the default locale rather than from the RecyclerView, so the
        // two can differ if the view's direction is set some other way.
        int direction = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault());
        GridLayoutManager gridLayoutManager = (GridLayoutManager)parent.getLayoutManager();
        int gridItemCount = gridLayoutManager.getItemCount();
        int spaceValue = (int)mContext.getResources().getDimension(R.dimen.wallpaper_grid_item_space);
        int paddingValue = (int)mContext.getResources().getDimension(R.dimen.wallpaper_grid_layout_padding);
        outRect.bottom = spaceValue;
        if(direction == View.LAYOUT_DIRECTION_LTR) {
            // Even positions are the first column, which is on the left in left-to-right layouts,
            // so their half gap goes on the right; odd positions get it on the left.
            if (parent.getChildLayoutPosition(view) % 2 == 0) {
                outRect.right = spaceValue / 2;
            } else {
                outRect.left = spaceValue / 2;
            }
        } else {
            if(parent.getChildLayoutPosition(view) % 2 == 0) {
                outRect.left = spaceValue / 2;
            } else {
                outRect.right = spaceValue / 2;
            }
        }

        if(parent.getChildLayoutPosition(view) < 2) {
            outRect.top = paddingValue;
        }

        // This finds the last row. With 6 items, positions above 6 - 3 = 3 (that is, 4 and 5) get
        // the bottom padding. With 5 items, only positions above 5 - 2 = 3 do, which is position
        // 4, alone in its row.
        if(gridItemCount % 2 == 0) {
            if(parent.getChildLayoutPosition(view) > gridItemCount - 2 - 1) {
                outRect.bottom = paddingValue;
            }
        } else {
            if(parent.getChildLayoutPosition(view) > gridItemCount - 2) {
                outRect.bottom = paddingValue;
            }
        }
    }
}
