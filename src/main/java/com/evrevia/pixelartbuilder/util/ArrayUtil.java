/*
 * Static helpers on int[][] colour grids: nearest-neighbour upscaling, clearing block borders in
 * place, transposing, and row-major flattening.
 */
package com.evrevia.pixelartbuilder.util;

import android.graphics.Color;

public class ArrayUtil {

	/**
	 * Repeats each cell scale times across and each row scale times down, so a 2x3 grid with scale
	 * 2 becomes 4x6; returns null for an empty outer array, and row 0 sets the width.
	 */
	public static int[][] scaleArray(int[][] arr, int scale) {
		boolean check = true;
		if (arr.length == 0) {
			check = false;
		}

		if (check) {
			int row = arr.length;
			int column = arr[0].length;
			System.out.println("Row count = " + row);
			System.out.println("Column count = " + column);

			int[][] result;
			int resultRow = row * scale;
			int resultColumn = column * scale;
			result = new int[resultRow][resultColumn];
			int currentRow = 0;
			int resultCurrentColumn = 0;
			int counter = 0;
			for (int k = 0; k < resultRow; k++) {
				for (int i = 0; i < column; i++) {
					for (int s = 0; s < scale; s++) {
						result[k][resultCurrentColumn] = arr[currentRow][i];
						resultCurrentColumn++;
					}
				}
				resultCurrentColumn = 0;

				// counter moves to the next source row once every scale output rows, e.g. with
				// scale 2 output rows 0 and 1 both copy source row 0.
				counter++;
				if (counter >= scale) {
					currentRow++;
					counter = 0;
				}
			}
			return result;
		} else {
			System.out.println("Parent array does not have any element!!");
		}
		return null;
	}
	
	/**
	 * Adding border which splitting each pixel block
	 */
	public static int[][] addBorder(int[][] in, int blockSize) {
		
		int bg = Color.argb(0, 0, 0, 0);
		
		// Works in place; with blockSize 3 rows and columns 2, 5, ... become transparent, the
		// grid's outer edge is left as is, and blockSize 0 throws on the modulo.
		for (int i = 0; i < in.length; i++) {
			for (int j = 0; j < in[0].length; j++) {

				if(i%blockSize == 0 && i!=0){
					in[i-1][j] = bg;
				}
				
				if(j%blockSize == 0 && j!=0){
					in[i][j-1] = bg;
				}
				
			}
		}

		return in;
	}
	
	/**
	 * Transposes so that out[i][j] is in[j][i]; a 2x3 input gives 3x2, and an empty input throws.
	 */
	public static int[][] flipArray(int[][] in) {
		
		int size1 = in.length;
		int size2 = in[0].length;
		Logger.log("Old = "+size1+"x"+size2);
		int[][] out = new int[size2][size1];
		
		Logger.log("NEw = "+out.length + "x"+out[0].length);
		
		for (int i = 0; i < size2; i++) {
			for (int j = 0; j < size1; j++) {
				out[i][j] = in[j][i];
			}
		}
		return out;
	}

	public static int[] flattenArray(int[][] in) {

		// Determine total elements of array
		int elementsNumber = 0;

		// Summing each row's own length lets ragged rows flatten correctly.
		for (int i = 0; i < in.length; i++)
			elementsNumber = elementsNumber + in[i].length;

		// Flatten array
		int[] newArray = new int[elementsNumber];
		int j = 0;

		for (int i = 0; i < in.length; i++) {
			System.arraycopy(in[i], 0, newArray, j, in[i].length);
			j = j + in[i].length;
		}

		return newArray;
	}

}
