/*
 * Plain holder for one lump sum task. The status is compared as text, so any value other than
 * "Received" counts as no longer open.
 */
package com.bridalor.data;

/**
 * A lump sum initiation task; status "Received" means still open.
 */
public class LumpSumTask {

	private String taskId;
	private String taskName;
	private String status;

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
