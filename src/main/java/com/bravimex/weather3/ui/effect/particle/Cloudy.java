package com.bravimex.weather3.ui.effect.particle;

/**
 * A cloud drifting sideways at a constant speed.
 */
public class Cloudy extends Particle {

    public Cloudy(int bitmapIndex, float x, float y, float speedX) {
        super(0, bitmapIndex, x, y, speedX, 0f, 0f, 0f);
    }
}
