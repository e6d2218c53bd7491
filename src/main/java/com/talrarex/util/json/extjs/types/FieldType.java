package com.talrarex.util.json.extjs.types;

import com.google.gson.annotations.SerializedName;

/**
 * The type of an ExtJS store field, written as ExtJS names it.
 */
public enum FieldType {
	/**
	 * Gson writes the lowercase name 'string', the type name ExtJS uses.
	 */
	@SerializedName("string")
	STRING
}
