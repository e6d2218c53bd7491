/*
 * Runs the native query that an SQLBuilder describes, in the open transaction or in a new one.
 */
package com.valdador.pwfl.search.sql;

import com.valdador.pwfl.transaction.TransactionManagerFactory;

import java.util.List;
import java.util.Map;

import org.hibernate.query.NativeQuery;
import org.hibernate.transform.AliasToEntityMapResultTransformer;

public class SQLFinder {

	/**
	 * The rows of the builder's query, each a map of the builder's scalars by alias.
	 */
	@SuppressWarnings({ "unchecked", "deprecation" })
	public List<Map<String, Object>> find(SQLBuilder builder) {
		return TransactionManagerFactory.doInSession(session -> {
			NativeQuery<?> query = session.createNativeQuery(builder.getQuery());
			// Parameters and scalars are applied in the order the builder received them.
			builder.getParameters().forEach(query::setParameter);
			builder.getScalars().forEach(query::addScalar);
			// Each row becomes a map from alias to value instead of an Object array.
			query.setResultTransformer(AliasToEntityMapResultTransformer.INSTANCE);
			return (List<Map<String, Object>>) query.list();
		});
	}
}
