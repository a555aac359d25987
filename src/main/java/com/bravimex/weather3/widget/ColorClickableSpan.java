package com.bravimex.weather3.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.bravimex.weather3.R;

/**
 * A link word drawn in the given colour and underlined. A tap opens the privacy policy (kind 0)
 * or the terms of service (kind 1) in the browser.
 */
public class ColorClickableSpan extends ClickableSpan {
    public static final int KIND_PRIVACY = 0;
    public static final int KIND_TERMS = 1;

    private Context mContext;
    private int mColor;
    private int mKind;

    public ColorClickableSpan(Context context, int colorRes, int kind) {
        mContext = context;
        mColor = ContextCompat.getColor(context, colorRes);
        mKind = kind;
    }

    @Override
    public void onClick(View widget) {
        String url = mContext.getString(mKind == KIND_PRIVACY ? R.string.privacy_policy_url : R.string.terms_of_service_url);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        mContext.startActivity(intent);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(mColor);
        ds.setUnderlineText(true);
    }
}
