package com.evrevia.pixelartbuilder.data;

/**
 * Static fields live per process, so these values are gone once the process ends.
 */
public class DataHolder {

	/*
	 * For passing the PIXELS_DATA to other activity
	 */
	public static int[][] PIXELS_DATA = null;
	public static float X_OFFSET = 0;
	public static float Y_OFFSET = 0;
	public static float SCALE = 1f;
}
