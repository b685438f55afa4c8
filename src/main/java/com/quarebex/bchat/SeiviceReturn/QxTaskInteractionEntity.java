/*
 * Serializable entry in a task's schedule list, holding the author, time, type, text, media URLs
 * and nested comments. Only taskComments is initialized. The other references start null and
 * voiceTime starts at 0.
 */
package com.quarebex.bchat.SeiviceReturn;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QxTaskInteractionEntity implements Serializable {
	public String isVerified ;
	
	public Long interactionId;
	public String vedioUrl;
	public Long ownerUserid;
	public List<QxDiscussEntity> taskComments= new ArrayList<QxDiscussEntity>();
	public Long discussTotalNumber;
	public String userIcon;
	public Long delayDeadline;
	
	
	public String userName;
	public Long userId;
	public Long taskId;
	public String type;
	public Long time;
	
	public  String content;
	public  String fileUrl;
	
	public  List<String> picUrl;
	public  String voiceUrl;
	public  int voiceTime;//语音时长

}
