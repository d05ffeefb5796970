/*
 * Takes a pixel-art grid handed over by the editor, crops it to the cells that differ from the
 * background, and writes it out as a PNG with ppb pixels per cell, optionally with a grid border.
 * onCreate takes the grid and crops it once into exportPixelsData. The buttons then change ppb or
 * the grid switch, which the ExportWindow preview and every later export read. Each export route
 * (a chosen folder, the app folder plus the media gallery, or a file passed to a send intent) goes
 * through createBitmapAndWriteToFile, and a false result from it stops the caller.
 */
package com.evrevia.pixelartbuilder.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.evrevia.pixelartbuilder.R;
import com.evrevia.pixelartbuilder.data.DataHolder;
import com.evrevia.pixelartbuilder.util.ArrayUtil;
import com.evrevia.pixelartbuilder.util.FileManager;
import com.evrevia.pixelartbuilder.util.Logger;
import com.evrevia.pixelartbuilder.view.DialogUtil;
import com.evrevia.pixelartbuilder.view.ExportWindow;
import com.evrevia.pixelartbuilder.view.PixelWindow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.IntBuffer;

import net.bgreco.DirectoryPicker;

public class ExportImageActivity extends Activity {

	private ExportWindow exportWindow;
	private EditText fileNameText;
	private TextView ppbText;
	private TextView gridTextView;
	private Switch gridSwitch;

	public static int DEFAULT_PIXELS_PER_BLOCK = 10;
	/**
	 * Pixels per cell side, kept between 1 and 15 by increasePPB and decreasePPB; it is not saved
	 * with the instance state, so a recreated screen starts again at DEFAULT_PIXELS_PER_BLOCK.
	 */
	private int ppb = DEFAULT_PIXELS_PER_BLOCK;

	/**
	 * The full grid as received, indexed [i][j]; exportPixelsData is the cropped copy that the
	 * export routes read.
	 */
	private int[][] pixelsData;
	private int[][] exportPixelsData;
	/**
	 * Set by initPixelsData: leftMost and rightMost bound the first index, topMost and bottomMost
	 * the second, with the lower bounds inclusive and the upper bounds exclusive.
	 */
	private int leftMost, rightMost, topMost, bottomMost;

	private static final String APP_KEY = "YOUR_APP_KEY";
	private static final String APP_SECRET = "YOUR_APP_SECRET";

	private static String accessToken;
	private static boolean forceUpload = false;

	private String suggestName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_export_image);
		suggestName = getIntent().getStringExtra("suggestName");

		// DataHolder.PIXELS_DATA must be set before this activity starts, and it is cleared here.
		// The clone copies only the outer array, so the rows are still shared with whatever filled
		// the holder. A recreated screen takes its pixels back from its saved state and leaves the
		// holder to the editor.
		if (savedInstanceState != null) {
			pixelsData = (int[][]) savedInstanceState.getSerializable("pixelsData");
		} else {
			pixelsData = DataHolder.PIXELS_DATA.clone();
			DataHolder.PIXELS_DATA = null;
		}

		exportWindow = (ExportWindow) findViewById(R.id.export_window);
		exportWindow.setPixelsData(pixelsData);
		exportWindow.setFocusColor(Color.RED);

		fileNameText = (EditText) findViewById(R.id.edit_file_name);
		// The suggested name from the intent gets ".png" appended, and a missing suggestion falls
		// back to a fixed name.
		String defaultName = suggestName == null ? "saveData.png"
				: suggestName + ".png";
		fileNameText.setText(defaultName);

		ppbText = (TextView) findViewById(R.id.ppb_text);
		ppbText.setText(ppb + "x" + ppb + " Pixels/1 Block");

		// grid component
		initGridComponent();

		initPixelsData();

		ActionBar actionBar = getActionBar();
		actionBar.hide();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the full grid is stored; onCreate rebuilds the cropped array from it through
		// initPixelsData.
		outState.putSerializable("pixelsData", pixelsData);
		super.onSaveInstanceState(outState);
	}

	private void initGridComponent() {
		gridTextView = (TextView) findViewById(R.id.grid_text);

		gridSwitch = (Switch) findViewById(R.id.grid_switch);
		gridSwitch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						exportWindow.setGridOn(isChecked);
						exportWindow.invalidate();
					}
				});
	}

	// reduce array size
	private void initPixelsData() {
		final int bgc = PixelWindow.BG_COLOR;
		// Both indexes run up to the length of row 0, so the grid is treated as square.
		int size = pixelsData[0].length;

		// Bounds start at the opposite extremes so that the first non-background cell sets all
		// four of them.
		leftMost = Integer.MAX_VALUE;
		rightMost = Integer.MIN_VALUE;
		topMost = Integer.MAX_VALUE;
		bottomMost = Integer.MIN_VALUE;

		for (int i = 0; i < size; i++) {
			for (int j = 0; j < size; j++) {
				int color = pixelsData[i][j];

				if (color != bgc) {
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

		// If every cell is background, the bounds keep their start values and are reset here to
		// the whole grid, 0 to size. Otherwise the upper bounds become exclusive. Example: with
		// size 10 and drawn cells at i 2..4 and j 3..5, this gives left 2, right 5, top 3, bottom
		// 6, so the crop is 3x3.
		leftMost = leftMost != Integer.MAX_VALUE ? leftMost : 0;
		rightMost = rightMost != Integer.MIN_VALUE ? rightMost + 1 : size;
		topMost = topMost != Integer.MAX_VALUE ? topMost : 0;
		bottomMost = bottomMost != Integer.MIN_VALUE ? bottomMost + 1 : size;

		exportPixelsData = new int[rightMost - leftMost][bottomMost - topMost];

		Logger.log((rightMost - leftMost) + "" + (bottomMost - topMost));

		// Copies the bounding box into the new array, shifted so that (leftMost, topMost) lands at
		// [0][0].
		for (int i = leftMost; i < rightMost; i++) {
			for (int j = topMost; j < bottomMost; j++) {
				exportPixelsData[i - leftMost][j - topMost] = pixelsData[i][j];
			}
		}
	}

	public void increasePPB(View v) {
		ppb++;

		// The grid border is only offered from 5 pixels per cell up; below that the switch is
		// disabled and unchecked. The test runs before the clamp, so going past 15 yields 16,
		// which still passes, and is then set back to 15.
		int color = ppb >= 5 ? Color.BLACK : Color.RED;
		gridTextView.setTextColor(color);
		gridSwitch.setEnabled(ppb >= 5);
		if (ppb < 5) {
			gridSwitch.setChecked(false);
		}

		ppb = ppb > 15 ? 15 : ppb;

		updatePPBinViews();
	}

	public void decreasePPB(View v) {
		ppb--;

		int color = ppb >= 5 ? Color.BLACK : Color.RED;
		gridTextView.setTextColor(color);
		gridSwitch.setEnabled(ppb >= 5);
		if (ppb < 5) {
			gridSwitch.setChecked(false);
		}

		// At 1, a press gives 0, which disables and unchecks the grid and is then clamped back to
		// 1, so both checks agree.
		ppb = ppb < 1 ? 1 : ppb;

		updatePPBinViews();
	}

	private void updatePPBinViews() {
		ppbText.setText(ppb + "x" + ppb + " Pixels/1 Block");
		ppbText.invalidate();

		exportWindow.setPpb(ppb);
		exportWindow.invalidate();
	}

	public void exportImage(View v) {
		Intent intent = new Intent(this, DirectoryPicker.class);
		// The same request code is matched in onActivityResult, where the chosen folder is read.
		startActivityForResult(intent, 43522432);
	}

	public void saveGallery(View v) {
		// Writes to the app folder under a timestamp name and also inserts the bitmap into the
		// media gallery.
		String exportPath = FileManager.getAppFolder() + "/"
				+ System.currentTimeMillis() + ".png";
		createBitmapAndWriteToFile(exportPath, true);
	}

	public void emailImage(View v) {
		String name = fileNameText.getText().toString().trim();
		// The typed name gets ".png" appended when it lacks it, so "cat" is written as "cat.png"
		// in the gallery folder.
		if (!name.endsWith(".png")) {
			name = name + ".png";
		}

		String exportPath = FileManager.getGalleryFolder() + "/" + name;
		if (!createBitmapAndWriteToFile(exportPath, false)) {
			return;
		}

		Uri uri = Uri.fromFile(new File(exportPath));

		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("message/rfc822");
		// The "message/rfc822" type and the empty recipient list let the user pick a mail app and
		// fill in the address.
		sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "" });
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "My artwork '" + name + "'");
		sendIntent.putExtra(Intent.EXTRA_TEXT, "Sending from Pixel Art Builder.");

		sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
		startActivity(Intent.createChooser(sendIntent,
				"Sending email of your artwork"));
	}
	
	public void uploadOther(View v) {
		String name = fileNameText.getText().toString().trim();
		if (!name.endsWith(".png")) {
			name = name + ".png";
		}

		String exportPath = FileManager.getGalleryFolder() + "/" + name;
		if (!createBitmapAndWriteToFile(exportPath, false)) {
			return;
		}

		Uri uri = Uri.fromFile(new File(exportPath));

		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		// Same file as emailImage, but the "image/png" type lets the chooser offer any app that
		// accepts an image.
		sendIntent.setType("image/png");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "My artwork '" + name + "'");
		sendIntent.putExtra(Intent.EXTRA_TEXT, "Sending from Pixel Art Builder.");

		sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
		startActivity(Intent.createChooser(sendIntent,
				"Sending email of your artwork"));
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 43522432 && resultCode == Activity.RESULT_OK) {
			// DirectoryPicker returns the chosen folder as the "chosenDir" extra; the typed file
			// name is placed inside it.
			String path = (String) data.getExtras().get("chosenDir");

			String name = fileNameText.getText().toString().trim();
			if (!name.endsWith(".png")) {
				name = name + ".png";
			}

			if (!createBitmapAndWriteToFile(path + "/" + name, false)) {
				return;
			}

			Dialog d = DialogUtil.createAlertDialog(this, "Complete",
					"Your file has been saved to '" + path + "/" + name + "'");
			d.show();
		}
	}

	private boolean createBitmapAndWriteToFile(String exportPath, boolean toGallery) {
		// The cropped grid is flipped, then each cell is scaled to ppb pixels, and the border is
		// added only when the switch is on, before the data is flattened into a single int array.
		int[][] tmpArray = ArrayUtil.flipArray(exportPixelsData);
		tmpArray = ArrayUtil.scaleArray(tmpArray, ppb);
		if (gridSwitch.isChecked()) {
			tmpArray = ArrayUtil.addBorder(tmpArray, ppb);
		}
		int[] flatData = ArrayUtil.flattenArray(tmpArray);

		for (int i = 0; i < flatData.length; i++) {
			// copyPixelsFromBuffer copies raw pixel memory instead of reading Color ints, so each
			// value has its red and blue bytes exchanged first; for example 0xFF112233 becomes
			// 0xFF332211. Alpha and green stay where they are.
			flatData[i] = (flatData[i] & 0xff00ff00)
					| ((flatData[i] & 0x00ff) << 16)
					// swap red and blue channels
					| ((flatData[i] & 0xff0000) >> 16);
		}

		// Width is taken from the inner length and height from the outer length of the processed
		// array.
		Bitmap bmp = Bitmap.createBitmap(tmpArray[0].length, tmpArray.length,
				Bitmap.Config.ARGB_8888);

		IntBuffer buffer = IntBuffer.wrap(flatData);
		bmp.copyPixelsFromBuffer(buffer);

		// A write failure is shown and returns false, so the callers stop before the gallery
		// insert, the share intent or the "Complete" dialog.
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(exportPath);
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			// PNG is a lossless format, the compression factor (100) is ignored
		} catch (Exception e) {
			e.printStackTrace();
			showAlertDialog("Export failed", "Your file could not be saved to '" + exportPath + "'");
			return false;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// The gallery insert runs only after the file has been written.
		if (toGallery) {
			exportGallery(bmp, "" + System.currentTimeMillis());
		}
		return true;
	}

	private void exportGallery(Bitmap bmp, String fileName) {
		// insertImage returns null when the gallery entry cannot be created, which is reported
		// instead of the toast.
		if (MediaStore.Images.Media.insertImage(getContentResolver(), bmp, fileName,
				"PAB " + fileName) == null) {
			showAlertDialog("Export failed", "Your file could not be saved to your gallery.");
			return;
		}

		Toast toast = Toast.makeText(this, "", Toast.LENGTH_LONG);

		toast.setText("File is saved to your gallery.");
		toast.show();
	}

	@Override
	public void onBackPressed() {
		finish();

		// Called right after finish so the exit uses the slide animations in place of the default
		// transition.
		overridePendingTransition(R.anim.right_slide_in,
				R.anim.right_slide_out);
	}

	// buttons actions
	public void goBack(View v) {
		onBackPressed();
	}

	// tools
	public void showAlertDialog(final String t, final String m) {
		// Posted to the UI thread so the dialog can be shown even when the caller runs on another
		// thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AlertDialog alert = DialogUtil.createAlertDialog(ExportImageActivity.this, t, m);
				alert.show();
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
