package com.talrarex.database;

/**
 * A document template, of which callers need the id.
 */
public class DocumentTemplateTable {

	/**
	 * Holds only the id; getDocumentTemplateByName builds it from the id column.
	 */
	private final Long id;

	public DocumentTemplateTable(Long id) {
		this.id = id;
	}

	public Long getId() {
		return id;
	}
}
