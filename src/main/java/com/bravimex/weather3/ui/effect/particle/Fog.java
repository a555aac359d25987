package com.bravimex.weather3.ui.effect.particle;

/**
 * One copy of the fog band drifting sideways; id tells the copies apart.
 */
public class Fog extends Particle {

    public Fog(int id, float x, float y, float speedX) {
        super(id, 0, x, y, speedX, 0f, 0f, 0f);
    }
}
