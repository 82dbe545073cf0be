package com.talvelia.totalrecall.s2.trial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Browses the folders under ROOT (files too unless DIRECTORIES is set). Tapping a folder opens it,
 * ".." goes back up as far as ROOT, and the button (or, without DIRECTORIES, tapping a file)
 * returns the path as the one element of SELECTION.
 */
public class DestinationPickerDialog extends Activity {

	static final String EXTRA_DIRECTORIES = "com.talvelia.totalrecall.DestinationPickerDialog.DIRECTORIES";
	static final String EXTRA_ROOT = "com.talvelia.totalrecall.DestinationPickerDialog.ROOT";
	static final String EXTRA_SELECTION = "com.talvelia.totalrecall.DestinationPickerDialog.SELECTION";

	private final List<File> entries = new ArrayList<File>();
	private ArrayAdapter<String> adapter;
	private Button select;
	private File root;
	private File current;
	private boolean directories;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s2_destination_picker);
		directories = getIntent().getBooleanExtra(EXTRA_DIRECTORIES, false);
		String rootPath = getIntent().getStringExtra(EXTRA_ROOT);
		root = new File(rootPath != null ? rootPath : "/");

		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView list = (ListView) findViewById(R.id.s2_picker_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				File file = entries.get(position);
				if (file.isDirectory())
					open(file);
				else
					select(file);
			}
		});
		select = (Button) findViewById(R.id.s2_picker_ok);
		select.setVisibility(directories ? View.VISIBLE : View.GONE);
		select.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				select(current);
			}
		});
		open(root);
	}

	private void open(File dir) {
		current = dir;
		select.setText(getString(R.string.s2_select_folder, dir.getAbsolutePath()));
		entries.clear();
		adapter.clear();
		if (!dir.equals(root)) {
			entries.add(dir.getParentFile());
			adapter.add("..");
		}
		File[] children = dir.listFiles();
		if (children != null) {
			Arrays.sort(children);
			for (File child : children) {
				if (directories && !child.isDirectory())
					continue;
				entries.add(child);
				adapter.add(child.getName());
			}
		}
	}

	private void select(File file) {
		setResult(RESULT_OK, new Intent().putExtra(EXTRA_SELECTION, new String[] { file.getAbsolutePath() }));
		finish();
	}
}
