/*
 * Response subtype carrying a batch of offline instance messages, the count still left to fetch
 * and a timestamp string.
 */
package com.brinofen.phone.core.voice.model.im;

import com.brinofen.phone.core.voice.model.Response;

import java.util.ArrayList;


public class OfflineMsg extends Response {

	private static final long serialVersionUID = 5289981169923558695L;
    public int remainCount;
    public ArrayList<InstanceMsg> instanceMsgs = new ArrayList<InstanceMsg>();
    public String timestamp;

}
