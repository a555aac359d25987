/*
 * Inflates an item layout with an icon and two text views into this LinearLayout. It fills them
 * from the moreIcon, moreTitle and moreContent XML attributes and lets code replace each one later
 * through setters. Attributes that are missing or empty leave whatever the inflated layout already
 * shows.
 */
package com.bravimex.weather3.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravimex.weather3.R;

public class MoreForecastView extends LinearLayout{

    private static final String TAG = MoreForecastView.class.getName();

    private View mainLayout;
    private ImageView iconView;
    private FontTextView titleView;
    private FontTextView contentView;

    public MoreForecastView(Context context) {
        this(context, null, 0);
    }

    public MoreForecastView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MoreForecastView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The attributes are read and the TypedArray is recycled before inflation; only the
        // extracted values are kept.
        TypedArray params = context.obtainStyledAttributes(attrs,
                R.styleable.MoreForecastView, defStyleAttr, 0);
        Drawable iconDraw = params.getDrawable(R.styleable.MoreForecastView_moreIcon);
        String title = params.getString(R.styleable.MoreForecastView_moreTitle);
        String content = params.getString(R.styleable.MoreForecastView_moreContent);
        params.recycle();

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this view as root attaches the item's views as children, which is why the
        // findViewById calls below find them.
        inflater.inflate(R.layout.include_more_forecast_item, this);

        mainLayout = findViewById(R.id.main_layout);
        iconView = (ImageView) findViewById(R.id.image);
        titleView = (FontTextView) findViewById(R.id.title);
        contentView = (FontTextView) findViewById(R.id.content);

        // Only values actually present and non-empty overwrite the layout's defaults.
        if(iconDraw != null){
            iconView.setImageDrawable(iconDraw);
        }
        if(!TextUtils.isEmpty(title)){
            titleView.setText(title);
        }
        if(!TextUtils.isEmpty(content)){
            contentView.setText(content);
        }

    }

    /**
     * Takes a drawable resource id.
     */
    public void setDrawable(int itemRes) {
        iconView.setImageResource(itemRes);
    }

    /**
     * Takes a string resource id; the String overloads below take literal text.
     */
    public void setTitle(int itemRes){
        titleView.setText(itemRes);
    }

    public void setContent(int itemRes){
        contentView.setText(itemRes);
    }

    public void setTitle(String title){
        titleView.setText(title);
    }

    public void setContent(String content){
        contentView.setText(content);
    }

}
