package com.bravimex.weather3.ui.effect.particle;

/**
 * A dust grain blown with an acceleration. _life is a duration in ms counted from _borntime.
 */
public class Dust extends Particle {

    public Dust(int id, int bitmapIndex, float x, float y, float speedX, float speedY,
            float aSpeedX, float aSpeedY, long borntime, long life) {
        super(id, bitmapIndex, x, y, speedX, speedY, aSpeedX, aSpeedY);
        _borntime = borntime;
        _life = life;
    }
}
