package com.talrarex.util;

import com.talrarex.database.DBManagement;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang.time.DateUtils;

public class Tools {

	private static final String[][] DEFAULT_DATE_PATTERNS = {
			{ "<CURRENTDATETIME>", DBManagement.CONST_DATETIMEFORMAT },
			{ "<CURRENTDATE>", DBManagement.CONST_ONLYDATEFORMAT },
			{ "<CURRENTMONTH>", DBManagement.CONST_YEARMONTHFORMAT },
			{ "<CURRENTYEAR>", DBManagement.CONST_YEARFORMAT } };

	public static boolean isNullOrEmpty(String value) {
		return value == null || value.isEmpty();
	}

	/**
	 * Integer for a whole number that fits an int, Double for another number written with a dot,
	 * null for anything else.
	 */
	public static Class<?> getStringNumericType(String value) {
		if (value == null) {
			return null;
		}
		String trimmed = value.trim();
		// A digit string too large for int, such as 3000000000, still counts as a number and is
		// typed Double.
		if (trimmed.matches("[-+]?\\d+")) {
			try {
				Integer.parseInt(trimmed);
				return Integer.class;
			} catch (NumberFormatException e) {
				return Double.class;
			}
		}
		// A comma or a dot marks the decimals: '1.', '.5' and '1,5' match, a lone '.' does not.
		return trimmed.matches("[-+]?\\d*[.,]\\d+|[-+]?\\d+[.,]\\d*") ? Double.class : null;
	}

	/**
	 * The text as a value of the class: a number, a boolean, a date in one of the program's
	 * patterns, or the text itself.
	 */
	public static Object parseStringToObject(String value, Class<?> type) {
		// A null value throws NullPointerException. Only Double accepts a comma as the decimal
		// mark, and any other class gets back the untrimmed text.
		String trimmed = value.trim();
		if (type == Integer.class) {
			return Integer.valueOf(trimmed);
		} else if (type == Long.class) {
			return Long.valueOf(trimmed);
		} else if (type == Double.class) {
			return Double.valueOf(trimmed.replace(',', '.'));
		} else if (type == Float.class) {
			return Float.valueOf(trimmed);
		} else if (type == Boolean.class) {
			return Boolean.valueOf(trimmed);
		} else if (type == Date.class) {
			try {
				// Patterns are tried in this order, the one with seconds first; text that matches
				// none throws IllegalArgumentException.
				return DateUtils.parseDate(trimmed, new String[] { DBManagement.CONST_DATETIMEFORMAT,
						DBManagement.CONST_DATEFORMAT, DBManagement.CONST_ONLYDATEFORMAT });
			} catch (ParseException e) {
				throw new IllegalArgumentException(e);
			}
		}
		return value;
	}

	/**
	 * A value starting with a date placeholder, with the placeholder replaced by the date (now when
	 * null) in the placeholder's pattern; any other value as it is.
	 */
	public static String SetValuesForDefaults(String value, Date date) {
		if (value == null) {
			return null;
		}
		for (String[] placeholder : DEFAULT_DATE_PATTERNS) {
			// Only a leading placeholder counts, and only the first match is replaced;
			// '<CURRENTDATE>-x' becomes the yyyy-MM-dd date followed by '-x', and the result is
			// trimmed.
			if (value.trim().startsWith(placeholder[0])) {
				String formatted = new SimpleDateFormat(placeholder[1]).format(date != null ? date : new Date());
				return value.trim().replaceFirst(placeholder[0], formatted);
			}
		}
		return value;
	}
}
