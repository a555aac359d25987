/*
 * Day or night choice that selects between day and night effect constants.
 */
package com.bravimex.weather3.ui.effect;

//category 天气特效类别，日间，夜间等
public enum WeatherEffectCategory {
	Day,
	Night
}
