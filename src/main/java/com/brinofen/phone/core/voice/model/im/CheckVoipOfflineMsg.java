package com.brinofen.phone.core.voice.model.im;

import java.io.Serializable;

/**
 * The number of offline messages waiting for one voip account (OfflineMsgCount reply).
 */
public class CheckVoipOfflineMsg implements Serializable {

	private static final long serialVersionUID = 1L;
	public String voipAccount;
	public int count;
}
