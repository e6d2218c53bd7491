package com.valdador.pwfl.workflow.variable;

/**
 * A workflow variable's value, which does not change.
 */
public class Variable {

	private final String id;
	private final Object value;

	/**
	 * Nothing is copied or checked; value may be null.
	 */
	public Variable(String id, Object value) {
		this.id = id;
		this.value = value;
	}

	public String getId() {
		return id;
	}

	public Object getValue() {
		return value;
	}
}
