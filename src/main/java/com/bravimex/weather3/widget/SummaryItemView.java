/*
 * LinearLayout that inflates one row holding an icon, a content text and a sub-content text, which
 * can be set from XML attributes or from code. The constructor reads the summaryIcon,
 * summaryContent and summarySubContent attributes and adds the inflated row with margins from
 * dimension resources. It then finds the three child views and fills them. The setters and
 * setDetailClickListener act on those child views afterwards.
 */
package com.bravimex.weather3.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravimex.weather3.R;

public class SummaryItemView extends LinearLayout {
    private static final String TAG = SummaryItemView.class.getName();
    private Drawable mIcon;
    private String mContent;
    private String mSubContent;
    private ImageView mIconView;
    private TextView mContentView;
    private TextView mSubContentView;

    public SummaryItemView(Context context) {
        this(context, null, 0);
    }

    public SummaryItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SummaryItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attribute values are copied into fields before recycle, since the TypedArray cannot be
        // read after it is returned.
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.SummaryItemView, defStyleAttr, 0);
        mIcon = a.getDrawable(R.styleable.SummaryItemView_summaryIcon);
        mContent = a.getString(R.styleable.SummaryItemView_summaryContent);
        mSubContent = a.getString(R.styleable.SummaryItemView_summarySubContent);
        a.recycle();

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the row's layout params come from lp below rather than
        // from the layout file's root attributes.
        View view = inflater.inflate(R.layout.include_life_weather_item, null);
        LayoutParams lp = new LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        
        lp.setMargins(
                getResources().getDimensionPixelSize(R.dimen.weather_summary_item_margin_left),
                getResources().getDimensionPixelSize(R.dimen.weather_summary_item_margin_top),
                getResources().getDimensionPixelSize(R.dimen.weather_summary_item_margin_right),
                getResources().getDimensionPixelSize(R.dimen.weather_summary_item_margin_bottom)
                );
        this.addView(view, lp);

        // These lookups search the children, so they only find the views after the inflated row
        // has been added above.
        mIconView = (ImageView) findViewById(R.id.icon);
        mContentView = (TextView) findViewById(R.id.content);
        mSubContentView = (TextView) findViewById(R.id.sub_content);

        // A missing icon or an empty text attribute leaves the inflated layout's own value in
        // place.
        if (mIcon != null) {
            mIconView.setImageDrawable(mIcon);
        }

        if (!TextUtils.isEmpty(mContent)) {
            mContentView.setText(mContent);
        }

        if (!TextUtils.isEmpty(mSubContent)) {
            mSubContentView.setText(mSubContent);
        }
    }

    public void setIcon(Drawable icon) {
        mIconView.setImageDrawable(icon);
    }

    public void setContent(String content) {
        mContentView.setText(content);
    }

    public void setContent(int resId) {
        mContentView.setText(resId);
    }

    public void setSubContent(String subContent) {
        mSubContentView.setText(subContent);
    }

    public void setSubContent(int resId) {
        mSubContentView.setText(resId);
    }
    
    /**
     * The same listener handles taps on both text views; the icon gets none.
     */
    public void setDetailClickListener(OnClickListener listener){
        if(mContentView != null){
            mContentView.setOnClickListener(listener);
        }
        if(mSubContentView != null){
            mSubContentView.setOnClickListener(listener);
        }
    }
}
