/*
 * Plain bean that Gson turns to and from JSON by field name, so renaming a field breaks drafts
 * already saved.
 */
package com.quarebex.bchat.SeiviceReturn;

import java.util.List;

/**
 * The saved draft of a task progress entry (Gson).
 */
public class TaskAddScheduleEntity {

	private String content;
	/**
	 * Keep this spelling: it is the JSON key of stored drafts.
	 */
	private String vedioUrl;
	private int voiceTime;
	/**
	 * Null until set, unlike the lists of WorkScheduleDetailEntity, so check it before iterating.
	 */
	private List<String> picUrls;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getVedioUrl() {
		return vedioUrl;
	}

	public void setVedioUrl(String vedioUrl) {
		this.vedioUrl = vedioUrl;
	}

	public int getVoiceTime() {
		return voiceTime;
	}

	public void setVoiceTime(int voiceTime) {
		this.voiceTime = voiceTime;
	}

	public List<String> getPicUrls() {
		return picUrls;
	}

	public void setPicUrls(List<String> picUrls) {
		this.picUrls = picUrls;
	}

}
