/*
 * Replacement for the bgreco DirectoryPicker activity, which no registry here serves: a small
 * working folder picker built in code. It starts at external storage and lists the folders of the
 * current one; tapping a folder opens it, "..", shown below the top, goes back up, and "Choose"
 * finishes with RESULT_OK and the folder's absolute path in the String extra "chosenDir". Back
 * cancels.
 */
package net.bgreco;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DirectoryPicker extends Activity {

	public static final String CHOSEN_DIRECTORY = "chosenDir";
	private static final String UP = "..";

	private final File top = Environment.getExternalStorageDirectory();
	private File current = top;
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		Button choose = new Button(this);
		choose.setText("Choose");
		choose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_OK, new Intent().putExtra(CHOSEN_DIRECTORY,
						current.getAbsolutePath()));
				finish();
			}
		});
		layout.addView(choose);

		ListView list = new ListView(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String name = adapter.getItem(position);
				open(UP.equals(name) ? current.getParentFile() : new File(current, name));
			}
		});
		layout.addView(list);

		setContentView(layout);
		open(top);
	}

	private void open(File folder) {
		current = folder;
		setTitle(folder.getAbsolutePath());
		List<String> names = new ArrayList<String>();
		File[] files = folder.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					names.add(file.getName());
				}
			}
		}
		Collections.sort(names);
		if (!folder.equals(top)) {
			names.add(0, UP);
		}
		adapter.clear();
		adapter.addAll(names);
	}
}
