package com.valdador.pwfl.core.type;

/**
 * A type of workflow variable values, known by its id.
 */
public class Type<T> {

	private final String id;

	/**
	 * The id is the key that Types.get looks a type up by.
	 */
	public Type(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
