/*
 * Declares a detail callback that takes an int flag and a read-update notice that takes no
 * arguments.
 */
package com.quarebex.bchat.Interfaces;

public interface TaskDetailInterFaces {
	
	public void taskDetailIble(int flag);
	
	/**
	 * 更新TAsk条目已读
	 */
	public void updateReadIble();
}
