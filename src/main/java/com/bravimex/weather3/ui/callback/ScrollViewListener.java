/*
 * Callback interface that reports a ScrollView's new and previous scroll offsets.
 */
package com.bravimex.weather3.ui.callback;

import android.widget.ScrollView;

public interface ScrollViewListener {  
	
    void onScrollChanged(ScrollView view,  
            int x, int y, int oldx, int oldy); 
}
