package com.talrarex.util.json.extjs.objects;

/**
 * What an ExtJS reader needs to read the store: where the records and the total stand, the fields,
 * the sort and the id property.
 */
public class MetaData {

	/**
	 * These must stay equal to JsonStore's field names, records and total, which the reader looks
	 * up.
	 */
	private final String root = "records";
	private final String totalProperty = "total";
	private final SortInfo sortInfo;
	private final Field[] fields;
	private final String idProperty;

	public MetaData(SortInfo sortInfo, Field[] fields, String idProperty) {
		this.sortInfo = sortInfo;
		this.fields = fields;
		this.idProperty = idProperty;
	}
}
