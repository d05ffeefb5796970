/*
 * Tests saving and opening drawings as .pab files, both through the editor's Menu, New, Save and
 * Open controls and through FileManager directly. menu(i) opens the Menu list and clicks entry i;
 * the tests show that 0 starts a new canvas, 1 saves, 2 opens and 3 shares. Checks cover the
 * refusal on an empty canvas, file name validation, overwrite confirmation, a save that fails, the
 * listing of saved files, a full SavedData round trip, and the refusal of a file that holds
 * another serialized class.
 */
package com.evrevia.pixelartbuilder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evrevia.pixelartbuilder.data.SavedData;
import com.evrevia.pixelartbuilder.util.FileManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Date;

public class FilesTest extends AppCase {

	private static File saved(String name) {
		return new File(FileManager.getSaveFolder(), name);
	}

	private void menu(int item) {
		clickText("Menu");
		shadowOf(alert()).clickOnItem(item);
		idle();
	}

	@Test
	public void newCanvasYesSavesAndNoClears() {
		tap(75, 75);
		// Yes on New canvas saves under the default name first and then clears. No only clears.
		menu(0);
		assertEquals("New canvas", title(alert()));
		press(alert(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(saved("savedata.pab").exists());
		assertEquals("File saved as 'savedata.pab'", ShadowToast.getTextOfLatestToast());
		assertEquals(BG, at(75, 75));

		tap(75, 75);
		clickText("New");
		press(alert(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(BG, at(75, 75));
	}

	@Test
	public void aSaveThatFailsIsReportedAndKeepsTheCanvas() throws Exception {
		File folder = new File(FileManager.getSaveFolder());
		// The save folder is replaced by an ordinary file of the same name, so writing into it
		// fails. The first assert also shows that the folder existed and was empty.
		assertTrue(folder.delete());
		assertTrue(folder.createNewFile());
		tap(75, 75);
		clickText("New");
		press(alert(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("Saving failed", title(alert()));
		assertEquals(null, ShadowToast.getLatestToast());
		assertEquals(START, at(75, 75));
	}

	@Test
	public void emptyCanvasIsNeitherSavedNorShared() {
		// Nothing is painted, so both Save and Share refuse with an alert.
		clickText("Save");
		assertEquals("Saving is not allowed", title(alert()));
		clickText("Share");
		assertEquals("Sharing is not allowed", title(alert()));
		menu(1);
		assertEquals("Saving is not allowed", title(alert()));
		menu(3);
		assertEquals("Sharing is not allowed", title(alert()));
	}

	@Test
	public void saveForEditChecksTheNameAndConfirmsOverwrite() throws Exception {
		tap(75, 75);
		clickText("Save");
		// The first entry of the Save list opens the name dialog, which suggests savedata.pab.
		shadowOf(alert()).clickOnItem(0);
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText name = dialog.findViewById(R.id.edit_text_save_name);
		TextView error = dialog.findViewById(R.id.text_save_error);
		assertEquals("savedata.pab", name.getText().toString());

		// A name of only spaces is rejected. For a:b? the message names '?'.
		name.setText("  ");
		dialog.findViewById(R.id.button_save_okay).performClick();
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals("File name must contains at least one character!", error.getText().toString());
		name.setText("a:b?");
		dialog.findViewById(R.id.button_save_okay).performClick();
		assertEquals("File name can't contain '?'!", error.getText().toString());

		name.setText("cat");
		dialog.findViewById(R.id.button_save_okay).performClick();
		idle();
		assertFalse(dialog.isShowing());
		// The name cat is stored as cat.pab, and loading it back shows the tapped cell.
		assertEquals(START, FileManager.loadData(saved("cat.pab").getPath()).getPixels()[75][75]);

		// the next save suggests cat.pab, which exists: it is overwritten only after Yes
		tap(76, 75);
		// Menu entry 1 goes straight to the name dialog, which now suggests the last name used.
		menu(1);
		dialog = ShadowDialog.getLatestDialog();
		assertEquals("cat.pab", ((EditText) dialog.findViewById(R.id.edit_text_save_name)).getText().toString());
		dialog.findViewById(R.id.button_save_okay).performClick();
		idle();
		AlertDialog confirm = alert();
		assertEquals("Overwriting the existing file?", shadowOf(confirm).getMessage().toString());
		// Until Yes is pressed, the file still holds the earlier drawing, with cell 76,75 empty.
		// After Yes it is overwritten and the name dialog closes.
		assertEquals(BG, FileManager.loadData(saved("cat.pab").getPath()).getPixels()[76][75]);
		press(confirm, AlertDialog.BUTTON_POSITIVE);
		assertEquals(START, FileManager.loadData(saved("cat.pab").getPath()).getPixels()[76][75]);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void openForEditListsSavedFilesAndLoadsOne() {
		clickText("Open");
		// Before anything is saved, the folder is empty and Open says so instead of listing files.
		assertEquals("Save folder is empty.", title(alert()));

		tap(75, 75);
		menu(0);
		// The drawing is saved through New and Yes, then cleared through New and No, so loading is
		// what brings the cell back.
		press(alert(), AlertDialog.BUTTON_POSITIVE);
		clickText("New");
		press(alert(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(BG, at(75, 75));

		menu(2);
		AlertDialog list = alert();
		assertEquals("savedata.pab", list.getListView().getAdapter().getItem(0));
		shadowOf(list).clickOnItem(0);
		idle();
		assertEquals(START, at(75, 75));
	}

	@Test
	public void saveFilesRoundTripAndAreFoundByName() throws Exception {
		int[][] pixels = new int[3][3];
		pixels[1][2] = 42;
		// The getters show that the second float is the y offset and the third is the scale.
		FileManager.savePixels(new SavedData(pixels, "art", 1f, 2f, 3f));
		assertTrue(FileManager.isDuplicatedFile("art"));
		// A name is found with or without the .pab extension.
		assertTrue(FileManager.isDuplicatedFile("art.pab"));
		assertFalse(FileManager.isDuplicatedFile("other"));
		new File(FileManager.getSaveFolder(), "note.txt").createNewFile();
		// The listing keeps only .pab files, so note.txt is left out.
		assertEquals(Arrays.asList("art.pab"), FileManager.listSavedFiles());

		SavedData back = FileManager.loadData(saved("art.pab").getPath());
		assertArrayEquals(pixels, back.getPixels());
		assertEquals(2f, back.getyOffsetSave(), 0f);
		assertEquals(3f, back.getScaleSave(), 0f);
	}

	@Test
	public void saveFileWithAnotherClassIsRefused() throws Exception {
		FileManager.createFolderIfNotExists();
		File file = saved("bad.pab");
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(new Date());
		}
		// A file holding a serialized Date is refused with InvalidClassException instead of being
		// loaded.
		assertThrows(InvalidClassException.class, () -> FileManager.loadData(file.getPath()));
	}
}
