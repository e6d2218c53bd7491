package com.talrarex.system.scheduler.tasks.internal;

/**
 * A batch of processes whose contexts could not be moved to another version.
 */
public class UpdateContextException extends RuntimeException {

	/**
	 * Unchecked, so it passes through callers without a throws clause.
	 */
	public UpdateContextException(String message, Throwable cause) {
		super(message, cause);
	}
}
