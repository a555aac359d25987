package com.bravimex.weather3.ui.effect.particle;

import android.graphics.PointF;

/**
 * The oval ripple a drop leaves where it lands. centerPoint() is the landing point; position() is
 * the oval's top left corner, centred on it at first.
 */
public class RainRipple extends Particle {
    private final Size mRippleSize;
    private final PointF mCenterPoint;

    public RainRipple(int width, int height, float x, float y) {
        super(0, -1, x - width / 2f, y - height / 2f, 0f, 0f, 0f, 0f);
        mRippleSize = new Size(width, height);
        mCenterPoint = new PointF(x, y);
    }

    public Size rippleSize() {
        return mRippleSize;
    }

    public PointF centerPoint() {
        return mCenterPoint;
    }

    /**
     * Width and height of the oval, edited in place as it grows.
     */
    public static class Size {
        public float width;
        public float height;

        Size(float width, float height) {
            this.width = width;
            this.height = height;
        }
    }
}
