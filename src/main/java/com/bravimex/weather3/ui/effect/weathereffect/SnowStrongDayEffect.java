/*
 * Placeholder effect: it loads no resources, draws nothing, and returns 0 from every getter.
 */
package com.bravimex.weather3.ui.effect.weathereffect;

import android.content.Context;
import android.graphics.Canvas;

/**
 * Subclass of {@link WeatherEffect}, which is the
 * snow strong day effect
 */
public class SnowStrongDayEffect extends WeatherEffect {
    public SnowStrongDayEffect(Context ctx) {
        super(ctx);
    }

    @Override
    public void onDraw(Canvas canvas) {

    }

    @Override
    protected void onResourceLoad() {
    }

    @Override
    public int getWeatherEffectType() {
        return 0;
    }

    @Override
    public int getEffectBackground() {
        return 0;
    }

    @Override
    public long getDelayInterval() {
        return 0;
    }

	/**
	 * There is nothing to release, since onResourceLoad loads no bitmaps.
	 */
	@Override
	public void onWeatherEffectClear() {
		
	}
}
