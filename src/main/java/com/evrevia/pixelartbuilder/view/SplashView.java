/*
 * Draws a splash screen: a grid of square cells sized so that 40 fit across the view, two 5-row
 * bitmap lines of glyphs filled in white near the vertical middle, and light gray grid lines over
 * everything. Sizes and glyph bitmaps are set up lazily on the first onDraw, when width and height
 * are known, and reused on every later draw.
 */
package com.evrevia.pixelartbuilder.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evrevia.pixelartbuilder.util.Logger;

public class SplashView extends ImageView {

	/**
	 * Number of cells across the full width; it fixes cellWidth, and both text arrays have this
	 * many columns.
	 */
	public static final int CELL_COUNT_X = 40;

	public static final int OFFSET_X_LINE_1 = 5;
	public static final int OFFSET_X_LINE_2 = 7;

	private Paint paint = new Paint();
	/**
	 * Cell maps of 5 rows by 40 columns; a 1 fills the cell white, anything else leaves it blank.
	 */
	int[][] textLine1 = new int[5][CELL_COUNT_X];
	int[][] textLine2 = new int[5][CELL_COUNT_X];
	
	private int cellWidth;
	private int cellCountY;
	private int width;
	private int height;
	private int offsetY;
	/**
	 * Set to false after the first draw, so later size changes do not recompute the cell layout.
	 */
	private boolean firstTime = true;

	public SplashView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SplashView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SplashView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		
		// Layout waits for the first draw because getWidth and getHeight are 0 before the view is
		// laid out.
		if (firstTime) {
			initTitle();
			width = getWidth();
			height = getHeight();
			// Integer division: a 720x1280 view gives cellWidth 18, cellCountY 71 and offsetY 35;
			// the width must be at least 40 pixels, or cellWidth is 0 and the next division
			// throws.
			cellWidth = getWidth() / CELL_COUNT_X;
			cellCountY = height / cellWidth;
			offsetY = cellCountY/2;
			Logger.log("offset y = " + offsetY);
			firstTime = false;
		}

		paint.setColor(Color.WHITE);
		
		// draw cells
		for (int i = 0; i < textLine1.length; i++) {
			for (int j = 0; j < textLine1[0].length; j++) {

				if (textLine1[i][j] == 1) {
					canvas.drawRect((j + OFFSET_X_LINE_1) * cellWidth, (offsetY - 6 + i) * cellWidth, (j
							+ OFFSET_X_LINE_1 + 1)
							* cellWidth, (offsetY - 6 + i + 1) * cellWidth, paint);
				}
				if (textLine2[i][j] == 1) {
					canvas.drawRect((j + OFFSET_X_LINE_2) * cellWidth, (offsetY + 1 + i) * cellWidth, (j
							+ OFFSET_X_LINE_2 + 1)
							* cellWidth, (offsetY + 1 + i + 1) * cellWidth, paint);
				}
			}
		}

		// Grid lines are drawn after the cells so they show on top of the filled glyphs.
		paint.setColor(Color.LTGRAY);

		// draw vertical grid lines
		for (int i = 1; i < CELL_COUNT_X; i++) {
			canvas.drawLine(cellWidth * i, 0, cellWidth * i, height, paint);
		}

		// draw horizontal grid lines
		for (int i = 1; i < cellCountY; i++) {
			// Lines run only between whole rows; height left below cellCountY*cellWidth gets no
			// closing line.
			canvas.drawLine(0, cellWidth * i, width, cellWidth * i, paint);
		}

	}

	private void initTitle() {
		textLine1[0][0] = 1;
		textLine1[0][1] = 1;
		textLine1[0][2] = 1;
		textLine1[1][0] = 1;
		textLine1[1][2] = 1;
		textLine1[2][0] = 1;
		textLine1[2][1] = 1;
		textLine1[2][2] = 1;
		textLine1[3][0] = 1;
		textLine1[4][0] = 1;

		textLine1[0][4] = 1;
		textLine1[1][4] = 1;
		textLine1[2][4] = 1;
		textLine1[3][4] = 1;
		textLine1[4][4] = 1;

		textLine1[0][6] = 1;
		textLine1[0][8] = 1;
		textLine1[1][6] = 1;
		textLine1[1][8] = 1;
		textLine1[2][7] = 1;
		textLine1[3][6] = 1;
		textLine1[3][8] = 1;
		textLine1[4][6] = 1;
		textLine1[4][8] = 1;

		textLine1[0][10] = 1;
		textLine1[0][11] = 1;
		textLine1[0][12] = 1;
		textLine1[1][10] = 1;
		textLine1[2][10] = 1;
		textLine1[2][11] = 1;
		textLine1[3][10] = 1;
		textLine1[4][10] = 1;
		textLine1[4][11] = 1;
		textLine1[4][12] = 1;

		textLine1[0][14] = 1;
		textLine1[1][14] = 1;
		textLine1[2][14] = 1;
		textLine1[3][14] = 1;
		textLine1[4][14] = 1;
		textLine1[4][15] = 1;
		textLine1[4][16] = 1;

		textLine1[0][20] = 1;
		textLine1[0][21] = 1;
		textLine1[0][22] = 1;
		textLine1[1][20] = 1;
		textLine1[1][22] = 1;
		textLine1[2][20] = 1;
		textLine1[2][21] = 1;
		textLine1[2][22] = 1;
		textLine1[3][20] = 1;
		textLine1[3][22] = 1;
		textLine1[4][20] = 1;
		textLine1[4][22] = 1;

		textLine1[0][24] = 1;
		textLine1[0][25] = 1;
		textLine1[0][26] = 1;
		textLine1[1][24] = 1;
		textLine1[1][26] = 1;
		textLine1[2][24] = 1;
		textLine1[2][25] = 1;
		textLine1[2][26] = 1;
		textLine1[3][24] = 1;
		textLine1[3][25] = 1;
		textLine1[4][24] = 1;
		textLine1[4][26] = 1;

		textLine1[0][28] = 1;
		textLine1[0][29] = 1;
		textLine1[0][30] = 1;
		textLine1[1][29] = 1;
		textLine1[2][29] = 1;
		textLine1[3][29] = 1;
		textLine1[4][29] = 1;

		textLine2[0][0] = 1;
		textLine2[0][1] = 1;
		textLine2[0][2] = 1;
		textLine2[1][0] = 1;
		textLine2[1][2] = 1;
		textLine2[2][0] = 1;
		textLine2[2][1] = 1;
		textLine2[3][0] = 1;
		textLine2[3][2] = 1;
		textLine2[4][0] = 1;
		textLine2[4][1] = 1;
		textLine2[4][2] = 1;

		textLine2[0][4] = 1;
		textLine2[0][6] = 1;
		textLine2[1][4] = 1;
		textLine2[1][6] = 1;
		textLine2[2][4] = 1;
		textLine2[2][6] = 1;
		textLine2[3][4] = 1;
		textLine2[3][6] = 1;
		textLine2[4][4] = 1;
		textLine2[4][5] = 1;
		textLine2[4][6] = 1;

		textLine2[0][8] = 1;
		textLine2[1][8] = 1;
		textLine2[2][8] = 1;
		textLine2[3][8] = 1;
		textLine2[4][8] = 1;

		textLine2[0][10] = 1;
		textLine2[1][10] = 1;
		textLine2[2][10] = 1;
		textLine2[3][10] = 1;
		textLine2[4][10] = 1;
		textLine2[4][11] = 1;
		textLine2[4][12] = 1;

		textLine2[0][14] = 1;
		textLine2[0][15] = 1;
		textLine2[1][14] = 1;
		textLine2[1][16] = 1;
		textLine2[2][14] = 1;
		textLine2[2][16] = 1;
		textLine2[3][14] = 1;
		textLine2[3][16] = 1;
		textLine2[4][14] = 1;
		textLine2[4][15] = 1;

		textLine2[0][18] = 1;
		textLine2[0][19] = 1;
		textLine2[0][20] = 1;
		textLine2[1][18] = 1;
		textLine2[2][18] = 1;
		textLine2[2][19] = 1;
		textLine2[2][20] = 1;
		textLine2[3][18] = 1;
		textLine2[4][18] = 1;
		textLine2[4][19] = 1;
		textLine2[4][20] = 1;

		textLine2[0][22] = 1;
		textLine2[0][23] = 1;
		textLine2[0][24] = 1;
		textLine2[1][22] = 1;
		textLine2[1][24] = 1;
		textLine2[2][22] = 1;
		textLine2[2][23] = 1;
		textLine2[2][24] = 1;
		textLine2[3][22] = 1;
		textLine2[3][23] = 1;
		textLine2[4][22] = 1;
		textLine2[4][24] = 1;
	}

}
