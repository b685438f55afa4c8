/*
 * Response subtype holding a list of offline-message check entries, which starts empty rather than
 * null.
 */
package com.brinofen.phone.core.voice.model.im;

import com.brinofen.phone.core.voice.model.Response;

import java.util.ArrayList;

public class OfflineMsgCount extends Response {

    private static final long serialVersionUID = 1L;
    public ArrayList<CheckVoipOfflineMsg> mCheckVoipOfflineMsg = new ArrayList<CheckVoipOfflineMsg>();

}
