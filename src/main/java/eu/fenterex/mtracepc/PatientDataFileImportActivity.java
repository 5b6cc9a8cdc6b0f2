package eu.fenterex.mtracepc;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import eu.fenterex.mtracepc.tools.FilePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * File browser for the patient import. It opens in the import folder; a tapped folder is opened,
 * a tapped file is returned with RESULT_OK in the extras "xmlname" and "xmlpath" (full path).
 */
public class PatientDataFileImportActivity extends ListActivity {

	private ArrayList<String> item;
	private ArrayList<String> path;
	private TextView myPath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fileexplorer);
		myPath = (TextView) findViewById(R.id.path);
		File importDir = new File(Environment.getExternalStorageDirectory(), FilePaths.getImportDir());
		importDir.mkdirs();
		getDir(importDir);
	}

	private void getDir(File dir) {
		myPath.setText(dir.getPath());
		item = new ArrayList<String>();
		path = new ArrayList<String>();
		// the first row leads to the parent folder
		if (dir.getParentFile() != null) {
			item.add("../");
			path.add(dir.getParent());
		}
		File[] files = dir.listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File file : files) {
				path.add(file.getPath());
				item.add(file.isDirectory() ? file.getName() + "/" : file.getName());
			}
		}
		setListAdapter(new ArrayAdapter<String>(this, R.layout.fileexplorer_row, item));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		File file = new File(path.get(position));
		if (file.isDirectory()) {
			if (file.canRead()) getDir(file);
		} else {
			Intent intent = new Intent();
			intent.putExtra("xmlname", file.getName());
			intent.putExtra("xmlpath", file.getPath());
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
