/*
 * Search query for activities that hands the user and search variables unchanged to
 * ProcessSearchQuery.
 */
package com.valdador.pwfl.workflow.search;

import com.talrarex.struts.form.AdvanceVariableForm;

public class ActivitySearchQuery extends ProcessSearchQuery {

    public ActivitySearchQuery(String user, AdvanceVariableForm[] searchVariables) {
        super(user, searchVariables);
    }

}
