/*
 * Lets the user browse device storage in a custom dialog and report a chosen folder path to a
 * listener. The constructor collects storage roots once; openChooser seeds the shared folderNames
 * list and builds the dialog. The dialog's buttons and item clicks move currentPath and reload
 * that same list in place through showRoots and refreshFolders. Those two helpers rely on pathView
 * and folderAdapter, which exist only after the dialog is built, so openChooser must run before
 * either is reached. A zero-length currentPath marks the root level, where creating folders and
 * confirming a choice are refused.
 */
package com.zenrevan.call.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvelia.totalrecall.s2.trial.R;
import com.zenrevan.call.App;

import common.util.text.StringDecoder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Dialog-based picker for choosing a folder on the device's storage.
 */
public class FolderPicker {
	private static final String logTag = StringDecoder.decode("");

	/**
	 * Maps a root label to its absolute path; filled once in the constructor and read by
	 * navigation, showRoots and displayName. Being a HashMap, its iteration order, and so the
	 * order roots are listed in, is not fixed.
	 */
	private Map<String, String> storageRoots;

	/**
	 * Shows the current path; assigned when the dialog is built and rewritten by showRoots and
	 * refreshFolders.
	 */
	private TextView pathView;

	public interface OnFolderSelectedListener {
		public void onFolderSelected(String folderPath);
	}
	/**
	 * Read only while building the dialog, so a change affects the next openChooser call, not a
	 * dialog already open.
	 */
	private boolean showCreateButton=true;
	
	private Context context;
	
	/**
	 * Folder being browsed; a zero-length value stands for the root list.
	 */
	private String currentPath= StringDecoder.decode("");
	
	/**
	 * The list backing folderAdapter; it is replaced in openChooser and afterwards only cleared
	 * and refilled, so the adapter keeps seeing the same instance.
	 */
	private List<String> folderNames = null;
	
	/**
	 * Receives the chosen path; when null, the OK button does nothing.
	 */
	private OnFolderSelectedListener listener = null;
	
	public FolderPicker(Context context, OnFolderSelectedListener listener) {
		this.context = context;
		storageRoots = findStorageRoots();
		this.listener = listener;
	}
	
	/**
	 * Adapter over folderNames; notifyDataSetChanged on it redraws the list after each in-place
	 * refill.
	 */
	private ArrayAdapter<String> folderAdapter = null;
	
	/**
	 * Builds and shows the chooser, wires its buttons and the caller's item listener, then calls
	 * showRoots so the list opens on root labels instead of the paths it was seeded with.
	 */
	private AlertDialog.Builder showFolderDialog(final String path,
			final List<String> folderNames,
			final AdapterView.OnItemClickListener listener) {

		final Dialog dialog = new Dialog(context,R.style.TrialDialog);
		dialog.setContentView(R.layout.dialog_folder_chooser);
		
		final ListView list = (ListView) dialog.findViewById(R.id.list_folders);
		list.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

		   pathView=(TextView) dialog.findViewById(R.id.path);
 	
		
View createBtn=dialog.findViewById(R.id.create_btn);
createBtn.setOnClickListener(new View.OnClickListener() {

	@Override
	public void onClick(View v) {
		   // A zero-length path is the root list, which has no directory to create a folder
		   // inside.
		   if (currentPath.length()==0) {
			   Toast.makeText(App.getInstance(), R.string.cannot_create_folder_in_the_root_directory_, Toast.LENGTH_LONG).show();
			   return;
		   }
		
		 final Dialog d=new Dialog(context,R.style.TrialDialog);
		   d.setContentView(R.layout.dialog_create_directory);
		
		   final EditText edit=(EditText)d.findViewById(R.id.dialog_create_directory_name);
		   
		   edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					  // Only the Done action attempts creation; on success the picker moves into
					  // the new folder and the name dialog closes, while a failure leaves it open
					  // with a toast so another name can be tried.
					  if ( actionId==EditorInfo.IME_ACTION_DONE) {
						  String dirName=edit.getText().toString();
						  // createDirectory returns false both for an existing name and for a
						  // failed mkdir, and mkdir makes one level only, so a name like a/b fails
						  // unless a already exists.
						  if (createDirectory(new File(currentPath, dirName).getPath())) {
							  currentPath=new File(currentPath, dirName).getPath();
							  refreshFolders();
							  d.cancel();
							  return false;
						  } else {
							  Toast.makeText(context, R.string.folder_creation_failed, Toast.LENGTH_SHORT).show();
						  }
					}
					return true;
				}
			});
		    d.show();
	}
});
	
		
		View folderUp=dialog.findViewById(R.id.up_btn);
		folderUp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				   if (currentPath==null) 
					   return;
				   // Nothing lies above the root list.
				   if (currentPath.length()==0) {
					   return;
				   }
				   
				   
					// If the current folder is itself a storage root, going up returns to the root
					// list instead of the filesystem parent.
					Iterator<Entry<String, String>> i = storageRoots.entrySet().iterator();
					
				 
				   
				   while (i.hasNext()) {
						Entry<String, String> entry = i.next();
						String path = entry.getValue();
						// leaving a storage root goes back to the list of roots
						if (new File(path).equals(new File(currentPath))) {
							currentPath = StringDecoder.decode("");
							 showRoots();
							 return;
						}
						}
				 
				   // A separator is appended to the parent: /a/b/c becomes /a/b/, which the root
				   // check above still matches on the next press.
				   currentPath=new File(currentPath).getParent()+File.separator;
				   refreshFolders();
			}
		});
		
		View okBtn=dialog.findViewById(R.id.folder_ok_btn);
		okBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without a listener the button is inert and the dialog stays open; at the root
				// level it closes without reporting anything.
				if (FolderPicker.this.listener!=null) {
					   if (currentPath.length()==0) {
						   // must be root folder
						   dialog.dismiss();
						   return;
					   }
					   FolderPicker.this.listener.onFolderSelected(currentPath); 
					   dialog.dismiss();
				}
			}
		});
		
		if (!showCreateButton) {
			createBtn.setVisibility(View.GONE);
		}
		
		// The adapter wraps the same list object that folderNames refers to, which is what lets
		// the later in-place refills show up.
		folderAdapter = createAdapter(folderNames);

		list.setAdapter(folderAdapter);
		list.setOnItemClickListener(listener);
		
		dialog.show();
		
		// Must come after folderAdapter and pathView are assigned above, as showRoots uses both.
		showRoots();
		return null;
		
	}

	/**
	 * Wraps names directly, so edits to that list appear after notifyDataSetChanged, and paints
	 * every item's text white.
	 */
	private ArrayAdapter<String> createAdapter(List<String> names) {
    	
        ArrayAdapter<String> fileAdapter = new ArrayAdapter<String>(
                context,
                android.R.layout.select_dialog_item,
                android.R.id.text1,names) {
		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			View view = super.getView(position, convertView, parent);

			if (view instanceof TextView) {
				((TextView) view).setTextColor(Color.WHITE);
			}

			return view;

		    }
                };
        return fileAdapter;
    }

	
	/**
	 * Finds all possible media storage roots - primary and secondary
	 * Returns a <String name, String path> mapping
	 */
	@SuppressLint("SdCardPath")
	public static Map<String, String> findStorageRoots() {
		Map<String, String> roots = new HashMap<String, String>();
		App.log(logTag,  StringDecoder.decode("")
				+ Environment.getExternalStorageDirectory().getAbsolutePath());

		// The primary external storage directory is always the first entry added.
		roots.put(StringDecoder.decode(""), Environment.getExternalStorageDirectory().getAbsolutePath());
		// Secondary roots come from an environment variable; values of one character or less are
		// ignored, and the rest is split into candidate paths.
		String secondaryStorage = System.getenv(StringDecoder.decode(""));
		if (secondaryStorage != null && secondaryStorage.length() > 1) {
			App.log(logTag,  StringDecoder.decode("")
					+ secondaryStorage);
			int index = 0;
			for (String ssPath : secondaryStorage.split(StringDecoder.decode(""))) {
				App.log(logTag,  StringDecoder.decode("")
						+ ssPath);
				// test for R/W access
				if (isWritable(ssPath)) {
					App.log(logTag,  StringDecoder.decode("")
							+ ssPath + StringDecoder.decode(""));
					// index counts only writable candidates, so keys are numbered 1, 2, and so on
					// with no gaps for rejected paths.
					index++;
					roots.put(
							String.format(StringDecoder.decode(""),
									index), ssPath);
				}
			}
		}

		// Fallback for KitKat and newer when no secondary root was added: app-specific directories
		// from getExternalFilesDirs, skipping null entries and any whose lower-cased path contains
		// the filtered substring.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && roots.size() == 1) {
			File[] storages = App.getInstance().getExternalFilesDirs(null);
			if (storages != null) {
				int index = 0;
				for (File storage : storages) {
					if (storage != null && !storage.getAbsolutePath().toLowerCase().contains(StringDecoder.decode(""))) {
						App.log(logTag,  StringDecoder.decode("")
								+ storage.getAbsolutePath());
						index++;
						roots.put(
								String.format(StringDecoder.decode(""),
										index), storage.getAbsolutePath());
					}
				}
			}
		}
		return roots;
	}

	/**
	 * Creates the given directory if it does not exist yet
	 */
	private boolean createDirectory(String path) {
        // An existing path returns false just like a failed mkdir, so callers cannot tell the two
        // apart.
        File temp = new File(path);
        if (!temp.exists()) {
            if(temp.mkdir()) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

	/**
	 * Utility function to list sub-folders (names) of given
	 * folder
	 */
	private List<String> listSubfolders(String path) {
		// A missing path or a non-directory yields an empty list.
		List<String> folders = new ArrayList<String>();
		try {
			File currentPath = new File(path);
			if (!currentPath.exists() || !currentPath.isDirectory())
				return folders;

			// Hidden folders are skipped; if listFiles returns null, the resulting exception is
			// swallowed below and the list stays as collected so far.
			for (File folder : currentPath.listFiles()) {
				if (folder.isDirectory() && !folder.isHidden())
					folders.add(folder.getName());
			}
		} catch (Exception e) {
			// that's ok
		}

		// String.compareTo ordering is case-sensitive: Zeta sorts before alpha because uppercase
		// letters come first.
		Collections.sort(folders, new Comparator<String>() {

			@Override
			public int compare(String lhs, String rhs) {
				return lhs.compareTo(rhs);
			}
		});

		return folders;
	}
	 /**
	  * Replaces the list contents with root labels (map keys) in map iteration order and resets
	  * the path display; used when the dialog opens and when leaving a storage root.
	  */
	 private void showRoots() {
         List<String> newFolders = new ArrayList<String>();
         
         Iterator<Entry<String, String>> i = storageRoots.entrySet().iterator();
		
         while (i.hasNext()) {
			Entry<String, String> entry = i.next();
			String name = entry.getKey();
			newFolders.add(name);
		}
         
         folderNames.clear();
         folderNames.addAll(newFolders);
         pathView.setText(StringDecoder.decode(""));
         folderAdapter.notifyDataSetChanged();
	 }
	 
	 /**
	  * Fills the list with the visible sub-folders of currentPath and shows that path; clear and
	  * addAll keep the adapter's list instance.
	  */
	 private void refreshFolders() {
		    folderNames.clear();
		    folderNames.addAll(listSubfolders(currentPath));
		    pathView.setText(currentPath);
		    folderAdapter.notifyDataSetChanged();
	 }
	/**
	 * Checks whether a file can be created in the given path
	 */
	private static boolean isWritable(String path) {
		// Probes by creating a file under path; a leftover probe is removed first, and a failed
		// removal counts as not writable.
		File tmp = new File(path + StringDecoder.decode(""));
		if (tmp.exists() && !tmp.delete())
			return false;

		try {
			boolean created = tmp.createNewFile();
			// The probe is deleted only if this call created it; the result of that delete is
			// ignored.
			if (created) {
				// clean up the test file
				tmp.delete();
			}
			return created;
		} catch (IOException ioe) {
			App.log(logTag, path  +  StringDecoder.decode("")
					+ ioe.getMessage());
			return false;
		}
	}

	/**
	 * For a root label returns its path; any other string, including a path, comes back unchanged,
	 * and null yields a fixed decoded string.
	 */
	public String displayName(String path) {
		if (path == null)
			return StringDecoder.decode("");

		return storageRoots.get(path) != null ? storageRoots.get(path) : path;
	}

	/**
	 * Displays the selector
	 */
	public void openChooser() {
		// Resets to the root level and seeds folderNames with root paths before the dialog exists;
		// showFolderDialog then swaps them for root labels.
		currentPath=StringDecoder.decode("");
        List<String> newFolders = new ArrayList<String>();
        
        Iterator<Entry<String, String>> i = storageRoots.entrySet().iterator();
		
        while (i.hasNext()) {
			Entry<String, String> entry = i.next();
			newFolders.add(entry.getValue());
		}
		folderNames= newFolders;
		
		// Resolves the tapped entry through displayName, so a root label turns into its path, then
		// descends into it.
		AdapterView.OnItemClickListener l=new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String selectedFolderName = FolderPicker.this.displayName(folderAdapter.getItem(position));
				// An entry inside this app's package storage triggers a warning dialog, but
				// navigation still goes ahead.
				if (selectedFolderName.contains(App.getInstance().getPackageName())) {
					 // warn when the folder lies inside the app's own storage
					 SdCardWarnDialog d=new SdCardWarnDialog(context);
					 d.show();
				}
				currentPath=new File(currentPath, selectedFolderName).getPath();
				refreshFolders();
			}
			
		};
		
		showFolderDialog(currentPath, newFolders,  l);
	
		
	}

	

	/**
	 * Takes effect only for dialogs built after this call.
	 */
	public void setShowCreateButton(boolean visible) {
		showCreateButton=visible;
	}


}
