package com.norrolix.dbca.task;

/**
 * One step of a progress dialog. Status: 1 executing, 2 waiting, 3 finished.
 */
public class TaskItem {

	private final String name;

	private volatile int status = 2;

	public TaskItem(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public String toString() {
		return name;
	}
}
