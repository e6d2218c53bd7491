package com.talrarex.util;

import java.util.Date;
import java.util.Map;

import org.enhydra.shark.xpdl.elements.DataField;

public class ParseUtils {

	private static final Map<String, Class<?>> BASIC_TYPES = Map.of("INTEGER", Long.class, "FLOAT", Double.class,
			"BOOLEAN", Boolean.class, "DATETIME", Date.class);

	/**
	 * The text as a value of the field's type; with no field, of the current value's type.
	 */
	public static Object SetObjectValue(Object current, String text, DataField field) {
		// A field takes precedence over the current value. Field types outside the map fall back
		// to String, and INTEGER gives Long, not Integer.
		Class<?> type = field != null ? BASIC_TYPES.getOrDefault(field.getBasicType(), String.class)
				: current != null ? current.getClass() : String.class;
		return Tools.parseStringToObject(text, type);
	}
}
