/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.Platform (closed SDK). share() keeps the params
 * (getShared() lists them, oldest first) and reports ACTION_SHARE as completed to the listener set
 * with setPlatformActionListener. Share types as ShareActivity uses them: 1 text, 4 web page.
 */
package cn.sharesdk.framework;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Platform {

	public static final int SHARE_TEXT = 1;
	public static final int SHARE_WEBPAGE = 4;
	/** Action code of a share, as ShareActivity.actionToString names it. */
	public static final int ACTION_SHARE = 9;

	private final String name;
	private PlatformActionListener listener;
	private final List<ShareParams> shared = new ArrayList<ShareParams>();

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams params) {
		synchronized (shared) {
			shared.add(params);
		}
		if (listener != null) {
			listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
		}
	}

	/** What was shared through this platform, oldest first. */
	public List<ShareParams> getShared() {
		synchronized (shared) {
			return new ArrayList<ShareParams>(shared);
		}
	}

	public static class ShareParams {
		private String text;
		private String title;
		private int shareType;
		private String url;
		private String titleUrl;

		public ShareParams() {
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getText() {
			return text;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getTitle() {
			return title;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}

		public int getShareType() {
			return shareType;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getUrl() {
			return url;
		}

		public void setTitleUrl(String titleUrl) {
			this.titleUrl = titleUrl;
		}

		public String getTitleUrl() {
			return titleUrl;
		}
	}
}
