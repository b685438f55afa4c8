package com.brinofen.phone.core.voice.model.im;

import java.io.Serializable;

/**
 * One offline instant message of an OfflineMsg reply.
 */
public class InstanceMsg implements Serializable {

	private static final long serialVersionUID = 1L;
	public String msgId;
	public String sender;
	public String receiver;
	public String dateCreated;
	public String msgContent;
	public String userData;
}
