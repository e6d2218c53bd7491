/*
 * Payload for an ExtJS store: the total count, the reader metadata and one page of records. It is
 * filled through its setters and, having no getters, is read only by Gson.
 */
package com.talrarex.util.json.extjs.objects;

import java.util.List;
import java.util.Map;

public class JsonStore {

	private int total;
	private MetaData metaData;
	private List<Map<String, String>> records;

	public void setTotal(int total) {
		this.total = total;
	}

	public void setMetaData(MetaData metaData) {
		this.metaData = metaData;
	}

	public void setRecords(List<Map<String, String>> records) {
		this.records = records;
	}
}
