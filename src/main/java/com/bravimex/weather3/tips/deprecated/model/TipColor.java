/*
 * Holds three packed ARGB color ints as public constants, read statically without creating an
 * instance.
 */
package com.bravimex.weather3.tips.deprecated.model;

public class TipColor {
    public static final int COLD_COLOR = 0xFF1086D9;
    public static final int WARNING_COLOR = 0xFFF57212;
    public static final int NORMAL_COLOR = 0xFF46C37B;
}
