package com.valdador.pwfl.core.type;

import java.util.List;

/**
 * A list of values of the element type; its id is the element type's id followed by "[]".
 */
public class ArrayType<T> extends Type<List<T>> {

	public ArrayType(Type<T> elementType) {
		// Example: the array of the "string" type gets the id "string[]".
		super(elementType.getId() + "[]");
	}
}
