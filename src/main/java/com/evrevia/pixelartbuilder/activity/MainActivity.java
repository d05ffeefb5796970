/*
 * Hosts the drawing screen: it wires toolbar buttons to a PixelWindow canvas, keeps the toolbar
 * highlight and the line-tool submenu in step with the canvas mode, and drives save, open, export,
 * share and help through dialogs. Pixel data crosses activity restarts and the hop to
 * ExportImageActivity through the static DataHolder.PIXELS_DATA slot rather than the Bundle. A
 * suggested file name travels with the canvas: saving or opening a .pab file sets it, starting a
 * new canvas resets it, and export passes it on without the extension. The banner ad is created
 * after the views and follows the activity's resume, pause and destroy calls.
 */
package com.evrevia.pixelartbuilder.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chiralcode.colorpicker.ColorPickerDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.evrevia.pixelartbuilder.R;
import com.evrevia.pixelartbuilder.data.DataHolder;
import com.evrevia.pixelartbuilder.data.SavedData;
import com.evrevia.pixelartbuilder.util.FileManager;
import com.evrevia.pixelartbuilder.util.Logger;
import com.evrevia.pixelartbuilder.view.ColorButton;
import com.evrevia.pixelartbuilder.view.DialogUtil;
import com.evrevia.pixelartbuilder.view.HighlightButton;
import com.evrevia.pixelartbuilder.view.PixelWindow;

import java.util.List;

/**
 * Public methods that take a View never read it, which is why the menu can call newCanvas,
 * loadData and help with null.
 */
public class MainActivity extends Activity {

	// AdMob ad unit id
	private static final String AD_UNIT_ID = "YOUR_AD_UNIT_ID";

	// line tool ids, tool width limits and start color
	public static final int LINE_TOOLS_LINE = 1;
	/**
	 * The values 1 to 3 are the shapes currentLineTool can hold; triggerLineTools re-enters
	 * whichever one is stored.
	 */
	public static final int LINE_TOOLS_SQUARE = 2;
	public static final int LINE_TOOLS_CIRCLE = 3;
	/**
	 * changeToolWidth steps by 2 from this start, giving 1, 3, 5, 7 and 9, then wraps back to 1
	 * after 9.
	 */
	public static final int START_TOOL_WIDTH = 1;
	public static final int MAX_TOOL_WIDTH = 9;
	/**
	 * Parsed once when the class loads; initComponents pushes it to both the canvas and the color
	 * button.
	 */
	public static final int START_COLOR = Color.parseColor("#04478A");

	// hold views of every button's type
	private AdView adView;
	private PixelWindow pixelWindow;
	private ColorButton colorButton;
	private HighlightButton pencilButton;
	private HighlightButton bucketButton;
	private HighlightButton eraserButton;
	private HighlightButton eyedropperButton;
	private HighlightButton moveButton;
	private HighlightButton lineToolsButton;
	private HighlightButton lineButton;
	private HighlightButton squareButton;
	private HighlightButton circleButton;
	/**
	 * A plain Button whose label shows the current width, for example "3 Pt.".
	 */
	private Button toolWidthButton;

	// keep line, square, and circle select
	private int currentLineTool = LINE_TOOLS_LINE;

	// default file name
	private String suggesSavedName = "savedata.pab";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initComponents and initAd look views up in this layout, so it must be set first or
		// findViewById returns null.
		setContentView(R.layout.activity_main);

		// init every component of each views
		// hide title bar
		initComponents();
		// Makes sure the save folder exists before any later save or file listing uses it.
		initFiles();
		ActionBar actionbar = this.getActionBar();
		actionbar.hide();

		initAd();
	}

	/**
	 * clone() on an int[][] copies only the outer array, so the stashed rows are still the
	 * canvas's own row arrays.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// save pixel data
		DataHolder.PIXELS_DATA = pixelWindow.getPixelArray().clone();

		super.onSaveInstanceState(outState);
	}

	/**
	 * The stash is consumed once: clearing the slot stops a later restore from reapplying the same
	 * pixels, and invalidate redraws the canvas with them.
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// re-draw previous status's pixels
		// if exists
		if (DataHolder.PIXELS_DATA != null) {
			pixelWindow.setPixelArray(DataHolder.PIXELS_DATA.clone());
			DataHolder.PIXELS_DATA = null;
			pixelWindow.invalidate();
		}

		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		// Guards against adView being null, the state it has until initAd has run.
		if (adView != null) {
			adView.resume();
			adView.setVisibility(View.VISIBLE);
		}
		super.onResume();
	}

	// propagate events to Ad object.
	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	// propagate events to Ad object.
	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Adds a smart banner to the ads_mock container and requests an ad; the emulator and the
	 * listed hashed device are registered as test devices, which receive test ads.
	 */
	private void initAd() {
		// add a banner ad view and load an ad
		LinearLayout linear = (LinearLayout) findViewById(R.id.ads_mock);
		adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId(AD_UNIT_ID);
		linear.addView(adView);

		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice("INSERT_YOUR_HASHED_DEVICE_ID_HERE").build();

		adView.loadAd(adRequest);
	}

	private void initFiles() {
		FileManager.createFolderIfNotExists();
	}

	/**
	 * Only pixelWindow, colorButton and toolWidthButton are looked up before the start values are
	 * applied, because updateColor and updateToolWidth need exactly those three.
	 */
	private void initComponents() {
		pixelWindow = (PixelWindow) findViewById(R.id.pixel_window);
		colorButton = (ColorButton) findViewById(R.id.button_color);
		toolWidthButton = (Button) findViewById(R.id.button_tool_width);

		updateColor(START_COLOR);
		updateToolWidth(START_TOOL_WIDTH);

		pencilButton = (HighlightButton) findViewById(R.id.button_pencil);
		eraserButton = (HighlightButton) findViewById(R.id.button_erasor);
		bucketButton = (HighlightButton) findViewById(R.id.button_bucket);
		eyedropperButton = (HighlightButton) findViewById(R.id.button_eyedropper);
		moveButton = (HighlightButton) findViewById(R.id.button_move);
		lineToolsButton = (HighlightButton) findViewById(R.id.button_line_tools);
		lineButton = (HighlightButton) findViewById(R.id.button_line);
		squareButton = (HighlightButton) findViewById(R.id.button_square);
		circleButton = (HighlightButton) findViewById(R.id.button_circle);

		// Only the pencil starts highlighted; every other HighlightButton is left as the layout
		// sets it.
		pencilButton.setHighlight(true);
	}

	/**
	 * The dialog has no cancel button, but it stays cancelable, so Back or a tap outside closes it
	 * and leaves the canvas and suggested name unchanged.
	 */
	public void newCanvas(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("New canvas");
		builder.setMessage("Save before create a new canvas?");
		builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// YES saves under the current suggested name, with no prompt and no overwrite
				// check, then clears the canvas as NO does; a failed save keeps the canvas. NO
				// clears the canvas without saving and resets the suggested name.
				if (saveEditableData(suggesSavedName)) {
					Toast toast = Toast.makeText(MainActivity.this, "File saved as '"
							+ suggesSavedName + "'",
							Toast.LENGTH_LONG);
					toast.show();
					pixelWindow.newCanvas();
					resetSuggestedSaveDataName();
				}
				dialog.dismiss();
			}
		});

		builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				pixelWindow.newCanvas();
				resetSuggestedSaveDataName();
				dialog.dismiss();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Refuses to offer saving while every cell is background, so an empty canvas never reaches the
	 * save or export paths.
	 */
	public void saveData(View v) {
		if (pixelDataIsEmpty()) {
			AlertDialog alert = DialogUtil
					.createAlertDialog(this, "Saving is not allowed",
							"Please create your artwork before saving!");

			alert.show();
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String[] options = new String[] { "Save for edit (.pab)",
				"Export image (.png)", "Cancel" };
		builder.setTitle("Save your artwork").setItems(options,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// which is the index into options; for 0 and 1 the list dialog closes by
						// itself when an item is picked, so only Cancel dismisses explicitly.
						if (which == 0) {
							showSaveEditableDataDialog();
						} else if (which == 1) {
							launchExportImageActivity();
						} else {
							dialog.dismiss();
						}
					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Sharing goes through the export screen, behind the same empty-canvas check as saving.
	 */
	public void share(View v) {
		if (pixelDataIsEmpty()) {
			AlertDialog alert = DialogUtil
					.createAlertDialog(this, "Sharing is not allowed",
							"Please create your artwork before sharing!");
			alert.show();
			return;
		}

		launchExportImageActivity();
	}

	/**
	 * The text is built by concatenation; "\n\n\n" separates the three sections and "\n" the lines
	 * inside each one.
	 */
	public void help(View v) {
		String text = "[Some Tips]";
		text += "\n\n";
		text += "- Hand/Magnifier button : Move/Zoom picture";
		text += "\n";
		text += "- Eyedropper button : Get that position's color";
		text += "\n\n\n";

		text += "[Special Thanks]";
		text += "\n\n";
		text += "- designcontest.com";
		text += "\n";
		text += "- icons8.com";
		text += "\n";
		text += "- github.com/chiralcode/Android-Color-Picker";
		text += "\n\n\n";

		text += "[Pixel Art Builder]";
		text += "\n\n";
		text += "- Created by Alex Sample";

		Dialog d = DialogUtil.createAlertDialog(this, "Pixel Art Builder", text);
		d.show();
	}

	/** judging by checking the pixel's color is a bg color or not */
	private boolean pixelDataIsEmpty() {
		// Returns false at the first cell that differs from PixelWindow.BG_COLOR, so one painted
		// pixel makes the canvas non-empty; both loops are bounded by data.length.
		int[][] data = pixelWindow.getPixelArray();

		// check every pixel
		for (int i = 0; i < data.length; i++) {
			for (int j = 0; j < data.length; j++) {
				// here we are
				if (data[i][j] != PixelWindow.BG_COLOR) {
					return false;
				}
			}
		}

		return true;
	}

	/** launch export image activity and go */
	private void launchExportImageActivity() {
		// save current data in memory so new intent can read it
		DataHolder.PIXELS_DATA = pixelWindow.getPixelArray().clone();
		// ExportImageActivity reads the stashed pixels from DataHolder.PIXELS_DATA, so the slot
		// has to be filled before startActivity.
		Intent i = new Intent(MainActivity.this,
				ExportImageActivity.class);
		// The extension is stripped, e.g. "cat.pab" becomes "cat"; String.replace removes every
		// ".pab" occurrence in the name, not just a trailing one.
		i.putExtra("suggestName", suggesSavedName.replace(".pab", ""));

		// slide in the new activity
		startActivity(i);
		// overridePendingTransition must follow startActivity to apply the slide animations to
		// that transition.
		overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
	}

	/** Popup dialog asking for a file name, confirming overwrite if the file already exists */
	private void showSaveEditableDataDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialog_save);
		dialog.setTitle("Save file (to PixelArtBuilder/save)");

		final EditText fileNameText = (EditText) dialog
				.findViewById(R.id.edit_text_save_name);
		Button cancleButton = (Button) dialog
				.findViewById(R.id.button_save_cancel);
		Button okayButton = (Button) dialog.findViewById(R.id.button_save_okay);
		final TextView errorText = (TextView) dialog
				.findViewById(R.id.text_save_error);

		// suggesSavedName always ends in ".pab", so the selection index is never negative; for
		// "savedata.pab" (12 characters) the cursor lands at index 8, ready to edit the base name.
		fileNameText.setText(suggesSavedName);
		// put cursor before .pab
		fileNameText.setSelection(suggesSavedName.length()
				- ".pab".length());

		// register listeners
		cancleButton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		okayButton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				// final because the overwrite confirmation's listener below also uses it.
				final String fileName = fileNameText.getText().toString();
				// Blank or whitespace-only names are rejected; any other name is passed on as
				// typed, untrimmed and without ".pab" added, which only the suggestion receives.
				if (!fileName.trim().equals("")) {
					String[] ReservedChars = { "|", "\\", "?", "*", "<", "\"",
							":", ">" };

					// Only the first reserved character found is reported, and the dialog stays
					// open for another try.
					for (String c : ReservedChars) {
						if (fileName.contains(c)) {
							errorText.setVisibility(View.VISIBLE);
							errorText.setText("File name can't contain '" + c
									+ "'!");
							return;
						}
					}

					// check if the file already exists
					if (FileManager.isDuplicatedFile(fileName)) {
						// show dialog say overwrite it ?
						AlertDialog.Builder builder = new AlertDialog.Builder(
								MainActivity.this);
						// Not cancelable, so only Yes or No closes the confirmation; No closes
						// just that confirmation and leaves the name dialog open.
						builder.setMessage(
								"Overwriting the existing file?")
								.setCancelable(false)
								.setPositiveButton("Yes",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface d, int id) {
												// The name dialog closes whatever saveEditableData
												// returns; on failure its own alert is shown
												// instead.
												saveEditableData(fileName);
												dialog.dismiss();
											}
										})
								.setNegativeButton("No",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface d, int id) {
												d.cancel();
											}
										});
						AlertDialog alert = builder.create();
						alert.show();
					} else { // just save
						saveEditableData(fileName);
						dialog.dismiss();
					}

				} else {
					errorText.setVisibility(View.VISIBLE);
					errorText
							.setText("File name must contains at least one character!");
				}

			}
		});

		dialog.show();
	}

	/** Saving data to Path: .../PixelArtBuilder/save; a failure is shown and returns false */
	private boolean saveEditableData(String name) {
		// clone data so that the original data will not change
		int[][] pixels = pixelWindow.getPixelArray();
		// The sizes come from the lengths of rows 0 and 1, so the array needs at least two rows;
		// copying each cell means later drawing cannot change the saved copy, unlike a shallow
		// clone().
		int[][] clonedPixels = new int[pixels[0].length][pixels[1].length];

		// clone
		for (int i = 0; i < pixels[0].length; i++) {
			for (int j = 0; j < pixels[1].length; j++) {
				clonedPixels[i][j] = pixels[i][j];
			}
		}

		// The view's offsets and scale are stored with the pixels, so the file carries position
		// and zoom as well as content.
		float offset_x = pixelWindow.getxOffsetSave();
		float offset_y = pixelWindow.getyOffsetSave();
		float scale = pixelWindow.getScaleSave();

		SavedData sd = new SavedData(clonedPixels, name, offset_x,
				offset_y, scale);

		// saving using FileManager
		try {
			// Any exception here is caught below; nothing reports partial writes.
			FileManager.savePixels(sd);
		} catch (Exception e) {
			Logger.log("Error while saving data.");
			e.printStackTrace();
			DialogUtil.createAlertDialog(this, "Saving failed",
					"Your artwork could not be saved as '" + name + "'.").show();
			// Returning false lets newCanvas keep the canvas, and the suggested name stays as it
			// was because the update below is skipped.
			return false;
		}

		// save success
		updateSuggestedSaveDataName(name);
		return true;
	}

	/**
	 * update suggested name after a file is saved or loaded, so the next save
	 * defaults to that file instead of savedata.pab
	 */
	private void updateSuggestedSaveDataName(String newName) {
		// For example "cat" becomes "cat.pab" while "cat.pab" stays as is, so every suggestion
		// ends in ".pab", which the cursor placement in showSaveEditableDataDialog relies on.
		suggesSavedName = newName.endsWith(".pab") ? newName : newName + ".pab";
	}

	/**
	 * reset suggested name when new canvas is created
	 */
	private void resetSuggestedSaveDataName() {
		suggesSavedName = "savedata.pab";
	}

	/**
	 * Option positions 0 to 5 map to actions; the save and export entries repeat the empty-canvas
	 * checks from saveData and share.
	 */
	public void openMenu(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String[] options = new String[] { "New canvas",
				"Save for edit (.pab)",
				"Open for edit (.pab)",
				"Export Image (.png)", "Help", "Exit" };
		builder.setTitle("Please select your action").setItems(options,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							newCanvas(null);
						} else if (which == 1) {
							if (pixelDataIsEmpty()) {
								AlertDialog alert = DialogUtil
										.createAlertDialog(
												MainActivity.this,
												"Saving is not allowed",
												"Please create your artwork before saving!");
								alert.show();
								return;
							} else {
								showSaveEditableDataDialog();
							}
						} else if (which == 2) {
							loadData((View) null);
						} else if (which == 3) {
							if (pixelDataIsEmpty()) {
								AlertDialog alert = DialogUtil
										.createAlertDialog(
												MainActivity.this,
												"Sharing is not allowed",
												"Please create your artwork before exporting!");
								alert.show();
								return;
							} else {
								launchExportImageActivity();
							}
						} else if (which == 4) {
							help(null);
						} else if (which == 5) {
							finish();
							// finish() alone would leave the process running; System.exit ends it
							// straight after.
							System.exit(0); // fully terminate the app
						}
					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * A null or empty list shows a notice instead of an empty chooser.
	 */
	public void loadData(View v) {
		final List<String> names = FileManager.listSavedFiles();
		if (names == null || names.isEmpty()) {
			Dialog d = DialogUtil.createAlertDialog(this,
					"Save folder is empty.", "You haven't saved any files yet.");
			d.show();
			return;
		}

		final AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
		builderSingle.setIcon(R.drawable.open);
		builderSingle.setTitle("Open file (from PixelArtBuilder/save)");

		// The single-choice row layout displays one radio-style row per saved file name.
		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.select_dialog_singlechoice);

		// display file's names
		for (String name : names) {
			arrayAdapter.add(name);
		}

		builderSingle.setNegativeButton("cancel",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builderSingle.setAdapter(arrayAdapter,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the tapped row, so getItem returns that bare file name;
						// loadData(String) joins it to the save folder.
						String name = arrayAdapter.getItem(which);
						// load the selected file
						loadData(name);
						dialog.dismiss();
					}
				});
		builderSingle.show();
	}

	/**
	 * The full path is the save folder plus "/" plus the bare name picked from the list.
	 */
	private void loadData(String name) {
		// fill the full path
		String fileName = FileManager.getSaveFolder() + "/" + name;

		try { // trying to load this file data
			// Reading the file and applying it share one try block, so an error from either call
			// ends in the same alert.
			SavedData data = FileManager.loadData(fileName);
			pixelWindow.reloadPixelData(data);
			// The suggestion only follows the opened file when both calls return; a failure is
			// shown.
			updateSuggestedSaveDataName(name);
		} catch (Exception e) {
			e.printStackTrace();
			DialogUtil.createAlertDialog(this, "Opening failed",
					"The file '" + name + "' could not be opened.").show();
		}
	}

	public void pickColor(View v) {
		// The picker opens on the canvas's current color, and a chosen color goes through
		// updateColor so the canvas and button stay matched.
		ColorPickerDialog p = new ColorPickerDialog(this, pixelWindow.getCurrentColor(),
				new ColorPickerDialog.OnColorSelectedListener() {
					@Override
					public void onColorSelected(int color) {
						updateColor(color);
					}
				});

		p.show();
	}

	public void changeToolWidth(View v) {
		// For example 7 becomes 9 and is kept, while 9 becomes 11, which exceeds MAX_TOOL_WIDTH
		// and wraps to 1.
		int curWidth = pixelWindow.getToolWidth();
		curWidth += 2;
		if (curWidth > MAX_TOOL_WIDTH) {
			curWidth = START_TOOL_WIDTH;
		}
		updateToolWidth(curWidth);
	}

	/** update tool's width button */
	public void updateToolWidth(int width) {
		// The canvas and the button label change together; invalidate makes the button redraw with
		// its new text.
		pixelWindow.setToolWidth(width);
		toolWidthButton.setText(width + " Pt.");
		toolWidthButton.invalidate();
	}

	/** update picked color button */
	public void updateColor(int color) {
		// Canvas and color button get the same value, so the swatch always shows the drawing
		// color.
		pixelWindow.setCurrentColor(color);
		colorButton.setCurrentColor(color);
		colorButton.invalidate();
	}

	public void zoomIn(View v) {
		pixelWindow.zoomIn();
	}

	public void zoomOut(View v) {
		pixelWindow.zoomOut();
	}

	/**
	 * when user pressed back button We will undo current action.
	 * However, if there is no previous action to undo then terminate this application.
	 */
	@Override
	public void onBackPressed() {
		boolean success = pixelWindow.undo();

		// no more action to undo
		// so exit the program.
		if (!success) {
			// Default Back handling then finishes the activity, which happens only when undo
			// reports nothing left to undo.
			super.onBackPressed();
		}
	}

	public void undo(View v) {
		// The result is ignored, so tapping undo with an empty history does nothing.
		pixelWindow.undo();
	}

	public void redo(View v) {
		pixelWindow.redo();
	}

	/** called when user wants to draw */
	public void enterDrawMode(View v) {
		// Clearing comes first because it also switches off the new button; reversing these steps
		// would leave nothing highlighted.
		unHilightEveryButtons();
		pencilButton.setHighlight(true);
		pixelWindow.enterDrawMode();
	}

	/** called when user wants to move/zoom */
	public void enterMoveMode(View v) {
		unHilightEveryButtons();
		moveButton.setHighlight(true);
		pixelWindow.enterMoveMode();
	}

	/** called when user wants to erase */
	public void enterEraseMode(View v) {
		unHilightEveryButtons();
		eraserButton.setHighlight(true);
		pixelWindow.enterEraseMode();
	}

	/** called when user wants to fill an area with the picked color */
	public void enterBucketMode(View v) {
		unHilightEveryButtons();
		bucketButton.setHighlight(true);
		pixelWindow.enterBucketMode();
	}

	/** called when user wants to make colour lighter */
	public void enterLightenMode(View v) {
		unHilightEveryButtons();
		// Lighten and darken have no button field here, so after clearing nothing is highlighted.
		pixelWindow.enterLightenMode();
	}

	/** called when user wants to make colour darker */
	public void enterDarkenMode(View v) {
		unHilightEveryButtons();
		pixelWindow.enterDarkenMode();
	}

	/** called when user wants to select a specific pixel and use its colour */
	public void enterEyeDropperMode(View v) {
		unHilightEveryButtons();
		eyedropperButton.setHighlight(true);
		pixelWindow.enterEyeDropperMode();
	}

	/** called when user selects line tools (line, square, circle)
	 * and toggles the suboptions (line square circle)  */
	public void triggerLineTools(View v) {
		// This variant leaves the submenu's visibility alone, so the toggle below sees its real
		// state; unHilightEveryButtons would hide it first and it could only ever open.
		unHilightEveryButtonsExceptLineTools();
		lineToolsButton.setHighlight(true);
		if (lineButton.getVisibility() != View.VISIBLE) {
			lineButton.setVisibility(View.VISIBLE);
			squareButton.setVisibility(View.VISIBLE);
			circleButton.setVisibility(View.VISIBLE);
		} else {
			lineButton.setVisibility(View.GONE);
			squareButton.setVisibility(View.GONE);
			circleButton.setVisibility(View.GONE);
		}

		// Reopening the line tools restores the shape last picked from the submenu.
		if (currentLineTool == LINE_TOOLS_LINE) {
			pixelWindow.enterLineMode();
		} else if (currentLineTool == LINE_TOOLS_SQUARE) {
			pixelWindow.enterSquareMode();
		} else if (currentLineTool == LINE_TOOLS_CIRCLE) {
			pixelWindow.enterCircleMode();
		}
	}

	public void enterLineMode(View v) {
		// Picking a shape stores it, swaps the line-tools icon and closes the submenu; the
		// highlight stays, since the submenu only opens in triggerLineTools, which sets it.
		currentLineTool = LINE_TOOLS_LINE;
		pixelWindow.enterLineMode();
		lineToolsButton.setImageResource(R.drawable.line_select);
		lineButton.setVisibility(View.GONE);
		squareButton.setVisibility(View.GONE);
		circleButton.setVisibility(View.GONE);
	}

	public void enterSquareMode(View v) {
		// Same steps as enterLineMode, for the square shape.
		currentLineTool = LINE_TOOLS_SQUARE;
		pixelWindow.enterSquareMode();
		lineToolsButton.setImageResource(R.drawable.square_select);
		lineButton.setVisibility(View.GONE);
		squareButton.setVisibility(View.GONE);
		circleButton.setVisibility(View.GONE);
	}

	public void enterCircleMode(View v) {
		// Same steps as enterLineMode, for the circle shape.
		currentLineTool = LINE_TOOLS_CIRCLE;
		pixelWindow.enterCircleMode();
		lineToolsButton.setImageResource(R.drawable.circle_select);
		lineButton.setVisibility(View.GONE);
		squareButton.setVisibility(View.GONE);
		circleButton.setVisibility(View.GONE);
	}

	/**
	 * Hides the submenu without changing highlights, the stored shape or the canvas mode.
	 */
	public void shrinkToolsIfOpen() {
		lineButton.setVisibility(View.GONE);
		squareButton.setVisibility(View.GONE);
		circleButton.setVisibility(View.GONE);
	}

	/**
	 * Also hides the shape submenu, so any mode change closes it.
	 */
	public void unHilightEveryButtons() {
		pencilButton.setHighlight(false);
		eraserButton.setHighlight(false);
		bucketButton.setHighlight(false);
		eyedropperButton.setHighlight(false);
		moveButton.setHighlight(false);
		lineToolsButton.setHighlight(false);

		lineButton.setVisibility(View.GONE);
		squareButton.setVisibility(View.GONE);
		circleButton.setVisibility(View.GONE);
	}

	/**
	 * Differs from unHilightEveryButtons only by leaving the submenu's visibility as it is.
	 */
	public void unHilightEveryButtonsExceptLineTools() {
		pencilButton.setHighlight(false);
		eraserButton.setHighlight(false);
		bucketButton.setHighlight(false);
		eyedropperButton.setHighlight(false);
		moveButton.setHighlight(false);
		lineToolsButton.setHighlight(false);
	}
}
