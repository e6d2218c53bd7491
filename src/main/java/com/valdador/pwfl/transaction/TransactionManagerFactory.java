package com.valdador.pwfl.transaction;

import com.valdador.pwfl.util.SpringContext;

import java.util.function.Function;

import org.hibernate.Session;
import org.springframework.orm.hibernate5.HibernateTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

public class TransactionManagerFactory {

	/**
	 * Looked up on every call, so SpringContext must already hold the context.
	 */
	public static HibernateTransactionManager getHibernateTransactionManager() {
		return SpringContext.getBean(HibernateTransactionManager.class);
	}

	/**
	 * Runs the work with the session of the open transaction, or in a transaction of its own.
	 */
	public static <T> T doInSession(Function<Session, T> work) {
		HibernateTransactionManager transactionManager = getHibernateTransactionManager();
		// The template's default propagation joins a running transaction or starts one, commits on
		// return and rolls back on a runtime exception.
		return new TransactionTemplate(transactionManager)
				.execute(status -> work.apply(transactionManager.getSessionFactory().getCurrentSession()));
	}
}
