package com.bravimex.weather3.ui.effect.particle;

/**
 * The dust cloud band drifting sideways behind the dust grains.
 */
public class DustCloud extends Particle {

    public DustCloud(int bitmapIndex, float x, float y, float speedX) {
        super(0, bitmapIndex, x, y, speedX, 0f, 0f, 0f);
    }
}
