/*
 * Renders a preference row with the platform widget frame hidden and, when tips are on, a red dot
 * drawn after the title text. onCreateView reads the showTips flag when the row's view is built
 * and keeps the decorated title. So showTips(true) only appears on a later view creation, while
 * showTips(false) removes the dot from the existing title at once.
 */
package com.bravimex.weather3.wallpaper.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravimex.weather3.R;
import com.bravimex.weather3.widget.FontPreference;

public class WallpaperPreference extends FontPreference {
    private static final String TAG = "WallpaperPreference";

    /**
     * Kept so view creation can reach the inflater and the app's drawable and dimension resources.
     */
    private Context mContext;
    /**
     * Title that got the red dot in the last onCreateView; it is null when tips were off then,
     * which makes hiding a no-op.
     */
    private TextView mPreferenceTitle;
    private boolean showTips = false;

    public WallpaperPreference(Context context) {
        super(context);
        mContext = context;
    }

    public WallpaperPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public WallpaperPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    public WallpaperPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        Log.i(TAG, "[onCreateView]");
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(getLayoutResource(), parent, false);
        // Ids are looked up in the framework resources because the layout uses platform ids;
        // getIdentifier gives 0 for an unknown name, hence the > 0 checks.
        Resources resources = Resources.getSystem();
        int widget_frame_id = resources.getIdentifier("widget_frame", "id", "android");
        if (widget_frame_id > 0) {
            layout.findViewById(widget_frame_id).setVisibility(View.GONE);
        }
        if(showTips) {
            int title_id = resources.getIdentifier("title", "id", "android");
            if (title_id > 0) {
                TextView title = (TextView) layout.findViewById(title_id);
                Drawable redDot = mContext.getDrawable(R.drawable.red_dot);
                if (redDot != null) {
                    // setCompoundDrawablesRelative draws only with bounds already set; the
                    // intrinsic size keeps the dot at its natural dimensions.
                    redDot.setBounds(0, 0, redDot.getIntrinsicWidth(), redDot.getIntrinsicHeight());
                    // The relative end slot puts the dot after the text, on the right in
                    // left-to-right layouts and on the left in right-to-left ones.
                    title.setCompoundDrawablesRelative(null, null, redDot, null);
                    title.setCompoundDrawablePadding((int) mContext.getResources().getDimension(R.dimen.wallpaper_red_dot_margin));
                }
                title.setGravity(Gravity.CENTER_VERTICAL);
                mPreferenceTitle = title;
            }
        }else{
            mPreferenceTitle = null;
        }
        return layout;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        Log.i(TAG, "[onBindView]");
    }

    public void showTips(boolean show) {
        Log.d(TAG, "[showUpdate] show " + show);
        showTips = show;
        if(!show && mPreferenceTitle != null) {
            mPreferenceTitle.setCompoundDrawablesRelative(null, null, null, null);
        }
    }

}
