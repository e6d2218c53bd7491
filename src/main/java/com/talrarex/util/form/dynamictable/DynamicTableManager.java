package com.talrarex.util.form.dynamictable;

import java.util.HashMap;
import java.util.Map;

public class DynamicTableManager {

	/**
	 * Each column's values joined with ";", under the column's variable id.
	 */
	public static Map<String, Object> convertColumnsToActivityContext(Map<String, String[]> columns) {
		Map<String, Object> context = new HashMap<String, Object>();
		for (Map.Entry<String, String[]> column : columns.entrySet()) {
			// A column v1 holding a, b and c gives 'a;b;c'; an empty array gives ''.
			context.put(column.getKey(), String.join(";", column.getValue()));
		}
		return context;
	}
}
