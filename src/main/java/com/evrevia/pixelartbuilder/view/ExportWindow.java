package com.evrevia.pixelartbuilder.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evrevia.pixelartbuilder.activity.ExportImageActivity;
import com.evrevia.pixelartbuilder.util.Logger;

/**
 * Preview of the picture cropped to its used cells and centred in a square. It also shows block
 * counts and the output pixel size.
 */
public class ExportWindow extends ImageView {
	
	private static final int MARGIN = 70;
	private static final int MAX_PIXEL_WIDTH = 20;

	private Paint paint = new Paint();

	private int[][] pixelsData;
	private int focusColor;

	private int leftMost, rightMost, topMost, bottomMost;
	private boolean gridOn = true;
	private int ppb = ExportImageActivity.DEFAULT_PIXELS_PER_BLOCK; // Pixels per block

	public ExportWindow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ExportWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExportWindow(Context context) {
		super(context);
	}

	/**
	 * View will be a square.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height is forced to the measured width so that the drawing maths can use one size
		// for both axes.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int width = getMeasuredWidth();
		setMeasuredDimension(width, width);

	}

	public void setFocusColor(int focusColor) {
		this.focusColor = focusColor;
	}

	public int getFocusColor() {
		return focusColor;
	}

	public void setPpb(int ppb) {
		this.ppb = ppb;
	}

	/**
	 * Finds the bounding box of cells that are not background. The first index is x and the second
	 * is y. rightMost and bottomMost are exclusive. The grid is assumed square, sized by row 0. If
	 * every cell is background, the box falls back to the full grid.
	 */
	public void setPixelsData(int[][] data) {

		this.pixelsData = data;

		int pixelCount = pixelsData[0].length;

		leftMost = Integer.MAX_VALUE;
		rightMost = Integer.MIN_VALUE;
		topMost = Integer.MAX_VALUE;
		bottomMost = Integer.MIN_VALUE;

		for (int i = 0; i < pixelCount; i++) {

			for (int j = 0; j < pixelCount; j++) {

				int color = pixelsData[i][j];
				if (color != PixelWindow.BG_COLOR) {
					if (i < leftMost) {
						leftMost = i;
					}
					if (i > rightMost) {
						rightMost = i;
					}
					if (j < topMost) {
						topMost = j;
					}
					if (j > bottomMost) {
						bottomMost = j;
					}
				}

			}
		}

		leftMost = leftMost == Integer.MAX_VALUE ? 0 : leftMost;
		rightMost = rightMost == Integer.MIN_VALUE ? pixelCount : rightMost+1;
		topMost = topMost == Integer.MAX_VALUE ? 0 : topMost;
		bottomMost = bottomMost == Integer.MIN_VALUE ? pixelCount : bottomMost+1;

	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		int fullWidth = getWidth();
		float realWidth = getWidth() - MARGIN * 2; // Available width after deducting margin size
		
		// Draw background
		paint.setColor(Color.WHITE);
		canvas.drawRect(0, 0, fullWidth, fullWidth, paint);

		int pixelCountX = rightMost - leftMost;
		int pixelCountY = bottomMost - topMost;

		/**
		 * Calculate maximum pixel bounds
		 */ 
		int pixelCount = pixelCountX > pixelCountY ? pixelCountX : pixelCountY;
		// Example: a view 600 wide gives realWidth 460. A 10x8 box gives 46 per block, which is
		// capped to 20, so the image is 200x160 and its left edge is at 70+230-100 = 200.
		float pixelWidth = realWidth / pixelCount;
		pixelWidth = pixelWidth > MAX_PIXEL_WIDTH ? MAX_PIXEL_WIDTH : pixelWidth; // Set max size according to MAX_PIXEL_WIDTH

		float imageWidth = (rightMost - leftMost) * pixelWidth; // Image's width in pixels
		float imageHeight = (bottomMost - topMost) * pixelWidth;

		// Make sure image will be in the center of square window
		float halfImageWidth = imageWidth / 2;
		float halfImageHeight = imageHeight / 2;

		// Draw pixels
		for (int i = leftMost; i < rightMost; i++) {
			for (int j = topMost; j < bottomMost; j++) {

				int color = pixelsData[i][j];
				// Remove all background color
				if (color != PixelWindow.BG_COLOR) {
					paint.setColor(color);
					
					// Calculate drawing position
					float x0 = MARGIN + realWidth/2 - halfImageWidth + (i-leftMost)* pixelWidth;
					float y0 = MARGIN + realWidth/2 - halfImageHeight + (j-topMost) * pixelWidth;
					float x1 = x0 + pixelWidth;
					float y1 = y0 + pixelWidth;
					// Shaving one pixel off the right and bottom of each block lets the white
					// background show through as grid lines.
					float border = gridOn ? 1 : 0;
					
					// Draw pixel
					canvas.drawRect(x0, y0, x1-border, y1-border, paint);

				}
			}
		}
		
		/**
		 * Draw info about output image size
		 */
		paint.setColor(Color.BLACK);
		// paint is shared across calls, so every setting is reset before use.
		paint.setStrokeWidth(1);
		paint.setTextSize(16);
		
		paint.setTypeface(Typeface.DEFAULT);
		
		// Image bound position
		float startX = MARGIN + realWidth / 2 - halfImageWidth;
		float startY = MARGIN + realWidth / 2 - halfImageHeight;
		float endX = MARGIN + realWidth / 2 + halfImageWidth;
		float endY = MARGIN + realWidth / 2 + halfImageHeight;
		
		// Line and text attribute
		int padding = 20;
		int hand = 10;
		int textpad = 35;

		// Info about horizontal size 
		String hText = (rightMost-leftMost) + " Blocks";  // This is a number of block not actual pixels. 
		float hTextlength = paint.measureText(hText);
		
		canvas.drawLine(startX, startY-padding, endX, startY-padding, paint);
		canvas.drawLine(startX, startY-padding-hand, startX, startY-padding+hand, paint);
		canvas.drawLine(endX, startY-padding-hand, endX, startY-padding+hand, paint);
		canvas.drawText(hText, realWidth / 2 + hTextlength / 2, startY-textpad, paint);
		
		// Info about vertical size 
		String vText = (bottomMost-topMost) + " Blocks";
		float vTextlength = paint.measureText(vText);
		
		canvas.drawLine(endX+padding, startY, endX+padding, endY, paint);
		canvas.drawLine(endX+padding-hand, startY, endX+padding+hand, startY, paint);
		canvas.drawLine(endX+padding-hand, endY, endX+padding+hand, endY, paint);
		
		// Rotates 90 degrees about the centre so the vertical label reads along its bar. restore
		// keeps later text unrotated.
		canvas.save(); 
		canvas.rotate(90, canvas.getWidth() / 2, canvas.getHeight() / 2); // Rotate canvas
		canvas.drawText(vText, realWidth / 2 + vTextlength/2, fullWidth / 2 - imageWidth/2 - textpad, paint);
		canvas.restore(); // undo the rotation
		
		// Draw output image's size
		paint.setColor(Color.RED);
		Logger.log("Text size = " + paint.getTextSize());
		paint.setTextSize(20);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		
		// Output size is blocks times ppb. For example, 10 blocks at ppb 8 gives 80 pixels.
		int pixelsW = (rightMost-leftMost) * ppb;
		int pixelsH = (bottomMost-topMost) * ppb;
		String pText = "Output : " + pixelsW + "x" + pixelsH + " pixels"; 
		float pTextlength = paint.measureText(pText);
		
		canvas.drawText(pText, fullWidth/ 2 - pTextlength/2, textpad+endY, paint);

	}

	/**
	 * Set grid line, it will make image little smaller
	 */
	public void setGridOn(boolean gridOn) {
		this.gridOn = gridOn;
	}

	public boolean isGridOn() {
		return gridOn;
	}

}
