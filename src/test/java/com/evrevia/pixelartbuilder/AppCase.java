/*
 * Base class for the Robolectric tests of the editor. Before each test it takes MainActivity
 * through its whole start-up, runs the looper's queued work and draws the PixelWindow once into an
 * off-screen bitmap. Subclasses then work in grid cells. x and y turn a cell index into the screen
 * point at that cell's centre, using the window's current offset and scale. touch, tap and drag
 * send single-pointer events there, and at reads the colour stored for a cell. Every click helper
 * idles the main looper afterwards, so posted work and dialogs exist before a test asserts.
 */
package com.evrevia.pixelartbuilder;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrevia.pixelartbuilder.activity.MainActivity;
import com.evrevia.pixelartbuilder.view.PixelWindow;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** Starts the editor, draws its PixelWindow once and touches it cell by cell. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppCase {

	/**
	 * BG is what an empty or erased cell holds, and START is the colour the editor draws with
	 * until another is chosen.
	 */
	static final int BG = PixelWindow.BG_COLOR;
	static final int START = MainActivity.START_COLOR;

	/**
	 * The controller is kept so that a test can recreate the activity and then call attach again
	 * to pick up the new instance.
	 */
	ActivityController<MainActivity> controller;
	MainActivity main;
	PixelWindow pixelWindow;

	@Before
	public void startEditor() {
		// setup() takes the activity through create, start and resume and makes it visible, so its
		// views are laid out.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		attach();
	}

	/**
	 * The fields must be read again after every recreation, because recreate replaces both the
	 * activity and its views.
	 */
	void attach() {
		main = controller.get();
		idle();
		pixelWindow = main.findViewById(R.id.pixel_window);
		// The view must already have a size: Bitmap.createBitmap throws for a zero width or
		// height.
		pixelWindow.draw(new Canvas(Bitmap.createBitmap(pixelWindow.getWidth(),
				pixelWindow.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/**
	 * Runs every task now due on the main looper, so work posted by a click or touch has finished
	 * before the next check.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	void click(int id) {
		main.findViewById(id).performClick();
		idle();
	}

	/** clicks the control that shows this word */
	static void clickText(View root, String text) {
		View found = find(root, text);
		if (found == null) {
			throw new AssertionError("no control " + text);
		}
		found.performClick();
		idle();
	}

	void clickText(String text) {
		clickText(main.getWindow().getDecorView(), text);
	}

	/**
	 * Depth-first search that returns the first TextView whose text equals the word exactly, or
	 * null. Buttons are TextViews, so their labels match too.
	 */
	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	float cellSize() {
		// The 150 columns span the view's width at scale 1. For example, a view 480 pixels wide at
		// scale 4 gives 12.8 pixels per cell.
		return pixelWindow.getWidth() / 150f * pixelWindow.getCurrentScale();
	}

	float x(int cell) {
		// The half cell puts the point at the centre of the cell and away from its edges. A
		// negative cell gives a point left of the grid.
		return pixelWindow.getxOffset() + (cell + 0.5f) * cellSize();
	}

	float y(int cell) {
		return pixelWindow.getyOffset() + (cell + 0.5f) * cellSize();
	}

	void touch(int action, int cellX, int cellY) {
		// Each call builds a fresh single-pointer event with zero times and no meta state.
		pixelWindow.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x(cellX), y(cellY), 0));
	}

	void tap(int cellX, int cellY) {
		touch(MotionEvent.ACTION_DOWN, cellX, cellY);
		touch(MotionEvent.ACTION_UP, cellX, cellY);
	}

	/** presses at one cell, moves to another and lifts there */
	void drag(int fromX, int fromY, int toX, int toY) {
		touch(MotionEvent.ACTION_DOWN, fromX, fromY);
		// Only one MOVE is sent, so a tool sees just the start and end points and nothing in
		// between.
		touch(MotionEvent.ACTION_MOVE, toX, toY);
		touch(MotionEvent.ACTION_UP, toX, toY);
	}

	int at(int cellX, int cellY) {
		// The array is indexed by column first and then by row.
		return pixelWindow.getPixelArray()[cellX][cellY];
	}

	static AlertDialog alert() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static CharSequence title(AlertDialog dialog) {
		return shadowOf(dialog).getTitle();
	}

	static void press(AlertDialog dialog, int button) {
		// getButton returns a button only once the dialog has been shown.
		dialog.getButton(button).performClick();
		idle();
	}
}
