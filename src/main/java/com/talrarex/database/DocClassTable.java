package com.talrarex.database;

/**
 * A document class, of which callers need the id.
 */
public class DocClassTable {

	/**
	 * Holds only the id; getDocClassByName builds it from the id column.
	 */
	private final Long id;

	public DocClassTable(Long id) {
		this.id = id;
	}

	public Long getId() {
		return id;
	}
}
