/*
 * Saves a new Comment with Hibernate, in the open transaction or in a new one.
 */
package com.valdador.pwfl.workflow.process;

import com.valdador.pwfl.transaction.TransactionManagerFactory;

public class CommentService {

	public void createComment(Comment comment) {
		TransactionManagerFactory.doInSession(session -> session.save(comment));
	}
}
