/*
 * Stand-in for com.yuntongxun.ecsdk.im.ECFileMessageBody of the Yuntongxun ECSDK (closed, not
 * served): a file attached to a message. localUrl is the file on this device; remoteUrl where the
 * cloud keeps it (the in-process cloud keeps the sender's file path).
 */
package com.yuntongxun.ecsdk.im;

import com.yuntongxun.ecsdk.ECMessageBody;

import java.io.File;

public class ECFileMessageBody extends ECMessageBody {

	private String fileName;
	private String localUrl;
	private String remoteUrl;
	private long length;

	public ECFileMessageBody() {
	}

	public ECFileMessageBody(File file) {
		if (file != null) {
			this.fileName = file.getName();
			this.localUrl = file.getAbsolutePath();
			this.length = file.length();
		}
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}

	public void setRemoteUrl(String remoteUrl) {
		this.remoteUrl = remoteUrl;
	}

	public long getLength() {
		return length;
	}

	public void setLength(long length) {
		this.length = length;
	}
}
