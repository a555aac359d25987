package com.bravimex.weather3.ui.effect.particle.util;

/**
 * Colour of one particle. The effects only fade particles, so only the alpha channel is kept; it
 * starts opaque (255) and the effects scale it by the view's scroll fade when drawing.
 */
public class Color4 {
    public float a = 255;
}
