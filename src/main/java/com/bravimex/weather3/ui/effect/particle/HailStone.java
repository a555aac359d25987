package com.bravimex.weather3.ui.effect.particle;

/**
 * A hailstone that falls with a vertical acceleration. _disappearstart is the height at which it
 * starts to fade; -1 when none is set.
 */
public class HailStone extends Particle {
    public float _disappearstart;

    public HailStone(int bitmapIndex, float x, float y, float speedX, float speedY,
            float aSpeedY, float disappearStart) {
        super(0, bitmapIndex, x, y, speedX, speedY, 0f, aSpeedY);
        _disappearstart = disappearStart;
    }
}
