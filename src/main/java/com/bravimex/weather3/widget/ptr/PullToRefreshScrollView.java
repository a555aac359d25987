/*
 * Gives the pull-to-refresh base a vertical WeatherScrollView as its refreshable view and tells it
 * when a pull may begin. A pull from the top is allowed at scroll offset zero. A pull from the
 * bottom is allowed once the offset reaches the first child's height minus this container's
 * height.
 */
package com.bravimex.weather3.widget.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.bravimex.weather3.widget.WeatherScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * The pull-to-refresh container of the weather page; its refreshable view is a WeatherScrollView,
 * and children given in a layout go into that scroll view.
 */
public class PullToRefreshScrollView extends PullToRefreshBase<WeatherScrollView> {

    public PullToRefreshScrollView(Context context) {
        super(context);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected WeatherScrollView createRefreshableView(Context context, AttributeSet attrs) {
        WeatherScrollView scrollView = new WeatherScrollView(context, attrs);
        scrollView.setId(com.handmark.pulltorefresh.library.R.id.scrollview);
        return scrollView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        WeatherScrollView scrollView = getRefreshableView();
        View child = scrollView.getChildAt(0);
        // Example: a 2000-pixel child in a 1200-pixel container is ready once scrollY reaches 800;
        // while the scroll view has no child, the answer is false.
        return child != null && scrollView.getScrollY() >= (child.getHeight() - getHeight());
    }
}
