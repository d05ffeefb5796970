/*
 * Shows a square grid of coloured cells and edits it by touch, acting as the drawing surface of
 * the pixel editor. onTouch dispatches each touch on the current mode to brush, bucket fill, light
 * adjust, colour picking, pan and pinch, or shape tools. Brush-style tools write straight into the
 * cell grid. Shape tools build a preview mask that ACTION_UP commits. Before each editing gesture
 * a full copy of the grid goes on an undo stack, and undo and redo swap whole grids between the
 * two stacks. onDraw records the view size, which every touch-to-cell conversion divides by, so
 * touch mapping depends on a draw having happened first.
 */
package com.evrevia.pixelartbuilder.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.evrevia.pixelartbuilder.activity.MainActivity;
import com.evrevia.pixelartbuilder.data.SavedData;
import com.evrevia.pixelartbuilder.util.Logger;
import com.evrevia.pixelartbuilder.util.ValueUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

public class PixelWindow extends ImageView implements View.OnTouchListener {
	
	/**
	 * One Paint is reused for every rectangle and line; its colour is set right before each draw
	 * call.
	 */
	private Paint paint;
	
	/**
	 * Base scale; a pinch factor of 1.0 from pinchDirector corresponds to this scale, and
	 * newCanvas returns to it.
	 */
	public static final float DEFAULT_SCALE = 4.0f;
	/**
	 * Lower and upper bounds applied to pinch zoom; zoomOut also stops at MIN_SCALE.
	 */
	public static final float MIN_SCALE = 0.5f;
	public static final float MAX_SCALE = 16.0f;
	
	/**
	 * Each entry is a full copy of the grid, so each push allocates pixelCount * pixelCount ints.
	 */
	private Stack<int[][]> undoStack;
	private Stack<int[][]> redoStack;
	private PinchDirector pinchDirector;
	
	// ****** editable properties *****
	private float lightAdjustPercent = 10.0f;
	// *********************************
	
	private float canvasWidth;
	/**
	 * Both canvas sizes are refreshed in every onDraw; cell size is derived from the width alone,
	 * so cells stay square and the height only limits drawing.
	 */
	private float canvasHeight;
	
	/**
	 * Exactly one of these values is held in currentMode at a time, and onTouch chooses its branch
	 * on it.
	 */
	public static final int MODE_DRAW = 1;
	public static final int MODE_MOVE = 2;
	public static final int MODE_ERASE = 3;
	public static final int MODE_BUCKET = 4;
	public static final int MODE_LIGHTEN = 5;
	public static final int MODE_DARKEN = 6;
	public static final int MODE_EYEDROPPER = 7;
	public static final int MODE_ZOOM = 8;
	public static final int MODE_LINE = 9;
	public static final int MODE_SQUARE = 10;
	public static final int MODE_CIRCLE = 11;
	private int currentMode = MODE_DRAW;
	
	// moving
	private boolean onMove = false;
	/**
	 * Previous pointer position of a pan; onMove is set on ACTION_DOWN in move mode and cleared on
	 * ACTION_UP or when a pinch changes the scale.
	 */
	private float lastXMove = 0;
	private float lastYMove = 0;
	
	// Offset
	private float xOffset = 0;
	/**
	 * Screen position of the grid's top-left corner in view pixels, changed by panning, pinching
	 * and first-draw centring.
	 */
	private float yOffset = 0;
	
	// Offset save
	private float xOffsetSave = 0;
	private float yOffsetSave = 0;
	/**
	 * Copies of offset and scale taken by refreshSaveState and returned by the getters of the same
	 * names.
	 */
	private float scaleSave = DEFAULT_SCALE;
	
	// Border
	private float borderOffset = 0;
	/**
	 * Both start at 0 and nothing in this class changes them, so startX and startY are 0 and the
	 * grid spans the full view width.
	 */
	private float borderWidth = 0;
	
	/**
	 * Fully transparent; marks an empty cell, which drawing skips and which the eyedropper and the
	 * lighten or darken tools leave alone.
	 */
	public static final int BG_COLOR = Color.argb(0, 0, 0, 0);
	/**
	 * Indexed [column][row], holding packed ARGB colour ints.
	 */
	private int pixelArray[][];
	/**
	 * Preview of the shape being dragged, with the same indexing as pixelArray; set cells are
	 * drawn in currentColor and written into pixelArray on ACTION_UP.
	 */
	private boolean maskPixelArray[][];
	/**
	 * Side length of the square grid; every loop and bounds check uses this value.
	 */
	private int pixelCount = 150;
	private int currentColor = Color.BLACK;
	
	/**
	 * Amount added or removed by each zoomIn or zoomOut call.
	 */
	private float zoomStep;
	private float currentScale;
		
	/**
	 * Touch position of the previous drag event, kept so the next redraw area also covers where
	 * the old preview was.
	 */
	private float movePosX;
	private float movePosY;
	/**
	 * Grid cell where the current shape began; it may lie outside the grid.
	 */
	private int maskStartX;
	private int maskStartY;
	/**
	 * Screen position of the touch that started the shape.
	 */
	private float maskPosX;
	private float maskPosY;
	
	/**
	 * When true, the next drawPixels centres the grid in the view and clears the flag.
	 */
	private boolean firstTime;
	
	/**
	 * Brush size in cells; it starts at 0, which, like 1, paints a single cell.
	 */
	private int toolWidth;
	
	/**
	 * Receives eyedropper colours and the request to shrink the tools on each touch-down.
	 */
	private MainActivity mainActivity;
	
	/**
	 * The context is cast to MainActivity, so it must be that activity or a ClassCastException is
	 * thrown. The blank grid is pushed as the first undo state, so undo right after creation
	 * restores an empty grid.
	 */
	public PixelWindow(Context context, AttributeSet set) {
		super(context, set);
		undoStack = new Stack<int[][]>();
		redoStack = new Stack<int[][]>();
		paint = new Paint();
		pixelArray = new int[pixelCount][pixelCount];
		maskPixelArray = new boolean[pixelCount][pixelCount];
		zoomStep = 0.2f;
		currentScale = DEFAULT_SCALE;
		firstTime = true;
		mainActivity = (MainActivity) context;
		initTouchListener();
		clearAllPixels();
		clearAllMaskPixels();
		saveUndoHistory();
	}
	
	/**
	 * Same set-up as the two-argument constructor, with a style passed on to ImageView.
	 */
	public PixelWindow(Context context, AttributeSet set, int style) {
		super(context, set, style);
		undoStack = new Stack<int[][]>();
		redoStack = new Stack<int[][]>();
		paint = new Paint();
		pixelArray = new int[pixelCount][pixelCount];
		maskPixelArray = new boolean[pixelCount][pixelCount];
		zoomStep = 0.2f;
		currentScale = DEFAULT_SCALE;
		firstTime = true;
		mainActivity = (MainActivity) context;
		initTouchListener();
		clearAllPixels();
		clearAllMaskPixels();
		saveUndoHistory();
	}
	
	/**
	 * Same set-up as the other constructors, used when the view is built in code.
	 */
	public PixelWindow(Context context) {
		super(context);
		undoStack = new Stack<int[][]>();
		redoStack = new Stack<int[][]>();
		paint = new Paint();
		pixelArray = new int[pixelCount][pixelCount];
		zoomStep = 0.2f;
		currentScale = DEFAULT_SCALE;
		firstTime = true;
		maskPixelArray = new boolean[pixelCount][pixelCount];
		mainActivity = (MainActivity) context;
		initTouchListener();
		clearAllPixels();
		clearAllMaskPixels();
		saveUndoHistory();
	}
	
	/**
	 * pinchDirector must exist before onTouch runs, since move mode reads it on every event.
	 */
	private void initTouchListener() {
		setOnTouchListener(this);
		pinchDirector = new PinchDirector();
	}
	
	/**
	 * Clears the array that pixelArray refers to at the time of the call.
	 */
	private void clearAllPixels() {
		for (int i = 0; i < pixelCount; i++) {
			for (int j = 0; j < pixelCount; j++) {
				pixelArray[i][j] = BG_COLOR;
			}
		}
	}
	
	private void clearAllMaskPixels() {
		for (int i = 0; i < pixelCount; i++) {
			for (int j = 0; j < pixelCount; j++) {
				maskPixelArray[i][j] = false;
			}
		}
	}
	
	/**
	 * Returns the live array, not a copy, so edits made through it appear on the next redraw.
	 */
	public int[][] getPixelArray() {
		return pixelArray;
	}
	
	/**
	 * Replaces the grid reference without redrawing and without touching either history stack.
	 */
	public void setPixelArray(int pixelArray[][]) {
		this.pixelArray = pixelArray;
	}
	
	/**
	 * Replaces the grid and view with saved ones. The undo history is dropped and the loaded grid
	 * becomes its only entry.
	 */
	public void reloadPixelData(SavedData data) {
		clearAllPixels();
		undoStack.clear();
		redoStack.clear();
		// The returned array is used as is. It must be at least pixelCount by pixelCount, since
		// every loop here assumes that size.
		pixelArray = data.getPixels();
		// Cleared so the next draw keeps the saved offsets instead of re-centring.
		firstTime = false;
		xOffset = data.getxOffsetSave();
		yOffset = data.getyOffsetSave();
		currentScale = data.getScaleSave();
		// A stored scale of 0 falls back to the default.
		if (currentScale == 0.0f)
			currentScale = DEFAULT_SCALE;
		// A pinch goes on from the loaded scale, which is DEFAULT_SCALE times the pinch factor.
		pinchDirector.curScale = currentScale / DEFAULT_SCALE;
		pinchDirector.lastScale = pinchDirector.curScale;
		saveUndoHistory();
		
		invalidate();
	}
	
	/**
	 * Resets the grid, history and zoom. The offsets are recomputed on the next draw, because
	 * firstTime makes drawPixels centre the grid again.
	 */
	public void newCanvas() {
		clearAllPixels();
		undoStack.clear();
		redoStack.clear();
		saveUndoHistory();
		firstTime = true;
		currentScale = DEFAULT_SCALE;
		pinchDirector.curScale = 1.0f;
		pinchDirector.lastScale = 1.0f;
		invalidate();
	}
	
	/**
	 * Adds zoomStep per call, so 4.0 becomes 4.2; the value is not clamped here.
	 */
	public void zoomIn() {
		currentScale += zoomStep;
		invalidate();
	}
	
	public void zoomOut() {
		// The buttons stop at MIN_SCALE, as a pinch does.
		currentScale = Math.max(MIN_SCALE, currentScale - zoomStep);
		invalidate();
	}
	
	/**
	 * Copies the grid cell by cell so later edits do not change the stored state. The sizes come
	 * from rows 0 and 1, which are equal only because the grid is square.
	 */
	private void saveUndoHistory() {
		int undoState[][] = new int[pixelArray[0].length][pixelArray[1].length];
		for (int i = 0; i < pixelArray[0].length; i++) {
			for (int j = 0; j < pixelArray[1].length; j++) {
				undoState[i][j] = pixelArray[i][j];
			}
		}
		undoStack.push(undoState);
		
		Logger.log("save undo history (undo stack size = " + undoStack.size() + ")");
	}
	
	/**
	 * Same cell-by-cell copy as saveUndoHistory, pushed onto the redo stack instead.
	 */
	private void saveRedoHistory() {
		int undoState[][] = new int[pixelArray[0].length][pixelArray[1].length];
		for (int i = 0; i < pixelArray[0].length; i++) {
			for (int j = 0; j < pixelArray[1].length; j++) {
				undoState[i][j] = pixelArray[i][j];
			}
		}
		redoStack.push(undoState);
		
		Logger.log("save redo history (redo stack size = " + redoStack.size() + ")");
	}
	
	private void clearRedoStack() {
		redoStack.clear();
		Logger.log("clear redo history (redo stack size = " + redoStack.size() + ")");
	}
	
	/**
	 * The current grid goes onto the redo stack and the top undo copy becomes the live grid.
	 * Example: the stack holds the blank baseline plus one copy saved before a stroke; undo shows
	 * the pre-stroke grid, and a second undo shows the baseline.
	 */
	public boolean undo() {
		if (undoStack.isEmpty()) {
			Logger.log("can't undo (undo stack is empty)");
			return false;
		}
		
		saveRedoHistory();
		int[][] undo = undoStack.pop();
		pixelArray = undo;
		invalidate();
		Logger.log("undo (undo stack size = " + undoStack.size() + ")");
		return true;
	}
	
	/**
	 * Mirror of undo: the current grid goes back onto the undo stack before the redo copy is
	 * restored. Starting a new edit clears the redo stack through clearRedoStack.
	 */
	public void redo() {
		if (redoStack.isEmpty()) {
			Logger.log("can't redo (redo stack is empty)");
			return;
		}
		
		saveUndoHistory();
		int[][] redo = redoStack.pop();
		pixelArray = redo;
		invalidate();
		Logger.log("redo (redo stack size = " + redoStack.size() + ")");
	}
	
	public void enterDrawMode() {
		Logger.log(" Enter draw mode");
		currentMode = MODE_DRAW;
	}
	
	public void enterMoveMode() {
		Logger.log(" Enter move mode");
		currentMode = MODE_MOVE;
	}
	
	public void enterZoomMode() {
		Logger.log(" Enter zoom mode");
		currentMode = MODE_ZOOM;
	}
	
	public void enterEraseMode() {
		Logger.log(" Enter erase mode");
		currentMode = MODE_ERASE;
	}
	
	public void enterBucketMode() {
		Logger.log(" Enter bucket mode");
		currentMode = MODE_BUCKET;
	}

	public void enterLightenMode() {
		Logger.log(" Enter lighten mode");
		currentMode = MODE_LIGHTEN;
	}
	
	public void enterDarkenMode() {
		Logger.log(" Enter darken mode");
		currentMode = MODE_DARKEN;
	}
	
	public void enterEyeDropperMode() {
		Logger.log(" Enter eyedropper mode");
		currentMode = MODE_EYEDROPPER;
	}
	
	public void enterLineMode() {
		Logger.log(" Enter line mode");
		currentMode = MODE_LINE;
	}
	
	public void enterSquareMode() {
		Logger.log(" Enter square mode");
		currentMode = MODE_SQUARE;
	}
	
	public void enterCircleMode() {
		Logger.log(" Enter circle mode");
		currentMode = MODE_CIRCLE;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		float touchX = event.getX();
		float touchY = event.getY();
		
		// Pinch image
		if (currentMode == MODE_MOVE) {
			// Captured before onPinch so a change in the pinch factor can be detected.
			float lastScale = pinchDirector.lastScale;
			pinchDirector.onPinch(v, event);
			float curScale = pinchDirector.curScale;
			
			if (lastScale != curScale) {
				float oldScale = currentScale;
				// Pinch factor times the base scale. Example: a factor of 1.5 gives scale 6.
				currentScale = DEFAULT_SCALE * curScale;
				// When clamped, the pinch factor is reset to match the limit: 4 * 4 = 16
				// (MAX_SCALE) and 4 * 4 / 32 = 0.5 (MIN_SCALE). The next pinch then continues from
				// the limit.
				if (currentScale > MAX_SCALE) {
					currentScale = MAX_SCALE;
					pinchDirector.lastScale = DEFAULT_SCALE;
					pinchDirector.curScale = DEFAULT_SCALE;
				} else if (currentScale < MIN_SCALE) {
					currentScale = MIN_SCALE;
					pinchDirector.lastScale = DEFAULT_SCALE / 32.0f;
					pinchDirector.curScale = DEFAULT_SCALE / 32.0f;
				}
				// Scaling the offsets by the scale ratio keeps the grid fixed relative to the
				// view's top-left corner. Example: offset 100 going from scale 4 to 8 becomes 200.
				xOffset = xOffset * currentScale / oldScale;
				yOffset = yOffset * currentScale / oldScale;
				invalidate();
				
				// Stops any pan in progress so the next move event does not jump by the distance
				// travelled during the pinch. The early return keeps pinch events out of the pan
				// code.
				onMove = false;
				return true;
			}
			
		}
		
		// Touch image
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Asks the activity to shrink its tools on every touch-down, whatever the mode.
			mainActivity.shrinkToolsIfOpen();
			
			// One snapshot per gesture: the state is saved only on ACTION_DOWN, so a whole drag
			// stroke is undone in one step.
			if (currentMode == MODE_DRAW) {
				saveUndoHistory();
				clearRedoStack();
				editPixelColorAt(touchX, touchY, currentColor);
			} else if (currentMode == MODE_MOVE) {
				lastXMove = touchX;
				lastYMove = touchY;
				onMove = true;
			} else if (currentMode == MODE_ERASE) {
				saveUndoHistory();
				clearRedoStack();
				erasePixelAt(touchX, touchY);
			} else if (currentMode == MODE_BUCKET) {
				saveUndoHistory();
				clearRedoStack();
				bucketAt(touchX, touchY, currentColor);
			} else if (currentMode == MODE_LIGHTEN) {
				saveUndoHistory();
				clearRedoStack();
				adjustPixelLightAt(touchX, touchY, true);
			} else if (currentMode == MODE_DARKEN) {
				saveUndoHistory();
				clearRedoStack();
				adjustPixelLightAt(touchX, touchY, false);
			} else if (currentMode == MODE_EYEDROPPER) {
				// Picking a colour leaves the grid unchanged, so no undo state is saved.
				getPixelColotAt(touchX, touchY);
			} else if (currentMode == MODE_LINE) {
				// Shape tools save the undo state now, but the grid itself changes only when the
				// mask is merged on ACTION_UP.
				saveUndoHistory();
				clearRedoStack();
				startMaskAt(touchX, touchY);
			} else if (currentMode == MODE_SQUARE) {
				saveUndoHistory();
				clearRedoStack();
				startMaskAt(touchX, touchY);
			} else if (currentMode == MODE_CIRCLE) {
				saveUndoHistory();
				clearRedoStack();
				startMaskAt(touchX, touchY);
			}
			
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			
			// Move events keep painting into the stroke begun on ACTION_DOWN, without extra
			// snapshots.
			if (currentMode == MODE_DRAW) {
				editPixelColorAt(touchX, touchY, currentColor);
			} else if (currentMode == MODE_MOVE) {
				if (onMove) {
					moveImageBy(touchX, touchY);
				}
			} else if (currentMode == MODE_ERASE) {
				erasePixelAt(touchX, touchY);
			} else if (currentMode == MODE_LIGHTEN) {
				adjustPixelLightAt(touchX, touchY, true);
			} else if (currentMode == MODE_DARKEN) {
				adjustPixelLightAt(touchX, touchY, false);
			} else if (currentMode == MODE_EYEDROPPER) {
				getPixelColotAt(touchX, touchY);
			} else if (currentMode == MODE_LINE) {
				// Each drag redraws the whole preview from the start cell to the current cell.
				dragLineMaskTo(touchX, touchY);
			} else if (currentMode == MODE_SQUARE) {
				dragSquareMaskTo(touchX, touchY);
			} else if (currentMode == MODE_CIRCLE) {
				dragCircleMaskTo(touchX, touchY);
			}
			
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (currentMode == MODE_MOVE) {
				onMove = false;
			} else if (currentMode == MODE_LINE) {
				// If no move event came, the mask holds only the start cell, so a tap commits a
				// single cell.
				margeMaskDown(touchX, touchY);
			} else if (currentMode == MODE_SQUARE) {
				margeMaskDown(touchX, touchY);
			} else if (currentMode == MODE_CIRCLE) {
				margeMaskDown(touchX, touchY);
			}
			
		} else 
			return false;
		
		return true;
	}
	
	/**
	 * Returns false when the touch is off the grid or the cell already has the brush colour.
	 */
	private boolean bucketAt(float touchX, float touchY, int brushColor) {
		float pixelWidth = (canvasWidth - ((borderOffset + borderWidth) * 2)) / pixelCount;
		pixelWidth *= currentScale;
		float startX = borderOffset + borderWidth;
		float startY = borderOffset + borderWidth;
		// Maps a touch to a cell. Example: width 600 and no border give 600 / 150 = 4 px cells,
		// times scale 4 = 16 px. A touch at x 500 with xOffset 100 gives (500 - 100) / 16 = 25.
		// The int cast truncates toward zero, so values between -1 and 0 also map to cell 0.
		int indexX = (int) ((touchX - xOffset - startX) / pixelWidth);
		int indexY = (int) ((touchY - yOffset - startY) / pixelWidth);
		
		if (indexX < pixelCount && indexX >= 0 && indexY < pixelCount
				&& indexY >= 0) {
			
			// Required: with equal old and new colours, filled cells would still match preColor
			// and be queued again without end.
			if (pixelArray[indexX][indexY] == brushColor) {
				return false;
			}
			
			interativeBucket(indexX, indexY, pixelArray[indexX][indexY], brushColor);
			
			invalidate();
			
			return true;
		} else
			return false;
	}
	
	
	/**
	 * Breadth-first flood fill over the four direct neighbours. Every connected cell of preColor,
	 * including the start cell, becomes swapColor.
	 */
	private void interativeBucket(int x, int y, int preColor, int swapColor) {
		List<Point> uprocessed = new LinkedList<Point>();
		// Cells are recoloured when queued, so a cell can never match preColor twice and is queued
		// at most once.
		pixelArray[x][y] = swapColor;
		uprocessed.add(new Point(x, y));
		
		while (!uprocessed.isEmpty()) {
			// Removing from the front of the list gives first-in, first-out order.
			Point p = uprocessed.remove(0);
			
			int newX = p.x;
			int newY = p.y;
			
			// Safety check
			if (newX < 0 || newX >= pixelCount || newY < 0 || newY >= pixelCount) {
				continue;
			}
			
			// Fill RIGHT side pixel
			if (newX < pixelCount - 1) {
				if (pixelArray[newX + 1][newY] == preColor) {
					pixelArray[newX + 1][newY] = swapColor;
					uprocessed.add(new Point(newX + 1, newY));
				}
			}
			
			// Fill LEFT side pixel
			if (newX > 0) {
				if (pixelArray[newX - 1][newY] == preColor) {
					pixelArray[newX - 1][newY] = swapColor;
					uprocessed.add(new Point(newX - 1, newY));
				}
			}

			// Fill BOTTOM side pixel
			if (newY < pixelCount - 1) {
				if (pixelArray[newX][newY + 1] == preColor) {
					pixelArray[newX][newY + 1] = swapColor;
					uprocessed.add(new Point(newX, newY + 1));
				}
			}
			
			// Fill TOP side pixel
			if (newY > 0) {
				if (pixelArray[newX][newY - 1] == preColor) {
					pixelArray[newX][newY - 1] = swapColor;
					uprocessed.add(new Point(newX, newY - 1));
				}
			}
		}
	}
	
	/**
	 * Sets every cell of the brush square around the touched cell to BG_COLOR. Brush cells off the
	 * grid are skipped, but the touched cell itself must be on it.
	 */
	private boolean erasePixelAt(float touchX, float touchY) {
		float pixelWidth = (canvasWidth - ((borderOffset + borderWidth) * 2)) / pixelCount;
		pixelWidth *= currentScale;
		float startX = borderOffset + borderWidth;
		float startY = borderOffset + borderWidth;
		int indexX = (int) ((touchX - xOffset - startX) / pixelWidth);
		int indexY = (int) ((touchY - yOffset - startY) / pixelWidth);
		
		if (indexX < pixelCount && indexX >= 0 && indexY < pixelCount
				&& indexY >= 0) {
			// The square spans 2 * (toolWidth / 2) + 1 cells per side. Example: toolWidth 3 gives
			// 3 by 3, and toolWidth 4 gives 5 by 5 because of integer division.
			int halfWidth = toolWidth / 2;
			for (int i = indexX - halfWidth; i <= indexX + halfWidth; i++) {
				for (int j = indexY - halfWidth; j <= indexY + halfWidth; j++) {
					if (i < 0 || j < 0 || i >= pixelCount || j >= pixelCount) {
						continue;
					}
					pixelArray[i][j] = BG_COLOR;
				}
			}
			
			// Redraws toolWidth cells' worth of pixels on each side of the touch, enough to cover
			// the brush square.
			Rect redrawArea = new Rect((int) (touchX - toolWidth * pixelWidth), 
					(int) (touchY - toolWidth * pixelWidth), 
					(int) (touchX + toolWidth * pixelWidth), 
					(int) (touchY + toolWidth * pixelWidth));
			
			invalidate(redrawArea);
			
			return true;
		} 
		
		return false;
	}
	
	/**
	 * Paints the brush square in brushColor, using the same cell mapping and square as
	 * erasePixelAt.
	 */
	private boolean editPixelColorAt(float touchX, float touchY, int brushColor) {
		float pixelWidth = (canvasWidth - ((borderOffset + borderWidth) * 2)) / pixelCount;
		pixelWidth *= currentScale;
		float startX = borderOffset + borderWidth;
		float startY = borderOffset + borderWidth;
		int indexX = (int) ((touchX - xOffset - startX) / pixelWidth);
		int indexY = (int) ((touchY - yOffset - startY) / pixelWidth);
		
		if (indexX < pixelCount && indexX >= 0 && indexY < pixelCount
				&& indexY >= 0) {
			int halfWidth = toolWidth / 2;
			for (int i = indexX - halfWidth; i <= indexX + halfWidth; i++) {
				for (int j = indexY - halfWidth; j <= indexY + halfWidth; j++) {
					if (i < 0 || j < 0 || i >= pixelCount || j >= pixelCount) {
						continue;
					}
					pixelArray[i][j] = brushColor;
				}
			}
			
			Rect redrawArea = new Rect((int) (touchX - toolWidth * pixelWidth), 
					(int) (touchY - toolWidth * pixelWidth), 
					(int) (touchX + toolWidth * pixelWidth), 
					(int) (touchY + toolWidth * pixelWidth));
			
			invalidate(redrawArea);
			// Records the current offset and scale whenever a brush stroke paints.
			refreshSaveState();
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Scales the channels of each non-empty cell in the brush square by lightAdjustPercent.
	 * Repeated move events over one cell keep compounding the change.
	 */
	private boolean adjustPixelLightAt(float touchX, float touchY, boolean lighten) {
		float pixelWidth = (canvasWidth - ((borderOffset + borderWidth) * 2)) / pixelCount;
		pixelWidth *= currentScale;
		float startX = borderOffset + borderWidth;
		float startY = borderOffset + borderWidth;
		int indexX = (int) ((touchX - xOffset - startX) / pixelWidth);
		int indexY = (int) ((touchY - yOffset - startY) / pixelWidth);
		
		if (indexX < pixelCount && indexX >= 0 && indexY < pixelCount
				&& indexY >= 0) {
			int halfWidth = toolWidth / 2;
			for (int i = indexX - halfWidth; i <= indexX + halfWidth; i++) {
				for (int j = indexY - halfWidth; j <= indexY + halfWidth; j++) {
					if (i < 0 || j < 0 || i >= pixelCount || j >= pixelCount) {
						continue;
					}
					int color = pixelArray[i][j];
					
					// Empty cells are skipped, so the tool never gives colour to a transparent
					// cell.
					if (color != BG_COLOR) {
						int newColor = lighten? 
								getLightenColor(color, lightAdjustPercent) 
								: getDarkenColor(color, lightAdjustPercent);
						pixelArray[i][j] = newColor;
					}
				}
			}
			
			Rect redrawArea = new Rect((int) (touchX - toolWidth * pixelWidth), 
					(int) (touchY - toolWidth * pixelWidth), 
					(int) (touchX + toolWidth * pixelWidth), 
					(int) (touchY + toolWidth * pixelWidth));
			
			invalidate(redrawArea);
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Passes the touched cell's colour to the activity. An empty cell or an off-grid touch returns
	 * false and leaves the colour as it was.
	 */
	private boolean getPixelColotAt(float touchX, float touchY) {
		float pixelWidth = (canvasWidth - ((borderOffset + borderWidth) * 2)) / pixelCount;
		pixelWidth *= currentScale;
		float startX = borderOffset + borderWidth;
		float startY = borderOffset + borderWidth;
		int indexX = (int) ((touchX - xOffset - startX) / pixelWidth);
		int indexY = (int) ((touchY - yOffset - startY) / pixelWidth);
		
		if (indexX < pixelCount && indexX >= 0 && indexY < pixelCount
				&& indexY >= 0) {
			int color = pixelArray[indexX][indexY];
			if (color != BG_COLOR) {
				mainActivity.updateColor(color);
				return true;
			} else {
				return false;
			}
		}
		
		return false;
	}
	
	private boolean startMaskAt(float touchX, float touchY) {
		float pixelWidth = (canvasWidth - ((borderOffset + borderWidth) * 2)) / pixelCount;
		pixelWidth *= currentScale;
		float startX = borderOffset + borderWidth;
		float startY = borderOffset + borderWidth;
		int indexX = (int) ((touchX - xOffset - startX) / pixelWidth);
		int indexY = (int) ((touchY - yOffset - startY) / pixelWidth);
		
		// The shape starts at the touched cell even off the grid, as its end may lie there; the
		// drags draw only the cells on the grid.
		maskStartX = indexX;
		maskStartY = indexY;
		// Start and previous-move positions both begin at the touch, so the first drag's redraw
		// area is built from real points.
		maskPosX = touchX;
		maskPosY = touchY;
		movePosX = touchX;
		movePosY = touchY;
		
		if (indexX < pixelCount && indexX >= 0 && indexY < pixelCount
				&& indexY >= 0) {
			// Marks the start cell so a preview shows right away.
			maskPixelArray[indexX][indexY] = true;
			
			Rect redrawArea = new Rect((int) (touchX - toolWidth * pixelWidth), 
					(int) (touchY - toolWidth * pixelWidth), 
					(int) (touchX + toolWidth * pixelWidth), 
					(int) (touchY + toolWidth * pixelWidth));
			
			invalidate(redrawArea);
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Draws a straight cell line by stepping one cell at a time along the longer axis and rounding
	 * the other axis.
	 */
	private boolean dragLineMaskTo(float touchX, float touchY) {
		float pixelWidth = (canvasWidth - ((borderOffset + borderWidth) * 2)) / pixelCount;
		pixelWidth *= currentScale;
		float startX = borderOffset + borderWidth;
		float startY = borderOffset + borderWidth;
		int indexX = (int) ((touchX - xOffset - startX) / pixelWidth);
		int indexY = (int) ((touchY - yOffset - startY) / pixelWidth);

		int x1 = maskStartX;
		int y1 = maskStartY;
		int x2 = indexX;
		int y2 = indexY;
		float dx = x2 - x1;
		float dy = y2 - y1;
		
		clearAllMaskPixels();
		
		// Stepping along the longer axis leaves no gaps in the line.
		if (Math.abs(dy) > Math.abs(dx)) {
			float xOnY = dx / Math.abs(dy);
			
			int yScale;
			if (dy >= 0) {
				yScale = 1;
			} else {
				yScale = -1;
			}
			
			// Example: start (2,3), end (7,5). Here dx 5 and dy 2 give yOnX 0.4, the rounded y
			// steps are 0,0,1,1,2,2, and the cells are (2,3),(3,3),(4,4),(5,4),(6,5),(7,5).
			for (int i = 0; i <= Math.abs(dy); i++) {
				int detectedX = x1 + Math.round(i * xOnY);
				int detectedY = y1 + i * yScale;
				if (detectedX < 0 || detectedX >= pixelCount 
						|| detectedY < 0 || detectedY >= pixelCount) {
					continue;
				}
				
				maskPixelArray[detectedX][detectedY] = true;
			}
		} else {
			// When start and end are the same cell, this is 0/0 = NaN. Math.round(NaN) is 0, so
			// the loop marks just that cell.
			float yOnX = dy / Math.abs(dx);
			
			int xScale;
			if (dx >= 0) {
				xScale = 1;
			} else {
				xScale = -1;
			}
			
			for (int i = 0; i <= Math.abs(dx); i++) {
				int detectedX = x1 + i * xScale;
				int detectedY = y1 + Math.round(i * yOnX);
				if (detectedX < 0 || detectedX >= pixelCount 
						|| detectedY < 0 || detectedY >= pixelCount) {
					continue;
				}
				
				maskPixelArray[detectedX][detectedY] = true;
			}
		}
		
		// The redraw box spans the start, previous and current touches, padded by one cell, so the
		// old preview is erased as the new one is drawn.
		float left = ValueUtil.smallest(maskPosX, movePosX, touchX);
		float right = ValueUtil.biggest(maskPosX, movePosX, touchX);
		float top = ValueUtil.smallest(maskPosY, movePosY, touchY);
		float bottom = ValueUtil.biggest(maskPosY, movePosY, touchY);
		left -= pixelWidth;
		top -= pixelWidth;
		right += pixelWidth;
		bottom += pixelWidth;
		Rect redrawArea = new Rect((int) left, (int) top, 
				(int) right, (int) bottom);
		
		invalidate(redrawArea);
		
		movePosX = touchX;
		movePosY = touchY;
		
		return true;
	}
	
	/**
	 * Draws the outline of the rectangle whose opposite corners are the start cell and the current
	 * cell.
	 */
	private boolean dragSquareMaskTo(float touchX, float touchY) {
		float pixelWidth = (canvasWidth - ((borderOffset + borderWidth) * 2)) / pixelCount;
		pixelWidth *= currentScale;
		float startX = borderOffset + borderWidth;
		float startY = borderOffset + borderWidth;
		int indexX = (int) ((touchX - xOffset - startX) / pixelWidth);
		int indexY = (int) ((touchY - yOffset - startY) / pixelWidth);

		int x1 = maskStartX;
		int y1 = maskStartY;
		int x2 = indexX;
		int y2 = indexY;
		float dx = x2 - x1;
		float dy = y2 - y1;
		
		// Sorts the corners so that min is never above max, whatever direction the drag goes.
		int minX;
		if (dx < 0) 
			minX = x2;
		else
			minX = x1;
		
		int maxX;
		if (dx >= 0) 
			maxX = x2;
		else
			maxX = x1;
		
		int minY;
		if (dy < 0) 
			minY = y2;
		else
			minY = y1;
		
		int maxY;
		if (dy >= 0) 
			maxY = y2;
		else
			maxY = y1;
		
		clearAllMaskPixels();
		
		// Top and bottom edges; the bounds checks allow a rectangle that runs partly off the grid.
		for (int i = minX; i <= maxX; i++) {
			if (i >= 0 && i < pixelCount) {
				if (minY >= 0 && minY < pixelCount) {
					maskPixelArray[i][minY] = true;
				}
				
				if (maxY >= 0 && maxY < pixelCount) {
					maskPixelArray[i][maxY] = true;
				}
			}
		}
		
		// Left and right edges; corner cells are marked by both loops, which does no harm.
		for (int i = minY; i <= maxY; i++) {
			if (i >= 0 && i < pixelCount) {
				if (minX >= 0 && minX < pixelCount) {
					maskPixelArray[minX][i] = true;
				}
				
				if (maxX >= 0 && maxX < pixelCount) {
					maskPixelArray[maxX][i] = true;
				}
			}
		}
		
		float left = ValueUtil.smallest(maskPosX, movePosX, touchX);
		float right = ValueUtil.biggest(maskPosX, movePosX, touchX);
		float top = ValueUtil.smallest(maskPosY, movePosY, touchY);
		float bottom = ValueUtil.biggest(maskPosY, movePosY, touchY);
		left -= pixelWidth;
		top -= pixelWidth;
		right += pixelWidth;
		bottom += pixelWidth;
		Rect redrawArea = new Rect((int) left, (int) top, 
				(int) right, (int) bottom);
		
		invalidate(redrawArea);
		
		movePosX = touchX;
		movePosY = touchY;
		
		return true;
	}
	
	/**
	 * Draws a one-cell-thick ring centred on the start cell, with radius equal to the rounded
	 * distance to the current cell.
	 */
	private boolean dragCircleMaskTo(float touchX, float touchY) {
		float pixelWidth = (canvasWidth - ((borderOffset + borderWidth) * 2)) / pixelCount;
		pixelWidth *= currentScale;
		float startX = borderOffset + borderWidth;
		float startY = borderOffset + borderWidth;
		int indexX = (int) ((touchX - xOffset - startX) / pixelWidth);
		int indexY = (int) ((touchY - yOffset - startY) / pixelWidth);

		int x1 = maskStartX;
		int y1 = maskStartY;
		int x2 = indexX;
		int y2 = indexY;
		int originX = x1;
		int originY = y1;
		float dx = x2 - x1;
		float dy = y2 - y1;
		
		// Example: a drag of 3 columns and 4 rows gives sqrt(25) = radius 5.
		int radius = (int) Math.round(Math.sqrt(dx * dx + dy * dy));
		int minX = originX - radius;
		int maxX = originX + radius;
		int minY = originY - radius;
		int maxY = originY + radius;
		
		clearAllMaskPixels();
		
		for (int i = minX; i <= maxX; i++) {
			for (int j = minY; j <= maxY; j++) {
				int diffX = i - originX;
				int diffY = j - originY;
				// Keeps cells whose squared distance is in [(r-1)^2 + 2, r^2 + 1]. For r = 3 that
				// is 6 to 10, so (3,0), (3,1) and (2,2) are kept. For r = 1 only the four
				// diagonals (d^2 = 2) are kept, and r = 0 keeps nothing.
				if (diffX * diffX + diffY * diffY <= radius * radius + 1
						&& diffX * diffX + diffY * diffY >= (radius - 1) * (radius - 1) + 2) {
					if (i >= 0 && i < pixelCount && j >= 0 && j < pixelCount)
						maskPixelArray[i][j] = true;
				}
			}
		}
		
		// The whole view is redrawn, since the ring can reach past the box spanned by the touches.
		invalidate();
		
		movePosX = touchX;
		movePosY = touchY;
		
		return true;
	}
	
	/**
	 * Writes every masked cell in currentColor into the grid and clears the mask, so the preview
	 * becomes part of the drawing.
	 */
	private boolean margeMaskDown(float touchX, float touchY) {
		float pixelWidth = (canvasWidth - ((borderOffset + borderWidth) * 2)) / pixelCount;
		pixelWidth *= currentScale;
		float startX = borderOffset + borderWidth;
		float startY = borderOffset + borderWidth;
		int indexX = (int) ((touchX - xOffset - startX) / pixelWidth);
		int indexY = (int) ((touchY - yOffset - startY) / pixelWidth);

		for (int i = 0; i < pixelCount; i++) {
			for (int j = 0; j < pixelCount; j++) {
				if (maskPixelArray[i][j]) {
					pixelArray[i][j] = currentColor;
					maskPixelArray[i][j] = false;
				}
			}
		}
		
		// Same padded box as the drags, so the last preview area is repainted.
		float left = ValueUtil.smallest(maskPosX, movePosX, touchX);
		float right = ValueUtil.biggest(maskPosX, movePosX, touchX);
		float top = ValueUtil.smallest(maskPosY, movePosY, touchY);
		float bottom = ValueUtil.biggest(maskPosY, movePosY, touchY);
		left -= pixelWidth;
		top -= pixelWidth;
		right += pixelWidth;
		bottom += pixelWidth;
		Rect redrawArea = new Rect((int) left, (int) top, 
				(int) right, (int) bottom);
		
		invalidate(redrawArea);
		refreshSaveState();
		
		return true;
	}
	
	/**
	 * Moves the offsets by the pointer's change since the last event, then records the new
	 * position as the reference.
	 */
	private void moveImageBy(float touchX, float touchY) {
		xOffset += (touchX - lastXMove);
		yOffset += (touchY - lastYMove);
		lastXMove = touchX;
		lastYMove = touchY;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		canvasWidth = getWidth();
		canvasHeight = getHeight();
		
		// draw pixels
		drawPixels(canvas);
	}
	
	private void drawCanvas(Canvas canvas) {
		paint.setColor(Color.BLACK);
		RectF rect = new RectF(borderOffset, borderOffset,
				canvasWidth - borderOffset, canvasHeight - borderOffset);
		canvas.drawRect(rect, paint);
		
		paint.setColor(Color.WHITE);
		float drawLeft = borderOffset + borderWidth;
		float drawTop = borderOffset + borderWidth;
		float drawRight = canvasWidth - borderOffset - borderWidth;
		float drawBottom = canvasHeight - borderOffset - borderWidth;
		RectF canvasRect = new RectF(drawLeft, drawTop, drawRight, drawBottom);
		canvas.drawRect(canvasRect, paint);
	}
	
	/**
	 * Draws the non-empty and masked cells that fall inside the view, then the grid outline and,
	 * if cells are large enough, the inner grid lines.
	 */
	private void drawPixels(Canvas canvas) {
		float drawRight = canvasWidth - borderOffset - borderWidth;
		float drawBottom = canvasHeight - borderOffset - borderWidth;
		float pixelWidth = (canvasWidth - ((borderOffset + borderWidth) * 2)) / pixelCount;
		pixelWidth *= currentScale;
		float startX = borderOffset + borderWidth;
		float startY = borderOffset + borderWidth;
		
		// Centres the grid. Example: a 600 px view with 16 px cells gives a 2400 px grid, so
		// xOffset = 300 - 1200 = -900.
		if (firstTime) {
			firstTime = false;
			xOffset = canvasWidth / 2.0f - ((pixelCount * pixelWidth) / 2.0f);
			yOffset = canvasHeight / 2.0f - ((pixelCount * pixelWidth) / 2.0f);
		}
		
		for (int i = 0; i < pixelCount; i++) {
			for (int j = 0; j < pixelCount; j++) {
				int pixelData = pixelArray[i][j];
				// Empty cells draw nothing, so the view's own background shows through them.
				if (pixelData == BG_COLOR && !maskPixelArray[i][j]) {
					continue;
				}
				
				paint.setColor(pixelData);
				
				float currentX = xOffset + startX + (i * pixelWidth);
				float currentY = yOffset + startY + (j * pixelWidth);
				float currentRight = currentX + pixelWidth;
				float currentBottom = currentY + pixelWidth;
				
				// Out of canvas (don't draw anything out of canvas)
				if (currentX >= drawRight 
						|| currentY >= drawBottom
						|| currentRight < borderOffset + borderWidth
						|| currentBottom < borderOffset + borderWidth) {
					continue;
				}
				
				canvas.drawRect(currentX, currentY, currentRight, 
						currentBottom, paint);
				
				// Masked cells are drawn twice: first in their stored colour, then covered in
				// currentColor as the shape preview.
				if (maskPixelArray[i][j]) {
					paint.setColor(currentColor);
					canvas.drawRect(currentX, currentY, currentRight, 
							currentBottom, paint);
				}
			}
		}
		
		// draw pixel border lines
		paint.setColor(Color.LTGRAY);
		// Four lines outline the whole grid at its current offset and size.
		canvas.drawLine(xOffset, yOffset, xOffset + (pixelCount * pixelWidth), yOffset, paint);
		canvas.drawLine(xOffset, yOffset + (pixelCount * pixelWidth), xOffset + (pixelCount * pixelWidth), yOffset + (pixelCount * pixelWidth), paint);
		canvas.drawLine(xOffset, yOffset, xOffset, yOffset + (pixelCount * pixelWidth), paint);
		canvas.drawLine(xOffset + (pixelCount * pixelWidth), yOffset, xOffset + (pixelCount * pixelWidth), yOffset + (pixelCount * pixelWidth), paint);
		// Inner lines are drawn only when cells are wider than 5 px. At scale 1 with 4 px cells
		// they are left out.
		if (pixelWidth > 5.0f) {
			for (int i = 1; i < pixelCount; i++) {
				canvas.drawLine(xOffset, yOffset + (i * pixelWidth), 
						xOffset + (pixelCount * pixelWidth), yOffset + (i * pixelWidth), paint);
				
				canvas.drawLine(xOffset + (i * pixelWidth), yOffset, 
						xOffset + (i * pixelWidth), yOffset + (pixelCount * pixelWidth), paint);
			}
		}
		
	}
	
	public int getCurrentColor() {
		return currentColor;
	}

	public void setCurrentColor(int currentColor) {
		this.currentColor = currentColor;
	}

	public int getToolWidth() {
		return toolWidth;
	}

	/**
	 * Takes effect on the next brush event; no check is done on the value.
	 */
	public void setToolWidth(int toolWidth) {
		this.toolWidth = toolWidth;
	}
	
	/**
	 * Multiplies each colour channel by 1 + percent/100, caps it at 255 and keeps alpha. Example
	 * at 10 percent: red 200 becomes 220, 240 becomes 255, and 0 stays 0.
	 */
	public int getLightenColor(int rgb, float percent) {
		int alpha = (rgb >> 24) & 0xFF;
		int red = (rgb >> 16) & 0xFF;
		int green = (rgb >> 8) & 0xFF;
		int blue = (rgb >> 0) & 0xFF;
		
		red = (int) (red * (1.0f + (percent / 100.0f)));
		green = (int) (green * (1.0f + (percent / 100.0f)));
		blue = (int) (blue * (1.0f + (percent / 100.0f)));

		if (red > 255) {
			red = 255;
		}
		if (green > 255) {
			green = 255;
		}
		if (blue > 255) {
			blue = 255;
		}
		
		return Color.argb(alpha, red, green, blue);
	}
	
	/**
	 * Multiplies each colour channel by 1 - percent/100, floors it at 0 and keeps alpha. Example
	 * at 10 percent: 100 becomes 90 and 5 becomes 4 after truncation.
	 */
	public int getDarkenColor(int rgb, float percent) {
		int alpha = (rgb >> 24) & 0xFF;
		int red = (rgb >> 16) & 0xFF;
		int green = (rgb >> 8) & 0xFF;
		int blue = (rgb >> 0) & 0xFF;
		
		red = (int) (red * (1.0f - (percent / 100.0f)));
		green = (int) (green * (1.0f - (percent / 100.0f)));
		blue = (int) (blue * (1.0f - (percent / 100.0f)));
		
		if (red < 0) {
			red = 0;
		}
		if (green < 0) {
			green = 0;
		}
		if (blue < 0) {
			blue = 0;
		}
		
		return Color.argb(alpha, red, green, blue);
	}

	/**
	 * Logs the four 8-bit channels of a packed ARGB colour.
	 */
	public void printColor(int rgb) {
		int alpha = (rgb >> 24) & 0xFF;
		int red = (rgb >> 16) & 0xFF;
		int green = (rgb >> 8) & 0xFF;
		int blue = (rgb >> 0) & 0xFF;
		
		Logger.log(" r = " + red + ", g = " + green + ", b = " + blue + ", a = " + alpha);
	}
	
	public float getxOffset() {
		return xOffset;
	}

	public float getyOffset() {
		return yOffset;
	}

	public float getCurrentScale() {
		return currentScale;
	}

	public void setxOffset(float xOffset) {
		this.xOffset = xOffset;
	}

	public void setyOffset(float yOffset) {
		this.yOffset = yOffset;
	}
	
	/**
	 * Copies the live offset and scale into the save fields. Only editPixelColorAt and
	 * margeMaskDown call it here.
	 */
	public void refreshSaveState() {
		xOffsetSave = xOffset;
		yOffsetSave = yOffset;
		scaleSave = currentScale;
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

	/**
	 * Sets the scale without redrawing and without clamping to MIN_SCALE or MAX_SCALE.
	 */
	public void setCurrentScale(float currentScale) {
		this.currentScale = currentScale;
	}

}
