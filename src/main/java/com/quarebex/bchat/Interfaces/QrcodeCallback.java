/*
 * Declares a single callback that delivers a QrcodeEntity to its listener.
 */
package com.quarebex.bchat.Interfaces;

import com.quarebex.bchat.SeiviceReturn.QrcodeEntity;

public interface QrcodeCallback {
	public void qrcodeCallback(QrcodeEntity qrcodeEntity);
}
