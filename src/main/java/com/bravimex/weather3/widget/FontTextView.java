/*
 * TextView that, in every constructor, tries to replace its typeface with the Roboto Light font
 * file read from the system fonts directory. The font is applied after the superclass has
 * processed the XML attributes, so it replaces any typeface set there.
 */
package com.bravimex.weather3.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

public class FontTextView extends TextView {

    private static final String TAG = "FontTextView";

    public FontTextView(Context context) {
        super(context);
        changeTypeFace();
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        changeTypeFace();
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        changeTypeFace();
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        changeTypeFace();
    }

    private void changeTypeFace() {
        // If the file cannot be loaded, the error is logged and the view keeps whatever typeface
        // it already had.
        try {
            Typeface face = Typeface.createFromFile("/system/fonts/Roboto-Light.ttf");
            super.setTypeface(face);
        } catch (Exception e) {
            Log.e(TAG, "changeTypeFace : " + e.toString());
        }
    }
}
