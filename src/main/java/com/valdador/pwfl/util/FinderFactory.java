/*
 * Static getters for finder beans in the context that SpringContext holds; each call looks the
 * bean up again, so SpringContext must be set first.
 */
package com.valdador.pwfl.util;

import com.valdador.pwfl.administration.structure.OrganizationalUnitFinder;
import com.valdador.pwfl.administration.user.UserFinder;
import com.valdador.pwfl.search.sql.SQLFinder;

public class FinderFactory {

	public static SQLFinder getSQLFinder() {
		return SpringContext.getBean(SQLFinder.class);
	}

	public static UserFinder getUserFinder() {
		return SpringContext.getBean(UserFinder.class);
	}

	public static OrganizationalUnitFinder getOrganizationalUnitFinder() {
		return SpringContext.getBean(OrganizationalUnitFinder.class);
	}
}
