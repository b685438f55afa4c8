/*
 * Declares a generic callback that returns a list of T together with a boolean flag.
 */
package com.quarebex.bchat.Interfaces;

import java.util.List;

public interface WorkSignDetailCallBack<T> {
	public void CallBack(List<T> dayLists, boolean flag);
}
