package com.valdador.pwfl.workflow.form.datachooser;

import com.valdador.pwfl.search.Pagination;

import java.util.List;
import java.util.Map;

/**
 * The rows of one page that a data chooser gave, and the total it counts.
 */
public class DataChooserResult {

	private List<Map<String, String>> data;
	/**
	 * Until the evaluator sets them, data is null and total is zero.
	 */
	private int total;

	/**
	 * A result for the rows of the pagination, which the data chooser reads from the context.
	 */
	public DataChooserResult(Pagination pagination) {
	}

	public List<Map<String, String>> getData() {
		return data;
	}

	public void setData(List<Map<String, String>> data) {
		this.data = data;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
