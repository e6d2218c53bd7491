/*
 * Work that SharkTransactionTemplate runs with an engine transaction and the Spring status; an
 * exception it throws rolls the transaction back.
 */
package com.valdador.pwfl.transaction.support;

import org.enhydra.shark.api.SharkTransaction;
import org.springframework.transaction.TransactionStatus;

public abstract class SharkTransactionCallbackWithoutResult {

	public abstract void doInSharkTransactionWithoutResult(SharkTransaction sharkTx, TransactionStatus status) throws Exception;
}
