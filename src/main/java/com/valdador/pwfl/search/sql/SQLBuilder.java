package com.valdador.pwfl.search.sql;

import java.util.LinkedHashMap;
import java.util.Map;

import org.hibernate.type.Type;

/**
 * A native query with named parameters and the scalars to read, each kept by name, so that a
 * builder used again replaces what it held.
 */
public class SQLBuilder {

	private String query;
	/**
	 * Insertion order is kept, so values reach the query in the order first set; setting a name
	 * again keeps its place.
	 */
	private final Map<String, Object> parameters = new LinkedHashMap<String, Object>();
	private final Map<String, Type> scalars = new LinkedHashMap<String, Type>();

	public void setQuery(String query) {
		this.query = query;
	}

	public void setParameter(String name, Object value) {
		parameters.put(name, value);
	}

	public void addScalar(String alias, Type type) {
		scalars.put(alias, type);
	}

	public String getQuery() {
		return query;
	}

	public Map<String, Object> getParameters() {
		return parameters;
	}

	public Map<String, Type> getScalars() {
		return scalars;
	}
}
