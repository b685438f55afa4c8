/*
 * Lets the user pick local images. It shows a list of folders first, then a grid of the images in
 * a chosen folder, where they can be checked. The folders are read from the media store on a
 * background thread and passed to the main thread through handler. Selections are stored by path
 * across folders, up to the "chatImage" limit. The confirm button returns them under "file" with
 * result code 10. Back in the grid returns to the folder list, and back in the list closes the
 * screen.
 */
package com.quarebex.bchat.widget.choosepic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 图片列表：先列出本地图片所在的文件夹，点开文件夹后在网格中勾选图片。
 * 传入 "chatImage"（本次最多可选张数）；确定后以结果码 10 返回 "file"（所选图片路径）。
 */
public class ImgFileListActivity extends ParentActivity {

	private ListView imgFileListLv;
	private GridView imgFileGridGv;
	private TextView imgFileTitleTv;
	private TextView imgFileSelectTv;
	// 文件夹列表
	private List<FileTraversal> folderList = new ArrayList<FileTraversal>();
	// 当前打开的文件夹
	private FileTraversal openFolder;
	// 已选图片路径（可跨文件夹）
	private ArrayList<String> selectList = new ArrayList<String>();
	// 本次最多可选张数
	private int maxNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.img_file_list_activity);
		// If the caller sets no limit, 9 is used.
		maxNumber = getIntent().getIntExtra("chatImage", 9);

		imgFileListLv = (ListView) findViewById(R.id.img_file_list_lv);
		imgFileGridGv = (GridView) findViewById(R.id.img_file_grid_gv);
		imgFileTitleTv = (TextView) findViewById(R.id.img_file_title_tv);
		imgFileSelectTv = (TextView) findViewById(R.id.img_file_select_tv);
		findViewById(R.id.img_file_back_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		imgFileSelectTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With nothing selected, the user gets a toast and the screen stays open.
				if (selectList.size() > 0) {
					Intent intent = new Intent();
					intent.putStringArrayListExtra("file", selectList);
					setResult(10, intent);
					finish();
				} else {
					MyToast(ImgFileListActivity.this, "请选择图片");
				}
			}
		});
		imgFileListLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list has no adapter until handler runs, so no clicks can arrive before
				// folderList is filled.
				showFolder(folderList.get(position));
			}
		});
		showFolderList();
		// 在线程中读取媒体库，读完后由 handler 显示
		new Thread() {
			public void run() {
				// Runs off the main thread. The Handler was created on the main thread, so
				// handleMessage runs there and can touch views.
				List<FileTraversal> list = new Util(ImgFileListActivity.this).LocalImgFileList();
				handler.sendMessage(handler.obtainMessage(0, list));
			}
		}.start();
	}

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// The loaded list replaces the empty initial one, and a new adapter shows it.
			folderList = (List<FileTraversal>) msg.obj;
			imgFileListLv.setAdapter(new FolderAdapter());
		}
	};

	// 显示文件夹列表
	private void showFolderList() {
		openFolder = null;
		imgFileTitleTv.setText("图片列表");
		imgFileListLv.setVisibility(View.VISIBLE);
		imgFileGridGv.setVisibility(View.GONE);
		updateSelectText();
	}

	// 显示一个文件夹中的图片，已选的保持勾选
	private void showFolder(final FileTraversal folder) {
		openFolder = folder;
		imgFileTitleTv.setText(folder.filename);
		ImgsAdapter imgsAdapter = new ImgsAdapter(this, folder.filecontent, new ImgsAdapter.OnItemClickClass() {
			@Override
			public void OnItemClick(View v, int Position, CheckBox checkBox, HashMap<Integer, Boolean> mSelectMap) {
				// A checked image is unchecked and removed. An unchecked one is added only while
				// under the limit; for example, with maxNumber 9 and 9 chosen, a tenth tap shows a
				// toast and returns before the map or the count text change.
				String path = folder.filecontent.get(Position);
				if (checkBox.isChecked()) {
					checkBox.setChecked(false);
					selectList.remove(path);
				} else if (selectList.size() < maxNumber) {
					checkBox.setChecked(true);
					selectList.add(path);
				} else {
					MyToast(ImgFileListActivity.this, "本次最多只能选择" + maxNumber + "张图片");
					return;
				}
				// Records the new state in the adapter's map so recycled grid cells show it.
				mSelectMap.put(Position, checkBox.isChecked());
				updateSelectText();
			}
		});
		// Marks images chosen on earlier visits to this folder, so reopening a folder keeps their
		// checks.
		for (int i = 0; i < folder.filecontent.size(); i++) {
			if (selectList.contains(folder.filecontent.get(i))) {
				imgsAdapter.getSelectMap().put(i, true);
			}
		}
		imgFileGridGv.setAdapter(imgsAdapter);
		imgFileListLv.setVisibility(View.GONE);
		imgFileGridGv.setVisibility(View.VISIBLE);
	}

	private void updateSelectText() {
		if (selectList.size() > 0) {
			// Shows the count on the confirm button, for example "确定（3张）" with three chosen.
			imgFileSelectTv.setText("确定（" + selectList.size() + "张）");
		} else {
			imgFileSelectTv.setText("确定");
		}
	}

	// 在图片网格中返回文件夹列表，否则关闭
	private void goBack() {
		// openFolder being non-null means the grid is showing.
		if (openFolder != null) {
			showFolderList();
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back in the grid returns to the folder list instead of closing; the selections are kept.
		if (keyCode == KeyEvent.KEYCODE_BACK && openFolder != null) {
			showFolderList();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 文件夹列表：第一张图片、文件夹名和张数
	class FolderAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return folderList.size();
		}

		@Override
		public FileTraversal getItem(int position) {
			return folderList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ImgFileListActivity.this).inflate(R.layout.img_file_list_item, parent, false);
			}
			FileTraversal folder = getItem(position);
			ImageView iv = (ImageView) convertView.findViewById(R.id.img_file_item_iv);
			TextView nameTv = (TextView) convertView.findViewById(R.id.img_file_item_name_tv);
			nameTv.setText(folder.filename + "（" + folder.filecontent.size() + "）");
			// An empty folder gets no thumbnail load.
			if (folder.filecontent.size() > 0) {
				ImageLoader.getInstance().displayImage("file://" + folder.filecontent.get(0), iv);
			}
			return convertView;
		}
	}
}
