package com.valdador.pwfl.workflow.search;

import com.talrarex.struts.form.AdvanceVariableForm;

/**
 * A search over processes: the user who searches and the variables searched for.
 */
public class ProcessSearchQuery {

	private final String user;
	private final AdvanceVariableForm[] searchVariables;

	public ProcessSearchQuery(String user, AdvanceVariableForm[] searchVariables) {
		this.user = user;
		// The array is kept as passed, so later changes by the caller show here.
		this.searchVariables = searchVariables;
	}

	public String getUser() {
		return user;
	}

	public AdvanceVariableForm[] getSearchVariables() {
		return searchVariables;
	}
}
