/*
 * Test chooser that echoes its inputs in one row, so tests can see which criteria, custom keys and
 * page arguments reached it.
 */
package com.talrarex.servlet;

import com.talrarex.util.form.datachooser.DataChooser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Gives one row holding the criteria and the custom keys it was asked with.
 */
public class EchoDataChooser implements DataChooser {

	@Override
	public int getDataChooserResultSize(Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		// The total is the number of criteria.
		return mCriteria.size();
	}

	@Override
	public List<Map<String, String>> getDataChooserResult(int start, int limit, String sOrderProperty, String sOrder,
			Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		Map<String, String> row = new HashMap<String, String>(mCriteria);
		// Custom keys overwrite criteria of the same name.
		row.putAll(mCustomKeys);
		// Page arguments as start/limit/property/order, e.g. "0/10/unit/DESC".
		row.put("page", start + "/" + limit + "/" + sOrderProperty + "/" + sOrder);
		return List.of(row);
	}
}
