/*
 * Drives MainActivity through the AppCase helpers, with one behaviour per test. Covered are the
 * launch and splash delay, each drawing tool (pencil width, eraser, bucket, lighten and darken,
 * eyedropper, line, square and circle), panning and zooming in move mode, undo, redo and the back
 * key, the colour picker, help, and keeping the drawing when the activity is recreated. Most
 * checks send touches to cell centres and then read cell colours. The colour shown on the colour
 * button is read by drawing the button into a bitmap.
 */
package com.evrevia.pixelartbuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;

import com.evrevia.pixelartbuilder.activity.MainActivity;
import com.evrevia.pixelartbuilder.activity.SplashActivity;
import com.evrevia.pixelartbuilder.view.HighlightButton;
import com.evrevia.pixelartbuilder.view.PixelWindow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class EditorTest extends AppCase {

	@Test
	public void launcherShowsSplashThenEditor() {
		// The launcher intent comes from the manifest, so the test also shows that SplashActivity
		// is the entry point.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.evrevia.pixelartbuilder");
		Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
		assertEquals(null, shadowOf(splash).getNextStartedActivity());

		// Moving the looper clock forward by exactly SPLASH_TIME runs the delayed start of the
		// editor.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashActivity.SPLASH_TIME));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void pencilDrawsInCurrentColourAndWidth() {
		// One click raises the width from 1 to 3, so each touched point paints a 3x3 block. The
		// press covers columns and rows 74 to 76, and the move covers columns 79 to 81. Column 78
		// stays empty because only the points given by events are painted, not the cells between
		// them.
		click(R.id.button_tool_width);
		touch(MotionEvent.ACTION_DOWN, 75, 75);
		touch(MotionEvent.ACTION_MOVE, 80, 75);
		touch(MotionEvent.ACTION_UP, 80, 75);

		assertEquals(START, at(74, 74));
		assertEquals(START, at(76, 76));
		assertEquals(START, at(81, 76));
		assertEquals(BG, at(73, 75));
		assertEquals(BG, at(78, 75));
	}

	@Test
	public void toolWidthCyclesByTwoAndWraps() {
		Button width = main.findViewById(R.id.button_tool_width);
		assertEquals("1 Pt.", width.getText().toString());
		// The width steps by two from 1 up to 9 and then wraps back to 1.
		for (int expected : new int[] { 3, 5, 7, 9, 1 }) {
			click(R.id.button_tool_width);
			assertEquals(expected + " Pt.", width.getText().toString());
			assertEquals(expected, pixelWindow.getToolWidth());
		}
	}

	@Test
	public void eraserClearsCells() {
		tap(75, 75);
		click(R.id.button_erasor);
		assertTrue(((HighlightButton) main.findViewById(R.id.button_erasor)).isHighlight());
		assertFalse(((HighlightButton) main.findViewById(R.id.button_pencil)).isHighlight());
		tap(75, 75);
		assertEquals(BG, at(75, 75));
	}

	@Test
	public void bucketFillsTheConnectedArea() {
		// A single painted cell does not split the empty grid, so a fill from 70,70 reaches both
		// corners and goes around that cell.
		tap(75, 75);
		main.updateColor(Color.RED);
		click(R.id.button_bucket);
		tap(70, 70);
		assertEquals(Color.RED, at(0, 0));
		assertEquals(Color.RED, at(149, 149));
		assertEquals(START, at(75, 75));

		// filling with the colour a cell already has changes nothing
		main.updateColor(START);
		tap(75, 75);
		assertEquals(Color.RED, at(74, 75));
	}

	@Test
	public void lightenAndDarkenChangeOnlyPaintedCells() {
		// The numbers fit a change of 10 percent per channel: 100 becomes 110 after lighten, and
		// 110 becomes 99 after darken. Empty cells are left alone.
		main.updateColor(Color.rgb(100, 100, 100));
		tap(75, 75);
		clickText("Lighter");
		tap(75, 75);
		tap(76, 75);
		assertEquals(Color.rgb(110, 110, 110), at(75, 75));
		assertEquals(BG, at(76, 75));
		clickText("Darker");
		tap(75, 75);
		assertEquals(Color.rgb(99, 99, 99), at(75, 75));
	}

	@Test
	public void lightenCapsAtWhiteAndBothKeepAlpha() {
		// 240 times 1.1 would be 264, so it is capped at 255, while 200 becomes 220. Alpha 128
		// passes through both changes. Black stays black because scaling zero gives zero.
		assertEquals(Color.argb(128, 255, 220, 0),
				pixelWindow.getLightenColor(Color.argb(128, 240, 200, 0), 10));
		assertEquals(Color.argb(128, 90, 45, 0),
				pixelWindow.getDarkenColor(Color.argb(128, 100, 50, 0), 10));
		assertEquals(Color.BLACK, pixelWindow.getLightenColor(Color.BLACK, 10));
	}

	@Test
	public void eyedropperTakesTheColourAndShowsIt() {
		tap(75, 75);
		main.updateColor(Color.GREEN);
		// updateColor also repaints the band on the colour button, which is what shownColor
		// samples.
		assertEquals(Color.GREEN, shownColor());
		click(R.id.button_eyedropper);
		tap(75, 75);
		assertEquals(START, pixelWindow.getCurrentColor());
		assertEquals(START, shownColor());

		// an empty cell leaves the colour as it is
		tap(70, 70);
		// An empty cell is skipped, so the colour picked from 75,75 stays.
		assertEquals(START, pixelWindow.getCurrentColor());
	}

	@Test
	public void moveModePansWithOneFingerAndZoomsWithTwo() {
		click(R.id.button_move);
		float x = pixelWindow.getxOffset();
		float y = pixelWindow.getyOffset();
		// In move mode, a one-finger drag of 30 by 20 pixels shifts the offsets by the same
		// amounts. The scale stays at its starting value of 4.
		pixelWindow.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		pixelWindow.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 130, 120, 0));
		pixelWindow.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 130, 120, 0));
		assertEquals(x + 30, pixelWindow.getxOffset(), 0.01f);
		assertEquals(y + 20, pixelWindow.getyOffset(), 0.01f);
		assertEquals(4f, pixelWindow.getCurrentScale(), 0.01f);

		// ACTION_POINTER_DOWN carrying pointer index 1 marks the second finger landing, and the
		// pinch starts from a distance of 100.
		pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100);
		pinch(MotionEvent.ACTION_MOVE, 200);
		// 200 divided by 100 doubles 4 to 8.
		assertEquals(8f, pixelWindow.getCurrentScale(), 0.01f);
		pinch(MotionEvent.ACTION_MOVE, 600);
		// 600 divided by 200 would give 24, but the window holds the scale at 16.
		assertEquals(16f, pixelWindow.getCurrentScale(), 0.01f);
		// turning back from the clamp zooms out at once
		pinch(MotionEvent.ACTION_MOVE, 540);
		// 540 divided by 600 is 0.9, and 16 times 0.9 is 14.4. The ratio applies to the clamped
		// value, not to the 24 the pinch asked for.
		assertEquals(14.4f, pixelWindow.getCurrentScale(), 0.01f);

		clickText("Zoom+");
		// Each Zoom button steps by 0.2: 14.4 becomes 14.6, and two Zoom- presses bring it to
		// 14.2. Another 80 presses would go far below the floor, so the scale ends at MIN_SCALE.
		assertEquals(14.6f, pixelWindow.getCurrentScale(), 0.01f);
		clickText("Zoom-");
		clickText("Zoom-");
		assertEquals(14.2f, pixelWindow.getCurrentScale(), 0.01f);
		for (int i = 0; i < 80; i++) {
			clickText("Zoom-");
		}
		assertEquals(PixelWindow.MIN_SCALE, pixelWindow.getCurrentScale(), 0.01f);
	}

	/** two fingers on a horizontal line, distance apart */
	private void pinch(int action, float distance) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			// The fingers sit symmetrically around x = 160, so the distance between them equals
			// the argument. For 100 they are at 110 and 210.
			coords[i].x = 160 + (i == 0 ? -distance : distance) / 2;
			coords[i].y = 140;
		}
		// The arguments after the coordinates are meta state, button state, x and y precision,
		// device id, edge flags, source and flags.
		pixelWindow.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 2, properties, coords,
				0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void shapeToolsOpenCloseAndCommitOnTouchUp() {
		View line = main.findViewById(R.id.button_line);
		// The line-tools button toggles the shape buttons, and choosing a shape hides them again.
		click(R.id.button_line_tools);
		assertEquals(View.VISIBLE, line.getVisibility());
		click(R.id.button_line_tools);
		assertEquals(View.GONE, line.getVisibility());

		click(R.id.button_line_tools);
		click(R.id.button_square);
		assertEquals(View.GONE, line.getVisibility());
		touch(MotionEvent.ACTION_DOWN, 70, 70);
		touch(MotionEvent.ACTION_MOVE, 74, 74);
		// During the move nothing is stored yet. The square is committed only on lift, as an
		// outline from 70 to 74 with its inside (72,72) left empty.
		assertEquals(BG, at(74, 74));
		touch(MotionEvent.ACTION_UP, 74, 74);
		assertEquals(START, at(70, 74));
		assertEquals(START, at(74, 72));
		assertEquals(BG, at(72, 72));

		click(R.id.button_line_tools);
		click(R.id.button_circle);
		drag(75, 82, 78, 82);
		// The result fits a ring of radius 3 around the press point. 77,84 is about 2.8 away and
		// painted, while 77,83 is about 2.2 away and empty, like the press point itself.
		assertEquals(START, at(78, 82));
		assertEquals(START, at(77, 84));
		assertEquals(BG, at(77, 83));
		assertEquals(BG, at(75, 82));

		click(R.id.button_line_tools);
		click(R.id.button_line);
		drag(60, 62, 64, 64);
		// Going from 60,62 to 64,64 gives one cell per column. At column 61 the exact y is 62.5,
		// and the line takes row 63, which is why 61,62 stays empty.
		for (int[] cell : new int[][] { { 60, 62 }, { 61, 63 }, { 62, 63 }, { 63, 64 }, { 64, 64 } }) {
			assertEquals(START, at(cell[0], cell[1]));
		}
		assertEquals(BG, at(61, 62));

		// a line begun beside the grid starts there, not at the last line's start
		click(R.id.button_line_tools);
		// The line-tools button was only reopened, so the line tool stays selected. Column -3 is a
		// point left of the grid, and only cells 0 to 2 are inside it.
		drag(-3, 100, 2, 100);
		assertEquals(START, at(0, 100));
		assertEquals(START, at(2, 100));
	}

	@Test
	public void undoRedoAndBack() {
		tap(75, 75);
		clickText("Undo");
		assertEquals(BG, at(75, 75));
		clickText("Redo");
		assertEquals(START, at(75, 75));

		// The first back undoes the tap. With nothing left to undo, the second back still keeps
		// the activity open, and only the third finishes it.
		main.onBackPressed();
		assertEquals(BG, at(75, 75));
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void pickedColourDrawsAndShowsOnTheButton() {
		click(R.id.button_color);
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		List<SeekBar> bars = new ArrayList<SeekBar>();
		collectSeekBars(picker.getWindow().getDecorView(), bars);
		// The bars come in layout order, and the first one starts at START's red value. Setting
		// 255, 0 and 128 and pressing OK gives rgb(255, 0, 128).
		assertEquals(Color.red(START), bars.get(0).getProgress());
		bars.get(0).setProgress(255);
		bars.get(1).setProgress(0);
		bars.get(2).setProgress(128);
		press(picker, AlertDialog.BUTTON_POSITIVE);

		int picked = Color.rgb(255, 0, 128);
		assertEquals(picked, shownColor());
		tap(75, 75);
		assertEquals(picked, at(75, 75));
	}

	/**
	 * Depth-first collection in child order, which is how the test tells the three bars apart by
	 * index.
	 */
	private static void collectSeekBars(View v, List<SeekBar> bars) {
		if (v instanceof SeekBar) {
			bars.add((SeekBar) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collectSeekBars(((ViewGroup) v).getChildAt(i), bars);
			}
		}
	}

	/** the colour in the band of the colour button */
	private int shownColor() {
		View button = main.findViewById(R.id.button_color);
		Bitmap bitmap = Bitmap.createBitmap(button.getWidth(), button.getHeight(),
				Bitmap.Config.ARGB_8888);
		button.draw(new Canvas(bitmap));
		// The sample point is halfway across and three quarters down, which lies inside the band
		// ColorButton paints from half its height to the bottom padding.
		return bitmap.getPixel(button.getWidth() / 2, button.getHeight() * 3 / 4);
	}

	@Test
	public void helpShowsTipsAndCloses() {
		clickText("Help");
		AlertDialog help = alert();
		assertEquals("Pixel Art Builder", title(help));
		assertTrue(shadowOf(help).getMessage().toString().startsWith("[Some Tips]"));
		press(help, AlertDialog.BUTTON_POSITIVE);
		assertFalse(help.isShowing());
	}

	@Test
	public void drawingSurvivesRecreation() {
		tap(75, 75);
		// recreate destroys the activity and builds a new one, so attach fetches and draws the new
		// PixelWindow before the cell is read.
		controller.recreate();
		attach();
		assertEquals(START, at(75, 75));
	}
}
