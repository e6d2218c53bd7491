/*
 * The sort field and direction of an ExtJS store, fixed at construction and written out by Gson.
 */
package com.talrarex.util.json.extjs.objects;

public class SortInfo {

	private final String field;
	private final String direction;

	public SortInfo(String field, String direction) {
		this.field = field;
		this.direction = direction;
	}
}
