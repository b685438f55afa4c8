package com.quarebex.bchat.widget.choosepic;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片文件夹：文件夹名与其中图片的路径（新的在前）
 */
public class FileTraversal {

	// 文件夹名
	public String filename;
	// 文件夹中的图片路径
	public List<String> filecontent = new ArrayList<String>();

}
