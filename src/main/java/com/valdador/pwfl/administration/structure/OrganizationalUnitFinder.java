/*
 * Looks up one organisational unit by symbol with HQL, fetch-joining the requested associations so
 * that they load in the same query.
 */
package com.valdador.pwfl.administration.structure;

import com.valdador.pwfl.transaction.TransactionManagerFactory;

public class OrganizationalUnitFinder {

	/**
	 * The unit with the symbol, with the named associations loaded, or null.
	 */
	public OrganizationalUnit findBySymbol(String symbol, String[] associationsToLoad) {
		// The distinct removes the repeats of the unit that a fetch join over a collection such as
		// subOus would produce.
		StringBuilder hql = new StringBuilder("select distinct ou from OrganizationalUnit ou");
		for (String association : associationsToLoad) {
			// Each name must be a mapped association of OrganizationalUnit, such as subOus. An
			// empty array loads none.
			hql.append(" left join fetch ou.").append(association);
		}
		hql.append(" where ou.symbol = :symbol");
		return TransactionManagerFactory.doInSession(session -> session
				.createQuery(hql.toString(), OrganizationalUnit.class).setParameter("symbol", symbol).uniqueResult());
	}
}
