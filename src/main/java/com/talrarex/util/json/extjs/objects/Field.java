package com.talrarex.util.json.extjs.objects;

import com.talrarex.util.json.extjs.types.FieldType;

/**
 * One field of an ExtJS store; the settings left null are not written.
 */
public class Field {

	/**
	 * Gson writes these fields under their Java names, so renaming one changes the JSON the ExtJS
	 * reader receives.
	 */
	private final String name;
	private final FieldType type;
	private final String mapping;
	private final String dateFormat;
	private final String sortType;
	private final String defaultValue;

	public Field(String name, FieldType type, String mapping, String dateFormat, String sortType, String defaultValue) {
		this.name = name;
		this.type = type;
		this.mapping = mapping;
		this.dateFormat = dateFormat;
		this.sortType = sortType;
		this.defaultValue = defaultValue;
	}
}
