package com.brinofen.phone.core.voice.model;

import java.io.Serializable;

/**
 * Base of the voice/IM REST replies: the status code and message the server returns.
 */
public class Response implements Serializable {

	private static final long serialVersionUID = 1L;
	public String statusCode;
	public String statusMsg;
}
