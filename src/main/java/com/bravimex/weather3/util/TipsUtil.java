/*
 * Holds a single compile-time DEBUG flag, fixed at false.
 */
package com.bravimex.weather3.util;

public class TipsUtil {
	public static final boolean DEBUG = false;
}
