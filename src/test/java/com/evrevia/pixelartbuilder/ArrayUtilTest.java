/*
 * Checks the ArrayUtil grid helpers on small literal arrays: scaling repeats values, adding a
 * border clears lines, flipping transposes and flattening joins rows.
 */
package com.evrevia.pixelartbuilder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import com.evrevia.pixelartbuilder.util.ArrayUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArrayUtilTest {

	@Test
	public void scaleRepeatsEachCellAcrossAndDown() {
		// With a factor of 2, a 2x3 array becomes 4x6 and each value fills a 2x2 block. An empty
		// array gives null, not an empty result.
		int[][] scaled = ArrayUtil.scaleArray(new int[][] { { 1, 2, 3 }, { 4, 5, 6 } }, 2);
		assertArrayEquals(new int[][] { { 1, 1, 2, 2, 3, 3 }, { 1, 1, 2, 2, 3, 3 },
				{ 4, 4, 5, 5, 6, 6 }, { 4, 4, 5, 5, 6, 6 } }, scaled);
		assertNull(ArrayUtil.scaleArray(new int[0][0], 2));
	}

	@Test
	public void borderClearsTheLastLineOfEachInnerBlock() {
		int[][] cells = new int[4][4];
		for (int[] row : cells) {
			java.util.Arrays.fill(row, 7);
		}
		// With blocks of 2 on a 4x4 array, row 1 and column 1 become 0. Those are the last line of
		// the first block; index 3, the last line of the outer block, keeps its 7s.
		assertArrayEquals(new int[][] { { 7, 0, 7, 7 }, { 0, 0, 0, 0 }, { 7, 0, 7, 7 },
				{ 7, 0, 7, 7 } }, ArrayUtil.addBorder(cells, 2));
	}

	@Test
	public void flipTransposesAndFlattenJoinsRows() {
		assertArrayEquals(new int[][] { { 1, 4 }, { 2, 5 }, { 3, 6 } },
				ArrayUtil.flipArray(new int[][] { { 1, 2, 3 }, { 4, 5, 6 } }));
		// An empty row adds nothing to the flattened result.
		assertArrayEquals(new int[] { 1, 2, 3, 4, 5, 6 },
				ArrayUtil.flattenArray(new int[][] { { 1 }, { 2, 3, 4 }, {}, { 5, 6 } }));
	}
}
