/*
 * Serializable record of one interaction on a task by a user. It holds text, optional picture,
 * file, video and voice URLs, a verification flag, a delay deadline, a type and a time. Every
 * field starts null, so Long fields must be checked before unboxing.
 */
package com.quarebex.bchat.SeiviceReturn;

import java.io.Serializable;

public class QxTaskInteraction implements Serializable {
	public Long taskId;
	
	public String content;

    public String picUrl;
    
    public String fileUrl;
    
    public String vedioUrl;
    
    public String voiceUrl;
    
    public Long userId;
    
    public Long interactionId;
    
    public String isVerified;
    
    public Long delayDeadline;
    
    public String type;
    
    public Long time;
    
    public Long ownerUserid;
    
    public String userName;
	
}
