/*
 * Serializable snapshot of a pixel grid with its name, view offsets and scale, written to and read
 * from save files by Java object serialization.
 */
package com.evrevia.pixelartbuilder.data;

import java.io.Serializable;

public class SavedData implements Serializable {

	/**
	 * Must stay 1L so files already saved still deserialize; changing it makes them fail with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	
	private int[][] pixels;
	private String name;
	private float xOffsetSave, yOffsetSave, scaleSave;

	public SavedData() {
		
	}

	public SavedData(int[][] pixels, String name, float xOffsetSave, float yOffsetSave, float scaleSave) {
		super();
		this.pixels = pixels;
		this.name = name;
		this.xOffsetSave = xOffsetSave;
		this.yOffsetSave = yOffsetSave;
		this.scaleSave = scaleSave;
	}
	
	/**
	 * Leaves both offsets and the scale at 0, not at 1.
	 */
	public SavedData(int[][] pixels, String name) {
		super();
		this.pixels = pixels;
		this.name = name;
	}

	public int[][] getPixels() {
		return pixels;
	}

	public void setPixels(int[][] pixels) {
		this.pixels = pixels;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public float getxOffsetSave() {
		return xOffsetSave;
	}

	public float getyOffsetSave() {
		return yOffsetSave;
	}

	public float getScaleSave() {
		return scaleSave;
	}

	

}
