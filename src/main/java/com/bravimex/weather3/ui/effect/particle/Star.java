package com.bravimex.weather3.ui.effect.particle;

/**
 * A twinkling star. _life is a duration in ms counted from _borntime. A visible star starts
 * opaque and fades out; an invisible one starts transparent and fades in.
 */
public class Star extends Particle {
    public boolean _visbile;

    public Star(int id, int bitmapIndex, float x, float y, float speedX, float speedY,
            long borntime, long life, boolean visible) {
        super(id, bitmapIndex, x, y, speedX, speedY, 0f, 0f);
        _borntime = borntime;
        _life = life;
        _visbile = visible;
        color().a = visible ? 255 : 0;
    }
}
