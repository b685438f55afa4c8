/*
 * Declares a single callback that receives one int status code.
 */
package com.quarebex.bchat.Interfaces;

/**
 * 通用带有返回值的回调函数
 *
 */
public interface CommonCallbackwithStatusListener {
	public void callBack(int statuscode);
}
