/*
 * Declares a single callback that takes no arguments and returns nothing.
 */
package com.quarebex.bchat.Interfaces;

/**
 * 通用的回调函数结构体
 *
 */
public interface CommonCallbackListener {
	public void callBack();
}
