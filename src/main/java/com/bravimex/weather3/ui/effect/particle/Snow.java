package com.bravimex.weather3.ui.effect.particle;

/**
 * A snow flake (the wind effect also moves its streaks as flakes). In the eight-argument form
 * _borntime is when the flake appears and _life the absolute time when it ends; alpha is its
 * starting opacity.
 */
public class Snow extends Particle {

    public Snow(int bitmapIndex, float x, float y, float speedX, float speedY) {
        super(0, bitmapIndex, x, y, speedX, speedY, 0f, 0f);
    }

    public Snow(int bitmapIndex, float x, float y, float speedX, float speedY, long borntime,
            long life, short alpha) {
        this(bitmapIndex, x, y, speedX, speedY);
        _borntime = borntime;
        _life = life;
        color().a = alpha;
    }
}
