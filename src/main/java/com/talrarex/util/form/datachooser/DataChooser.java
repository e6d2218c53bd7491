package com.talrarex.util.form.datachooser;

import java.util.List;
import java.util.Map;

/**
 * The rows that a form's data chooser offers, a page at a time, for the criteria and the custom
 * keys that the form sends.
 */
public interface DataChooser {

	int getDataChooserResultSize(Map<String, String> mCriteria, Map<String, String> mCustomKeys);

	/**
	 * start and limit page through the rows that getDataChooserResultSize counts for the same
	 * criteria and keys.
	 */
	List<Map<String, String>> getDataChooserResult(int start, int limit, String sOrderProperty, String sOrder,
			Map<String, String> mCriteria, Map<String, String> mCustomKeys);
}
