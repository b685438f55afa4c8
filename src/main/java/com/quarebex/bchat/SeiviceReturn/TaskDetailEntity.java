/*
 * Pairs a reply id with a QxTaskDetailEntity as its result.
 */
package com.quarebex.bchat.SeiviceReturn;

import java.io.Serializable;

public class TaskDetailEntity implements Serializable{
	public String id;

	public QxTaskDetailEntity result;
}
