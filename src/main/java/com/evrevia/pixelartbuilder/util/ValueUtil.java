package com.evrevia.pixelartbuilder.util;

public class ValueUtil {

	/**
	 * The least of three values.
	 */
	public static float smallest(float a, float b, float c) {
		return Math.min(Math.min(a, b), c);
	}

	/**
	 * The greatest of three values.
	 */
	public static float biggest(float a, float b, float c) {
		return Math.max(Math.max(a, b), c);
	}

}
