/*
 * Setters through which a pull-to-refresh loading indicator's texts, icon and font are customised.
 */
package com.bravimex.weather3.widget.ptr;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * ILoadingLayout for pull-to-refresh.
 * 
 */
public interface ILoadingLayout {
    /**
     * Text naming when content was last refreshed.
     */
    public void setLastUpdatedLabel(CharSequence label);

    /**
     * Set Loading Drawable.
     * 
     * @param drawable
     *            - Drawable to display
     */
    public void setLoadingDrawable(Drawable drawable);

    public void setPullLabel(CharSequence pullLabel);

    public void setRefreshingLabel(CharSequence refreshingLabel);

    public void setReleaseLabel(CharSequence releaseLabel);

    public void setTextTypeface(Typeface tf);
}
