package com.bravimex.weather3.ui.effect.particle;

/**
 * A rain drop falling straight down. _life is the absolute time (ms since the epoch) after which
 * the drop expires; effects that never expire their drops pass -1.
 */
public class Rain extends Particle {

    public Rain(int bitmapIndex, float x, float y, float speedY, long life) {
        super(0, bitmapIndex, x, y, 0f, speedY, 0f, 0f);
        _life = life;
    }
}
