package com.valdador.pwfl.administration.structure;

/**
 * A role of the organisation, to which the participants of process definitions are mapped.
 */
public class Role {

	private Long id;
	/**
	 * There is no getter for name; only the id is read here.
	 */
	private String name;

	public Long getId() {
		return id;
	}
}
