/*
 * Reads image file paths from the external MediaStore, newest modification time first, and drops
 * rows whose path is null or is not an existing file. Both public methods start from that one
 * query. One cuts the list to a count; the other groups it by parent folder, keeping folders in
 * first-seen order.
 */
package com.quarebex.bchat.widget.choosepic;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 本地图片查询：读取系统媒体库中的图片，新的在前
 */
public class Util {

	private Context context;

	public Util(Context context) {
		this.context = context;
	}

	/**
	 * 最新的number张本地图片（媒体库里已不存在的文件跳过）
	 */
	public List<File> LocalImgFileListForNumber(int number) {
		List<File> list = new ArrayList<File>();
		for (String path : localImgPaths()) {
			// Checked before adding, so a number of zero or less gives an empty list.
			if (list.size() >= number) {
				break;
			}
			list.add(new File(path));
		}
		return list;
	}

	/**
	 * 按文件夹分组的本地图片，文件夹按其中最新图片的先后排列
	 */
	public List<FileTraversal> LocalImgFileList() {
		// Insertion order is kept, so folders appear in the order their newest image was met in
		// the newest-first scan.
		LinkedHashMap<String, FileTraversal> folders = new LinkedHashMap<String, FileTraversal>();
		for (String path : localImgPaths()) {
			File parent = new File(path).getParentFile();
			// A path with no parent directory is grouped under "/".
			String folderPath = parent == null ? "/" : parent.getAbsolutePath();
			FileTraversal folder = folders.get(folderPath);
			if (folder == null) {
				folder = new FileTraversal();
				folder.filename = parent == null ? "/" : parent.getName();
				folders.put(folderPath, folder);
			}
			folder.filecontent.add(path);
		}
		return new ArrayList<FileTraversal>(folders.values());
	}

	/**
	 * 媒体库中全部图片的路径，按修改时间从新到旧
	 */
	private List<String> localImgPaths() {
		List<String> paths = new ArrayList<String>();
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA }, null, null,
					MediaStore.Images.Media.DATE_MODIFIED + " DESC");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String path = cursor.getString(0);
					if (path != null && new File(path).isFile()) {
						paths.add(path);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return paths;
	}
}
