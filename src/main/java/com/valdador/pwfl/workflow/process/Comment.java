/*
 * Data of one process comment: its process and activity, the user, a timestamp held as a long, and
 * the text; CommentService saves it with Hibernate.
 */
package com.valdador.pwfl.workflow.process;

/**
 * A comment recorded on a process, shown with its history.
 */
public class Comment {

	/**
	 * Has a getter but no setter here.
	 */
	private Long id;
	private String processId;
	private String activityId;
	private String userId;
	/**
	 * Primitive, so it reads 0 until set.
	 */
	private long timestamp;
	private String comment;

	public Long getId() {
		return id;
	}

	public String getProcessId() {
		return processId;
	}

	public void setProcessId(String processId) {
		this.processId = processId;
	}

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
