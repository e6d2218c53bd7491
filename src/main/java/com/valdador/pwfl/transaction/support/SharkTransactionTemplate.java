/*
 * Runs a callback inside a transaction from the Hibernate transaction manager; the default
 * definition joins an open transaction or starts a new one.
 */
package com.valdador.pwfl.transaction.support;

import com.valdador.pwfl.transaction.TransactionManagerFactory;

import org.enhydra.shark.api.SharkTransaction;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

/**
 * Runs a callback with an engine transaction, inside the current Spring transaction or a new one.
 */
public class SharkTransactionTemplate {

	public void execute(SharkTransactionCallbackWithoutResult callback) throws Exception {
		PlatformTransactionManager transactionManager = TransactionManagerFactory.getHibernateTransactionManager();
		TransactionStatus status = transactionManager.getTransaction(new DefaultTransactionDefinition());
		try {
			// A new SharkTransaction object is built for each call.
			callback.doInSharkTransactionWithoutResult(new SharkTransaction(), status);
		} catch (Exception e) {
			// Rolls back before rethrowing, so a failed callback never reaches the commit below.
			transactionManager.rollback(status);
			throw e;
		}
		transactionManager.commit(status);
	}
}
