/*
 * Lets the user pick a file by browsing folders, starting at the external storage root.
 * showDirectory rebuilds the shared files list for one folder and refreshes FileAdapter. Both the
 * adapter and onFileClick consult hasUpLevel(). When it is true, row 0 is the up-level entry and
 * every other row is one ahead of its index in files. Tapping a file returns its name and absolute
 * path as the result and finishes the activity.
 */
package com.quarebex.bchat.Message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarebex.bchat.Message.model.SDCardFile;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 选择本地文件: 从存储卡根目录开始逐级浏览 (隐藏文件不显示), 点文件夹进入, 点返回或"上一级"
 * 回到上一级, 点文件后以 file_name / file_url 返回 (RESULT_OK).
 */
public class FileBrowserActivity extends ParentActivity {

	/**
	 * The up-level row and the back key never climb above this folder.
	 */
	private File root;
	/**
	 * The folder on screen; onFileClick resolves a tapped entry against it.
	 */
	private File current;
	private ListView fileLv;
	private TextView pathTv;
	private FileAdapter adapter;
	/**
	 * Holds the entries of current, folders first and then files. Only showDirectory fills it, and
	 * FileAdapter reads it.
	 */
	private List<SDCardFile> files = new ArrayList<SDCardFile>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_browser);
		pathTv = (TextView) findViewById(R.id.file_browser_path_tv);
		fileLv = (ListView) findViewById(R.id.file_browser_lv);
		adapter = new FileAdapter(this);
		fileLv.setAdapter(adapter);
		fileLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onFileClick(position);
			}
		});
		root = Environment.getExternalStorageDirectory();
		showDirectory(root);
	}

	/** 行 0 在子目录里是"上一级" */
	private boolean hasUpLevel() {
		// False at root, and also for a folder with no parent. In those cases no up row is shown
		// and back closes the screen.
		return current != null && !current.equals(root) && current.getParentFile() != null;
	}

	private void showDirectory(File dir) {
		current = dir;
		pathTv.setText(dir.getAbsolutePath());
		List<SDCardFile> dirs = new ArrayList<SDCardFile>();
		List<SDCardFile> plainFiles = new ArrayList<SDCardFile>();
		// listFiles returns null when the folder cannot be read, and then the list is shown empty.
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				SDCardFile sdCardFile = new SDCardFile();
				sdCardFile.fileName = child.getName();
				sdCardFile.isDirectory = child.isDirectory();
				// Hidden entries are skipped before an icon is loaded for them.
				if (sdCardFile.isHidden()) {
					continue;
				}
				if (sdCardFile.isDirectory()) {
					sdCardFile.drawable = getResources().getDrawable(R.drawable.files_icon);
					dirs.add(sdCardFile);
				} else {
					sdCardFile.drawable = getResources().getDrawable(R.drawable.file_unkonw_icon);
					plainFiles.add(sdCardFile);
				}
			}
		}
		// 文件夹在前, 各自按名称排序
		Collections.sort(dirs);
		Collections.sort(plainFiles);
		// The list is cleared and refilled in place, so the adapter keeps reading the same list
		// object.
		files.clear();
		files.addAll(dirs);
		files.addAll(plainFiles);
		adapter.notifyDataSetChanged();
		// Each new folder opens scrolled to its first row.
		fileLv.setSelection(0);
	}

	private void onFileClick(int position) {
		// Example: inside a subfolder holding files a and b, position 2 becomes index 1 (b), and
		// position 0 goes up one level.
		if (hasUpLevel()) {
			if (position == 0) {
				showDirectory(current.getParentFile());
				return;
			}
			position--;
		}
		SDCardFile sdCardFile = files.get(position);
		// The full path is rebuilt from current, because each entry keeps only its name.
		File file = new File(current, sdCardFile.fileName);
		if (sdCardFile.isDirectory()) {
			showDirectory(file);
		} else {
			Intent intent = new Intent();
			intent.putExtra("file_name", file.getName());
			intent.putExtra("file_url", file.getAbsolutePath());
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Inside a subfolder, back goes up one level; at root, the default back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && hasUpLevel()) {
			showDirectory(current.getParentFile());
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void OnClickTopLeft(View v) {
		finish();
	}

	class FileAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		FileAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// One extra row is counted for the up-level entry whenever hasUpLevel() is true.
			return files.size() + (hasUpLevel() ? 1 : 0);
		}

		@Override
		public Object getItem(int position) {
			if (hasUpLevel()) {
				// A null item marks the up-level row, and getView checks for it.
				return position == 0 ? null : files.get(position - 1);
			}
			return files.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.file_browser_item, parent, false);
				holder = new ViewHolder();
				holder.iconIv = (ImageView) convertView.findViewById(R.id.file_browser_item_icon_iv);
				holder.nameTv = (TextView) convertView.findViewById(R.id.file_browser_item_name_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			SDCardFile sdCardFile = (SDCardFile) getItem(position);
			if (sdCardFile == null) {
				holder.iconIv.setImageResource(R.drawable.file_browser_uplevel);
				holder.nameTv.setText(R.string.file_browser_uplevel);
			} else {
				holder.iconIv.setImageDrawable(sdCardFile.drawable);
				holder.nameTv.setText(sdCardFile.fileName);
			}
			return convertView;
		}

		class ViewHolder {
			ImageView iconIv;
			TextView nameTv;
		}
	}
}
