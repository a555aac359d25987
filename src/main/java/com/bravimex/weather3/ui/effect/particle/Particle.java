package com.bravimex.weather3.ui.effect.particle;

import android.graphics.PointF;

import com.bravimex.weather3.ui.effect.particle.util.Color4;

/**
 * One sprite of a weather effect: which bitmap it draws and how it moves. position(), speed(),
 * aspeed() and origin() return live points that the effects edit in place; origin() holds the
 * start point. _borntime and _life are in milliseconds; each subclass says how _life is meant.
 */
public class Particle {
    public int _id;
    public int _bitmapIndex;
    public long _borntime;
    public long _life;

    private final PointF mPosition;
    private final PointF mOrigin;
    private final PointF mSpeed;
    private final PointF mASpeed;
    private final Color4 mColor = new Color4();

    Particle(int id, int bitmapIndex, float x, float y, float speedX, float speedY,
            float aSpeedX, float aSpeedY) {
        _id = id;
        _bitmapIndex = bitmapIndex;
        mPosition = new PointF(x, y);
        mOrigin = new PointF(x, y);
        mSpeed = new PointF(speedX, speedY);
        mASpeed = new PointF(aSpeedX, aSpeedY);
    }

    public PointF position() {
        return mPosition;
    }

    public PointF origin() {
        return mOrigin;
    }

    public PointF speed() {
        return mSpeed;
    }

    public PointF aspeed() {
        return mASpeed;
    }

    public Color4 color() {
        return mColor;
    }

    public int getBitmapIndex() {
        return _bitmapIndex;
    }
}
