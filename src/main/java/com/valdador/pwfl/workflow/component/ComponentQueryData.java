package com.valdador.pwfl.workflow.component;

import com.valdador.pwfl.search.Pagination;

/**
 * What a component is asked for: the page of rows and the text typed in it.
 */
public class ComponentQueryData {

	private final Pagination pagination;
	private final String query;

	public ComponentQueryData(Pagination pagination, String query) {
		this.pagination = pagination;
		// query may be null; DataChooserEvaluator then adds no query criterion.
		this.query = query;
	}

	public Pagination getPagination() {
		return pagination;
	}

	public String getQuery() {
		return query;
	}
}
