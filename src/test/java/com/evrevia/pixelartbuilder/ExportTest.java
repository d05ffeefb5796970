/*
 * Tests the export screen that Share opens. Each test paints two cells, follows the started intent
 * into ExportImageActivity, and then exercises that screen. Checks cover the pixels-per-block
 * buttons and grid switch, and the four outputs: gallery, a folder chosen in DirectoryPicker,
 * email and another app. Results are read from toasts, alert titles, the intents sent and the PNG
 * files written.
 */
package com.evrevia.pixelartbuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.evrevia.pixelartbuilder.activity.ExportImageActivity;
import com.evrevia.pixelartbuilder.util.FileManager;
import com.evrevia.pixelartbuilder.view.ExportWindow;

import net.bgreco.DirectoryPicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class ExportTest extends AppCase {

	static final int PURPLE = Color.rgb(200, 40, 200);

	/**
	 * The controller is kept so that a test can recreate the export screen.
	 */
	private ActivityController<ExportImageActivity> exportController;
	private ExportImageActivity export;

	/**
	 * Draws two blocks, 2 wide and 3 high, and shares them. Their red and blue are equal: the app
	 * swaps the two for a device's RGBA bitmaps, and Robolectric's native bitmaps are BGRA
	 * (robolectric/robolectric#8372), so only such colours come out the same on both.
	 */
	private void openExport() {
		main.updateColor(PURPLE);
		tap(75, 75);
		main.updateColor(Color.GREEN);
		tap(76, 77);
		clickText("Share");
		// Robolectric only records the started intent, so the export screen is built from it by
		// hand.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ExportImageActivity.class.getName(), intent.getComponent().getClassName());
		exportController = Robolectric.buildActivity(ExportImageActivity.class, intent).setup();
		export = exportController.get();
		idle();
	}

	private String text(int id) {
		return ((TextView) export.findViewById(id)).getText().toString();
	}

	private void click(String text) {
		clickText(export.getWindow().getDecorView(), text);
	}

	@Test
	public void shareOpensTheExportScreenAndBackLeavesIt() {
		openExport();
		assertEquals("savedata.png", text(R.id.edit_file_name));
		// The screen starts at 10 pixels per block.
		assertEquals("10x10 Pixels/1 Block", text(R.id.ppb_text));

		// a rotation recreates the screen with the same drawing
		exportController.recreate();
		export = exportController.get();
		click("Gallery");
		assertEquals("File is saved to your gallery.", ShadowToast.getTextOfLatestToast());
		click("Back");
		assertTrue(export.isFinishing());
	}

	@Test
	public void pixelsPerBlockStayInRangeAndGridNeedsFive() {
		openExport();
		Switch grid = export.findViewById(R.id.grid_switch);
		for (int i = 0; i < 5; i++) {
			click("-");
		}
		// Five presses take 10 down to 5, where the grid is still allowed and on. At 4 the switch
		// is disabled and unchecked, and its label turns red.
		assertEquals("5x5 Pixels/1 Block", text(R.id.ppb_text));
		assertTrue(grid.isEnabled());
		assertTrue(grid.isChecked());
		click("-");
		assertFalse(grid.isEnabled());
		assertFalse(grid.isChecked());
		assertEquals(Color.RED, ((TextView) export.findViewById(R.id.grid_text)).getCurrentTextColor());
		for (int i = 0; i < 5; i++) {
			click("-");
		}
		// Five more presses from 4 reach 1, and the last two leave it there, so 1 is the floor.
		assertEquals("1x1 Pixels/1 Block", text(R.id.ppb_text));

		// an empty grid keeps the whole preview area
		ExportWindow window = export.findViewById(R.id.export_window);
		// Twenty presses from 1 stop at 15, the ceiling. The switch is enabled again but stays
		// unchecked, as it was when it was disabled.
		window.setPixelsData(new int[150][150]);
		window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(),
				Bitmap.Config.ARGB_8888)));
		for (int i = 0; i < 20; i++) {
			click("+");
		}
		assertEquals("15x15 Pixels/1 Block", text(R.id.ppb_text));
		assertTrue(grid.isEnabled());
		assertFalse(grid.isChecked());
	}

	@Test
	public void exportToChosenFolderWritesTheCroppedImage() {
		openExport();
		// The folder is made first so that it appears in the picker's list.
		File out = new File(Environment.getExternalStorageDirectory(), "out");
		out.mkdirs();
		click("Folder");
		Intent pick = shadowOf(export).getNextStartedActivity();
		Activity picker = Robolectric.buildActivity(DirectoryPicker.class, pick).setup().get();
		idle();
		// The folder list is the second child of the picker's root layout. The entry named out is
		// found by position and clicked.
		ListView folders = (ListView) ((ViewGroup) ((ViewGroup) picker
				.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
		for (int i = 0; i < folders.getCount(); i++) {
			if ("out".equals(folders.getItemAtPosition(i))) {
				folders.performItemClick(null, i, i);
			}
		}
		clickText(picker.getWindow().getDecorView(), "Choose");
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Intent result = shadowOf(picker).getResultIntent();
		// The picker's result is handed to the export screen by hand, since the two activities
		// were built separately.
		shadowOf(export).receiveResult(pick, Activity.RESULT_OK, result);
		idle();

		Bitmap png = BitmapFactory.decodeFile(new File(out, "savedata.png").getPath());
		// The PNG is cropped to the painted cells. Columns 75 and 76 and rows 75 to 77 make 2 by 3
		// blocks, which at 10 pixels per block is 20x30.
		assertEquals(20, png.getWidth());
		assertEquals(30, png.getHeight());
		// Pixel (15,25) lies in the second column and third row, the green cell. Pixel (15,5) lies
		// in the same column at the top, which is unpainted and so transparent.
		assertEquals(PURPLE, png.getPixel(5, 5));
		assertEquals(Color.GREEN, png.getPixel(15, 25));
		assertEquals(0, Color.alpha(png.getPixel(15, 5)));
		// grid lines are left transparent between blocks
		assertEquals(0, Color.alpha(png.getPixel(9, 5)));
		assertEquals("Complete", title(alert()));
	}

	@Test
	public void saveToGalleryWritesAFileAndTellsSo() {
		openExport();
		click("Gallery");
		// Only PNG files in the app folder are counted, and there must be exactly one.
		String[] files = new File(FileManager.getAppFolder()).list((dir, n) -> n.endsWith(".png"));
		assertEquals(1, files.length);
		assertEquals("File is saved to your gallery.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emailAndOtherAppSendTheImage() {
		openExport();
		((EditText) export.findViewById(R.id.edit_file_name)).setText("cat");
		// The name cat gets .png added. Both outputs write the same file in the gallery folder and
		// differ only in the MIME type of the send intent.
		for (String[] button : new String[][] { { "Email", "message/rfc822" },
				{ "Other app", "image/png" } }) {
			click(button[0]);
			Intent chooser = shadowOf(export).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(button[1], send.getType());
			Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
			File file = new File(stream.getPath());
			assertEquals(new File(FileManager.getGalleryFolder(), "cat.png"), file);
			// Deleting each file cleans up and also proves the file was written. It also leaves
			// the gallery folder empty, which the next step needs.
			assertTrue(file.delete());
		}

		// a PNG that can't be written is reported and not sent
		assertTrue(new File(FileManager.getGalleryFolder()).delete());
		// File.delete removes a folder only when it is empty. With the folder gone, the PNG can't
		// be written, no chooser is started and an alert is shown.
		click("Email");
		assertEquals(null, shadowOf(export).getNextStartedActivity());
		assertEquals("Export failed", title(alert()));
	}
}
