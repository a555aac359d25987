/*
 * Empty weather effect: it draws nothing and loads nothing. It returns zero for its effect type,
 * its background and its delay, and clearing does nothing.
 */
package com.bravimex.weather3.ui.effect.weathereffect;

import android.content.Context;
import android.graphics.Canvas;

public class ThunderDayEffect extends WeatherEffect {

    public ThunderDayEffect(Context context) {
        super(context);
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

    @Override
    public void onWeatherEffectClear() {

    }
    
}
