/*
 * Holds three values for one picture being sent: the saved file name, the source path and a GIF
 * flag. They are set through the constructor or the setters.
 */
package com.quarebex.bchat.Message.InitSdk;

/**
 * A picture prepared for sending: bigImgPath is the file name inside
 * FileUtils.getImagePathName().
 */
public class ImgInfo {
	private String bigImgPath;
	private String srcPath;
	/**
	 * The accessors for this flag are named isGif and setGif.
	 */
	private boolean isGif;

	public ImgInfo() {
	}

	public ImgInfo(String bigImgPath, String srcPath, boolean isGif) {
		this.bigImgPath = bigImgPath;
		this.srcPath = srcPath;
		this.isGif = isGif;
	}

	public String getBigImgPath() {
		return bigImgPath;
	}

	public void setBigImgPath(String bigImgPath) {
		this.bigImgPath = bigImgPath;
	}

	public String getSrcPath() {
		return srcPath;
	}

	public void setSrcPath(String srcPath) {
		this.srcPath = srcPath;
	}

	public boolean isGif() {
		return isGif;
	}

	public void setGif(boolean isGif) {
		this.isGif = isGif;
	}
}
