package com.valdador.pwfl.util;

import com.valdador.pwfl.transaction.TransactionManagerFactory;

import org.hibernate.SQLQuery;

public class QueryExecutor {

	/**
	 * A native query on the session of the current transaction.
	 */
	@SuppressWarnings({ "deprecation", "rawtypes" })
	public SQLQuery createSQLQuery(String sql) {
		// Needs a transaction already bound to this thread; unlike doInSession, none is opened
		// here.
		return TransactionManagerFactory.getHibernateTransactionManager().getSessionFactory().getCurrentSession().createSQLQuery(sql);
	}
}
