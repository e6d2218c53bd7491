/*
 * Gives the QueryExecutor bean from the context that SpringContext holds.
 */
package com.valdador.pwfl.util;

public class ComponentFactory {

	public static QueryExecutor getQueryExecutor() {
		return SpringContext.getBean(QueryExecutor.class);
	}
}
