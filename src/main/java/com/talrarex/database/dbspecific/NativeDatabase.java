package com.talrarex.database.dbspecific;

public class NativeDatabase {

	/**
	 * The column that holds the object id in the engine's tables.
	 */
	public static String getSharkObjectIdColumnName() {
		// Always the same name, whatever database the program connects to.
		return "oid";
	}
}
