/*
 * Inflates the open_screen_view layout into itself and exposes its image and skip button. Callers
 * fill the image and react to a skip through these.
 */
package com.bravimex.rshub.adplatform.api;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bravimex.rshub.adplatform.R;

public class OpenScreenAdView extends RelativeLayout {
    private ImageView mOpenScreenImage;
    private Button mSkipButton;

    /**
     * The shorter constructors delegate down to the three-argument one, so inflation happens once
     * whichever is used.
     */
    public OpenScreenAdView(Context context) {
        this(context, null);
    }

    public OpenScreenAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OpenScreenAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Passing this as root attaches the inflated views as children, which the findViewById
        // calls below rely on.
        LayoutInflater.from(context).inflate(R.layout.open_screen_view, this);

        mOpenScreenImage = (ImageView) findViewById(R.id.open_screen_image);
        mSkipButton = (Button) findViewById(R.id.skip);
    }

    /**
     * Replaces any listener already set on the skip button.
     */
    public void setOnSkipClicked(View.OnClickListener skipclick) {
        mSkipButton.setOnClickListener(skipclick);
    }

    public ImageView getOpenScreenImage() {
        return mOpenScreenImage;
    }

    public Button getSkipButton() {
        return mSkipButton;
    }
}
