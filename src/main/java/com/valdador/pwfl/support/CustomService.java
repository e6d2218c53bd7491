package com.valdador.pwfl.support;

import com.valdador.pwfl.transaction.TransactionManagerFactory;

import java.util.List;

import org.hibernate.criterion.DetachedCriteria;

/**
 * Queries on one mapped entity type T, whose id is of type ID.
 */
public class CustomService<T, ID> {

	@SuppressWarnings("unchecked")
	public List<T> findByCriteria(DetachedCriteria criteria) {
		// The detached criteria is bound to the current session for this call only.
		return TransactionManagerFactory.doInSession(session -> criteria.getExecutableCriteria(session).list());
	}
}
