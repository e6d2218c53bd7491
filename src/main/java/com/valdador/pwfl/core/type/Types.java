/*
 * Registry of the workflow value types by id, filled once when the class loads; get returns null
 * for an unknown id.
 */
package com.valdador.pwfl.core.type;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Types {

	public static final Type<Double> FLOAT = new Type<Double>("float");
	public static final Type<Date> DATETIME = new Type<Date>("datetime");

	private static final Map<String, Type<?>> types = new HashMap<String, Type<?>>();

	static {
		for (Type<?> type : List.of(new Type<String>("string"), new Type<Long>("integer"), FLOAT,
				new Type<Boolean>("boolean"), new Type<Date>("date"), DATETIME)) {
			types.put(type.getId(), type);
			// Each scalar type also registers its array type, e.g. "float" adds "float[]", which
			// gives twelve ids in all.
			Type<?> arrayType = new ArrayType<>(type);
			types.put(arrayType.getId(), arrayType);
		}
	}

	/**
	 * The type with the id, or null.
	 */
	public static Type<?> get(String id) {
		return types.get(id);
	}
}
