package com.talrarex.database;

/**
 * One process type: a process definition id.
 */
public class ProcessTypesTable {

	/**
	 * The third part of a package#version#id definition name.
	 */
	private final String sProcessTypeName;

	public ProcessTypesTable(String sProcessTypeName) {
		this.sProcessTypeName = sProcessTypeName;
	}

	public String getSProcessTypeName() {
		return sProcessTypeName;
	}
}
