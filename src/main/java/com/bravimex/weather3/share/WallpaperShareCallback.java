/*
 * Share outcome listener; FacebookShare reports code -2 for cancel and -1 for errors.
 */
package com.bravimex.weather3.share;

import java.io.Serializable;

public interface WallpaperShareCallback extends Serializable {
    void onShareSuccess();
    void onShareFail(int code, String reason);
}
