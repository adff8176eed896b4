package com.bridalor.mymc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Lets the user pick a file from the device storage. A tap on a folder opens it, "up" goes back
 * towards the start folder, and a tap on a file ends the screen with result code 7 and the file's
 * absolute path in the extra "filePath", as JournalNewEntryActivity expects.
 */
public class FileExplore extends Activity {
	private static final int ACTION_SAVE_FILE = 7;
	private static final String UP = "up";

	private File startFolder;
	private final List<File> entries = new ArrayList<File>();
	private ArrayAdapter<String> adapter;
	private TextView pathText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_explore);

		pathText = (TextView) findViewById(R.id.txtFileExplorePath);
		ListView listView = (ListView) findViewById(R.id.lvFileExplore);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				File chosen = entries.get(position);
				if (chosen.isDirectory()) {
					showFolder(chosen);
				} else {
					setResult(ACTION_SAVE_FILE, new Intent().putExtra("filePath", chosen.getAbsolutePath()));
					finish();
				}
			}
		});

		startFolder = Environment.getExternalStorageDirectory();
		if (startFolder == null || !startFolder.canRead())
			startFolder = getFilesDir();
		showFolder(startFolder);
	}

	/** Lists the folder: "up" unless it is the start folder, then its folders and files, each by name. */
	private void showFolder(File folder) {
		entries.clear();
		adapter.clear();
		if (!folder.equals(startFolder)) {
			entries.add(folder.getParentFile());
			adapter.add(UP);
		}
		File[] files = folder.listFiles();
		if (files != null) {
			Arrays.sort(files, new Comparator<File>() {
				@Override
				public int compare(File first, File second) {
					if (first.isDirectory() != second.isDirectory())
						return first.isDirectory() ? -1 : 1;
					return first.getName().compareToIgnoreCase(second.getName());
				}
			});
			for (File file : files) {
				entries.add(file);
				adapter.add(file.isDirectory() ? file.getName() + "/" : file.getName());
			}
		}
		pathText.setText(folder.getAbsolutePath());
	}
}
